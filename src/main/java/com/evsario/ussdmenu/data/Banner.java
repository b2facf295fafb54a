package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

/**
 * Banner of the data tree or of a group, built from the common attributes only. It opens nothing.
 */
public class Banner extends MenuItem {

    public static final String XML_TAG = "banner";

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    public boolean isLeap() {
        return true;
    }
}
