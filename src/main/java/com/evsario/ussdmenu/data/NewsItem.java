/*
 * Reads one entry of the server news feed. The constructor is called with the parser on the item
 * start tag and consumes events up to the matching end tag, storing the text of known child
 * elements. An embedded commandgroup element becomes an offer, which takes the news title once
 * parsing ends. Whether an entry has been read is kept in preferences through PrefUtils, under a
 * key built from its guid and its formatted publication date, so the same guid with a different
 * date counts as a separate entry.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.sync.SyncAdapter;
import com.evsario.utils.ParseUtils;
import com.evsario.utils.PrefUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewsItem {
    public static final String XML_TAG = "item";
    private static final String XML_TITLE_TAG = "title";
    private static final String XML_LINK_TAG = "link";
    private static final String XML_GUID_TAG = "guid";
    private static final String XML_PUBDATE_TAG = "pubDate";
    private static final String XML_ENDDATE_TAG = "endDate";
    private static final String XML_DESCRIPTION_TAG = "description";
    private static final String XML_IMAGE_TAG = "image";
    private static final String XML_REFERENCE_ITEM_ID = "referenceItemId";
    private String title;
    private String description;
    private String link;
    private String guid;
    private String pubDate;
    private String endDate;
    private String image;
    private CommandGroupItem offer;
    private int itemId;


    /**
     * The loop ends at an END_TAG named exactly "item", or at the end of the document, which also
     * stops it on truncated input. Start tags that are not listed are passed over one event at a
     * time.
     */
    public NewsItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (XML_TITLE_TAG.equalsIgnoreCase(name)) {
                    title = ParseUtils.simpleElement(parser);
                } else if (XML_DESCRIPTION_TAG.equalsIgnoreCase(name)) {
                    description = ParseUtils.simpleElement(parser);
                } else if (XML_LINK_TAG.equalsIgnoreCase(name)) {
                    link = ParseUtils.simpleElementNullIsEmpty(parser);
                } else if (XML_GUID_TAG.equalsIgnoreCase(name)) {
                    guid = ParseUtils.simpleElement(parser);
                } else if (XML_PUBDATE_TAG.equalsIgnoreCase(name)) {
                    // Only the text produced by formatRUDate is kept, not the Date itself. That
                    // text is what getFormatedPubdate returns and what the preference key uses.
                    Date date = ParseUtils.parseUSdate(ParseUtils.simpleElement(parser));
                    pubDate = ParseUtils.formatRUDate(date);
                } else if (XML_ENDDATE_TAG.equalsIgnoreCase(name)) {
                    endDate = ParseUtils.simpleElement(parser);
                } else if (XML_IMAGE_TAG.equalsIgnoreCase(name)) {
                    image = ParseUtils.simpleElement(parser);
                } else if ("commandgroup".equalsIgnoreCase(name)) {
                    // parse returns the item itself, hence the cast. The offer's title is
                    // overwritten after the loop.
                    offer = (CommandGroupItem) new CommandGroupItem().parse(parser);
                } else if (XML_REFERENCE_ITEM_ID.equalsIgnoreCase(name)) {
                    String itemIdString = ParseUtils.simpleElement(parser);
                    itemId = ParseUtils.parseInteger(itemIdString);
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT && (eventType != XmlPullParser.END_TAG || !XML_TAG.equals(parser.getName())));
        // Оффер получает заголовок новости
        if (hasOffer()) {
            offer.setTitle(getTitle());
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Parsed on every call with English day and month names. kk means hours 1–24. A missing or
     * unparseable value yields the current time, which makes NewsItems drop the item.
     */
    public Date getEndDate() {
        Date d = null;
        if (endDate == null) {
            return new Date();
        }
        try {
            d = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US).parse(endDate);
        } catch (ParseException e) {
            Log.e("item", Log.getStackTraceString(e));
            d = new Date();
        }
        return d;
    }

    public String getFormatedPubdate() {
        return pubDate;
    }

    /**
     * The same value is passed as both the width bound and the height bound.
     */
    public String getImageUrl(int widthOrHeightContrain) {
        return SyncAdapter.getNewsImageUrl(image, widthOrHeightContrain, widthOrHeightContrain);
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(image);
    }

    /**
     * Turns an empty image string into null, so callers only need a null check.
     */
    public String getImage() {
        return hasImage() ? image : null;
    }

    public CommandGroupItem getOffer() {
        return offer;
    }

    public boolean hasOffer() {
        return offer != null;
    }

    /**
     * Adds nothing when the image is null or empty, so the list only receives non-empty image
     * values.
     */
    public void storeImage(ArrayList<String> array) {
        if (!TextUtils.isEmpty(image)) {
            array.add(image);
        }
    }

    // Вернет текст новости, чтобы пошарить его
    public String getShareText(Context context) {
        // Non-empty parts are joined with blank lines and empty parts are skipped. With no date,
        // the text begins with the blank-line separator before the title.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(getFormatedPubdate())) {
            sb.append(getFormatedPubdate());
        }
        if (!TextUtils.isEmpty(getTitle())) {
            sb.append("\n\n").append(getTitle());
        }
        if (!TextUtils.isEmpty(getDescription())) {
            sb.append("\n\n").append(getDescription());
        }
        if (!TextUtils.isEmpty(getLink())) {
            sb.append("\n\n").append(getLink());
        }
        return sb.toString();
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * 0 stands for no reference, which is also the value when the referenceItemId element is
     * absent.
     */
    public boolean hasItemId() {
        return itemId != 0;
    }

    private static final String PREFS_NEW_NEWS_ID = "PREFS_NEW_NEWS_ID";

    /**
     * Defaults to true, so an entry that was never marked counts as new. A null guid or pubDate
     * appears in the key as "null": for example, guid abc with no date gives
     * PREFS_NEW_NEWS_ID_abc_null.
     */
    public boolean isNewPref() {
        String newsUID = PREFS_NEW_NEWS_ID + "_" + getGuid() + "_" + String.valueOf(pubDate).replace(" ", "_");
        return PrefUtils.getBoolean(newsUID, true);
    }

    /**
     * Must build exactly the same key as isNewPref, or the flag written here would never be read
     * back.
     */
    public void setNewPrefs(boolean isNew) {
        String newsUID = PREFS_NEW_NEWS_ID + "_" + getGuid() + "_" + String.valueOf(pubDate).replace(" ", "_");
        PrefUtils.putBoolean(newsUID, isNew);
    }


}
