/*
 * Holds a date string read either from a JSON object's "date" key or from the "date" attributes of
 * XML start tags. It converts that string to a Date with the pattern "EEE, dd MMM yyyy kk:mm:ss Z"
 * in the US locale. getJson writes the date back in that same pattern, so the JSON it produces can
 * be parsed again by getDate.
 */
package com.evsario.ussdmenu.data;

import android.util.Log;

import com.evsario.odp.beeline.log.L;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Base {

    private static final String XML_ATTR_DATE = "date";
    public static final String XML_TAG = "base";
    protected String date;

    public Base() {
    }

    /**
     * A missing key or malformed JSON is logged and leaves date null.
     */
    public Base(String json) {
        try {
            JSONObject data = new JSONObject(json);
            date = data.getString(XML_ATTR_DATE);
        } catch (JSONException e) {
            Log.e(XML_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Reads from the parser's current event up to the end tag named base or the end of the
     * document; the date attribute of any start tag, matched case-insensitively, overwrites the
     * previous one, so the last one wins.
     */
    public Base(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                final int size = parser.getAttributeCount();
                for (int i = 0; i < size; i++) {
                    final String name = parser.getAttributeName(i);
                    final String value = parser.getAttributeValue(i);

                    if (XML_ATTR_DATE.equalsIgnoreCase(name)) {
                        date = value;
                    }
                }

            }
            eventType = parser.next();
        } while ((eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName()))
            && eventType != XmlPullParser.END_DOCUMENT);
    }

    public Date getDate() {
        try {
          L.e(date);
            // kk is hour 1-24; a null or unparsable date throws inside parse and falls to the
            // catch, which returns the current time.
            return new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US).parse(date);
        } catch (Exception e) {
            Log.e(XML_TAG, Log.getStackTraceString(e));
        }
        return new Date();
    }

    /**
     * Raw stored text, null if it was never set.
     */
    public String getDateAsString() {
        return date;
    }

    /**
     * The stored value is the result of getDate() in the expected format, so an unparsable date is
     * written as the current time.
     */
    public String getJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(XML_ATTR_DATE,
                new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US).format(getDate()));
            return jsonData.toString();
        } catch (JSONException e) {
            Log.e(XML_TAG, Log.getStackTraceString(e));
        }
        return "";
    }
}
