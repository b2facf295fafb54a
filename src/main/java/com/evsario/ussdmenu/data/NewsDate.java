package com.evsario.ussdmenu.data;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Date and checksum of the server's news list, from the "news" element. getDate reads the date as
 * Base does.
 */
public class NewsDate extends Base {

    private static final String XML_ATTR_DATE = "date";
    private static final String XML_ATTR_CS = "cs";
    public static final String XML_TAG = "news";
    private int cs;

    /**
     * Reads attributes from every start tag until the closing news tag or the end of the document.
     * A missing or non-numeric cs gives 0, the value stored before any news.
     */
    public NewsDate(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                final int size = parser.getAttributeCount();
                for (int i = 0; i < size; i++) {
                    final String name = parser.getAttributeName(i);
                    final String value = parser.getAttributeValue(i);

                    if (XML_ATTR_DATE.equalsIgnoreCase(name)) {
                        date = value;
                    } else if (XML_ATTR_CS.equalsIgnoreCase(name)) {
                        cs = ParseUtils.parseInteger(value);
                    }
                }
            }
            eventType = parser.next();
        } while ((eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName()))
            && eventType != XmlPullParser.END_DOCUMENT);
    }

    public int getCS() {
        return cs;
    }
}
