/*
 * Makes a set of radio buttons act as one exclusive group, where clicking a view also checks the
 * button at the same index. Views and buttons are paired by position in the two lists, and the
 * loops count views, so the button list must be at least as long. Checking any button unchecks
 * every other one. With the four-argument constructor, checking the source button shows the target
 * view and checking any other button hides it.
 */
package com.evsario.odp.beeline.parus.helpers;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;

public class RadioButtonCheckHelper implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    ArrayList<View> views;
    ArrayList<RadioButton> radioButtons;
    View target;
    RadioButton sourceButton;

    public RadioButtonCheckHelper(ArrayList<View> _views,
            ArrayList<RadioButton> _radioButtons) {
        views = _views;
        radioButtons = _radioButtons;
        int count = views.size();
        for (int i = 0; i < count; i++) {
            views.get(i).setOnClickListener(this);
            radioButtons.get(i).setOnCheckedChangeListener(this);
        }
    }

    public RadioButtonCheckHelper(ArrayList<View> _views,
            ArrayList<RadioButton> _radioButtons, RadioButton _sourceButton,
            View _targetView) {
        views = _views;
        radioButtons = _radioButtons;
        target = _targetView;
        sourceButton = _sourceButton;
        int count = views.size();
        for (int i = 0; i < count; i++) {
            views.get(i).setOnClickListener(this);
            radioButtons.get(i).setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // indexOf compares with equals; a view missing from the list gives -1, and get then
        // throws.
        radioButtons.get(views.indexOf(v)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int count = views.size();
            for (int i = 0; i < count; i++) {
                if (buttonView != radioButtons.get(i)) {
                    // Unchecking the others calls this listener again with isChecked false, which
                    // changes nothing, so the calls don't loop.
                    radioButtons.get(i).setChecked(false);
                }
            }
        }
        // Visibility changes only when a button becomes checked, so the target follows whichever
        // button was checked last.
        if (target != null && sourceButton != null && isChecked) {
            if (buttonView == sourceButton) {
                target.setVisibility(View.VISIBLE);
            } else {
                target.setVisibility(View.GONE);
            }
        }
    }

}
