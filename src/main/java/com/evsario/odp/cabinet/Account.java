/*
 * Builds an account record from an XML pull parser positioned at or inside an account element. The
 * constructor walks events forward. On each start tag whose name matches one of five child names,
 * ignoring case, it stores that child's text through ParseUtils, and other tags are skipped.
 * Parsing stops on the closing account tag or at end of document, and the parser is left on that
 * event for the caller to continue from.
 */
package com.evsario.odp.cabinet;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Account {
	private static final String MSISDN = "msisdn";
	private static final String SUBSCRIBER = "subscriber";
	private static final String STATE = "state";
	private static final String TYPE = "type";
	private static final String EMAIL = "email";
	
	private String msisdn;
	private String subscriber;
	private String state;
	private String accountType;
	/**
	 * Starts as an empty string rather than null, so getEmail has a value even when no email child
	 * appears; the other four fields stay null in that case.
	 */
	private String email = "";
	public static final String XML_TAG = "account";
	
	public Account(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		
		while (true) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = xpp.getName();
				
				if (MSISDN.equalsIgnoreCase(tag)) {
					msisdn = ParseUtils.simpleElementNullIsEmpty(xpp);
				} else if (SUBSCRIBER.equalsIgnoreCase(tag)) {
					subscriber = ParseUtils.simpleElementNullIsEmpty(xpp);
				} else if (STATE.equalsIgnoreCase(tag)) {
					state = ParseUtils.simpleElementNullIsEmpty(xpp);
				} else if (TYPE.equalsIgnoreCase(tag)) {
					accountType = ParseUtils.simpleElementNullIsEmpty(xpp);
				} else if (EMAIL.equalsIgnoreCase(tag)) {
					email = ParseUtils.simpleElementNullIsEmpty(xpp);
				}
			}
			// The current event is examined before advancing, so if the caller's position is
			// already a matching child start tag, it is read rather than skipped.
			eventType = xpp.next();
			
			if ((eventType == XmlPullParser.END_TAG && 
				XML_TAG.equalsIgnoreCase(xpp.getName())) ||
				(eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
			
		}
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getMSISDN() {
		return msisdn;
	}
	
	public String getSubscriber() {
		return subscriber;
	}
	
	public String getState() {
		return state;
	}
	
	public String getType() {
		return accountType;
	}
	
	public String getEmail() {
		return email;
	}
}
