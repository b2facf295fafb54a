/*
 * Reads a phone number from the value attribute of start tags, scanning until the closing CTN tag
 * or end of document.
 */
package com.evsario.odp.cabinet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CTN {
	private String ctn;
	public static final String XML_TAG = "CTN";
	
	public CTN(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		
		while (true) {
			if (eventType == XmlPullParser.START_TAG) {
				int N = xpp.getAttributeCount();
				// Every start tag met is checked, not only CTN, and a later value attribute
				// overwrites an earlier one; with none, getValue returns null.
				for (int i = 0; i < N; ++i) {
					String key = xpp.getAttributeName(i);
					String val = xpp.getAttributeValue(i);
					if ("value".equalsIgnoreCase(key)) {
						ctn	= val;
					}
				}
			}
			eventType = xpp.next();
			
			if ((eventType == XmlPullParser.END_TAG && 
				XML_TAG.equalsIgnoreCase(xpp.getName())) ||
				(eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
			
		}
	}
	
	public String getValue() {
		return ctn;
	}
}
