package com.evsario.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings lists (update interval, language, region, type) build their buttons as the
 * preference screens do: the saved choice is checked before it is added, separators sit between
 * the buttons, and the listener that stores a change comes last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class iRadioGroupTest {

    @Test
    public void oneButtonStaysCheckedAndOnlyUserChangesAreReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final iRadioGroup group = new iRadioGroup(activity);
        iRadioButton[] buttons = new iRadioButton[3];
        for (int i = 0; i < 3; i++) {
            buttons[i] = new iRadioButton(activity);
            buttons[i].setId(10001 + i);
            if (i == 1) {
                buttons[i].setChecked(true);
            }
            group.addView(buttons[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48));
            if (i < 2) {
                group.addView(new ImageView(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
        final List<Integer> changes = new ArrayList<>();
        group.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(iRadioGroup g, int checkedId) {
                assertSame(group, g);
                changes.add(checkedId);
            }
        });

        // The pre-checked button is the group's choice, and adding it reported nothing.
        assertEquals(10002, group.getCheckedRadioButtonId());
        assertTrue(changes.isEmpty());

        buttons[2].performClick();
        assertTrue(buttons[2].isChecked());
        assertFalse(buttons[1].isChecked());
        assertEquals(10003, changes.get(0).intValue());
        assertSame(buttons[2], group.findViewById(changes.get(0)));

        // A tap on the checked button neither unchecks it nor reports again.
        buttons[2].performClick();
        assertTrue(buttons[2].isChecked());
        assertEquals(1, changes.size());

        // The detalization choices are check boxes grouped the same way.
        iRadioGroup period = new iRadioGroup(activity);
        iCheckBox day = new iCheckBox(activity);
        iCheckBox week = new iCheckBox(activity);
        period.addView(day);
        period.addView(week);
        day.setChecked(true);
        week.performClick();
        assertFalse(day.isChecked());
        assertTrue(week.isChecked());
    }
}
