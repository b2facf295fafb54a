/*
 * A menu entry for a news feed block that adds a display state and a visible item count to the
 * common attributes, and returns no intent.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

public class NewsFeed extends MenuItem {
    public final static String XML_TAG = "feednews";
    private final static String XML_ATTR_STATE = "state";
    private final static String XML_ATTR_ITEMS_COUNT = "feeditemscount";
    public final static int STATE_GROUP = 0;
    public final static int STATE_UNGROUP = 1;
    public final static int STATE_INVISIBLE = 3;
    private int state;

    // Количество отображаемых item'ов в новостной ленте
    private int feeditemscount;


    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    /**
     * super runs first, so the shared attributes are still parsed. A numeric state is stored as it
     * is. The text "Vertical", in any case, maps to STATE_UNGROUP, and other text leaves state at
     * its previous value, which is 0 (STATE_GROUP) by default. A non-numeric feeditemscount
     * becomes 0.
     */
    @Override
    protected void parseAttribute(CharSequence attrName, CharSequence attrValue) {
        super.parseAttribute(attrName, attrValue);
        if (XML_ATTR_STATE.contentEquals(attrName)) {
            try {
                state = Integer.parseInt(attrValue.toString());
            } catch (final Exception ne) {
                if ("Vertical".equalsIgnoreCase(attrValue.toString())) {
                    state = STATE_UNGROUP;
                }
            }
        }
        else if (XML_ATTR_ITEMS_COUNT.contentEquals(attrName)) {
            try {
                feeditemscount = Integer.parseInt(attrValue.toString());
            } catch (final Exception ne) {
                feeditemscount = 0;
            }
        }
    }

    public int getState() {
        return state;
    }

    public int getFeedItemsCount() {
        return feeditemscount;
    }
}
