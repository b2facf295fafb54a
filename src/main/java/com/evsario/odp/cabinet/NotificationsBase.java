/*
 * Keeps three notification switches (push, SMS and email) in memory and mirrors them in the
 * default SharedPreferences. The constructor loads them, with push on and SMS and email off when
 * unset. parse overwrites the fields from a notifications element without writing anything, and
 * save persists the in-memory values. The reset methods write defaults to preferences and fields
 * together. Server values from parse therefore last beyond the object only after save is called.
 */
package com.evsario.odp.cabinet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NotificationsBase {
	public static final String XML_TAG = "notifications";
	
	public static final String PREFS_NOTIFICATION_PUSH_IS_ENABLED	= "Notifications_PREFS_NOTIFICATION_PUSH_IS_ENABLED";
	public static final String PREFS_NOTIFICATION_SMS_IS_ENABLED	= "Notifications_PREFS_NOTIFICATION_SMS_IS_ENABLED";
	public static final String PREFS_NOTIFICATION_EMAIL_IS_ENABLED 	= "Notifications_PREFS_NOTIFICATION_EMAIL_IS_ENABLED";
	
	private static final String PUSH	= "push";
	private static final String SMS		= "sms";
	private static final String EMAIL	= "email";

	private static final boolean PUSH_ENABLE_DEFAULT 	= true;
	private static final boolean SMS_ENABLE_DEFAULT 	= false;
	private static final boolean EMAIL_ENABLE_DEFAULT 	= false;
	
	private boolean 	pushIsEnabled;
	private boolean 	smsIsEnabled;
	private boolean 	emailIsEnabled;
	
 	SharedPreferences 	prefs;

	/**
	 * Checked in save(Context) to decide whether preferences must be obtained again.
	 */
	private Context context;

	public NotificationsBase(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		pushIsEnabled 	= prefs.getBoolean(PREFS_NOTIFICATION_PUSH_IS_ENABLED, PUSH_ENABLE_DEFAULT);
		smsIsEnabled	= prefs.getBoolean(PREFS_NOTIFICATION_SMS_IS_ENABLED, SMS_ENABLE_DEFAULT);
		emailIsEnabled	= prefs.getBoolean(PREFS_NOTIFICATION_EMAIL_IS_ENABLED,  EMAIL_ENABLE_DEFAULT);
	}

	public void parse(Element document) {
		// Takes the first notifications element anywhere below document and walks its direct
		// children. That element must exist, because item(0) is dereferenced without a check. Text
		// nodes and unknown tags fall to the default branch and change nothing.
		NodeList notifications = document.getElementsByTagName(XML_TAG).item(0).getChildNodes();
		for (int i = 0; i < notifications.getLength(); i++) {
			Node type = notifications.item(i);
			// Tag names are matched case-sensitively, unlike the attribute names in the
			// pull-parser classes.
			switch (type.getNodeName()) {
			case PUSH:
				pushIsEnabled = this.setSwitch(type.getTextContent(), pushIsEnabled);
				break;
			case SMS:
				smsIsEnabled = this.setSwitch(type.getTextContent(), smsIsEnabled);
				break;
			case EMAIL:
				emailIsEnabled = this.setSwitch(type.getTextContent(), emailIsEnabled);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Maps text to a boolean ignoring case: "TRUE" gives true and "False" gives false. Anything
	 * else, such as "1", an empty string or " true" with surrounding spaces, keeps def, the
	 * current value.
	 */
	private boolean setSwitch(String string, boolean def){
		String status = string != null ? string.toLowerCase() : null; 
		boolean result = def;
		try {
			if ("true".equals(status)) {
				result = true;
			} else if ("false".equals(status)) {
				result = false;
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * Obtains preferences from the given context only when none are held; otherwise the argument
	 * is ignored.
	 */
	public void save(Context context) {
		if (this.context == null || prefs == null) {
			this.context = context;
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		this.save();
	}

	public void save() {
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(PREFS_NOTIFICATION_PUSH_IS_ENABLED, 	pushIsEnabled);
		editor.putBoolean(PREFS_NOTIFICATION_SMS_IS_ENABLED, 	smsIsEnabled);
		editor.putBoolean(PREFS_NOTIFICATION_EMAIL_IS_ENABLED, 	emailIsEnabled);
		
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit(); 
	}
	
	/**
	 * Every setting return to default position
	 * 1. Enable Push
	 * 2. Disable SMS and Email
	 */
	public void resetAll(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFS_NOTIFICATION_PUSH_IS_ENABLED, 	PUSH_ENABLE_DEFAULT);
		editor.putBoolean(PREFS_NOTIFICATION_SMS_IS_ENABLED, 	SMS_ENABLE_DEFAULT);
		editor.putBoolean(PREFS_NOTIFICATION_EMAIL_IS_ENABLED, 	EMAIL_ENABLE_DEFAULT);
		
		editor.commit();
		pushIsEnabled = PUSH_ENABLE_DEFAULT;
		smsIsEnabled = SMS_ENABLE_DEFAULT;
		emailIsEnabled = EMAIL_ENABLE_DEFAULT;
	}

	/**
	 * Sets SMS value to default
	 */
	public void resetSMS(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFS_NOTIFICATION_SMS_IS_ENABLED, SMS_ENABLE_DEFAULT);
		
		editor.commit(); 
		smsIsEnabled = SMS_ENABLE_DEFAULT;
	}
	
	/**
	 * Sets Email value to default
	 */
	public void resetEmail(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFS_NOTIFICATION_EMAIL_IS_ENABLED, EMAIL_ENABLE_DEFAULT);
		
		editor.commit(); 
		emailIsEnabled = EMAIL_ENABLE_DEFAULT;
	}
	
	/**
	 * Sets Push value to default
	 */
	public void resetPush(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFS_NOTIFICATION_PUSH_IS_ENABLED, 	PUSH_ENABLE_DEFAULT);
		
		editor.commit();
		pushIsEnabled = PUSH_ENABLE_DEFAULT;
	}

	public boolean isSmsIsEnabled() {
		return smsIsEnabled;
	}
	
	public boolean isEmailIsEnabled() {
		return emailIsEnabled;
	}

	public boolean isPushIsEnabled() {
		return pushIsEnabled;
	}

	/**
	 * Single-line summary, for example "NotificationsBase: PUSH: true; SMS: false; EMAIL: false".
	 */
	public String toLog() {
		String result ="NotificationsBase: ";
		String pushToLog = "PUSH: " + pushIsEnabled;
		String smsToLog = "; SMS: " + smsIsEnabled;
		String emailToLog = "; EMAIL: " + emailIsEnabled;
		
		result += pushToLog + smsToLog + emailToLog;
		
		return result;
	}
}
