/*
 * A parent item that, after the base parse, reads each menuItem child as a StaticMenuItem and
 * ignores other tags. It stops at the closing menu tag or at document end.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StaticMenu extends ParentItem {
	
	public static final String XML_TAG = "menu";

	@Override
	public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parse(parser);
		int eventType = parser.getEventType(); 
		do {
		    switch (eventType) {
		    case XmlPullParser.END_TAG:
			    break;

		    case XmlPullParser.START_TAG:
	        	// The tag is lowercased but compared ignoring case, so menuItem in any casing
	        	// matches.
	        	String tag = parser.getName().toLowerCase(Locale.getDefault());
	        	if (StaticMenuItem.XML_TAG.equalsIgnoreCase(tag)) {
	        		add(new StaticMenuItem().parse(parser));
	        	}
			    break;
		    }
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName()))
			    break;
		    eventType = parser.next();
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName()))
			    break;
		} while (eventType != XmlPullParser.END_DOCUMENT);
		return this;
	}

}
