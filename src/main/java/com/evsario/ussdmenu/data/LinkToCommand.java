/*
 * Leaf item read from a link element, opening no intent by itself; parseAttribute lets MenuItem
 * handle the shared attributes first, then keeps the link text and the numeric target id.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

/**
 * One row of a cross-links block: a title, the text of the link and the id of the menu item it
 * opens.
 */
public class LinkToCommand extends MenuItem {

    public static final String XML_TAG = "link";
    private static final String XML_ATTR_LINK_TEXT = "linktext";
    private static final String XML_ATTR_SOURCE_ID = "sourceid";

    private CharSequence linkText;
    private int sourceId;

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    protected void parseAttribute(CharSequence name, CharSequence value) {
        // The superclass sees every attribute first, so shared ones such as the title are kept
        // too.
        super.parseAttribute(name, value);
        if (XML_ATTR_LINK_TEXT.contentEquals(name)) {
            linkText = value;
        } else if (XML_ATTR_SOURCE_ID.contentEquals(name)) {
            try {
                // A missing, non-numeric or out-of-range id leaves 0, e.g. sourceid="abc" or
                // "99999999999" both give 0.
                sourceId = Integer.parseInt(value.toString());
            } catch (Exception e) {
                sourceId = 0;
            }
        }
    }

    @Override
    public boolean isLeap() {
        return true;
    }

    public CharSequence getLinkText() {
        return linkText;
    }

    public int getSourceId() {
        return sourceId;
    }
}
