/*
 * Holds the fields that every menu node shares and fills them from the attributes of the XML start
 * tag the parser is positioned on. parse hands each attribute, with its name lowercased, to
 * parseAttribute. Subclasses extend parseAttribute by calling super first and then checking their
 * own names, so unknown names are ignored. Items are linked upward through setParent, and
 * getParents and getGAPath walk that chain from the root down to this item. Title and description
 * also serve a case-insensitive search through isMatch, and each subclass supplies getIntent.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.evsario.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class MenuItem {
    private static final String XML_ATTR_ID = "id";
    private static final String XML_ATTR_TITLE = "title";
    private static final String XML_ATTR_PROMOTITLE = "promotitle";
    private static final String XML_ATTR_DESCRIPTION = "description";
    private static final String XML_ATTR_ICON = "icon";
    private static final String XML_ATTR_SHOW_IN_ROAMING = "showinroaming";
    private static final String XML_ATTR_HOT = "hot";
    private static final String XML_ATTR_IS_NEW = "isnew";
    private static final String XML_ATTR_WEBSITELINK = "linktowebsite";
    private static final String XML_ATTR_IMAGE = "image";
    private static final String XML_ATTR_COLLAPSED = "collapsed";                                       // Состояние свернутости элемента
    private static final String XML_ATTR_TYPE = "type";                                       // Тип отображения, одноуровневый, двухуровневый, дешборд

    public static final int TYPE_ONE_LEVEL = 0;                                       // Одноуровневый тип отображения
    public static final int TYPE_TWO_LEVEL = 1;                                       // Двухуровневый тип отображения
    public static final int TYPE_ONE_LEVEL_DASHBOARD = 2;                                       // Одноуровневый тип отображения и дешборд

    public static final String NEWLINE = "\n";
    protected int id;
    private CharSequence promotitle;
    protected CharSequence title;
    private CharSequence description;
    private CharSequence image;
    private int icon;
    private CharSequence linkToWebSite;
    /**
     * Holds one of EXPANDED, COLLAPSED or ALWAYS_OPENED as given in the XML, with any integer
     * accepted. Without the attribute it stays 0, which is EXPANDED.
     */
    private int collapsed;
    private ParentItem parent = null;
    private boolean showInRoaming = true;
    private boolean hot = false;
    private boolean isNew = false;
    /**
     * Compared against the TYPE_ constants and defaults to 0, which is TYPE_ONE_LEVEL.
     */
    private int type;
    private CharSequence prefix = "offline:/";

    public static final int EXPANDED = 0, COLLAPSED = 1, ALWAYS_OPENED = 2;

    /**
     * Reads only the attributes of the current tag, then moves the parser one event past it, so a
     * caller looping on parser.next() sees the element's content or its end tag next. It returns
     * this, so a new subclass instance can be created, parsed and cast in one expression.
     */
    public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            // Lowercasing lets attribute names match the lowercase constants whatever case the XML
            // uses.
            String attrName = parser.getAttributeName(i).toLowerCase(Locale.getDefault());
            String attrValue = parser.getAttributeValue(i);
            parseAttribute(attrName, attrValue);
        }

        parser.next();
        return this;
    }

    /**
     * id and icon fall back to 0 on any parse failure. showinroaming, hot and collapsed keep their
     * previous value when the text is not a number. If an attribute is repeated, the later value
     * overwrites the earlier one.
     */
    protected void parseAttribute(CharSequence attrName, CharSequence attrValue) {
        if (XML_ATTR_ID.contentEquals(attrName)) {
            try {
                id = Integer.parseInt(attrValue.toString());
            } catch (final Exception ne) {
                id = 0;
            }
        } else if (XML_ATTR_TITLE.contentEquals(attrName)) {
            title = attrValue;
        } else if (XML_ATTR_PROMOTITLE.contentEquals(attrName)) {
            promotitle=attrValue;
        } else if (XML_ATTR_IMAGE.contentEquals(attrName)) {
            image = attrValue;
        } else if (XML_ATTR_DESCRIPTION.contentEquals(attrName)) {
            description = attrValue;
        } else if (XML_ATTR_WEBSITELINK.contentEquals(attrName)) {
            linkToWebSite = attrValue;
        } else if (XML_ATTR_ICON.contentEquals(attrName)) {
            try {
                icon = Integer.parseInt(attrValue.toString());
            } catch (final Exception ne) {
                icon = 0;
            }
        } else if (XML_ATTR_SHOW_IN_ROAMING.contentEquals(attrName)) {
            try {
                // Any value that parses to a non-zero number means true, so "2" gives true and
                // only "0" gives false.
                showInRoaming = Integer.parseInt(attrValue.toString()) == 0 ? false : true;
            } catch (final NumberFormatException ne) {
            }
        } else if (XML_ATTR_HOT.contentEquals(attrName)) {
            try {
                hot = Integer.parseInt(attrValue.toString()) == 0 ? false : true;
            } catch (final NumberFormatException ne) {
            }
        } else if (XML_ATTR_COLLAPSED.contentEquals(attrName)) {
            try {
                collapsed = Integer.parseInt(attrValue.toString());
            } catch (final NumberFormatException ne) {
            }
        } else if (XML_ATTR_IS_NEW.contentEquals(attrName)) {
            // Unlike showinroaming and hot, only a value of exactly 1 sets this flag, so "2"
            // leaves it false.
            isNew = Util.parseInt(attrValue.toString()) == 1 ? true : false;
        } else if (XML_ATTR_TYPE.contentEquals(attrName)) {
            type = Util.parseInt(attrValue.toString());
        }
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public CharSequence getImage() {
        return image;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Spanned getFormattedTitle() {
        return Html.fromHtml(title.toString());
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getPromotitle() {
        // Falls back to the title when promotitle is null or empty.
        return TextUtils.isEmpty(promotitle) ? title : promotitle;
    }

    public CharSequence getDescription() {
        return description;
    }

    public ParentItem getParent() {
        return parent;
    }

    public void setParent(ParentItem parent) {
        this.parent = parent;
    }

    /**
     * Maps parser event constants to names for debug logs. Event kinds not listed, such as
     * PROCESSING_INSTRUCTION, come out as "Unknown".
     */
    protected static String getEventName(int event) {
        String name;
        switch (event) {
            case XmlPullParser.START_DOCUMENT:
                name = "START_DOCUMENT";
                break;
            case XmlPullParser.END_DOCUMENT:
                name = "END_DOCUMENT";
                break;
            case XmlPullParser.START_TAG:
                name = "START_TAG";
                break;
            case XmlPullParser.END_TAG:
                name = "END_TAG";
                break;
            case XmlPullParser.COMMENT:
                name = "COMMENT";
                break;
            case XmlPullParser.ENTITY_REF:
                name = "ENTITY_REF";
                break;
            case XmlPullParser.TEXT:
                name = "TEXT";
                break;
            case XmlPullParser.CDSECT:
                name = "CDSECT";
                break;
            case XmlPullParser.DOCDECL:
                name = "DOCDECL";
                break;
            default:
                name = "Unknown";
                break;
        }
        return name;
    }

    /**
     * Exceptions are caught and printed, so a failure while logging cannot abort the surrounding
     * parse.
     */
    protected static void logPosition(String tag, XmlPullParser parser, String message) {
        try {
            Log.d(tag, String.format("%s: %s %s", message, parser.getName(), getEventName(parser.getEventType())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract public Intent getIntent(Context context);

    public boolean isMatchTitle(CharSequence constraint) {
        // Case-insensitive substring test in the default locale. It is false when either the title
        // or the constraint is null or empty. For example, the title "Balance Check" matches
        // "check", but nothing matches "".
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(constraint) ? title.toString().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())) : false;
    }

    public boolean isMatchDescription(CharSequence constraint) {
        return !TextUtils.isEmpty(description) && !TextUtils.isEmpty(constraint) ? description.toString().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())) : false;
    }

    /**
     * Each ancestor is inserted at index 0, so the array runs from the root down to this item. For
     * C under B under A the result is [A, B, C]. An item with no parent yields an array holding
     * only itself.
     */
    public MenuItem[] getParents() {
        ArrayList<MenuItem> array = new ArrayList<MenuItem>();
        ParentItem parent = getParent();
        while (parent != null) {
            array.add(0, parent);
            parent = parent.getParent();
        }
        array.add(this);
        return array.toArray(new MenuItem[array.size()]);
    }

    public void setPrefix(CharSequence prefix) {
        this.prefix = prefix;
    }

    /**
     * Starting at index 1 leaves out the root's title. Each remaining title is followed by '/',
     * and the last character is then removed. With the default prefix and chain [Root, A, B], the
     * builder holds "offline:/A/B/" and the result is "offline:/A/B".
     */
    public String getGAPath() {
        StringBuilder sb = new StringBuilder(prefix);
        MenuItem[] parents = getParents();
        // Первый (корневой) элемент в путь не включается
        for (int i = 1; i < parents.length; i++) {
            sb.append(parents[i].getTitle());
            sb.append('/');
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public boolean isLeap() {
        return false;
    }

    /**
     * Uses the array as a set of icon ids, with the value 1 only marking presence. Icon 0, which
     * an absent or unparsable attribute leaves behind, is skipped.
     */
    protected void storeIconId(SparseIntArray array) {
        if (icon > 0) {
            array.put(icon, 1);
        }
    }

    public boolean showInRoaming() {
        return showInRoaming;
    }

    public boolean isHot() {
        return hot;
    }

    /**
     * Debug dump of the common fields, one "name = value" per line. promotitle, image, collapsed,
     * isNew and type are not included.
     */
    public String getHumanReadable() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(NEWLINE);
        sb.append("id = ").append(id).append(NEWLINE);
        sb.append("title = ").append(title).append(NEWLINE);
        sb.append("description = ").append(description).append(NEWLINE);
        sb.append("linkToWebSite = ").append(linkToWebSite).append(NEWLINE);
        sb.append("icon = ").append(icon).append(NEWLINE);
        sb.append("showInRoaming = ").append(showInRoaming).append(NEWLINE);
        sb.append("hot = ").append(hot).append(NEWLINE);

        return sb.toString();
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(image);
    }

    public boolean isMatch(CharSequence constraint) {
        return isMatchTitle(constraint) || isMatchDescription(constraint);
    }

    public int getCollapsed() {
        return collapsed;
    }

    public boolean isNew() {
        return isNew;
    }

    public int getType() {
        return type;
    }

}
