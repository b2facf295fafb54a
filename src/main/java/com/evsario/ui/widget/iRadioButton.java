package com.evsario.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button for {@link iRadioGroup}; the group keeps only one of its buttons checked.
 */
public class iRadioButton extends RadioButton {

    public iRadioButton(Context context) {
        super(context);
    }

    public iRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
