package com.evsario.ussdmenu.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Application id the server gives at registration, from the "id" attribute of the app element.
 */
public class AppId {

    private static final String XML_ATTR_ID = "id";
    public static final String XML_TAG = "app";
    private String id;

    /**
     * Reads attributes from every start tag until the closing app tag or the end of the document.
     */
    public AppId(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                final int size = parser.getAttributeCount();
                for (int i = 0; i < size; i++) {
                    if (XML_ATTR_ID.equalsIgnoreCase(parser.getAttributeName(i))) {
                        id = parser.getAttributeValue(i);
                    }
                }
            }
            eventType = parser.next();
        } while ((eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName()))
            && eventType != XmlPullParser.END_DOCUMENT);
    }

    public String getId() {
        return id;
    }
}
