/*
 * Runs the app through AppDriver from a fresh launch, picks English and clears the first-run
 * screens as a guest. It then checks the operator's menu by tapping texts and ids and reading
 * titles. Calls and links sent outside the app are read from app.outside, and SMS from
 * Robolectric's ShadowSmsManager. Widgets are built through ShadowAppWidgetManager and clicked,
 * and settle lets the opened screen come up before it is read.
 */
package com.evsario.odp.beeline.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.evsario.odp.beeline.appwidget.FeedWidgetProvider;
import com.evsario.odp.beeline.appwidget.LargeWidgetProvider;
import com.evsario.odp.beeline.appwidget.SmallWidgetProvider;

import odpstart.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSmsManager;

import tj.beeline.odp.R;

/**
 * The operator's menu from the start (stand-in server, English): group lists, card pages and
 * cross-links, a card's commands, the search drawer and the home-screen widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorMenuJobsTest {

    /**
     * A new driver is made for each test in firstRun and closed in close.
     */
    private AppDriver app;

    @Before
    public void firstRun() throws Exception {
        app = new AppDriver();
        app.launch(null);
        // "English" is tapped first, since every text checked below is an English title.
        app.tap("English").tap("agree").tap("accept").tap("intro_tx_skip").tap("login_form_continue_as_guest");
    }

    @After
    public void close() {
        app.close();
    }

    /**
     * Only for ids whose view is a TextView; any other view fails the cast.
     */
    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /**
     * The last intent the app sent outside; it fails if nothing has been sent.
     */
    private Intent lastSentOutside() {
        return app.outside.get(app.outside.size() - 1);
    }

    @Test
    public void browseGroupListsCardsAndCrossLinks() {
        // Opens the navigation drawer, then a group by its title.
        app.tap("navigation").tap("Balance and payments");
        assertEquals("Balance and payments", text("title_text"));
        assertTrue(app.shows("Trust payment") && app.shows("Top-up in Dushanbe") && app.shows("More"));

        app.tap("Bundles"); // the group's cross-link to the Internet group (a dashboard-type list)
        assertEquals("Internet", text("title_text"));
        assertTrue(app.shows("1 GB") && app.shows("Your volume"));

        // Two steps back lead to the drawer's groups.
        app.back().back().tap("Tariffs"); // two-level: cards under their subgroup headers
        assertTrue(app.shows("Prepaid") && app.shows("Postpaid") && app.shows("Business Plus"));

        app.tap("Max"); // a card in the pager of its group's cards, with neighbours on both sides
        assertEquals("Lite", text("title_left"));
        assertEquals("Business Plus", text("title_right")); // "Business" is for the business segment only
        assertTrue(app.shows("Unlimited in the network") && app.shows("Monthly fee") && app.shows("somoni/month"));
        assertEquals("Code: *111*2#", text("text1")); // shown, though the card ends in an empty block that is left out
    }

    @Test
    public void runTheCommandsOfACard() {
        app.tap("Your balance at hand"); // the dashboard tile of card 100
        assertTrue(app.shows("Dial *100# or open") && app.shows("Minute") && app.shows("0.25") && app.shows("See also"));

        // 501 is typed into Amount to go over its maximum.
        app.tap("Transfer").type("Recipient number", "992900000001").type("Amount", "501");
        assertFalse("501 is above the amount's maximum", app.find("Continue").isEnabled());
        // The request preview already shows the typed values while Continue is disabled.
        assertTrue(app.shows("Send the request *111*992900000001*501#?"));
        app.type("Amount", "25").tap("Continue");
        // Continue places a call whose tel URI carries the request, with '#' encoded as %23.
        assertEquals("tel:*111*992900000001*25%23", lastSentOutside().getData().toString());
        assertEquals(Intent.ACTION_CALL, lastSentOutside().getAction());

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams(); // the SmsManager outlives earlier tests in this JVM
        // By SMS only asks for confirmation at first.
        app.tap("By SMS");
        assertTrue(app.shows("Send the SMS \"BALANCE\" to 1100?"));
        assertNull("nothing is sent before OK", sms.getLastSentMultipartTextMessageParams());
        app.tap("OK");
        assertEquals("1100", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The parts are joined because a multipart send can split the text.
        assertEquals("BALANCE", String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));

        app.tap("Call");
        // Call dials the number with no request around it.
        assertEquals("tel:0611", lastSentOutside().getData().toString());
        app.tap("Website");
        assertEquals(Intent.ACTION_VIEW, lastSentOutside().getAction());
        // Website opens its address with ACTION_VIEW.
        assertEquals("https://example.com/cabinet", lastSentOutside().getData().toString());
        app.tap("Open"); // the card's cross-link to Tariffs
        assertEquals("Tariffs", text("title_text"));
    }

    @Test
    public void searchTheCardsFromTheSearchDrawer() {
        // Opens the search drawer and types a word that only appears in card bodies.
        app.tap("navigation_search").type("search_text", "somoni");
        assertFalse("only titles and descriptions without full-text search", app.shows("Check balance"));
        // full_text widens the search from titles and descriptions to the cards' whole text.
        app.tap("full_text");
        assertTrue(app.shows("Check balance") && app.shows("Trust payment") && app.shows("Lite"));
        // A card without the word stays out of the results.
        assertFalse(app.shows("Who called"));
        app.tap("Lite");
        assertEquals("Lite", text("title_text"));
        assertTrue(app.shows("Minutes in the network"));
    }

    @Test
    public void widgetsShowTheFeedCardsAndOpenTheirScreens() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget binds the provider to a new widget with that layout, and getViewFor returns
        // its view.
        View large = widgets.getViewFor(widgets.createWidget(LargeWidgetProvider.class, R.layout.widget_large));
        assertEquals("Your balance at hand", ((TextView) large.findViewById(R.id.cardtitle1)).getText().toString());
        assertEquals("1 GB for a month", ((TextView) large.findViewById(R.id.cardtitle2)).getText().toString());
        // Clicking the second card's image opens that card's screen.
        large.findViewById(R.id.cardimage2).performClick();
        app.settle();
        assertEquals("1 GB", text("title_text"));
        assertTrue(app.shows("Bundle for 30 days"));

        // The feed widget shows the first feed card, the same one as the large widget's first
        // tile.
        View feed = widgets.getViewFor(widgets.createWidget(FeedWidgetProvider.class, R.layout.feed_widget));
        assertEquals("Your balance at hand", ((TextView) feed.findViewById(R.id.title)).getText().toString());
        // Its image opens the home screen, not the card.
        feed.findViewById(R.id.image).performClick();
        app.settle();
        assertTrue(app.shows("Useful")); // home

        View small = widgets.getViewFor(widgets.createWidget(SmallWidgetProvider.class, R.layout.widget_small));
        // The small widget's news button opens the News list.
        small.findViewById(R.id.news).performClick();
        app.settle();
        assertEquals("News", text("title_text"));
    }
}
