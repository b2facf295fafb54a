/*
 * Reads one balance element from XML. Its attributes fill the low flag, code, title, description,
 * bnum, expiration, type and icon, and its text becomes the value. The loop matches Accumulator's:
 * it skips to a balance start tag, reads it, then stops on the closing balance tag or end of
 * document. isLow, isCore and getType turn the raw strings into flags and a numeric category. Two
 * more constructors build instances directly, with code set to "test".
 */
package com.evsario.odp.cabinet;

import android.util.Log;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Баланс
 *
 */
public class Balance {
	private static final String ATTR_LOW = "low";
	private static final String ATTR_CODE = "code";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_DESCRIPTION = "description";
	private static final String ATTR_BNUM = "bnum";
	private static final String ATTR_EXPIRATION = "expiration";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_ICON = "icon";
	
	/**
	 * Raw number from the low attribute: 0 when absent or not numeric, and any non-zero value
	 * makes isLow true.
	 */
	private int low;
	private String code;
	private String title;
	private String description;
	private String bnum;
	private String value;
	private String expiration;
	private String type;
	private String icon;
	
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_SMS = 1;
	public static final int TYPE_GPRS = 2;
	public static final int TYPE_CALL = 3;
	public static final int TYPE_MMS = 4;
	public static final int TYPE_PRESENT = 5;
	
	public static final String XML_TAG = "balance";
	
	/**
	 * Prefix that isCore tests for at the start of code.
	 */
	private static final String CORE = "CORE";
	
	public Balance(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		while (true) {
			if (eventType == XmlPullParser.START_TAG && 
				XML_TAG.equalsIgnoreCase(xpp.getName())) {
				int N = xpp.getAttributeCount();
				for (int i = 0; i < N; ++i) {
					String key = xpp.getAttributeName(i);
					String val = xpp.getAttributeValue(i);
					if (ATTR_LOW.equalsIgnoreCase(key)) {
						try {
							// A non-numeric value such as "yes" falls back to 0, so the balance
							// reads as not low.
							low	= Integer.parseInt(val);
						} catch (NumberFormatException e) {
							low = 0;
						}
					} else if (ATTR_CODE.equalsIgnoreCase(key)) {
						code	= val;
					} else if (ATTR_TITLE.equalsIgnoreCase(key)) {
						title	= val;
					} else if (ATTR_DESCRIPTION.equalsIgnoreCase(key)) {
						description = val;
					} else if (ATTR_BNUM.equalsIgnoreCase(key)) {
						bnum = val;
					} else if (ATTR_EXPIRATION.equalsIgnoreCase(key)) {
						expiration = val;
					} else if (ATTR_TYPE.equalsIgnoreCase(key)) {
						type = val;
						Log.d(XML_TAG,  "Type: "+type);
					} else if (ATTR_ICON.equalsIgnoreCase(key)) {
						icon = val;
					}
					// else ignore
				}
				
				// The element text is read only after all attributes, while the parser is still on
				// the start tag.
				value = ParseUtils.simpleElementNullIsEmpty(xpp);
				
				// Keeps the current event instead of advancing, so the stop check below sees the
				// parser wherever ParseUtils left it.
				eventType = xpp.getEventType();
			} else {
				eventType = xpp.next();
			}
			if ((eventType == XmlPullParser.END_TAG && 
				XML_TAG.equalsIgnoreCase(xpp.getName())) ||
				(eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
			
		}
	}
	
	public boolean isLow() {
		return low != 0;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getBNumbers() {
		return this.bnum;
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * Case-sensitive prefix test: a code beginning "CORE" qualifies, one beginning "core" does
	 * not, and a null code never does.
	 */
	public boolean isCore() {
		return code != null &&
			code.startsWith(CORE);
	}
	
	public String getExpiration() {
		return expiration;
	}
	
	/**
	 * Compares the type attribute ignoring case. Both "CALL" and "MIN" give TYPE_CALL, and "sms"
	 * gives TYPE_SMS (1). Null or any unlisted string gives TYPE_UNKNOWN.
	 */
	public int getType() {
		if ("CALL".equalsIgnoreCase(type) ||
				"MIN".equalsIgnoreCase(type))
			return TYPE_CALL;
		if ("GPRS".equalsIgnoreCase(type))
			return TYPE_GPRS;
		if ("SMS".equalsIgnoreCase(type))
			return TYPE_SMS;
		if ("MMS".equalsIgnoreCase(type))
			return TYPE_MMS;
		if ("PRESENT".equalsIgnoreCase(type))
			return TYPE_PRESENT;
			
		return TYPE_UNKNOWN;
	}
	
	public String getIcon() {
		return icon;
	}
	
	/**
	 * One-line summary for logging that omits value, code and type; fields that are null print as
	 * "null".
	 */
	public String toLog() {
		StringBuilder sb = new StringBuilder();
		sb.append("Balance: ")
			.append("title: ").append(title)
			.append("; description: ").append(description)
			.append("; bnum: ").append(bnum)
			.append("; expiration: ").append(expiration);
		return sb.toString();
	}
	
	/**
	 * Builds a balance without a parser: code is "test" and type is "GPRS", so getType returns
	 * TYPE_GPRS, and low stays 0.
	 */
	public Balance(String title, String value, String expiration) {
		this.title = title;
		this.value = value;
		this.expiration = expiration;
		this.code = "test";
		this.type = "GPRS";
	}
	
	/**
	 * Same as above, but the type string comes from the caller, so getType depends on it.
	 */
	public Balance(String title, String value, String type, String expiration) {
		this.title = title;
		this.value = value;
		this.expiration = expiration;
		this.code = "test";
		this.type = type;
	}
}
