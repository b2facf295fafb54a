/*
 * Collects every acc element found before the closing accumulators tag, or end of document, into
 * this list in document order. Each Accumulator constructor consumes its own element before
 * scanning resumes.
 */
package com.evsario.odp.cabinet;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Accumulators extends ArrayList<Accumulator> {
	public static final String XML_TAG = "accumulators";
	
	public Accumulators(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		
		while (true) {
			if (eventType == XmlPullParser.START_TAG && 
				Accumulator.XML_TAG.equalsIgnoreCase(xpp.getName())) {
				add(new Accumulator(xpp));
			}
			
			eventType = xpp.next();
			if ((eventType == XmlPullParser.END_TAG && 
				XML_TAG.equalsIgnoreCase(xpp.getName())) ||
				(eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
			
		}
	}
}
