package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

/**
 * Entry of a feed or of the dashboard. It points by source id at an item of the data tree or of
 * the static menu; the weight counts in the weighted draw of a feed group.
 */
public class FeedItem extends MenuItem {

    public static final String XML_TAG = "feeditem";
    private static final String XML_ATTR_SOURCE_ID = "sourceid";
    private static final String XML_ATTR_WEIGHT = "weight";

    private int sourceId;
    // Like a card's priority, a feed item without weight counts once.
    private int weight = 1;

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    protected void parseAttribute(CharSequence name, CharSequence value) {
        super.parseAttribute(name, value);
        if (XML_ATTR_SOURCE_ID.contentEquals(name)) {
            try {
                sourceId = Integer.parseInt(value.toString());
            } catch (Exception e) {
                sourceId = 0;
            }
        } else if (XML_ATTR_WEIGHT.contentEquals(name)) {
            try {
                weight = Integer.parseInt(value.toString());
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public boolean isLeap() {
        return true;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getWeight() {
        return weight;
    }
}
