/*
 * Builds an operator model from an XML pull parser and serves it to the rest of the app. parse
 * walks the operator element and hands data, feed, menu and dashboard children to their own loops.
 * Those loops create typed items and put them in the inherited item tree, the fields list, the
 * feeds list, the static menu or the dashboard list. When the walk ends, a background thread turns
 * stored favorite ids back into item references, and each later add or remove rewrites that store.
 * Lookups such as fields by key, cards by service or SOC, and icon collection run over the
 * finished tree.
 */
package com.evsario.ussdmenu.data;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Root of a parsed operator tree. It holds the top-level data items through ParentItem, plus a
 * separate field list, the feeds, the dashboard, an optional static menu, and favorites. Favorites
 * are stored as item ids under a cache key built from operatorName. They load on a thread of their
 * own after parsing, so every method that touches them is synchronized.
 */
public class OperatorItem extends ParentItem {
    /**
     * Used when no name is given. It also feeds the favorites cache key, and nothing in the XML
     * path sets operatorName, so operators built with the no-argument or XML constructor share one
     * favorites store.
     */
    public static final String DEFAULT_NAME = "default";
    private static final String TAG = OperatorItem.class.getName();
    public static final String XML_TAG = "operator";
    public static final String XML_DATA_TAG = "data";
    public static final String XML_DASHBOARD_TAG = "dashboard";
    public static final String XML_FEED_TAG = "feed";

    private List<FieldItem> fields = new ArrayList<>();
    private CharSequence operatorName = DEFAULT_NAME;
    private CharSequence pubDate;
    private CharSequence locale;
    private CharSequence marketcode;
    private StaticMenu menu;

    private static final String XML_ATTR_PUBDATE = "pubdate";
    private static final String XML_ATTR_LOCALE = "locale";
    private static final String XML_ATTR_MARKETCODE = "marketcodes";
    private static final String XML_ATTR_VERSION = "version";

    /**
     * Holds item references, not ids; ids are derived only when writing to the store. Guarded by
     * this object's monitor because loadFavorites runs on its own thread.
     */
    private ArrayList<MenuItem> favorites = new ArrayList<>();

    public static final int VERSION_B2C = 0;
    public static final int VERSION_B2B = 1;
    /**
     * Stays VERSION_B2C unless the version attribute gives another number; any integer is
     * accepted, not just the two constants.
     */
    private int version = VERSION_B2C;

    /**
     * Replaced by a fresh list for each feed element, so only the last feed element's children
     * survive.
     */
    private List<MenuItem> feeds = new ArrayList<>();
    /**
     * Null until a dashboard element is parsed, so callers of getDashboard must handle null.
     */
    private List<MenuItem> dashboard;

    public OperatorItem() {
    }

    public List<MenuItem> getDashboard() {
        return dashboard;
    }

    public OperatorItem(String operator) {
        this.operatorName = operator;
    }

    /**
     * Parses right away, which also starts the favorites loader thread before the constructor
     * returns.
     */
    public OperatorItem(XmlPullParser xpp) throws XmlPullParserException, IOException {
        parse(xpp);
    }

    @Override
    public String getHumanReadable() {
        StringBuilder result = new StringBuilder(super.getHumanReadable());
        result.append("pubDate = ").append(pubDate).append("\n");
        result.append("locale = ").append(locale).append("\n");
        result.append("version = ").append(version).append("\n");
        for (FieldItem field : fields) {
            result.append(field.getHumanReadable());
        }
        return result.toString();
    }

    @Override
    public MenuItem parse(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // The loop below checks the parser's current event before advancing, so whatever event
        // super.parse leaves current is inspected first.
        super.parse(xpp);
        int eventType = xpp.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = xpp.getName();
                if (XML_DATA_TAG.equalsIgnoreCase(tag)) {
                    parseData(xpp);
                } else if (XML_FEED_TAG.equalsIgnoreCase(tag)) {
                    parseFeed(xpp);
                } else if ("menu".equalsIgnoreCase(tag)) {
                    parseStaticMenu(xpp);
                } else if (XML_DASHBOARD_TAG.equalsIgnoreCase(tag)) {
                    parseDashboard(xpp);
                }
            }
            eventType = xpp.next();
            // The operator end tag is matched case-sensitively, while child start tags are matched
            // ignoring case. End of document also stops the loop on truncated input.
            if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(xpp.getName())
                    || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        } while (true);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                loadFavorites();
            }
        })).start();
        return this;
    }

    private void parseDashboard(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Each dashboard element replaces any earlier list. Only feeditem, feedmedia and links
        // children are kept, in document order.
        dashboard = new ArrayList<>();
        int eventType = xpp.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = xpp.getName();
                if ("feeditem".equalsIgnoreCase(tag)) {
                    dashboard.add(new FeedItem().parse(xpp));
                } else if ("feedmedia".equalsIgnoreCase(tag)) {
                    dashboard.add(new MediaFeed().parse(xpp));
                } else if ("links".equalsIgnoreCase(tag)) {
                    dashboard.add(new CrossLinks().parse(xpp));
                }
            }
            eventType = xpp.next();
            if (eventType == XmlPullParser.END_TAG && XML_DASHBOARD_TAG.equals(xpp.getName())) {
                break;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        } while (true);
    }

    /**
     * Routes the children of a data element. group, card, banner, staticgroup and separator go
     * into the inherited item tree through add, which sets their parent. field elements go only to
     * the fields list, so findById never reaches them. Unlisted tags are skipped.
     */
    private void parseData(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        int eventType = xpp.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = xpp.getName();
                if ("group".equalsIgnoreCase(tag)) {
                    add(new GroupItem().parse(xpp));
                } else if ("card".equalsIgnoreCase(tag)) {
                    add(new CardItem().parse(xpp));
                } else if ("field".equalsIgnoreCase(tag)) {
                    FieldItem item = new FieldItem();
                    item.parse(xpp);
                    fields.add(item);
                } else if ("banner".equalsIgnoreCase(tag)) {
                    add(new Banner().parse(xpp));
                } else if ("staticgroup".equalsIgnoreCase(tag)) {
                    add(new StaticGroupItem().parse(xpp));
                } else if ("separator".equalsIgnoreCase(tag)) {
                    // A separator is created without calling parse, so its element's attributes
                    // are not read.
                    add(new Separator());
                }
            }
            eventType = xpp.next();
            if (eventType == XmlPullParser.END_TAG && XML_DATA_TAG.equals(xpp.getName())
                    || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        } while (true);
    }

    /**
     * A later menu element replaces an earlier one.
     */
    private void parseStaticMenu(XmlPullParser xpp) throws XmlPullParserException, IOException {
        menu = new StaticMenu();
        menu.parse(xpp);
    }

    private void parseFeed(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        feeds = new ArrayList<>();
        int eventType = xpp.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = xpp.getName();
                if ("feedgroup".equalsIgnoreCase(tag)) {
                    // Only feedgroup entries are given this operator at construction; the other
                    // feed types are built without it.
                    feeds.add(new GroupFeed(this).parse(xpp));
                } else if ("feednews".equalsIgnoreCase(tag)) {
                    feeds.add(new NewsFeed().parse(xpp));
                } else if ("feedmedia".equalsIgnoreCase(tag)) {
                    feeds.add(new MediaFeed().parse(xpp));
                } else if ("links".equalsIgnoreCase(tag)) {
                    feeds.add(new CrossLinks().parse(xpp));
                } else if (RBTFeed.XML_TAG.equalsIgnoreCase(tag)) {
                    feeds.add(new RBTFeed().parse(xpp));
                } else if ("feeditem".equalsIgnoreCase(tag)) {
                    feeds.add(new FeedItem().parse(xpp));
                }
            }
            eventType = xpp.next();
            if (eventType == XmlPullParser.END_TAG && XML_FEED_TAG.equals(xpp.getName())
                    || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        } while (true);
    }

    /**
     * Recognized attribute names are compared exactly, unlike element names; names not listed are
     * handled only by the base class.
     */
    @Override
    protected void parseAttribute(CharSequence name, CharSequence value) {
        super.parseAttribute(name, value);
        if (XML_ATTR_PUBDATE.contentEquals(name)) {
            pubDate = value;
        } else if (XML_ATTR_LOCALE.contentEquals(name)) {
            locale = value;
        } else if (XML_ATTR_VERSION.contentEquals(name)) {
            // A non-numeric version throws NumberFormatException out of this method; it is not
            // caught here.
            version = Integer.parseInt(value.toString());
        } else if (XML_ATTR_MARKETCODE.contentEquals(name)) {
            marketcode = value;
        }
    }

    /**
     * Returns null rather than an empty array when there are no fields, so callers must check for
     * null. The array is a new container, but the FieldItem objects in it are the ones held here.
     */
    public FieldItem[] getFields() {
        int count = fields.size();
        FieldItem[] array = null;
        if (count != 0) {
            array = new FieldItem[ count ];
            for (int i = 0; i < count; i++) {
                array[ i ] = fields.get(i);
            }
        }
        return array;
    }

    /**
     * Linear scan that returns the first field whose key equals name by content; a null name
     * throws.
     */
    public FieldItem getFieldByName(String name) {
        FieldItem result;
        for (int i = 0; i < fields.size(); i++) {
            result = fields.get(i);
            if (name.contentEquals(result.getKey())) {
                return result;
            }
        }
        return null;
    }

    public CharSequence getOperatorName() {
        return operatorName;
    }

    public CharSequence getPubDate() {
        return pubDate;
    }

    public List<MenuItem> getFeeds() {
        return feeds;
    }

    public void storeFeedImages(ArrayList<String> images) {
        // A null image list, or no feeds, does nothing. Null entries and non-GroupFeed entries are
        // skipped.
        if (feeds == null || images == null || feeds.size() == 0) {
            return;
        }
        for (MenuItem feed : feeds) {
            if (feed != null) {
                if (feed instanceof GroupFeed) {
                    ((GroupFeed) feed).storeImages(images);
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    public Date getDate() {
        // пример формата даты в xml Sat, 17 Dec 2011 17:03:37 +0600
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US);
        Date result;
        try {
            // pubDate must be set, since a null value throws here and only ParseException is
            // caught.
            result = format.parse(pubDate.toString());
        } catch (ParseException e) {
            Log.e("operator", Log.getStackTraceString(e));
            // An unparseable pubDate falls back to the current time instead of failing.
            result = new Date();
        }
        return result;
    }

    public CharSequence getLocale() {
        return locale;
    }

    public int getVersion() {
        return version;
    }

    public boolean isB2C() {
        return version == VERSION_B2C;
    }

    public String getMarketCode() {
        return marketcode != null ? marketcode.toString() : null;
    }

    //FAVORITES

    public synchronized void addToFavorites(MenuItem item) {
        // Duplicates are found by id, so a different object with the same id is not added twice;
        // each successful add rewrites the store.
        if (!isInFavorites(item.getId())) {
            favorites.add(item);
            syncFavorites();
        }
    }

    public synchronized void addToFavorites(int id) {
        // Ids not present in the tree are ignored without error.
        MenuItem item = findById(id);
        if (item != null) {
            if (!isInFavorites(item.getId())) {
                favorites.add(item);
                syncFavorites();
            }
        }
    }

    public synchronized void removeFromFavorites(MenuItem item) {
        // Matches with equals, unlike the id comparison used when adding.
        if (favorites.contains(item)) {
            favorites.remove(item);
            syncFavorites();
        }
    }

    public synchronized void removeFromFavorites(int id) {
        // If the id is not in the tree, findById gives null; favorites never hold null, so nothing
        // is removed.
        MenuItem item = findById(id);
        if (favorites.contains(item)) {
            favorites.remove(item);
            syncFavorites();
        }
    }

    /**
     * Writes the count and then each id as ints, the exact layout loadFavorites reads back. For
     * favorites with ids 5 and 9, the stream holds 2, 5, 9. A failure is only logged, and one
     * raised before storePermanentFile leaves the stored data untouched.
     */
    private synchronized void syncFavorites() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeInt(favorites.size());
            for (MenuItem anItem : favorites) {
                oos.writeInt(anItem.getId());
            }
            oos.flush();
            oos.close();
            FileCache.storePermanentFile(FileCache.getFavoritesCacheKey(operatorName),
                    bos.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the count and ids written by syncFavorites and appends each id that still resolves in
     * the tree. Ids that no longer match are dropped, and the sync at the end rewrites the store
     * without them. Any failure is logged and ends the load, and items already added stay.
     */
    private synchronized void loadFavorites() {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
                    FileCache.getPermanentFile(FileCache.getFavoritesCacheKey(operatorName))));
            int counter = ois.readInt();
            MenuItem item;
            for (int i = 0; i < counter; i++) {
                item = findById(ois.readInt());
                if (item != null) {
                    favorites.add(item);
                }
            }
            syncFavorites();
        } catch (Exception e) {
            Log.e(TAG, "Favorites are not loaded");
        }
    }

    public synchronized boolean isInFavorites(int id) {
        for (MenuItem item : favorites) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public synchronized ArrayList<MenuItem> getFavorites() {
        // Returns a copy, so callers can iterate while another thread changes the list.
        return new ArrayList<>(favorites);
    }

    /**
     * Fills the map with icon ids from the whole item tree, then from the static menu if one was
     * parsed.
     */
    public void getIcons(SparseIntArray array) {
        super.storeIconId(array);
        if (menu != null) {
            menu.storeIconId(array);
        }
    }

    public CardItem findByBNumber(String bnumber) {
        return findByService(bnumber);
    }

    public CardItem findBySOC(String soc) {
        return findCardBySOC(soc);
    }

    public StaticMenu getMenu() {
        return menu;
    }
}
