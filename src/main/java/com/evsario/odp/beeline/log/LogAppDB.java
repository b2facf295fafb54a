/*
 * Stores application log messages in their own SQLite database, keeps only the 300 newest rows,
 * and reads them back as objects or as one text dump. Entries are built as LogAppItem objects and
 * written through toContentValues. They are read back row by row with LogAppItem.fromCursor, so
 * the table layout is the one LogAppItem.CREATE_SQL defines. Each method opens a fresh helper and
 * connection and closes it when done. addEntry calls checkCount after its own connection is
 * closed, to trim the oldest rows. getInstance keeps one shared object, holding the context from
 * its first call.
 */
package com.evsario.odp.beeline.log;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

/**
 * Таблица для хранения сообщений лога из приложения
 *
 */
public class LogAppDB {

    /**
     * A separate file from the user event database, so the two tables, both named log, never meet.
     */
    private static final String DB_NAME = "LogTestDB.db";
    private static final int DB_VERSION = 1;
    private static final String TAG = "LogTestDB.";
	/**
	 * Constant true, so clearDbInternal deletes with the where "1" and getEntriesText includes
	 * every row; with false the dump would hold only the size line.
	 */
	public static final boolean isDebug = true;
	private Context context;
	private static LogAppDB instance;
	
	/**
	 * Cap enforced by checkCount after each insert; extra rows are removed oldest-first by
	 * timestamp.
	 */
	private static final int DB_MAX_COUNT = 300;

	public LogAppDB(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Creates the shared object on the first call only; later calls return it with the first
	 * context and ignore their argument.
	 */
	public static LogAppDB getInstance(Context context) {
		if (instance==null) {
			instance = new LogAppDB(context);
		}
		return instance;
	}
 
    private class OpenHelper extends SQLiteOpenHelper {
		
		public OpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(LogAppItem.CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, so stored messages are
			// lost on upgrade.
			if (oldVersion != newVersion) {
				db.execSQL("drop table " + LogAppItem.TABLE_NAME + ";");
				db.execSQL(LogAppItem.CREATE_SQL);
			}
		}
	}
 
	/**
	 * Insert errors are logged, not thrown, and the trim still runs afterwards.
	 */
	public void addEntry(String className, String method, String logText, String stacktrace) {
    	LogAppItem e = new LogAppItem(className, method, logText, stacktrace);
		SQLiteDatabase db = null;
    	try {
    		db = new OpenHelper(context).getWritableDatabase();
    		db.insert(LogAppItem.TABLE_NAME, null, e.toContentValues());
    		
    	} catch (Exception e1) {
	        Log.e(TAG, "bam: " + Log.getStackTraceString(e1));
    	} finally {
    		if (db != null) {
    			db.close();
    		}
    	}
    	
    	// Runs after the insert connection is closed, since checkCount opens its own.
    	checkCount();	
    }
  
    /**
     * Returns every row in table order and skips rows that fromCursor could not read. If the query
     * fails it returns null rather than a partial list, so callers must check, as getEntriesText
     * does.
     */
    public ArrayList<LogAppItem> getEntries() {
    	ArrayList<LogAppItem> result = new ArrayList<>();
 
    	Cursor cursor = null;
 
    	SQLiteDatabase db = null;
        try {       		
     		db = new OpenHelper(context).getReadableDatabase();
     		cursor = db.rawQuery("SELECT * FROM "+LogAppItem.TABLE_NAME, null);
            Log.e(TAG, "bam: cursor.count: "+cursor.getCount());
     		
            while (cursor.moveToNext()) {
             	LogAppItem e = LogAppItem.fromCursor(cursor);
               	if (e!=null) {
               		result.add(e);
    			}
     		} // while
     		
     	} catch (Exception e) {
 	        Log.e(TAG, "bam: " + Log.getStackTraceString(e));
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

    public void clearDbInternal() {
		SQLiteDatabase db = null;
   	 
    	try {       	
    		db = new OpenHelper(context).getWritableDatabase();
    		
    		// "1" matches every row, so the whole table is cleared and count reports how many rows
    		// were removed.
    		String where = isDebug?"1":null;
    		int count = db.delete(LogAppItem.TABLE_NAME, where, null);
    		
    		Log.i(TAG, String.format("%d deleted", count));
 		
    	} catch (Exception e) {
	        Log.e(TAG, "bam: " + Log.getStackTraceString(e));
   		} finally {
    		if (db != null) {
    			db.close();
    		}
    	}
     }
    
    public void deleteLogEntry(long id) {
    	SQLiteDatabase db = null;
    	try {
    		db = new OpenHelper(context).getWritableDatabase();
    		String _id = BaseColumns._ID;
    		// Deletes only the row with this _id; an unknown id removes nothing and raises no
    		// error.
    		db.delete(LogAppItem.TABLE_NAME, _id + " = ?", new String[] { String.valueOf(id) });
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
	 * Удаляет самые старые записи, если их больше DB_MAX_COUNT
	 */
	private void checkCount() {
		SQLiteDatabase db = null;
		try {
    		db = new OpenHelper(context).getWritableDatabase();
    		// Sorted by timestamp ascending, so the first rows read are the oldest.
    		Cursor cursor = db.rawQuery("SELECT * FROM "+LogAppItem.TABLE_NAME+" ORDER BY "+LogAppItem.COLUMN_TIMESTAMP, null);
          	
    		int count = cursor.getCount();
    		if (count>DB_MAX_COUNT) {
    			// Example: 305 rows gives todel 5, so the first five ids in timestamp order are
    			// collected and then deleted one by one, leaving 300.
    			int todel = count-DB_MAX_COUNT, currRow = 0;
    			String[] ids = new String[todel];
    			
    			// The currRow check stops once todel ids are gathered; moveToNext guards the end
    			// of the cursor.
    			while (cursor.moveToNext() && currRow<todel) {
         			String _id = BaseColumns._ID;
    				long tempId = cursor.getLong(cursor.getColumnIndex(_id));
            		ids[currRow++] = String.valueOf(tempId);
     			} // while
    			
          		for (String id : ids) {
          			db.delete(LogAppItem.TABLE_NAME, BaseColumns._ID+" = ?", new String[] { id });
          		}
        	} // count>MAX)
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
	
	public String getEntriesText() {
    	StringBuilder str = new StringBuilder();
		// A failed read yields null, which is replaced here by an empty list, so the text becomes
		// just "logSize: 0".
		ArrayList<LogAppItem> logItems = getEntries();
		if (logItems == null) {
			logItems = new ArrayList<>();
		}
		str.append("logSize: "+logItems.size()+"\n");
 
		for (int i = 0; i < logItems.size(); i++) {
			// Rows are appended only when isDebug is true, and a row whose toLog throws is skipped
			// without notice.
			if (isDebug) {
				try {
					str.append(logItems.get(i).toLog() + "\n");
				} catch (Exception ignore) {}
        	}
		}
		return str.toString();
 	}
	
}
