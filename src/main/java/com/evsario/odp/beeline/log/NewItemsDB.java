package com.evsario.odp.beeline.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;

/**
 * That class stores number new items per group in DB.
 *
 */
public class NewItemsDB {
    private static final String TAG = NewItemsDB.class.getName();
    private static final String TABLE_NAME = "items";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_GROUP = "group_id";
    private static final String COLUMN_ITEMS = "items";
    private static final String DB_NAME = "newitems.db";
    private static final int DB_VERSION = 4;
    private static final String CREATE_SQL =
            "create table " + TABLE_NAME + " (_id integer primary key, group_id text, items integer);";

    /**
     * Every static method dereferences this field, so initNewItemsDB must run first or they throw
     * NullPointerException.
     */
    private static NewItemsDB singleton;
    private Context context;

    /**
     * Inits database
     * @param context context
     */
    public static void initNewItemsDB(final Context context) {
        singleton = new NewItemsDB(context);
    }

    /**
     * Constructor.
     * @param context android context
     */
    private NewItemsDB(final Context context) {
        this.context = context;
    }

    /**
     * Clear DB.
     */
    public static void clear() {
        singleton.clearInternal();
    }

    /**
     * Clears database.
     */
    private void clearInternal() {
        SQLiteDatabase db = null;
        try {
            // This matches every row whose id is zero or more, which covers every id SQLite
            // assigns on its own.
            String where = COLUMN_ID + " >  -1";
            OpenHelper helper = new OpenHelper(context);
            db = helper.getWritableDatabase();
            db.delete(TABLE_NAME, where, null);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Stores info about new items
     * @param  group    group name
     * @param  count    number new items
     */
    public static void store(final String group, final int count) {
        singleton.storeInternal(group, count);
    }

    /**
     * Stores info about new items
     * @param group group name
     * @param count number new items
     */
    private void storeInternal(final String group, final int count) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_GROUP, group);
        cv.put(COLUMN_ITEMS, count);

        SQLiteDatabase db = null;
        try {
            OpenHelper helper = new OpenHelper(context);
            db = helper.getWritableDatabase();

            // getItemsCount opens and closes its own connection. It returns -1 when the group has
            // no row. For "news" it never reads this table.
            int oldCount = getItemsCount(group);
            // An existing group whose count has changed is updated in place. A group with no row
            // gets a new row.
            if (oldCount > -1 && oldCount != count) {
                db.update(TABLE_NAME, cv, COLUMN_GROUP + " = ?", new String[]{group});
            } else if (oldCount == -1) {
                db.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns number new items
     * @return      number new items
     */
    public static int getItemsCount(final String group) {
        return singleton.getItemsCountInternal(group);
    }

    /**
     * Returns number new items
     * @return      number new items, -1 if group is not stored
     */
    private int getItemsCountInternal(final String group) {
        int count = 0;
        // "news" in any letter case is answered from the loaded news object, or 0 when none is
        // loaded, and never -1.
        if(group.equalsIgnoreCase("news")){
            if(ODPApplication.getInstance().getNews() != null)
            	count = ODPApplication.getInstance().getNews().getNewsCount();
        }
        else {
        	Cursor c = null;
        	SQLiteDatabase db = null;
        	try {
        		OpenHelper helper = new OpenHelper(context);
        		db = helper.getReadableDatabase();
        		c = db.query(TABLE_NAME, new String[]{COLUMN_ITEMS}, COLUMN_GROUP + " = ?", new String[]{group}, null, null, null);
        		// If several rows share the group, only the first one returned is read.
        		if (c != null && c.moveToFirst()) {
        			return c.getInt(0);
        		}
        	} catch (Exception e) {
        		Log.e(TAG, Log.getStackTraceString(e));
        	} finally {
        		if (c != null) {
        			c.close();
        		}
        		if (db != null) {
        			db.close();
        		}
        	}
        	// Returned both when no row matches and when the query throws.
        	return -1;
        }
        return count;
    }

    /**
     * Helper for opening and creating DB.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        /**
         * Constructor.
         * @param context android context.
         */
        public OpenHelper(final Context context) {
            // onUpgrade is empty, so raising DB_VERSION leaves the existing table as it is. A
            // schema change needs an upgrade body.
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Creates new table.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

        /**
         * Don't upgrade.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
