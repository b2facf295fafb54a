/*
 * Walks the news list, the ring-back tone carousel and pages, the entertainment catalogue, the
 * photo viewers and the feed widget through AppDriver. Native graphics mode gives bitmaps their
 * real sizes. Expected values come from the app's loaded data (ODPApplication's news, tone list
 * and operator feeds). They are compared with the screen, the SMS shadow's last send, and the
 * intents sent outside, of which last() reads the newest. Each test starts from a first run
 * finished as guest.
 */
package com.evsario.odp.media;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.odp.beeline.BaseODPMainScreen;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.PhotoViewActivity;
import com.evsario.odp.beeline.ViewImageActivity;
import com.evsario.odp.beeline.appwidget.FeedWidgetProvider;
import com.evsario.odp.beeline.ui.fragment.HomeFragment;
import com.evsario.odp.beeline.ui.fragment.PhotoViewPager;
import com.evsario.odp.entertainment.Music;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.GroupFeed;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.NewsItem;
import com.evsario.ussdmenu.data.NewsItems;
import com.evsario.ui.widget.InfiniteViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

import odpstart.AppDriver;
import tj.beeline.odp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news, ring-back tone, entertainment, photo and feed-widget jobs, walked from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {
    private AppDriver app;

    @Before
    public void firstRun() throws Exception {
        app = new AppDriver();
        // The same first-run path as the other job tests, ending on the main screen as a guest.
        app.launch(null).tap("English").tap("agree").tap("accept").tap("intro_tx_skip").tap("login_form_continue_as_guest");
    }

    @After
    public void close() {
        app.close();
    }

    /** Opens a screen of ODPMainScreen by its intent, as the drawer, a widget or a notification does. */
    private void open(Intent intent) {
        // Both overloads end in app.launch; the String one wraps the action in an otherwise empty
        // Intent.
        app.launch(intent);
    }

    private void open(String action) {
        open(new Intent(action));
    }

    @Test
    public void newsListPagesOfferAndShare() {
        app.tap("navigation").tap("News");
        NewsItems news = ODPApplication.getInstance().getNews();
        assertEquals(3, news.size()); // the ended item and the other region's are not listed
        assertEquals(3, badges());

        // Opening an item by its title shows its description and its offer's command title.
        app.tap(news.get(0).getTitle().toString());
        assertTrue(app.shows(news.get(0).getDescription().toString()));
        assertTrue(app.shows(news.get(0).getOffer().getCommandTitle().toString()));
        // title_right pages to the next item, whose title replaces the header.
        app.tap("title_right");
        NewsItem second = news.get(1);
        assertEquals(second.getTitle(), ((TextView) app.find("title_text")).getText().toString());
        app.tap("share_button");
        // Sharing goes out as a chooser; the shared intent sits in EXTRA_INTENT, with the title
        // and description joined by a newline.
        Intent shared = app.outside.get(app.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(second.getTitle() + "\n" + second.getDescription(), shared.getStringExtra(Intent.EXTRA_TEXT));

        app.back();
        assertEquals(1, badges()); // the two pages read lost their "new" badge
    }

    /**
     * Counts the visible views whose id name is badge; these mark unread news.
     */
    private int badges() {
        int n = 0;
        for (View v : app.visible()) if (AppDriver.idName(v).equals("badge")) n++;
        return n;
    }

    @Test
    public void toneCarouselPlaysAndBuysAndTonePagesBuy() {
        open("com.evsario.odp.intent.SHOW_PREFERENCES");
        app.tap("Update now"); // the tones come with a full sync
        open("com.evsario.odp.intent.SHOW_HOME");
        app.tap("play"); // the carousel plays the tone of its current page
        InfiniteViewPager tones = null;
        // The tone carousel is the InfiniteViewPager that holds an artist view; getRealCurrentItem
        // maps its position back to an index in the tone list.
        for (View v : app.visible()) if (v instanceof InfiniteViewPager && v.findViewById(R.id.artist) != null) tones = (InfiniteViewPager) v;
        // AppDriver.played records the samples the player was asked to play, and the first one
        // must be the current page's sample.
        assertEquals(((Music) ODPApplication.getRTBHotList().getItem(tones.getRealCurrentItem())).getSample(), AppDriver.played.get(0));
        Music shown = (Music) ODPApplication.getRTBHotList().getItem(tones.getRealCurrentItem()); // a user taps the tone shown
        app.tap(shown.getName()).tap("OK");
        // Buying sends the tone's own SMS number and text.
        assertSms(shown.getSMSNumber(), shown.getSMSText());

        Music third = (Music) ODPApplication.getRTBHotList().getItem(2);
        // A tone page opened straight by id 2 shows the third list item, counting from 0.
        open(new Intent(BaseODPMainScreen.ACTION_SHOW_RBT_ITEM).putExtra(BaseODPMainScreen.EXTRA_RBT_ITEM_ID, 2));
        assertTrue(app.shows(third.getName()));
        app.tap("submit").tap("OK");
        assertSms("0550", "RBT 53");
    }

    private static void assertSms(String to, String text) {
        // The parts are joined because the shadow keeps a multipart send.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(to, sms.getDestinationAddress());
        assertEquals(text, String.join("", sms.getParts()));
    }

    @Test
    public void catalogueCategoriesCardsPagerHotAndOrders() {
        open(BaseODPMainScreen.ACTION_SHOW_ENTERTAINMENT);
        assertTrue(app.shows("Music") && app.shows("Ring-back tones"));
        app.tap("Games"); // five categories: a pager, started at the one tapped
        // currentItem modulo 5 gives the category index, so Games, the third category, is index 2.
        assertEquals(2, ((ViewPager) app.find("pager")).getCurrentItem() % 5);
        app.stack.get(app.stack.size() - 1).recreate(); // a rotation keeps the pager's category and item
        app.settle();
        assertEquals(2, ((ViewPager) app.find("pager")).getCurrentItem() % 5);
        app.tap("Arcade"); // two sub-categories: a new screen for server id 31
        assertTrue(app.shows("Racing") && app.shows("Snake"));
        assertFalse(app.shows("Music"));
        // The order is confirmed twice and the item's USSD code is dialled with ACTION_CALL;
        // Uri.encode turns # into %23.
        app.tap("Snake").tap("button1").tap("OK");
        assertEquals("tel:" + Uri.encode("*770*312#"), last().getData().toString());
        assertEquals(Intent.ACTION_CALL, last().getAction());

        open("com.evsario.odp.intent.SHOW_HOME");
        // A tone on the home carousel is ordered the same way; button2 then leads to the view
        // whose rbt_cost_value shows its price.
        app.tap("Dushanbe at night").tap("button1").tap("OK");
        assertEquals("tel:" + Uri.encode("*770*11#"), last().getData().toString());
        app.tap("button2");
        assertEquals("2 somoni", ((TextView) app.find("rbt_cost_value")).getText().toString());
    }

    private Intent last() {
        return app.outside.get(app.outside.size() - 1);
    }

    @Test
    public void photoViewersShowACardsImagesAndOneImage() {
        // A VIEW intent with data 100 opens a card whose two clickable images sit directly under
        // the content view.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("100")));
        List<View> images = new ArrayList<>();
        // Only clickable images whose parent has the id content are counted, which leaves out the
        // other images on the screen.
        for (View v : app.visible()) if (v instanceof ImageView && v.hasOnClickListeners() && v.getParent() instanceof ViewGroup
                && AppDriver.idName((View) v.getParent()).equals("content")) images.add(v);
        assertEquals(2, images.size());
        // Tapping the second image opens the photo pager at index 1, and the next page wraps back
        // to 0, so the pager loops over the two images.
        images.get(1).performClick();
        app.settle();
        Activity photos = app.top();
        assertTrue(photos instanceof PhotoViewActivity);
        PhotoViewPager pager = (PhotoViewPager) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
        assertEquals(1, pager.getRealCurrentItem());
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals(0, pager.getRealCurrentItem());

        app.launch(new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra(ViewImageActivity.EXTRA_GUID, "img100b"));
        // The single-image viewer, opened by its GUID extra, loads that image into its photo view.
        ImageView photo = (ImageView) app.top().findViewById(R.id.photo);
        assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // the full image, not the cached one
    }

    @Test
    public void feedWidgetShowsFirstFeedCardAndOpensHome() {
        open(BaseODPMainScreen.ACTION_SHOW_NEWS);
        CardItem first = null;
        // The first feed group that has items gives the card the widget must show.
        for (MenuItem m : ODPApplication.getInstance().getOperator().getFeeds()) {
            if (m instanceof GroupFeed && ((GroupFeed) m).getItemsCount() > 0) {
                first = (CardItem) ((GroupFeed) m).getItemByPosition(0);
                break;
            }
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The shadow creates a widget instance for the provider and returns the view built from
        // its remote views.
        View widget = widgets.getViewFor(widgets.createWidget(FeedWidgetProvider.class, R.layout.feed_widget));
        assertEquals(first.getPromotitle().toString(), ((TextView) widget.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) widget.findViewById(R.id.image)).getDrawable());
        // Clicking the image fires the widget's intent; the app must end on the main screen with
        // HomeFragment in R.id.main.
        widget.findViewById(R.id.image).performClick();
        app.settle();
        assertTrue(app.top() instanceof ODPMainScreen);
        assertTrue(((ODPMainScreen) app.top()).getSupportFragmentManager().findFragmentById(R.id.main) instanceof HomeFragment);
    }
}
