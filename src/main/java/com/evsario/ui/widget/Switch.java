/*
 * Plain SwitchCompat subclass whose two constructors pass straight to the parent; it adds no
 * state, drawing or behaviour.
 */
package com.evsario.ui.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch of a service row.
 */
public class Switch extends SwitchCompat {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
