/*
 * A parent item that, after the base parse, reads card children as CardItems and form children as
 * Forms, in document order, and ignores other tags. Scanning stops at the closing staticgroup tag,
 * compared ignoring case both before and after each advance, or at document end.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StaticGroupItem extends ParentItem {

	public static final String XML_TAG = "staticgroup";

	@Override
	public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parse(parser);
		int eventType = parser.getEventType(); 
		do {
		    switch (eventType) {
		    case XmlPullParser.END_TAG:
			    break;

		    case XmlPullParser.START_TAG:
		    	String tag = parser.getName();
	        	if ("card".equalsIgnoreCase(tag)) {
	        		add(new CardItem().parse(parser));
	        	}
	        	if ("form".equalsIgnoreCase(tag)) {
	        		add(new Form().parse(parser));
	        	}
			    break;
		    }
		    // This pre-advance check ends the loop at once if it starts on the closing tag.
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equalsIgnoreCase(parser.getName()))
			    break;
		    eventType = parser.next();
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equalsIgnoreCase(parser.getName()))
			    break;
		} while (eventType != XmlPullParser.END_DOCUMENT);
		return this;
	}

}
