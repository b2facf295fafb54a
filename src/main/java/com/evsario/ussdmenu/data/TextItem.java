package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

/**
 * Text block of a card: title, description as the body, type (0 normal, 1 highlight, 2 remark),
 * collapsed state and icon, all read by MenuItem. It opens nothing.
 */
public class TextItem extends MenuItem {

    public static final String XML_TAG = "text";

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    public boolean isLeap() {
        return true;
    }
}
