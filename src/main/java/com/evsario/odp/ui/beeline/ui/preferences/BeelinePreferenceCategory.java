/*
 * A PreferenceCategory subclass that adds no behaviour of its own; each of its three constructors
 * passes its arguments straight to the matching PreferenceCategory constructor.
 */
package com.evsario.odp.ui.beeline.ui.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class BeelinePreferenceCategory extends PreferenceCategory {

    public BeelinePreferenceCategory(Context context) {
        super(context);
    }

    public BeelinePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeelinePreferenceCategory(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
}
