/*
 * Leaf feed element whose only own datum is the count from its feeditemscount attribute; other
 * attributes go to MenuItem, and getIntent gives no intent.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

/**
 * Feed element of the entertainment carousel, with the number of items it shows.
 */
public class MediaFeed extends MenuItem {

    public static final String XML_TAG = "feedmedia";
    private static final String XML_ATTR_ITEMS_COUNT = "feeditemscount";

    private int feeditemscount;

    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    protected void parseAttribute(CharSequence name, CharSequence value) {
        super.parseAttribute(name, value);
        if (XML_ATTR_ITEMS_COUNT.contentEquals(name)) {
            try {
                // Without the attribute the count stays 0, the int default; a value beyond int
                // range also ends at 0 through the catch.
                this.feeditemscount = Integer.parseInt(value.toString());
            } catch (Exception ex) {
                // A non-numeric count becomes 0.
                this.feeditemscount = 0;
            }
        }
    }

    public int getFeedItemsCount() {
        return feeditemscount;
    }
}
