/*
 * Reads the interval and text child elements of a "disclaimer" element, keeping each in a field
 * and writing it to preferences as soon as it is read. Parsing stops at the closing disclaimer
 * tag, matched case-sensitively, or at the end of the document.
 */
package com.evsario.ussdmenu.data;

import com.evsario.utils.ParseUtils;
import com.evsario.utils.PrefUtils;
import com.evsario.utils.Util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Disclaimer {

	// Tag name
	public static final String XML_TAG = "disclaimer";
	
	private static final String INTERVAL = "interval";
	private static final String TEXT = "text";

	private int interval;
	private String text;

	public Disclaimer(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType;
		eventType = parser.getEventType();
		do {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				final String tagName = parser.getName();
				if (INTERVAL.equalsIgnoreCase(tagName)) {
					interval = Util.parseInt(ParseUtils.simpleElement(parser));
					// Stored under a key that names the interval in seconds, so other code can
					// read it without this object.
					PrefUtils.putInt("DISCLAIMER_PERIOD_SECONDS", interval);
				} else if (TEXT.equalsIgnoreCase(tagName)) {
					text = ParseUtils.simpleElement(parser);
					PrefUtils.putString("DISCLAIMER_TEXT", text);
				}
				break;
			}

			eventType = parser.next();
		} while ((eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName()))
				&& eventType != XmlPullParser.END_DOCUMENT);
	}

	public int getInterval() {
		return interval;
	}

	public String getText() {
		return text;
	}
}
