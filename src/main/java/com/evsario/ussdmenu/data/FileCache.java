/*
 * Keeps two kinds of app files. One is an expiring cache in the context's cache directory, where
 * each file's last-modified time holds its expiry moment. The other is permanent private files
 * opened through the context's openFileInput and openFileOutput. Static methods delegate to a
 * single instance, so initCache must run before any of them; it stores the context and deletes
 * every cache file whose expiry has passed. getContent deletes and hides expired files, while
 * getFile and removeContent check only existence. Permanent-file and license reads fall back to
 * the cache when the private file cannot be opened.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Класс для работы с кэшем
 */
public class FileCache {

	private static final String TAG = FileCache.class.getName();
	/**
	 * Absolute timestamp fixed once at class load: the load time plus 1001 days
	 * (1000*60*60*24*1001 = 86,486,400,000 ms). Passed as an expiry, it keeps a cache file until
	 * that moment.
	 */
	public static final long NEVER_EXPIRES =  System.currentTimeMillis() + (1000L*60*60*24*1001);
	/**
	 * One hour in milliseconds, 3,600,000. Add it to the current time to get an expiry for
	 * setContent.
	 */
	public static final long ONE_HOUR = (1000*60*60);
	/**
	 * One day in milliseconds, 86,400,000, which still fits in an int before widening to long.
	 */
	public static final long ONE_DAY = (1000*60*60*24);
	/**
	 * Format used by getIconKey; id 7 gives "icon.key.7".
	 */
	private static final String ICON_KEY = "icon.key.%d";

	/**
	 * Directory of the expiring cache, taken from Context.getCacheDir in the constructor.
	 */
	private File cacheDir;

	public static final String FIRST_START_FILE_KEY = "version.key";
	public static final String FUNTONE_FILE_KEY = "funtone.key";
	public static final String OPERATOR_FILE_KEY = "operator.key";
	public static final String OPERATOR_LIST_LEY = "list.key";
	
	public static final String NEWS_FILE_KEY = "news.key";
	public static final String CABINET_USERINFO = "userinfo.key";
	public static final String CABINET_LKSERV = "lkserv.key";
	public static final String CABINET_DETALIZATION = "detalization.key";
	public static final String CABINET_LKCONFSET = "lkconfset.key";
	public static final String CABINET_SENDPWD = "sendpwd.key";
	public static final String CABINET_CHECKPWD = "checkpwd.key";
	public static final String CABINET_PASSREQ = "passreq.key";
	public static final String CABINET_SIGNNEWS = "signnews.key";
	/**
	 * Format for license file names in permanent storage, filled with the check value by
	 * getLicenseFilename.
	 */
	private static final String OFFER_FILE_KEY = "offer.%s";
	private static final String OFFER_ESHOP_FILE_KEY = "offer_eshop.%s";

	/**
	 * Created by initCache; every static cache method dereferences it.
	 */
	private static volatile FileCache instance;
	/**
	 * Set by the constructor and used by the permanent-file methods, so those also need initCache
	 * first.
	 */
	private static volatile Context context;
	
	/**
	 * Calling it again replaces the instance and runs another purge of expired files.
	 */
	public static void initCache(Context context)
	{
		instance = new FileCache(context);
	}
	
	private FileCache(Context context) {
		FileCache.context = context;
        cacheDir = context.getCacheDir();
        clearCache();
    }

	/**
	 * Compares each file's last-modified time, which storeFileData sets to the expiry moment, with
	 * now and deletes files already past it.
	 */
	private void clearCache() {
		if (cacheDir != null) {
			long current = Calendar.getInstance(Locale.US).getTimeInMillis();
			for (File file : cacheDir.listFiles()) {
				if (file.lastModified() < current) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns null when the file is absent, expired (it is then deleted) or unreadable; otherwise
	 * returns the whole file contents.
	 */
	private byte[] getFileData(String key) {
		File file = new File(cacheDir, key);

		byte[] result = null;

		if (file.exists()) {
			if (file.lastModified() < Calendar.getInstance(Locale.US)
					.getTimeInMillis()) {
				file.delete();
			} else {
				FileInputStream fis;
				try {
					fis = new FileInputStream(file);
					result = readFull(fis);
					fis.close();
				} catch (Exception e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
		}
		
		return result;
	}

	/**
	 * Uses the same expiry rule as getFileData: an expired file is deleted and reported as absent.
	 */
	private boolean isFileExists(String key)
	{
		boolean result = false;

		File file = new File(cacheDir, key);
		if (file.exists()) {
			if (file.lastModified() < Calendar.getInstance(Locale.US).getTimeInMillis()) {
				file.delete();
			}
			else
				result = true;
		}
		return result;
	}	
	
	/**
	 * Checks only existence, not expiry, so it can return a file that getContent would treat as
	 * expired.
	 */
	private File getFileHandle(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists())
			file = null;
		return file;
	}

	/**
	 * expCal is an absolute time in milliseconds, not a duration. For example,
	 * System.currentTimeMillis() + ONE_HOUR keeps the entry for one hour.
	 */
	private File storeFileData(String key, byte[] content, long expCal) {
		File file = new File(cacheDir, key);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content);
			fos.close();
			// The expiry is stored as the last-modified time, so it is set after the write and
			// close, which would otherwise overwrite it.
			file.setLastModified(expCal);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		
		// The File is returned even when the write failed and was only logged.
		return file;
	}

	public static byte[] getContent(String key) {
		return instance.getFileData(key);
	}

	public static File getFile(String key) {
		return instance.getFileHandle(key);
	}	
	
	public static File setContent(String key, byte[] content, long expCal) {
		return instance.storeFileData(key, content, expCal);
	}

	/**
	 * Returns false when the file is missing or deletion fails; expiry is not checked.
	 */
	public static boolean removeContent(String key) {
		boolean ret = false;

		File file =  instance.getFileHandle(key);
		if (file != null)
		{
			try {
				ret = file.delete();
			} catch (Exception e) {
			}
		}
		return ret;
	}	
	
	/**
	 * Метод для полного считывания данных из потока
	 * 
	 * @param is
	 *            - поток
	 * @return данные
	 */
	public static byte[] readFull(InputStream is) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		int numRead = 0;
		byte[] buf = new byte[1020];

		try {
			// Reads 1020-byte chunks until end of stream. On a read error it logs and returns the
			// bytes gathered so far, and it leaves the stream open for the caller to close.
			while ((numRead = is.read(buf)) != -1) {
				output.write(buf, 0, numRead);
			}
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}

		return output.toByteArray();
	}

	public static String getRssCacheKey(CharSequence brand) {
		// Combines the brand and the selected language; brand "b" with language "ru" gives
		// "b.ru.rss". getOfferCacheKey follows the same pattern with ".offer".
		return String.format("%s.%s.rss", brand, ODPApplication
				.getSelectedLanguage());
	}

	public static String getOfferCacheKey(CharSequence brand) {
		return String.format("%s.%s.offer", brand, ODPApplication
				.getSelectedLanguage());
	}

	public static String getFavoritesCacheKey(CharSequence brand) {
		// Unlike the rss and offer keys, the favorites and read-offer keys do not depend on the
		// language.
		return String.format("%s.fav", brand);
	}

	public static String getReadOffersCacheKey(CharSequence brand) {
		return String.format("%s.ofr", brand);
	}

	public static String getIconKey(int id) {
		return String.format(Locale.getDefault(), ICON_KEY, id);
	}

	public static String getImageKey(String guid)
	{
		return "image." + guid;
	}
	
	public static String getImageKey(String guid, int reqwidth, int reqheigth)
	{
		// Guid "abc" at 100 by 50 gives "image.abc.100x50", so each requested size is cached as a
		// separate file.
		return String.format("image.%s.%dx%d", guid, reqwidth, reqheigth); 
	}
	
	public static String getNewsImageKey(String imageUrl)
	{
		return "newsimage." + imageUrl;
	}	
	
	public static String getLicenseFilename(String check)
	{
		return String.format(OFFER_FILE_KEY, check); 
	}	
	
	public static String getEshopLicenseFilename(String check)
	{
		return String.format(OFFER_ESHOP_FILE_KEY, check); 
	}		
	
	public static void storePermanentFile(String filename, byte[] data)
	{
		try {
			// MODE_PRIVATE replaces any existing file of that name; write errors are only logged.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	public static void storeLicense(String check, String data)
	{
		try {
			FileOutputStream fos = context.openFileOutput(getLicenseFilename(check), Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, and getLicense decodes with the same
			// default.
			fos.write(data.getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	public static void storeEshopLicense(String check, String data)
	{
		try {
			FileOutputStream fos = context.openFileOutput(getEshopLicenseFilename(check), Context.MODE_PRIVATE);
			fos.write(data.getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}	
	
	public static byte[] getPermanentFile(String filename)
	{
		byte[] data = null;		
		
		FileInputStream fis;
		try {
			fis = context.openFileInput(filename);
			data =  readFull(fis);
			Util.closeStreams(fis);
		} catch (Exception e) {
			L.e("missing file: "+ filename);
			// When the private file cannot be opened, the expiring cache is tried under the same
			// name, and that can also return null.
			data = getContent(filename);
		}

		return data;
	}

	public static boolean isPermanentFileExists(String filename)
	{
		boolean result = false;

		FileInputStream fis;
		try {
			// Existence is tested by opening the file, so any failure to open counts as absent.
			fis = context.openFileInput(filename);
			fis.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}	
	
	public static boolean deletePermanentFile(String filename)
	{
		boolean res = false;
		
		try {
			res = context.deleteFile(filename);
		} catch (Exception e) {}
		
		return res;
	}
	
	public static String getLicense(String check)
	{
		String res = null;
		
		FileInputStream fis;
		try {
			fis = context.openFileInput(getLicenseFilename(check));
			byte [] buf = readFull(fis);
			fis.close();
			res = new String(buf);
		} catch (Exception e) {
			String from_cache = null;
			try { 
				// If the cache holds nothing, the String constructor throws on null and the inner
				// catch leaves the result null. A non-empty cached value is copied into permanent
				// storage so later calls find the private file.
				from_cache = new String(FileCache.getContent(getLicenseFilename(check)));
				if (!TextUtils.isEmpty(from_cache)) {
					storeLicense(check, from_cache);
					return from_cache;
				}
			}
			catch(Exception e2) {}
		}
		return res;
	}	
	

	public static String getEshopLicense(String check)
	{
		String res = null;
		
		FileInputStream fis;
		try {
			fis = context.openFileInput(getEshopLicenseFilename(check));
			byte [] buf = readFull(fis);
			fis.close();
			res = new String(buf);
		} catch (Exception e) {
		}
		// Unlike getLicense, there is no cache fallback, so any failure returns null.
		return res;
	}		
	
	public static void copyPermanentFile(String from, String to)
	{
		FileInputStream fis;
		try {
			// Uses the application instance rather than the stored context, so this method does
			// not depend on initCache. It copies in 256-byte chunks and overwrites the target.
			fis = ODPApplication.getInstance().openFileInput(from);
			FileOutputStream fos = ODPApplication.getInstance().openFileOutput(to, Context.MODE_PRIVATE);
			byte[] buf = new byte[256];
			int bytesRead;
			while ((bytesRead = fis.read(buf)) != -1) {
				fos.write(buf, 0, bytesRead);
			}
			Util.closeStreams(fos);
			Util.closeStreams(fis);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
