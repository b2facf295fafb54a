/*
 * A list of Offer objects filled from a pull parser. The constructor walks events until the
 * closing offers tag or the end of the document, and adds one Offer for each offer start tag it
 * meets.
 */
package com.evsario.odp.cabinet;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Offers extends ArrayList<Offer> {
	private static final long serialVersionUID = 1L;
	
	public static final String XML_TAG = "offers";
	
	
	public Offers(XmlPullParser parser)  throws XmlPullParserException, IOException  {
		int event = parser.getEventType();
		
		do {
			if (event == XmlPullParser.START_TAG && Offer.XML_TAG.equalsIgnoreCase(parser.getName())) {
				add(new Offer(parser));
			}
			
			// When an Offer has just been built, the parser is already one event past the offer
			// start tag, and this call moves it one more event.
			event = parser.next();
		} while (!(event == XmlPullParser.END_TAG && XML_TAG.equalsIgnoreCase(parser.getName())) && event != XmlPullParser.END_DOCUMENT);
	}

}
