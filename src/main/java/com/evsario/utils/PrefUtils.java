/*
 * Static facade over the default SharedPreferences. init must run before any other method, because
 * every getter and putter dereferences the shared field and throws NullPointerException while it
 * is null. Each put helper opens an editor, writes one key and calls apply, which persists the
 * change asynchronously; edit() hands out an editor for writing several keys at once.
 */
package com.evsario.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

public class PrefUtils
{
	/**
	 * Null until init is called.
	 */
	private static SharedPreferences pref = null;

	/**
	 * Shared key names; storing one key under two types makes the typed getter throw
	 * ClassCastException.
	 */
	public static final String RATE_TIMER_START_TIME = "RATE_TIMER_START_TIME";
	public static final String RATE_DIALOG_COMPLETE = "RATE_DIALOG_COMPLETE";
	public static final String DISCLAIMER_TEXT = "DISCLAIMER_TEXT";
	public static final String DISCLAIMER_LAST_SHOW_TIME = "DISCLAIMER_LAST_SHOW_TIME";
	public static final String DISCLAIMER_PERIOD_SECONDS = "DISCLAIMER_PERIOD_SECONDS";
	public static final String APP_VERSION = "APP_VERSION";
	public static final String PUB_DATE = "PUB_DATE";

	public static void init(Context context)
	{
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static Map<String, ?> getAll()
	{
		return pref.getAll();
	}

	@Nullable
	public static String getString(String key, String defValue)
	{
		return pref.getString(key, defValue);
	}

	/**
	 * getStringSet exists from API 11 onward, and the returned set must not be modified.
	 */
	@TargetApi(11)
	@Nullable
	public static Set<String> getStringSet(String key, Set<String> defValues)
	{
		return pref.getStringSet(key, defValues);
	}

	public static int getInt(String key, int defValue)
	{
		return pref.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue)
	{
		return pref.getLong(key, defValue);
	}

	public static float getFloat(String key, float defValue)
	{
		return pref.getFloat(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue)
	{
		return pref.getBoolean(key, defValue);
	}

	public static boolean contains(String key)
	{
		return pref.contains(key);
	}

	public static SharedPreferences.Editor edit()
	{
		return pref.edit();
	}

	public static void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		pref.registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		pref.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public static void putLong(String key, long val)
	{
		SharedPreferences.Editor e = pref.edit();
		e.putLong(key, val);
		// apply returns at once and writes in the background; reads through pref see the new value
		// immediately.
		e.apply();
	}

	public static void putInt(String key, int val)
	{
		SharedPreferences.Editor e = pref.edit();
		e.putInt(key, val);
		e.apply();
	}

	public static void putBoolean(String key, boolean val)
	{
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean(key, val);
		e.apply();
	}

	public static void putString(String key, String val)
	{
		SharedPreferences.Editor e = pref.edit();
		e.putString(key, val);
		e.apply();
	}

	public static void putString(String key, CharSequence val)
	{
		SharedPreferences.Editor e = pref.edit();
		// Stores the text form, so a styled CharSequence is saved as plain text; a null val throws
		// here, unlike the String overload.
		e.putString(key, val.toString());
		e.apply();
	}
}
