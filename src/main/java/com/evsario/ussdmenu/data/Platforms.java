/*
 * Collects Platform objects while walking a platforms element, stopping at its closing tag or the
 * end of the document; each matching start tag hands the parser to a Platform constructor.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each element is one Platform of a "platforms" element, in document order.
 */
public class Platforms extends ArrayList<Platform>
{
	private static final long serialVersionUID = 5046385618170357341L;

	public static final String XML_TAG = "platforms";

	public Platforms(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();

		do {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (Platform.XML_TAG.equalsIgnoreCase(tag)) {
					// Platform reads from the parser, so the loop resumes from wherever it leaves
					// it; this tag match ignores case, the closing-tag check does not.
					this.add(new Platform(parser));
				}
			}
			eventType = parser.next();
		} while ((eventType != XmlPullParser.END_TAG || !Platforms.XML_TAG.equals(parser.getName())) && eventType != XmlPullParser.END_DOCUMENT);
	}
}
