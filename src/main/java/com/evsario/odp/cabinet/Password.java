/*
 * Reads the value attribute of a password element from an XmlPullParser. Starting at the current
 * event, any start tag's value attribute, matched ignoring case, is kept, and a later one
 * overwrites an earlier one. The parser then advances to the closing password tag or the end of
 * the document.
 */
package com.evsario.odp.cabinet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Password {
	private String password;
	public static final String XML_TAG = "password";
	
	public Password(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		
		while (true) {
			if (eventType == XmlPullParser.START_TAG) {
				int N = xpp.getAttributeCount();
				for (int i = 0; i < N; ++i) {
					String key = xpp.getAttributeName(i);
					String val = xpp.getAttributeValue(i);
					if ("value".equalsIgnoreCase(key)) {
						password = val;
					}
				}
			}
			// Advancing before the end check leaves the parser on the closing tag when the
			// constructor returns.
			eventType = xpp.next();
			
			if ((eventType == XmlPullParser.END_TAG && 
				XML_TAG.equalsIgnoreCase(xpp.getName())) ||
				(eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
			
		}
	}
}
