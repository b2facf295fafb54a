/*
 * Keeps a capped, timestamp-ordered log of app messages in its own SQLite database. addEntry turns
 * its arguments into a LogAppItem row, inserts it, then calls checkCount, which deletes the oldest
 * rows by timestamp until at most DB_MAX_COUNT remain. getEntries reads every row back as
 * LogAppItem objects, and getEntriesText joins them into one text block under a size header. Each
 * method opens its own helper and database handle and closes it before returning, so no connection
 * is held between calls. All methods use the context held by the instance.
 */
package com.evsario.odp.beeline.log;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Tests for log that client can send to server
 *
 */
public class NewItemsDBTest {
    private static final String TAG = "LogTestDB.";
    private static final String DB_NAME = "LogTestDB.db";
    private static final int DB_VERSION = 1;
    /**
     * Upper bound on stored rows. After each insert, checkCount deletes the oldest rows beyond
     * this count.
     */
    private static final int DB_MAX_COUNT = 300;

    public static final boolean isDebug = true;

    /**
     * Context used to open the database on every call. When the object comes from getInstance,
     * this is the context passed on the first call.
     */
    private Context context;

    private static NewItemsDBTest instance;

    /**
     * Constructor
     * @param context context
     */
    public NewItemsDBTest(final Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call only. Later calls return it and ignore their
     * context argument.
     */
    public static NewItemsDBTest getInstance(final Context context) {
        if (instance == null) {
            instance = new NewItemsDBTest(context);
        }
        return instance;
    }

    /**
     * Adds new entry
     * @param className class name
     * @param method method name
     * @param logText log text
     * @param stacktrace stacktrace
     */
    public void addEntry(final String className, final String method, final String logText, final String stacktrace) {
        // The columns written depend on LogAppItem's own toContentValues conversion.
        LogAppItem logAppItem = new LogAppItem(className, method, logText, stacktrace);

        SQLiteDatabase db = null;
        try {
            OpenHelper helper = new OpenHelper(context);
            db = helper.getWritableDatabase();

            // insert entry
            db.insert("log", null, logAppItem.toContentValues());
        } catch (Exception e) {
            // Failures are only logged, and checkCount still runs afterwards.
            Log.e(TAG, "bam: " + Log.getStackTraceString(e));
        } finally {
            if (db != null) {
                db.close();
            }
        }

        // check count of records and remove odd
        checkCount();
    }

    /**
     * Returns all entries
     * @return entries
     */
    public ArrayList<LogAppItem> getEntries() {
        ArrayList<LogAppItem> result = new ArrayList<LogAppItem>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            OpenHelper helper = new OpenHelper(context);
            db = helper.getReadableDatabase();

            cursor = db.rawQuery("SELECT * FROM log", null);
            Log.e(TAG, "bam: cursor.count: " + cursor.getCount());
            while(cursor.moveToNext()) {
                // Rows that fromCursor turns into null are skipped rather than added.
                LogAppItem logAppItem = LogAppItem.fromCursor(cursor);
                if (logAppItem != null) {
                    result.add(logAppItem);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bam: " + Log.getStackTraceString(e));
            // Returns null rather than a partial list on any error. The finally block still closes
            // the cursor and database, and getEntriesText replaces the null with an empty list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Deletes all records
     */
    public void clearDbInternal() {
        SQLiteDatabase db = null;
        try {
            OpenHelper helper = new OpenHelper(context);
            db = helper.getWritableDatabase();
            // The where clause "1" matches every row, and the call returns how many rows were
            // removed, which is then logged.
            int count = db.delete("log", "1", null);
            Log.i(TAG, String.format("%d deleted", count));
        } catch (Exception e) {
            Log.e(TAG, "bam: " + Log.getStackTraceString(e));
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Deletes log entry for given id
     * @param entryId entry id
     */
    public void deleteLogEntry(final long entryId) {
        SQLiteDatabase db = null;
        try {
            OpenHelper helper = new OpenHelper(context);
            db = helper.getWritableDatabase();
            // Deletes at most one row, since _id is the primary key. An id that is not present
            // deletes nothing.
            db.delete("log", "_id = ?", new String[]{String.valueOf(entryId)});
            db.close();
        } catch (Exception e) {
            Log.e(TAG, "bam: " + Log.getStackTraceString(e));
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Checks number of items in DB and removes if necessary
     */
    private void checkCount() {
        SQLiteDatabase db = null;
        try {
            OpenHelper helper = new OpenHelper(context);
            db = helper.getWritableDatabase();

            // Ascending timestamp order puts the oldest entries first, so the first rows read are
            // the ones removed.
            Cursor cursor = db.rawQuery("SELECT * FROM log ORDER BY timestamp", null);
            int countRows = cursor.getCount();
            if (countRows > DB_MAX_COUNT) {
                // remove some entries
                int forDelete = countRows - DB_MAX_COUNT;

                // Example: with 303 rows, forDelete is 3, so the ids of the three oldest rows are
                // collected and deleted, leaving 300.
                String[] ids = new String[forDelete];
                int currRow = 0;
                while (cursor.moveToNext()) {
                    // Stops once forDelete ids are gathered. The array is always filled, because
                    // the cursor holds countRows rows and countRows exceeds forDelete.
                    if (currRow >= forDelete) {
                        break;
                    }
                    // The _id column position is looked up by name because the query selects every
                    // column.
                    long tempId = cursor.getLong(cursor.getColumnIndex("_id"));
                    ids[currRow] = String.valueOf(tempId);
                    currRow++;
                }
                // one bind argument per delete
                for (String id : ids) {
                    // Each id is deleted by its own statement with a bound argument.
                    db.delete("log", "_id = ?", new String[]{id});
                }
            }
            cursor.close();

            db.close();
        } catch (Exception e) {
            Log.e(TAG, "bam: " + Log.getStackTraceString(e));
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns full log in the text
     * @return log text
     */
    public String getEntriesText() {
        StringBuilder entries = new StringBuilder();

        ArrayList<LogAppItem> logItems = getEntries();
        if (logItems == null) {
            // A failed read yields a text with "logSize: 0" instead of a null.
            logItems = new ArrayList<LogAppItem>();
        }
        entries.append("logSize: " + logItems.size() + "\n");
        for (int i = 0; i < logItems.size(); i++) {
            try {
                // An entry whose toLog throws is left out of the text, but it is still counted in
                // the logSize header.
                entries.append(logItems.get(i).toLog() + "\n");
            } catch (Exception e) {}
        }
        return entries.toString();
    }

    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(final Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(final SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids increasing, and ids are not reused after rows are deleted.
            db.execSQL("create table log ( _id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, timestamp INTEGER, " +
                        "className TEXT, method TEXT, logText TEXT, stacktrace TEXT  )");
        }
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            if (oldVersion != newVersion) {
                // Any version change drops the table, discarding every stored entry, and recreates
                // it with the same schema.
                db.execSQL("drop table log;");
                db.execSQL("create table log ( _id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, timestamp INTEGER, " +
                        "className TEXT, method TEXT, logText TEXT, stacktrace TEXT  )");
            }
        }
    }
}
