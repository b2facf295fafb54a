/*
 * Collects the unexpired news entries found inside the items element, finds an entry by guid, and
 * counts the entries still flagged as unread.
 */
package com.evsario.ussdmenu.data;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewsItems extends ArrayList<NewsItem> {

    private static final long serialVersionUID = -4727245999037165656L;
    public static final String XML_TAG = "items";

    /**
     * Each item start tag is handed to NewsItem, which consumes that element. An entry is kept
     * only if its end date is strictly after the moment of the check.
     */
    public NewsItems(XmlPullParser parser) throws XmlPullParserException, IOException {

        int eventType = parser.getEventType();

        do {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (NewsItem.XML_TAG.equalsIgnoreCase(name)) {
                    NewsItem e = new NewsItem(parser);
                    if (e.getEndDate().after(new Date(System.currentTimeMillis()))) {
                        add(e);
                    }
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT && (eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName())));

    }

    /**
     * A linear scan that returns the first entry with an equal guid. It returns null for a null or
     * empty guid, or when nothing matches.
     */
    public NewsItem findItem(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            for (NewsItem i : this) {
                if (guid.equals(i.getGuid())) {
                    return i;
                }
            }
        }
        return null;
    }

    public void storeImages(ArrayList<String> array) {
        for (NewsItem i : this) {
            i.storeImage(array);
        }

    }

    // Количество непрочитанных новостей
    public int getNewsCount() {
        int newsCount = 0;
        for (int i = 0; i < size(); i++) {
            NewsItem item = get(i);
            // Counts entries whose preference flag is still true, so entries that were never
            // opened are counted too.
            if (item != null && item.isNewPref()) {
                newsCount++;
            }
        }
        return newsCount;
    }
}
