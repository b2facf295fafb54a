/*
 * Feed entry read from a feedrbt element. It carries a display state and an item count, and gives
 * no intent.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

public class RBTFeed extends MenuItem {

    public static final String XML_TAG = "feedrbt";
    public static final int STATE_GROUP = 0;
    public static final int STATE_UNGROUP = 1;
    public static final int STATE_INVISIBLE = 3;
    private static final String XML_ATTR_STATE = "state";
    private static final String XML_ATTR_ITEMS_COUNT = "feeditemscount";

    private int feeditemscount;
    /**
     * Defaults to 0, which is STATE_GROUP, when no usable state attribute is given.
     */
    private int state;

    public RBTFeed() {
    }

    /**
     * Builds an entry in code without XML; title is the inherited field.
     */
    public RBTFeed(CharSequence title, int feeditemscount, int state) {
        this.title = title;
        this.feeditemscount = feeditemscount;
        this.state = state;
    }

    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    protected void parseAttribute(CharSequence name, CharSequence value) {
        super.parseAttribute(name, value);
        if (XML_ATTR_STATE.contentEquals(name)) {
            try {
                // A numeric state is stored as is, even values other than the named constants. The
                // word Vertical, in any case, maps to STATE_UNGROUP, and any other text leaves the
                // state unchanged.
                this.state = Integer.parseInt(value.toString());
            } catch (Exception ex) {
                if ("Vertical".equalsIgnoreCase(value.toString())) {
                    state = STATE_UNGROUP;
                }
            }
        } else if (XML_ATTR_ITEMS_COUNT.contentEquals(name)) {
            try {
                this.feeditemscount = Integer.parseInt(value.toString());
            } catch (Exception ex) {
                // A non-numeric count resets to 0 instead of failing.
                this.feeditemscount = 0;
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
