/*
 * Reads the "configuration" element's child elements priceLimit, sessionLimit,
 * assesstmentAplicationDay and advertisingPeriod, stopping at its closing tag or the end of the
 * document. The advertising period is kept in a static field shared across instances and also
 * written to preferences, so the static getter can still answer before any configuration has been
 * parsed.
 */
package com.evsario.ussdmenu.data;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.utils.ParseUtils;
import com.evsario.utils.PrefUtils;
import com.evsario.utils.Util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Configuration {

    public static final String ADVERTISING_PERIOD_MILLIS = "ADVERTISING_PERIOD_MILLIS";
    public static final String XML_TAG = "configuration";
    /**
     * 0 means not yet loaded; getAdvertisingPeriodMillis then reads preferences.
     */
    private static long advertisingPeriodMillis = 0;

    private String priceLimit;
    private String sessionLimit;
    private int assesstmentAplicationDay = -1;

    public Configuration(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType;
        eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                final String tagName = parser.getName();
                if ("priceLimit".equalsIgnoreCase(tagName)) {
                    priceLimit = ParseUtils.simpleElementNullIsEmpty(parser);
                } else if ("sessionLimit".equalsIgnoreCase(tagName)) {
                    sessionLimit = ParseUtils.simpleElementNullIsEmpty(parser);
                } else if ("assesstmentAplicationDay".equalsIgnoreCase(tagName)) {
                    assesstmentAplicationDay = Util.parseInt(ParseUtils.simpleElementNullIsEmpty(parser));
                }
                if ("advertisingPeriod".equalsIgnoreCase(tagName)) {
                    // The XML value is in seconds; for example 3600 becomes 3,600,000 ms.
                    advertisingPeriodMillis = Util.parseLong(ParseUtils.simpleElementNullIsEmpty(parser)) * 1000;

                    // PrefUtils is initialised before edit() so the write does not depend on
                    // earlier setup.
                    PrefUtils.init(ODPApplication.getInstance().getApplicationContext());
                    PrefUtils.edit().putLong(ADVERTISING_PERIOD_MILLIS, advertisingPeriodMillis).apply();
                }
            }
            eventType = parser.next();
        } while ((eventType != XmlPullParser.END_TAG || !XML_TAG.equalsIgnoreCase(parser.getName()))
                && eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Falls back to 3600 when the element was missing or its text is not an integer.
     */
    public int getSessionLimit() {
        try {
            return Integer.parseInt(sessionLimit);
        } catch (Exception e) {
        }
        return 3600;
    }

    public int getAssesstmentAplicationDay() {
        return assesstmentAplicationDay;
    }

    public static long getAdvertisingPeriodMillis() {
        // When preferences hold nothing the default is 86,400,000 ms (24 hours). A parsed period
        // of 0 is also stored as 0, so that value is read back again on each call.
        if (advertisingPeriodMillis == 0) {
            PrefUtils.init(ODPApplication.getInstance().getApplicationContext());
            advertisingPeriodMillis = PrefUtils.getLong(ADVERTISING_PERIOD_MILLIS, 24 * 60 * 60 * 1000);
        }
        L.e("advertisingPeriod: " + advertisingPeriodMillis);
        return advertisingPeriodMillis;
    }
}
