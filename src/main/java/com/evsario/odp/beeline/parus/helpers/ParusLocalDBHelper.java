/*
 * Manages the app's local SQLite file Parus.db, which ships as an asset and is copied into the
 * app's databases directory. The constructor decides whether to copy: it opens the installed file
 * read-only, and unless its version equals DATABASE_VERSION it lets SQLiteOpenHelper create or
 * upgrade the file and then overwrites it with the asset. After that, the get methods run raw
 * SELECTs on four tables and map each row through a private read helper by column position, while
 * the merge methods insert one row per call. The static DATABASE_PATH is shared by all instances
 * and reset by each constructor.
 */
package com.evsario.odp.beeline.parus.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evsario.odp.beeline.parus.models.Language;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.SubscriberStatus;
import com.evsario.odp.beeline.parus.models.Translation;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Этот Класс предназначен для работы с локальной БД в Android
 */
public class ParusLocalDBHelper extends SQLiteOpenHelper
{
    /**
     * Kept so copyDataBase can open the bundled asset.
     */
    private Context context;
    // значение по умолчанию, в конструкторе заменяется на путь из ApplicationInfo
    private static String DATABASE_PATH = "/data/data/uz.beeline.odp/databases/";
    public static final String COMMA_SEPARATOR = ",";
    public static final String DATABASE_NAME = "Parus.db";
    /**
     * When the installed file has another version, the constructor lets SQLiteOpenHelper upgrade
     * it, then overwrites it with the bundled asset.
     */
    public static final int DATABASE_VERSION = 17;

    public static final String LOCALIZATION_TABLE_NAME = "Localization";
    public static final String LOCALIZATION_COLUMN_ID = "Id";
    public static final String LOCALIZATION_COLUMN_LANGID = "LangId";
    public static final String LOCALIZATION_COLUMN_TRANSLATIONKEY = "TranslationKey";
    public static final String LOCALIZATION_COLUMN_TRANSLATIONVALUE = "TranslationValue";
    public static final String LOCALIZATION_COLUMN_APPLICATIONID = "ApplicationID";

    /**
     * Builds "CREATE TABLE IF NOT EXISTS Localization (Id INTEGER, LangId INTEGER, TranslationKey
     * TEXT, TranslationValue TEXT, ApplicationID INTEGER)"; with no primary key or unique
     * constraint, rows with the same Id can coexist.
     */
    public static final String SQL_CREATE_LOCALIZATION =
            "CREATE TABLE IF NOT EXISTS " + LOCALIZATION_TABLE_NAME + " (" +
            LOCALIZATION_COLUMN_ID + " INTEGER" + COMMA_SEPARATOR + " " +
            LOCALIZATION_COLUMN_LANGID + " INTEGER" + COMMA_SEPARATOR + " " +
            LOCALIZATION_COLUMN_TRANSLATIONKEY + " TEXT" + COMMA_SEPARATOR + " " +
            LOCALIZATION_COLUMN_TRANSLATIONVALUE + " TEXT" + COMMA_SEPARATOR + " " +
            LOCALIZATION_COLUMN_APPLICATIONID + " INTEGER)";

    public static final String SQL_DELETE_LOCALIZATION =
            "DROP TABLE IF EXISTS " + LOCALIZATION_TABLE_NAME;

    public static final String SETTINGS_TABLE_NAME = "Settings";
    public static final String SETTINGS_COLUMN_SETTINGID = "SettingId";
    public static final String SETTINGS_COLUMN_SETTINGVALUE = "SettingValue";

    /**
     * No key on SettingId, so inserting a setting twice keeps both rows and getSettings returns
     * both.
     */
    public static final String SQL_CREATE_SETTINGS =
            "CREATE TABLE IF NOT EXISTS " + SETTINGS_TABLE_NAME + " (" +
            SETTINGS_COLUMN_SETTINGID + " TEXT" + COMMA_SEPARATOR + " " +
            SETTINGS_COLUMN_SETTINGVALUE + " TEXT)";

    public static final String SQL_DELETE_SETTINGS =
            "DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME;

    public static final String LANGUAGES_TABLE_NAME = "Languages";
    public static final String LANGUAGES_COLUMN_ID = "Id";
    public static final String LANGUAGES_COLUMN_NAME = "Name";
    public static final String LANGUAGES_COLUMN_SHORTNAME = "ShortName";
    /**
     * The three Is*Used columns store booleans as INTEGER 1 or 0, written by mergeLanguage and
     * read back by readLanguage.
     */
    public static final String LANGUAGES_COLUMN_ISGUIUSED = "IsGuiUsed";
    public static final String LANGUAGES_COLUMN_ISREPUSED = "IsRepUsed";
    public static final String LANGUAGES_COLUMN_ISSUBSUSED = "IsSubsUsed";
    public static final String LANGUAGES_COLUMN_ISOCODE = "IsoCode";

    public static final String SQL_CREATE_LANGUAGES =
            "CREATE TABLE IF NOT EXISTS " + LANGUAGES_TABLE_NAME + " (" +
            LANGUAGES_COLUMN_ID + " INTEGER" + COMMA_SEPARATOR + " " +
            LANGUAGES_COLUMN_NAME + " TEXT" + COMMA_SEPARATOR + " " +
            LANGUAGES_COLUMN_SHORTNAME + " TEXT" + COMMA_SEPARATOR + " " +
            LANGUAGES_COLUMN_ISGUIUSED + " INTEGER" + COMMA_SEPARATOR + " " +
            LANGUAGES_COLUMN_ISREPUSED + " INTEGER" + COMMA_SEPARATOR + " " +
            LANGUAGES_COLUMN_ISSUBSUSED + " INTEGER" + COMMA_SEPARATOR + " " +
            LANGUAGES_COLUMN_ISOCODE + " TEXT)";

    public static final String SQL_DELETE_LANGUAGES =
            "DROP TABLE IF EXISTS " + LANGUAGES_TABLE_NAME;

    public static final String SUBSCRIBER_STATUSES_TABLE_NAME = "SubscriberStatuses";
    public static final String SUBSCRIBER_STATUSES_COLUMN_STATUSID = "StatusID";
    public static final String SUBSCRIBER_STATUSES_COLUMN_LANGID = "LangID";
    public static final String SUBSCRIBER_STATUSES_COLUMN_NAME = "StatusName";


    /**
     * No key on StatusID or LangID, so a repeated pair is stored as a separate row.
     */
    public static final String SQL_CREATE_SUBSCRIBER_STATUSES =
            "CREATE TABLE IF NOT EXISTS " + SUBSCRIBER_STATUSES_TABLE_NAME + " (" +
            SUBSCRIBER_STATUSES_COLUMN_STATUSID + " TEXT" + COMMA_SEPARATOR + " " +
            SUBSCRIBER_STATUSES_COLUMN_LANGID + " INTEGER" + COMMA_SEPARATOR + " " +
            SUBSCRIBER_STATUSES_COLUMN_NAME + " TEXT)";

    public static final String SQL_DELETE_SUBSCRIBER_STATUSES =
            "DROP TABLE IF EXISTS " + SUBSCRIBER_STATUSES_TABLE_NAME;

    @SuppressWarnings("all")
    public ParusLocalDBHelper(Context context)
    {
        // SQLiteOpenHelper does not open the file here; it only records the name and version for
        // the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Reassigned on each construction, so checkDataBase and copyDataBase use the running app's
        // own data directory.
        DATABASE_PATH = context.getApplicationInfo().dataDir + "/databases/";
        // The order matters. First check whether the file exists with this version. Then open it so
        // SQLiteOpenHelper creates the file and runs onCreate, or onUpgrade. Then overwrite the file
        // with the asset. Finally close, so the next open reads the copied file.
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Any failure in the open, the copy or the close is caught and ignored, so the
            // constructor always returns normally; if the asset cannot be opened, the file keeps
            // the empty tables that onCreate made.
            try {
                // The returned database is not used; the open is needed so the databases directory
                // and file exist before the FileOutputStream in copyDataBase writes to them.
                this.getReadableDatabase();
                copyDataBase();
                this.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Overwrites the installed file byte for byte with the asset of the same name.
     * FileOutputStream truncates any existing file, and the loop copies chunks of up to 1024 bytes
     * until read returns -1 at the end of the asset; for example, a 2500-byte asset is written as
     * 1024, 1024 and 452 bytes.
     */
    private void copyDataBase() throws IOException
    {
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Runs when SQLiteOpenHelper opens a file whose version is 0, such as the file it creates on
     * first open; IF NOT EXISTS turns each statement into a no-op for a table that is already
     * present.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_LOCALIZATION);
        db.execSQL(SQL_CREATE_SETTINGS);
        db.execSQL(SQL_CREATE_LANGUAGES);
        db.execSQL(SQL_CREATE_SUBSCRIBER_STATUSES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The constructor replaces the whole file with the asset once this open has ended, as
        // copying it under the open transaction would corrupt it. Rows added through the merge
        // methods are lost.
    }

    /**
     * The default SQLiteOpenHelper downgrade throws on a higher installed version, which the
     * constructor's catch would swallow, skipping the asset copy; routing to onUpgrade lets the
     * open finish so the copy runs.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db ,oldVersion ,newVersion);
    }

    /**
     * Returns the first row whose Id equals id, or null when no row matches; id is an int, so it
     * goes into the SQL as plain digits.
     */
    public Translation getDictionaryItem(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + LOCALIZATION_COLUMN_ID + ", " +
                LOCALIZATION_COLUMN_LANGID + ", " +
                LOCALIZATION_COLUMN_TRANSLATIONKEY + ", " +
                LOCALIZATION_COLUMN_TRANSLATIONVALUE + ", " +
                LOCALIZATION_COLUMN_APPLICATIONID +
                " FROM " + LOCALIZATION_TABLE_NAME +
                " WHERE " + LOCALIZATION_COLUMN_ID + "=" + id, null);
        try {
            // moveToFirst is false for an empty result, which gives the null return; finally
            // closes the cursor on both paths.
            if (cursor != null && !cursor.moveToFirst())
                return null;
            return readTranslation(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Inserts and never updates, so a Translation stored again with the same Id gets a second row.
     * Pass an open database, for example one inside the caller's transaction, to reuse it; null
     * opens the helper's writable database. False is returned only when an exception is thrown,
     * such as for a null item; the row id that insert returns is not examined.
     */
    public boolean mergeDictionaryItem(Translation item, SQLiteDatabase db) {
        try
        {
            SQLiteDatabase database = db == null ? getWritableDatabase() : db;
            ContentValues contentValues = new ContentValues();
            contentValues.put(LOCALIZATION_COLUMN_ID, item.getId());
            contentValues.put(LOCALIZATION_COLUMN_LANGID, item.getLangId());
            contentValues.put(LOCALIZATION_COLUMN_TRANSLATIONKEY, item.getTranslationKey());
            contentValues.put(LOCALIZATION_COLUMN_TRANSLATIONVALUE, item.getTranslationValue());
            contentValues.put(LOCALIZATION_COLUMN_APPLICATIONID, item.getApplicationID());
            database.insert(LOCALIZATION_TABLE_NAME, null, contentValues);
            return true;
        }
        catch (Exception ex) { return false; }
    }

    /**
     * Same insert pattern as mergeDictionaryItem, writing one subscriber status row.
     */
    public boolean mergeSubscriberStatus(SubscriberStatus status, SQLiteDatabase db)
    {
        try
        {
            SQLiteDatabase database = db == null ? getWritableDatabase() : db;
            ContentValues contentValues = new ContentValues();
            contentValues.put(SUBSCRIBER_STATUSES_COLUMN_STATUSID, status.getStatusId());
            contentValues.put(SUBSCRIBER_STATUSES_COLUMN_LANGID, status.getLangId());
            contentValues.put(SUBSCRIBER_STATUSES_COLUMN_NAME, status.getStatusName());
            database.insert(SUBSCRIBER_STATUSES_TABLE_NAME, null, contentValues);
            return true;
        }
        catch (Exception ex){return false;}
    }

    /**
     * Same insert pattern; each of the three booleans is stored as 1 for true and 0 for false.
     */
    public boolean mergeLanguage(Language language, SQLiteDatabase db)
    {
        try
        {
            SQLiteDatabase database = db == null ? getWritableDatabase() : db;
            ContentValues contentValues = new ContentValues();
            contentValues.put(LANGUAGES_COLUMN_ID, language.getId());
            contentValues.put(LANGUAGES_COLUMN_NAME, language.getName());
            contentValues.put(LANGUAGES_COLUMN_SHORTNAME, language.getShortBame());
            contentValues.put(LANGUAGES_COLUMN_ISGUIUSED, language.getIsGuiUsed() ? 1 : 0);
            contentValues.put(LANGUAGES_COLUMN_ISREPUSED, language.getIsRepUsed() ? 1 : 0);
            contentValues.put(LANGUAGES_COLUMN_ISSUBSUSED, language.getIsSubsUsed() ? 1 : 0);
            contentValues.put(LANGUAGES_COLUMN_ISOCODE, language.getIsoCode());
            database.insert(LANGUAGES_TABLE_NAME, null, contentValues);
            return true;
        }
        catch (Exception ex){return false;}
    }

    /**
     * Unlike the other merge methods, it always uses the helper's own writable database and has no
     * try block, so exceptions reach the caller, and it returns true otherwise; a SettingId
     * already present gets a second row.
     */
    public boolean mergeSettingItem(SettingItem item)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SETTINGS_COLUMN_SETTINGID, item.getSettingId());
        contentValues.put(SETTINGS_COLUMN_SETTINGVALUE, item.getSettingValue());
        db.insert(SETTINGS_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Returns every Localization row ordered by Id. An empty table gives an empty list, because
     * isAfterLast is true right after moveToFirst on an empty cursor.
     */
    public ArrayList<Translation> getDictionary() throws NullPointerException {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Translation> dictionary = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT " + LOCALIZATION_COLUMN_ID + ", " +
                LOCALIZATION_COLUMN_LANGID + ", " +
                LOCALIZATION_COLUMN_TRANSLATIONKEY + ", " +
                LOCALIZATION_COLUMN_TRANSLATIONVALUE + ", " +
                LOCALIZATION_COLUMN_APPLICATIONID +
                " FROM " + LOCALIZATION_TABLE_NAME +
                " ORDER BY " + LOCALIZATION_COLUMN_ID, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Translation item = readTranslation(cursor);
            if (item == null)
                throw new NullPointerException();
            dictionary.add(item);
        }

        cursor.close();
        return dictionary;
    }

    /**
     * No ORDER BY, so rows come in whatever order SQLite returns them, and every duplicate of a
     * SettingId appears.
     */
    public ArrayList<SettingItem> getSettings()
    {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<SettingItem> settings = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT " + SETTINGS_COLUMN_SETTINGID + ", " +
                SETTINGS_COLUMN_SETTINGVALUE +
                " FROM " + SETTINGS_TABLE_NAME, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            SettingItem item = readSettingItem(cursor);
            if (item == null)
                throw new NullPointerException();
            settings.add(item);
        }

        cursor.close();
        return settings;
    }

    /**
     * queryNumEntries returns the row count as a long; the cast to int keeps its low 32 bits.
     */
    public int numberOfDictionaryItem()
    {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), LOCALIZATION_TABLE_NAME);
    }

    /**
     * Unordered; the columns are selected in the order in which readLanguage reads them by
     * position.
     */
    public ArrayList<Language> getLanguages()
    {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Language> languages = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT " + LANGUAGES_COLUMN_ID + ", " +
                LANGUAGES_COLUMN_NAME + ", " +
                LANGUAGES_COLUMN_SHORTNAME + ", " +
                LANGUAGES_COLUMN_ISGUIUSED + ", " +
                LANGUAGES_COLUMN_ISREPUSED + ", " +
                LANGUAGES_COLUMN_ISSUBSUSED + ", " +
                LANGUAGES_COLUMN_ISOCODE +
                " FROM " + LANGUAGES_TABLE_NAME, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Language item = readLanguage(cursor);
            if (item == null)
                throw new NullPointerException();
            languages.add(item);
        }

        cursor.close();
        return languages;
    }

    /**
     * Unordered; the columns are selected in the order in which readSubscriberStatus expects them.
     */
    public ArrayList<SubscriberStatus> getSubscriberStatuses()
    {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<SubscriberStatus> statuses = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT " + SUBSCRIBER_STATUSES_COLUMN_STATUSID + ", " +
                SUBSCRIBER_STATUSES_COLUMN_LANGID + ", " +
                SUBSCRIBER_STATUSES_COLUMN_NAME +
                " FROM " + SUBSCRIBER_STATUSES_TABLE_NAME, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            SubscriberStatus item = readSubscriberStatus(cursor);
            if (item == null)
                throw new NullPointerException();
            statuses.add(item);
        }

        cursor.close();
        return statuses;
    }

    /**
     * Reads the current row by position (0 StatusID, 1 LangID, 2 StatusName) to match the SELECT
     * in getSubscriberStatuses; a NULL column leaves that field at the model's default.
     */
    private SubscriberStatus readSubscriberStatus(Cursor cursor)
    {
        SubscriberStatus status = null;
        if (cursor != null) {
            status = new SubscriberStatus();
            if (!cursor.isNull(0))
                status.setStatusId(cursor.getString(0));
            if (!cursor.isNull(1))
                status.setLangId(cursor.getInt(1));
            if (!cursor.isNull(2))
                status.setStatusName(cursor.getString(2));
        }
        return status;
    }

    /**
     * Reads positions 0 to 6 in the SELECT order of getLanguages. Only 1 maps to true: a stored 2
     * or 0 gives false, and NULL leaves the field unset.
     */
    private Language readLanguage(Cursor cursor)
    {
        Language language = null;
        if (cursor != null) {
            language = new Language();
            if (!cursor.isNull(0))
                language.setId(cursor.getInt(0));
            if (!cursor.isNull(1))
                language.setName(cursor.getString(1));
            if (!cursor.isNull(2))
                language.setShortName(cursor.getString(2));
            if (!cursor.isNull(3))
                language.setIsGuiUsed(cursor.getInt(3) == 1 ? true : false);
            if (!cursor.isNull(4))
                language.setIsRepUsed(cursor.getInt(4) == 1 ? true : false);
            if (!cursor.isNull(5))
                language.setIsSubsUsed(cursor.getInt(5) == 1 ? true : false);
            if (!cursor.isNull(6))
                language.setIsoCode(cursor.getString(6));
        }
        return language;
    }

    public int numberOfSettingItem()
    {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), SETTINGS_TABLE_NAME);
    }

    /**
     * Positions 0 to 4 match the SELECT in both getDictionaryItem and getDictionary, so a change
     * to the column order has to be made in all three places.
     */
    private Translation readTranslation(Cursor cursor)
    {
        Translation translation = null;
        if (cursor != null) {
            translation = new Translation();
            if (!cursor.isNull(0))
                translation.setId(cursor.getInt(0));
            if (!cursor.isNull(1))
                translation.setLangId(cursor.getInt(1));
            if (!cursor.isNull(2))
                translation.setTranslationKey(cursor.getString(2));
            if (!cursor.isNull(3))
                translation.setTranslationValue(cursor.getString(3));
            if (!cursor.isNull(4))
                translation.setApplicationID(cursor.getInt(4));
        }
        return translation;
    }

    /**
     * Position 0 is SettingId and position 1 is SettingValue, as selected in getSettings.
     */
    private SettingItem readSettingItem(Cursor cursor)
    {
        SettingItem settingItem = null;
        if (cursor != null) {
            settingItem = new SettingItem();
            if (!cursor.isNull(0))
                settingItem.setSettingId(cursor.getString(0));
            if (!cursor.isNull(1))
                settingItem.setSettingValue(cursor.getString(1));
        }
        return settingItem;
    }

    /**
     * Returns true only when the installed file opens read-only and reports exactly
     * DATABASE_VERSION. A missing or unopenable file raises SQLiteException and gives false, and
     * so does a file stamped 16 or 18; either sends the constructor down the open-and-copy path.
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;
        boolean exist = false;
        try {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            Log.v("db log", "database doesn't exist");
        }
        if (checkDB != null) {
            exist = checkDB.getVersion() == DATABASE_VERSION;
            checkDB.close();
        }
        return exist;
    }
}
