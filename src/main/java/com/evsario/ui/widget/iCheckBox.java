package com.evsario.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Check box for a choice of one option out of several: it is drawn as a check box but behaves
 * like a radio button, so a tap checks it and never unchecks it. The options of one choice go
 * into one {@link iRadioGroup} (or RadioGroup), so checking one unchecks the others.
 */
public class iCheckBox extends RadioButton {

    public iCheckBox(Context context) {
        this(context, null);
    }

    public iCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.checkboxStyle);
    }
}
