/*
 * Each test but one starts from FirstRunTest.firstRun and taps views by their text or id name.
 * aLanguageChangeDropsTheStoredMenuAndNews uses FileCache and ODPApplication directly, without a
 * driver, which is why close checks app for null.
 */
package com.evsario.odp.beeline;

import android.content.Intent;

import com.evsario.ussdmenu.data.FileCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import odpstart.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home and drawer, preferences, and about and the public offer, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAndPreferencesTest {
    private AppDriver app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    @Test
    public void homeAndDrawerShowTheServersGroupsAndStaticItems() throws Exception {
        app = FirstRunTest.firstRun();
        assertTrue("dashboard promo of card 100", app.shows("Your balance at hand"));
        assertTrue("the news row with its title", app.shows("News") && app.shows("New tariff"));
        app.tap("navigation");
        // Server groups and static items share the drawer. The assertion message names whichever
        // item is missing.
        for (String item : new String[]{"Home", "Balance and payments", "Tariffs", "Internet", "Services", "News", "Settings", "About", "Feedback"}) {
            assertTrue(item, app.shows(item));
        }
        app.tap("Internet");
        // The tapped group's title shows in title_text.
        assertEquals("Internet", ((android.widget.TextView) app.find("title_text")).getText().toString());
    }

    @Test
    public void aRecreatedHomeHoldsOneDrawerAndOneSearch() throws Exception {
        app = FirstRunTest.firstRun();
        // Recreates the top activity, then settles so the recreation runs. A doubled fragment
        // would push the count below above 2.
        app.stack.get(app.stack.size() - 1).recreate();
        app.settle();
        ODPMainScreen home = (ODPMainScreen) app.top();
        assertEquals(2, home.getSupportFragmentManager().getFragments().stream().filter(f ->
                f instanceof com.evsario.odp.beeline.ui.fragment.NavigationFragment || f instanceof com.evsario.odp.beeline.ui.fragment.SearchFragment).count());
    }

    @Test
    public void languageChangeInPreferencesReloadsTheMenuInThatLanguage() throws Exception {
        app = FirstRunTest.firstRun();
        app.tap("navigation").tap("Settings");
        assertTrue(app.shows("Every 24 hours") && app.shows("Dushanbe") && app.shows("Personal"));
        app.tap("Every week");
        // 604800 = 7 × 24 × 3600, so the sync period is stored in seconds.
        assertEquals(604800, ODPApplication.getPeriodicSync());

        app.tap("Русский");
        assertEquals("ru", ODPApplication.getSelectedLanguage());
        // settle lets the reload in the new language finish before the locale is read.
        app.settle();
        assertEquals("ru", ODPApplication.getInstance().getOperator().getLocale().toString());
        app.tap("navigation");
        assertTrue("menu reloaded in Russian", app.shows("Тарифы"));
        // The English title is gone, so the menu was replaced rather than merged.
        assertFalse(app.shows("Tariffs"));
    }

    @Test
    public void aServiceTypeChangeBringsThatTypesMenu() throws Exception {
        app = FirstRunTest.firstRun();
        app.tap("navigation").tap("Settings").tap("Business").tap("navigation").tap("Tariffs");
        assertTrue(app.shows("Business Plus"));
        assertFalse("a card for personal subscribers only", app.shows("Lite"));
    }

    @Test
    public void aLanguageChangeDropsTheStoredMenuAndNews() {
        // No driver is needed: setSelectedLanguage alone must delete both files. The "<odp/>"
        // content only has to be non-null.
        FileCache.storePermanentFile("operator.key", "<odp/>".getBytes());
        FileCache.storePermanentFile("news.key", "<odp/>".getBytes());
        ODPApplication.setSelectedLanguage("ru");
        assertNull("the old menu is not loaded again", FileCache.getPermanentFile("operator.key"));
        assertNull(FileCache.getPermanentFile("news.key"));
    }

    @Test
    public void nativeSettingsChangeTheLanguageToo() throws Exception {
        app = FirstRunTest.firstRun();
        // An explicit intent opens SettingsActivity over the home screen, and back() returns to
        // ODPMainScreen.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertTrue("the server's languages, English chosen", app.shows("Language") && app.shows("English"));
        app.tap("Language").tap("Русский").back();
        assertEquals("ru", ODPApplication.getSelectedLanguage());
        assertTrue(app.top() instanceof ODPMainScreen);
        app.tap("navigation");
        assertTrue("menu reloaded in Russian", app.shows("Тарифы"));
    }

    @Test
    public void aboutShowsTheVersionAndThePublicOffer() throws Exception {
        app = FirstRunTest.firstRun();
        app.tap("navigation").tap("About");
        // The same version UpdatePromptTest treats as the app's own.
        assertTrue(app.shows("Version 2.6.2.16042612"));
        app.tap("terms");
        assertTrue("the offer text the server sent for English", app.shows("Public offer. The operator gives"));
    }
}
