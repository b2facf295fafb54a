/*
 * Models one row of the application log table and converts it to and from SQLite. The constants
 * give the table name, the column names and the create statement that LogAppDB uses. The
 * constructor stamps a new entry with the current time. toContentValues turns an entry into insert
 * values without an id, so SQLite assigns one, and fromCursor rebuilds an entry from the cursor's
 * current row. toLog renders a single-line text form for dumps.
 */
package com.evsario.odp.beeline.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Запись в БД логов
 *
 */
public class LogAppItem {
	
	/**
	 * Pattern for the human-readable date column, formatted by timeToString in the device's
	 * default locale and time zone.
	 */
	static final String DATEFORMAT = "yyyy.MM.dd HH:mm:ss";
	
	public static final String TABLE_NAME = "log";
	/**
	 * Uses the standard Android _id name, so the BaseColumns._ID lookups in LogAppDB match it.
	 */
	public static final String COLUMN_ID = BaseColumns._ID;

    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_CLASSNAME = "className";
    public static final String COLUMN_METHOD = "method";
    public static final String COLUMN_LOG_TEXT = "logText";
    public static final String COLUMN_LOG_STACKTRACE = "stacktrace";
    
	/**
	 * AUTOINCREMENT keeps ids growing, and timestamp is stored as integer milliseconds so
	 * checkCount can sort by it.
	 */
	public static final String CREATE_SQL = "create table "+TABLE_NAME+" ( " +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_DATE + " TEXT, " +
            COLUMN_TIMESTAMP + " INTEGER, " +
            COLUMN_CLASSNAME + " TEXT, " +
            COLUMN_METHOD + " TEXT, " +
            COLUMN_LOG_TEXT + " TEXT, " +
            COLUMN_LOG_STACKTRACE + " TEXT " +
            " )";
    
	private long id;
	private String date;
	private long timestamp;
	private String className;
	private String method;
	private String logText;
	private String stacktrace;

	public LogAppItem() {
		super();
	}

	/**
	 * Both time fields come from one clock reading, so date is the text form of timestamp; id
	 * stays 0 until the row is read back.
	 */
	public LogAppItem(String className, String method, String log, String stacktrace) {
		this.timestamp = System.currentTimeMillis();
		this.date = LogAppItem.timeToString(timestamp);
		
		this.className = className;
		this.method = method;
		this.logText = log;
		this.stacktrace = stacktrace;
	}
	
    /**
     * Reads the cursor's current row, so the caller must already have moved it onto a row. A null
     * cursor gives null. Any read failure, such as a missing column making getColumnIndex return
     * -1, is logged through L and also gives null.
     */
    public static LogAppItem fromCursor(Cursor cursor) {
    	LogAppItem result = new LogAppItem();
    	
    	if (cursor==null) {
    		 result = null;
    	} else
    	try {
    		result.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
    		result.setDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
    		result.setTimestamp(cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP)));
    		result.setClassName(cursor.getString(cursor.getColumnIndex(COLUMN_CLASSNAME)));
    		result.setMethod(cursor.getString(cursor.getColumnIndex(COLUMN_METHOD)));
    		result.setLogText(cursor.getString(cursor.getColumnIndex(COLUMN_LOG_TEXT)));
    		result.setStacktrace(cursor.getString(cursor.getColumnIndex(COLUMN_LOG_STACKTRACE)));
 		} catch(Exception ignore) {
 			L.e("bam: fromCursor: "+Log.getStackTraceString(ignore));
			result = null;
    	}

		return result;
    }
    
    
	/**
	 * The id is left out so SQLite assigns it. The stored timestamp is taken fresh at this call,
	 * not from the timestamp field, so it can be slightly later than the date text.
	 */
	public ContentValues toContentValues() {
        ContentValues result = new ContentValues();
        
        result.put(COLUMN_DATE, date);
        result.put(COLUMN_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
        result.put(COLUMN_CLASSNAME, className);
        result.put(COLUMN_METHOD, method);
        result.put(COLUMN_LOG_TEXT, logText);
        result.put(COLUMN_LOG_STACKTRACE, stacktrace);
        
        return result;
    }

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getLogText() {
		return logText;
	}

	public void setLogText(String logText) {
		this.logText = logText;
	}

	public String getStacktrace() {
		return stacktrace;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}
	
	/**
	 * Builds a new formatter on each call, using the default locale and time zone, with
	 * zero-padded fields as DATEFORMAT gives.
	 */
	public static String timeToString(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
		return dateFormat.format(new Date(time));
	}
	
	/**
	 * Column names are joined directly to their values, so an id of 5 prints as "_id5", and null
	 * fields print as the word null.
	 */
	public String toLog() {
		String result = 
		COLUMN_ID + id + " | " + 
		COLUMN_DATE + date + " | " + 
		className + "." + 
		method + ": " +
		logText + "| " +
		"stacktrace: " + stacktrace + ";";
		
		return "/ Table: "+TABLE_NAME+"| " +result;
	}
	
}
