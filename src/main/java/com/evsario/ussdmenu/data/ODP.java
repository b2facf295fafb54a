/*
 * Parses the root odp element of a server response into one public field per recognised child
 * element. The constructor walks the events until the closing odp tag or the end of the document.
 * For each known start tag it hands the parser to that element's reader, and other tags are passed
 * over. A field stays null when its element is absent, and a repeated element replaces the earlier
 * one. Callers check isSuccess to tell whether the response carried an error code.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Класс для представления СЕРВЕРНЫХ данных в приложении
 */

// Корень XML-документа с сервера
public class ODP {

    public Error error;
    public AppId appId;
    public NewsItems news;
    public Languages languages;
    public Platforms platforms;
    public Base base;
    public NewsDate newsDate;
    public OperatorItem operator;
    public RequestCallback callback;
    public Configuration configuration;
    public Settings settings;
    public Disclaimer disclaimer;
    public HeaderMsisdn headerMsisdn;
    public Msisdn msisdn;

    public final static String XML_TAG = "odp";

    public ODP(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("error".equalsIgnoreCase(name)) {
                    error = new Error(parser);
                } else if ("languages".equalsIgnoreCase(name)) {
                    languages = new Languages(parser);
                } else if ("app".equalsIgnoreCase(name)) {
                    appId = new AppId(parser);
                } else if (NewsItems.XML_TAG.equalsIgnoreCase(name)) {
                    news = new NewsItems(parser);
                } else if ("platforms".equalsIgnoreCase(name)) {
                    platforms = new Platforms(parser);
                } else if ("base".equalsIgnoreCase(name)) {
                    base = new Base(parser);
                } else if ("news".equalsIgnoreCase(name)) {
                    newsDate = new NewsDate(parser);
                } else if ("operator".equalsIgnoreCase(name)) {
                    operator = new OperatorItem(parser);
                } else if ("callback".equalsIgnoreCase(name)) {
                    callback = new RequestCallback(parser);
                } else if ("configuration".equalsIgnoreCase(name)) {
                    configuration = new Configuration(parser);
                } else if ("settings".equalsIgnoreCase(name)) {
                    settings = new Settings(parser);
                } else if ("disclaimer".equalsIgnoreCase(name)) {
                    disclaimer = new Disclaimer(parser);
                } else if ("heMSISDN".equalsIgnoreCase(name)) {
                    // These two readers are built with a no-argument constructor and then filled
                    // through parse, instead of taking the parser in a constructor.
                    headerMsisdn = new HeaderMsisdn().parse(parser);
                } else if ("msisdn".equalsIgnoreCase(name)) {
                    msisdn = new Msisdn().parse(parser);
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT && (eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName())));
    }

    /**
     * True when no error element was read or its code is 0. Any other code means failure.
     */
    public boolean isSuccess() {
        if (error == null || error.getCode() == 0) return true;
        return false;
    }
}
