package com.evsario.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Vertical or horizontal group of radio buttons in which checking one button unchecks the rest.
 * It lays children out like a LinearLayout, so separators and other views may sit between the
 * buttons. A button that is already checked when it is added becomes the group's checked button
 * without a callback, so a listener attached after the buttons sees only later changes.
 */
public class iRadioGroup extends RadioGroup {

    /**
     * Called when the checked button of the group changes; checkedId is -1 when the check is
     * cleared.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(iRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public iRadioGroup(Context context) {
        super(context);
        init();
    }

    public iRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The group's own change callback is forwarded with this group as the source.
        super.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(iRadioGroup.this, checkedId);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }
}
