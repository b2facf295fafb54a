/*
 * Captures the title and expiration attributes of one offer from a pull parser that is positioned
 * on an offer start tag; Offers creates one Offer per offer tag.
 */
package com.evsario.odp.cabinet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Offer {
	public final static String XML_TAG = "offer";
	
	private final static String ATTR_EXPIRATION		= "expiration";
	private final static String ATTR_TITLE			= "title";
	
	private String title;
	private String expiration;
	
	/**
	 * Reads only the current tag's attributes, matched ignoring case, then advances the parser by
	 * one event. A missing attribute leaves its field null.
	 */
	public Offer(XmlPullParser parser) throws XmlPullParserException, IOException {
		for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			
			if (ATTR_TITLE.equalsIgnoreCase(name)) {
				title = value;
			} else if (ATTR_EXPIRATION.equalsIgnoreCase(name)) {
				expiration = value;
			}
		}
		
		parser.next();
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getExpiration() {
		return expiration;
	}

	/**
	 * Multi-line log form in which each line starts with a newline, for example "#Offer:", then
	 * "title: X", then "expiration: Y".
	 */
	public String toLog(){
		String result ="\n#Offer:";
		String titleToLog = "\ntitle: " + title;
		String expirationToLog = "\nexpiration: " + expiration;
		
		result += titleToLog + expirationToLog;
		return result;
	}
}
