package com.evsario.ussdmenu.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A "links" block: its title, then one LinkToCommand per "link" child. The block reads up to its
 * own closing tag, so the card or group around it never sees the inner links.
 */
public class CrossLinks extends ParentItem {

	public static final String XML_TAG = "links";

	@Override
	public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parse(parser);

		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG && LinkToCommand.XML_TAG.equalsIgnoreCase(parser.getName())) {
				add(new LinkToCommand().parse(parser));
			}
			// Leaves the parser on the closing tag without advancing.
			if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName())) {
				break;
			}

			eventType = parser.next();
		} while ((eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName()))
				&& eventType != XmlPullParser.END_DOCUMENT);
		return this;
	}
}
