/*
 * Records user navigation and action events as path and param rows in a local SQLite table, and
 * hands them back for reading and deletion. The static helpers build path and param strings from
 * format patterns and all pass them to storeEvent. storeEvent forwards to the instance created by
 * initLogDB, which must run first because every static accessor dereferences that instance. Each
 * operation opens its own helper and connection and closes it before returning. Rows older than
 * thirty days by local timestamp are purged when the instance is created. An event with an empty
 * param is dropped when the newest row already has the same path.
 */
package com.evsario.odp.beeline.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

// User's logs
public class LogDB {

	//----------------------------------------------------------------------------------
	public static final String MX_RATE = "RateApplication";
	public static final String MX_RATE_VIEW = "user:VIEW"; // пользователь открыл страницу оценки приложения
	public static final String MX_RATE_LATER = "user:WAIT"; // пользователь выбрал опцию "отложить голосование"
	public static final String MX_RATE_ON = "user:OK"; // пользователь оценил приложение

	public static final String MX_WARNING = "WARNING";
	public static final String MX_WARNING_VIEW = "VIEW"; // пользователь открыл страницу;
	public static final String MX_WARNING_OK = "OK";    // пользователь выбрал опцию "Да"
	public static final String MX_WARNING_NO = "NO";    // пользователь выбрал опцию "Нет"

	/**
	 * Public so callers can log the tariff list path directly; unlike most patterns here, it has
	 * no placeholder.
	 */
	public static final String FORMAT_TARIFFS = "personal:/TP List";

	//----------------------------------------------------------------------------------
	private static final String FORMAT_PHONE = "call:%s";
	private static final String FORMAT_LENTAVIEW = "lenta:/%s"; // просмотр ленты
	private static final String FORMAT_CONTENTCARD = "contentcard:%s"; // просмотр страница контен-карды
	private static final String FORMAT_CONTENTGROUP = "contentgroup:%s"; // показ списка конт-кард по группе
	private static final String FORMAT_EXECUTESERVICE = "service:%s"; // выполнение сервиса из поиска или из ЛК
	private static final String FORMAT_USSD = "ussd:%s"; // выполнение ussd-комманды из поиска
	private static final String FORMAT_SMS = "sms:%s:%s"; // отправить смс c телефона на short_number с текстом
	private static final String FORMAT_RBT = "rbt:%s";

	public static final String FORMAT_LINK = "link:%s"; // - перейти по внешней ссылке;

	private static final String FORMAT_BANNER = "banner:%s";

	//----------------------------------------------------------------------------------
	private static final String FORMAT_CONTACTS = "contacts:/";

	private static final String MX = "mx:/%s"; // переход на страничку mx
	private static final String MX_SHARE = "mx:share:/%s" ; // нажатие на кнопку поделиться - отобразилось всплывающее окошечко

	private static final String FORMAT_PERSONAL = "personal:%s/"; // посмотреть ЛК.
	//----------------------------------------------------------------------------------
	private static final String FORMAT_SEARCH = "search:/%s"; // посмотреть результат поиска
	//----------------------------------------------------------------------------------

	private static final String TABLE_NAME = "log";
	private static final String COLUMN_ID = BaseColumns._ID;
	private static final String COLUMN_PATH = "path";
	private static final String COLUMN_PARAM = "param";
	private static final String COLUMN_TIMESTAMP = "timestamp";
	private static final String COLUMN_TIMESTAMP_GMT = "timestampgmt";
	private static final String COLUMN_REGION = "region";
	/**
	 * Column order fixes the positional reads in getNextEventInternal and getEntriesInternal: 0
	 * id, 1 path, 2 param, 3 timestamp, 4 timestampgmt, 5 region. Reordering the columns breaks
	 * LogEntry construction.
	 */
	private static final String CREATE_SQL = "create table "+TABLE_NAME+" (" +
			COLUMN_ID + " integer primary key, " + 
			COLUMN_PATH + " text, " +
			COLUMN_PARAM + " text, " +
			COLUMN_TIMESTAMP + " integer" + ", " +
			COLUMN_TIMESTAMP_GMT + " integer" + ", " +
			COLUMN_REGION + " text);";

	private static final String DB_NAME = "userlog.db";
	/**
	 * Any change from the stored version makes onUpgrade drop and recreate the table, losing every
	 * stored event.
	 */
	private static final int DB_VERSION = 5;
	// TAG
	private static final String TAG = LogDB.class.getName();
	
	/**
	 * Null until initLogDB runs; every static accessor dereferences it, so calling one earlier
	 * throws NullPointerException.
	 */
	private static LogDB singleton;
	private Context context;

	/**
	 * Each call replaces the singleton and, through the constructor, purges month-old rows.
	 */
	public static void initLogDB(Context context) {
		singleton = new LogDB(context);
	}

	public static void storeEvent(String path, String param) {
		singleton.storeEventInternal(path, param);
	}
	
	//======================================================================================================================

	//----------------------------------------------------------------------------------
	public static void mx(String param) {
		// Example: mx("main") stores path "mx:/main" with an empty param, so the duplicate check
		// in storeEventInternal can skip it.
		storeEvent(String.format(MX, param), "");
	}
	public static void mx(String path, String param) {
		storeEvent(String.format(MX, path), param);
	}
	public static void mxShare(String page) {
		storeEvent(String.format(MX_SHARE, page), "user:SHOW");
	}

	public static void mxGoToWebSite(String path, String param) {
		// Example: path "about" and param "site" store path "mx:/about" with param "link:site".
		storeEvent(String.format(MX, path), String.format(FORMAT_LINK, param));
	}
	//----------------------------------------------------------------------------------
	public static void contactsView() {
		storeEvent(FORMAT_CONTACTS, "");
	}
	//----------------------------------------------------------------------------------
	public static void cabinetView(String ctn) {
		storeEvent(String.format(FORMAT_PERSONAL, ""), "");
	}
	public static void cabinetView() {
		// Formatting FORMAT_PERSONAL with an empty string yields the path "personal:/".
		storeEvent(String.format(FORMAT_PERSONAL, ""), "");
	}
	public static void changeTarifssView() {
		storeEvent(FORMAT_TARIFFS, "");
	}
	public static void cabinetExecute(String ctn, String service) {
		// Example: ctn "100" and service "s1" store path "personal:100/" with param "service:s1".
		storeEvent(String.format(FORMAT_PERSONAL, ctn), String.format(FORMAT_EXECUTESERVICE, service));
	}

	//----------------------------------------------------------------------------------
	public static void contentCardView(String cid) {
		storeEvent(String.format(FORMAT_CONTENTCARD, cid), "");
	}
	//----------------------------------------------------------------------------------
	public static void contentGroupView(String group) {
		storeEvent(String.format(FORMAT_CONTENTGROUP, group), "");
	}
	//----------------------------------------------------------------------------------
	public static void lentaView(String page) {
		storeEvent(String.format(FORMAT_LENTAVIEW, page), "");
	}
	public static void lentaView(String page, String banner) {
		storeEvent(String.format(FORMAT_LENTAVIEW, page), banner);
	}
	//----------------------------------------------------------------------------------
	public static void search(String path) {
		storeEvent(String.format(FORMAT_SEARCH, path), "");
	}
	public static void pageView(String path) {
		// Stores the path as given, so it is also subject to the skip for a consecutive duplicate.
		storeEvent(path, "");
	}
	public static void rbtView(String msisdn) {
		storeEvent(String.format(FORMAT_RBT, msisdn), "");
	}
	//----------------------------------------------------------------------------------
	public static void openLink(String path, String param) {
		storeEvent(path, String.format(FORMAT_LINK, param));
	}
	public static void sendUSSD(String path, String param) {
		storeEvent(path, String.format(FORMAT_USSD, param));
	}
	public static void executeService(String path, String param) {
		storeEvent(path, String.format(FORMAT_EXECUTESERVICE, param));
	}
	public static void sendSMS(String path, String number, String message) {
		// Example: number "5" and message "hi" give param "sms:5:hi"; a colon inside either part
		// is not escaped.
		storeEvent(path, String.format(FORMAT_SMS, number, message));
	}
	public static void callPhone(String path, String phone) {
		storeEvent(path, String.format(FORMAT_PHONE, phone));
	}
	public static void openBanner(String path, String banner) {
		storeEvent(path, String.format(FORMAT_BANNER, banner));
	}
	//======================================================================================================================

	public static LogEntry getNextEntry() {
		return singleton.getNextEventInternal();
	}

	public static void deleteEntry(long id) {
		singleton.deleteLogEntryInternal(id);
	}
	
	private LogDB(Context context) {
		super();
		this.context = context;
		// Because the purge happens here, stale rows are removed once per initLogDB call, not on
		// each insert.
		purgeOldEntries();
	}

	public static void clear() {
		singleton.clearDbInternal(); 		
	}

	public static List<LogEntry> getEntries() {
		return singleton.getEntriesInternal(); 		
	}

	/**
	 * Thirty days, 2,592,000,000 ms, compared against the local timestamp column.
	 */
	static final long ONE_MONTH = TimeUnit.DAYS.toMillis(30);
 
    private class OpenHelper extends SQLiteOpenHelper {
		
		public OpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion != newVersion) {
				db.execSQL("drop table "+TABLE_NAME+";");
				db.execSQL(CREATE_SQL);
			}
		}
	}
	
	private void purgeOldEntries() {
    	
    	SQLiteDatabase db = null;
    	try {
    		// Removes rows whose local timestamp is more than thirty days before now; a row
    		// exactly at the cutoff is kept.
    		final String whereClause = COLUMN_TIMESTAMP + " < " + Long.toString(System.currentTimeMillis() - ONE_MONTH);
    		db = new OpenHelper(context).getWritableDatabase();
    		db.delete(TABLE_NAME, whereClause, null);
    	} catch (Exception e) {
	        Log.e(TAG, Log.getStackTraceString(e));
    	} finally {
    		if (db != null) {
    			db.close();
    		}
    	}
    }
	
    private void clearDbInternal() {
     	SQLiteDatabase db = null;
    	try {
    		db = new OpenHelper(context).getWritableDatabase();
    		// "1" matches every row, so the whole table is cleared and count reports how many rows
    		// were removed.
    		String where = "1";
    		
    		int count = db.delete(TABLE_NAME, where, null);
    		
    		Log.i(TAG, String.format("%d deleted", count));
 		
    	} catch (Exception e) {
	        Log.e(TAG, Log.getStackTraceString(e));
   		} finally {
    		if (db != null) {
    			db.close();
    		}
    	}

    }
	
    private void storeEventInternal(String path, String param) {
        Log.d(TAG, String.format("LOG#%s#%s", path, param));

        // Reads the newest row through its own connection. The event is skipped only when param is
        // null or empty and the path matches case-insensitively, so this check never drops an
        // event that has a param.
        LogEntry lastEntry = getNextEventInternal();
        // одну и ту же страничку два раза подряд не записываем
        if (lastEntry!=null && lastEntry.path.equalsIgnoreCase(path) && TextUtils.isEmpty(param))
            return;
         ContentValues cv = new ContentValues();
	        cv.put(COLUMN_PATH, path);
	        cv.put(COLUMN_PARAM, param);
	        // Device time in milliseconds; purgeOldEntries compares against this column.
	        cv.put(COLUMN_TIMESTAMP, Calendar.getInstance().getTimeInMillis());

		// The GMT wall-clock text is parsed back in the device's default zone. The stored value is
		// therefore shifted by the zone offset and cut to whole seconds: at UTC+3 it is three
		// hours less than timestamp.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(GetGMTdatetimeAsDate());
		cv.put(COLUMN_TIMESTAMP_GMT, calendar.getTimeInMillis());

		// Stores the region code that ODPApplication reports at the moment of storing.
		cv.put(COLUMN_REGION, ODPApplication.getSelectedRegionCode());

        SQLiteDatabase db = null;
    	try {
    		db = new OpenHelper(context).getWritableDatabase();
    		db.insert(TABLE_NAME, null, cv);
    	} catch (Exception e) {
	        Log.e(TAG, Log.getStackTraceString(e));
    	} finally {
    		if (db != null) {
    			db.close();
    		}
    	}

    }

	public static Date GetUTCdatetimeAsDate() {
		//note: doesn't check for null
		return StringDateToDate(GetUTCdatetimeAsString());
	}

	public static Date GetGMTdatetimeAsDate() {
		//note: doesn't check for null
		return StringDateToDate(GetGMTdatetimeAsString());
	}

	/**
	 * The pattern has no zone, so parsing in StringDateToDate uses the device default zone.
	 */
	static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Convert local time to UTC time.
	 */
	public static String GetUTCdatetimeAsString() {
		// Locale.US keeps the digits and separators fixed whatever the device language.
		final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	public static String GetGMTdatetimeAsString() {
		final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date());
	}

	/**
	 * Returns null when the text does not match DATEFORMAT; the parse error is only printed.
	 */
	public static Date StringDateToDate(String StrDate) {
		Date dateToReturn = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.US);

		try {
			dateToReturn = dateFormat.parse(StrDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateToReturn;
	}

	private LogEntry getNextEventInternal() {
    	SQLiteDatabase db = null;
    	Cursor c = null;
    	try {
    		db = new OpenHelper(context).getReadableDatabase();
    		// Descending id with a limit of "1" picks the most recently inserted row.
    		String orderBy = COLUMN_ID + " desc";
    		c = db.query(TABLE_NAME, null, null, null, null, null, orderBy, "1");
    		if (c!=null && c.moveToFirst()) {
    			// Returning inside try still runs finally, which closes the cursor and the
    			// connection before the caller gets the entry.
    			return new LogEntry(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getLong(4), c.getString(5));
    		} else {
    			return null;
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
        return null;
    }

    /**
     * Returns all rows in the order SQLite yields them. An empty table gives an empty list, and a
     * failure gives null.
     */
    private List<LogEntry> getEntriesInternal() {
    	List<LogEntry> result = new ArrayList<LogEntry>();

    	Cursor c = null;

    	SQLiteDatabase db = null;
     	try {
     		db = new OpenHelper(context).getReadableDatabase();
     		c = db.query(TABLE_NAME, null, null, null, null, null, null);

     		while(c.moveToNext()) {
     			result.add(new LogEntry(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getLong(4), c.getString(5)));
     		}
     	} catch (Exception e) {
	        Log.e(TAG, Log.getStackTraceString(e));
	        return null;
    	} finally {
    		if (c != null) {
    			c.close();
    		}
    		if (db != null) {
    			db.close();
    		}
    	}

    	return result;
    }

    /**
     * Removes the row with this id; an unknown id deletes nothing.
     */
    private void deleteLogEntryInternal(long id) {
    	SQLiteDatabase db = null;
    	try {
    		db = new OpenHelper(context).getWritableDatabase();
    		db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
			db.close();
    	} catch (Exception e) {
	        Log.e(TAG, Log.getStackTraceString(e));
   		} finally {
    		if (db != null) {
    			db.close();
    		}
    	}
    }
    
}
