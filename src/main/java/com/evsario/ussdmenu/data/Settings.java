/*
 * Parses a settings element from XML and keeps only the ParseUtils.simpleElement result for its
 * license_eshop child. Scanning starts at the parser's current event, ignores other tags and stops
 * at the closing settings tag, matched case-sensitively, or at document end.
 */
package com.evsario.ussdmenu.data;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Settings {

	public static final String XML_TAG = "settings";
	
	private static final String XML_LICENSE_ESHOP = "license_eshop";
	/**
	 * Null when no license_eshop element appears.
	 */
	private String licenseEshop;
	
	public Error error;

	public String getLicenseEshop() {
		return licenseEshop;
	}

	public Settings(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType(); 
		do {
		    switch (eventType) {
		    case XmlPullParser.END_TAG:
		    	break;
		    
		    case XmlPullParser.START_TAG:
		    	String tag = parser.getName();
	        	if (XML_LICENSE_ESHOP.equalsIgnoreCase(tag)) {
	        		licenseEshop = ParseUtils.simpleElement(parser);
	        	}
	    	break;
		    }
		    eventType = parser.next();
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName()))
			    break;
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

}
