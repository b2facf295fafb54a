/*
 * Checks three rules of the media screens against small inline XML, with Robolectric supplying the
 * Android classes. The entertainment pager gives each page the parsed item's server id and a kind
 * code. A music item's order SMS is built from its sms number and text, and it exists only when
 * both are present. The news adapter's badge follows each item's new flag, even when a row view is
 * reused for another item. Each test parses its own input, so none depends on another.
 */
package com.evsario.odp.media;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evsario.odp.beeline.ui.adapter.EntertainmentsPagerAdapter;
import com.evsario.odp.beeline.ui.adapter.NewsListAdapterEx;
import com.evsario.odp.beeline.ui.fragment.ContentClickAction;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Category;
import com.evsario.odp.entertainment.Music;
import com.evsario.ussdmenu.data.NewsItems;
import com.evsario.ussdmenu.data.ODP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import tj.beeline.odp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the media jobs rest on: server ids in the catalogue, the tone's order SMS, the news "new" badge. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    /**
     * One category holding a subcategory, a game and two music items. Item positions 0 to 3 follow
     * document order, and the second tone's sms element has a number but no text attribute.
     */
    private static final String CATEGORY = "<category id=\"3\"><name>Games</name>"
            + "<category id=\"31\"><name>Arcade</name></category>"
            + "<game id=\"312\"><name>Snake</name><ussd code=\"*770*312#\"/></game>"
            + "<music id=\"51\"><name>Dawn</name><price>1 somoni</price><sms number=\"0550\" text=\"RBT 51\"/></music>"
            + "<music id=\"52\"><name>Rain</name><sms number=\"0550\"/></music></category>";

    @Test
    public void catalogPagesCarryServerIdsAndTheirKind() {
        Category games = (Category) BaseItem.parseContent(new ByteArrayInputStream(CATEGORY.getBytes()));
        // Only the argument bundles of the fragments that getItem returns are read, so the first
        // constructor argument is left null.
        EntertainmentsPagerAdapter pages = new EntertainmentsPagerAdapter(null, games);
        Bundle sub = pages.getItem(0).getArguments(), card = pages.getItem(1).getArguments();
        assertEquals(31, sub.getInt("id"));
        // Kind 1 goes with the subcategory page and kind 2 with the game page. Each sits beside
        // the id from the XML (31 and 312), not the item's position in the list.
        assertEquals(1, sub.getInt("what"));
        assertEquals(312, card.getInt("id"));
        assertEquals(2, card.getInt("what"));
    }

    @Test
    public void toneOrderIsAnSmsOfTheTonesNumberAndTextAndNeedsBoth() {
        Category tones = (Category) BaseItem.parseContent(new ByteArrayInputStream(CATEGORY.getBytes()));
        Music dawn = (Music) tones.getItem(2), rain = (Music) tones.getItem(3);
        // The expected string shows number 0550 and text RBT 51 placed into the app's format,
        // which is read through the Robolectric application context.
        assertEquals("SMS to 0550: RBT 51", dawn.formatSMS(RuntimeEnvironment.getApplication()));
        assertTrue(ContentClickAction.SMS(dawn.getSMSNumber(), dawn.getSMSText()).hasSMS());
        // Rain has a number but no text, so both the item and an action built from its parts
        // report no SMS. A number alone is not enough.
        assertFalse(rain.hasSMS());
        assertFalse(ContentClickAction.SMS(rain.getSMSNumber(), rain.getSMSText()).hasSMS());
    }

    @Test
    public void newsBadgeShowsOnlyForUnreadItemsOnAReusedRow() throws Exception {
        // Both items come from this template and differ only by guid and title. The far end date
        // keeps them both in force while the test runs.
        String item = "<item><guid>%s</guid><title>%s</title><pubDate>Mon, 01 Dec 2025 10:00:00 +0500</pubDate>"
                + "<endDate>Fri, 31 Dec 2099 23:59:59 +0500</endDate></item>";
        XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
        xml.setInput(new StringReader("<odp><items>" + String.format(item, "a", "A") + String.format(item, "b", "B") + "</items></odp>"));
        NewsItems news = new ODP(xml).news;
        // Only the second item is marked as not new, so the two rows differ in just the flag the
        // badge follows.
        news.get(1).setNewPrefs(false);
        NewsListAdapterEx adapter = new NewsListAdapterEx();
        adapter.setData(news);
        // A bare FrameLayout serves as the list parent for inflating rows.
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());

        // The first row is inflated fresh and shows the badge. Passing it back as the convert view
        // for item 1 must return the same view with the badge hidden, which catches a badge left
        // visible from the earlier bind.
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.badge).getVisibility());
        assertEquals(row, adapter.getView(1, row, list));
        assertEquals(View.GONE, row.findViewById(R.id.badge).getVisibility());
    }
}
