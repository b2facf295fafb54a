package com.evsario.odp.beeline.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.ussdmenu.data.FileCache;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How the home dashboard resolves each feed item's source id: a data item first, else the static
 * menu item with that id, else nothing; a cross-link block shows its title and link rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeFeedTargetsTest {

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void feedItemsShowTheirTargetsOnly() {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><odp><operator pubdate=\"Sat, 17 Dec 2011 17:03:37 +0600\" version=\"0\"><data>"
                + "<group id=\"20\" title=\"Tariffs\"><card id=\"200\" title=\"Lite\" visibility=\"3\"/>"
                + "<links id=\"50\" title=\"See also\"><link title=\"Tariffs\" linktext=\"Open\" sourceid=\"20\"/></links></group>"
                + "</data><menu><menuItem id=\"-1\" title=\"Home\"/><menuItem id=\"-2\" title=\"News\"/></menu>"
                + "<dashboard><feeditem sourceid=\"20\"/><feeditem sourceid=\"-9\"/><feeditem sourceid=\"50\"/></dashboard>"
                + "</operator></odp>";
        FileCache.storePermanentFile("operator.key", xml.getBytes(StandardCharsets.UTF_8));
        ODPApplication.getInstance().loadOperator();
        ODPMainScreen screen = Robolectric.buildActivity(ODPMainScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View home = screen.findViewById(tj.beeline.odp.R.id.list);

        StringBuilder shown = new StringBuilder();
        texts(home, shown); // below the user informer at the top
        // The group row, no block for the unknown static id -9 (not the last menu item, "News"),
        // then the cross-link block: its title and one row per link.
        assertEquals("Tariffs|See also|Tariffs|Open|", shown.substring(shown.indexOf("Tariffs")));

        java.util.ArrayList<View> open = new java.util.ArrayList<>();
        home.findViewsWithText(open, "Open", View.FIND_VIEWS_WITH_TEXT);
        while (shadowOf(ODPApplication.getInstance()).getNextStartedActivity() != null) { } // the first-run setup
        ((View) open.get(0).getParent()).performClick();
        Intent opened = shadowOf(ODPApplication.getInstance()).getNextStartedActivity();
        assertEquals("com.evsario.odp.intent.SHOW_MENU", opened.getAction());
        assertEquals(20, opened.getIntExtra("menu_id", 0));
    }
}
