/*
 * Reads login limits from a login element through a pull parser: the count, delay and message
 * attributes. The constructor consumes events up to the closing login tag or the end of the
 * document, and leaves the parser there for the caller to continue.
 */
package com.evsario.odp.cabinet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Login {
	
	public final static String XML_TAG = "login";
	
	private int maxCount = 0;
	
	private int delay = 0;
	
	private String message = null;
	
	/**
	 * Attributes are taken from every start tag inside login, so a nested tag with the same
	 * attribute name overwrites the value. A non-numeric count or delay falls back to 0, and
	 * message stays null when absent.
	 */
	public Login(XmlPullParser parser) throws XmlPullParserException, IOException {
		int event = parser.getEventType();
		
		do {
			if (event == XmlPullParser.START_TAG) {

				for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);

					if ("count".equalsIgnoreCase(name)) {
						try {
							maxCount = Integer.parseInt(value);
						} catch (NumberFormatException e) {
							maxCount = 0;
						}
					} else if ("delay".equalsIgnoreCase(name)) {
						try {
							delay = Integer.parseInt(value);
						} catch (NumberFormatException e) {
							delay = 0;
						}
					} else if ("message".equalsIgnoreCase(name)) {
						message = value;
					}
				}
			}
			event = parser.next();
		} while (!(event == XmlPullParser.END_TAG && XML_TAG.equalsIgnoreCase(parser.getName())) && event != XmlPullParser.END_DOCUMENT);
		
	}
	
	public int getMaxCount() {
		return maxCount;
	}
	
	public int getDelay() {
		return delay;
	}
	
	public String getMessage() {
		return message;
	}
}
