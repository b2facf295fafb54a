/*
 * firstRun drives the whole setup (language, agree, accept, skipping the intro, continuing as
 * guest), and the other core tests start from its result. The first test checks each gate along
 * the way. Accept is disabled and a tap does nothing until agree is ticked. Accept then sets up
 * the account and one app record, and the guest path reaches ODPMainScreen with the English
 * locale. The second test stores a language before launch and checks that the setup still
 * finishes.
 */
package com.evsario.odp.beeline;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import odpstart.AppDriver;
import standin.odp.OdpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first start as a new user sees it, from the launcher to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private AppDriver app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /** Walks the setup the way README's "First-run setup" describes; used by the other core tests. */
    static AppDriver firstRun() throws Exception {
        AppDriver app = new AppDriver();
        app.launch(null);
        app.tap("English").tap("agree").tap("accept").tap("intro_tx_skip").tap("login_form_continue_as_guest");
        return app;
    }

    @Test
    public void setupRegistersAgreesSyncsAndShowsTheServersMenu() throws Exception {
        app = new AppDriver();
        app.launch(null);
        assertTrue(app.top() instanceof SetupActivity);
        assertTrue("languages come from the server", app.shows("English") && app.shows("Русский"));
        View accept = app.find("accept");
        assertFalse("accept stays off until agree is ticked", accept.isEnabled());
        // Tapping the disabled button must leave the setup on top with no account set up.
        app.tap("accept");
        assertTrue(app.top() instanceof SetupActivity);
        assertFalse(ODPApplication.isAccountSetup());

        app.tap("English").tap("terms");
        assertTrue("the terms are the server's license text", app.shows("Public offer"));
        // back() returns from the terms screen to the setup so agree can be ticked.
        app.back().tap("agree");
        assertTrue(app.find("accept").isEnabled());
        app.tap("accept");
        assertTrue(app.top() instanceof IntroActivity);
        assertTrue(ODPApplication.isAccountSetup());
        // A single app record in the server state shows that accept registered the app once.
        assertEquals(1, OdpStandIn.state(app.odp).apps.size());

        app.tap("intro_tx_skip").tap("login_form_continue_as_guest");
        assertTrue(app.top() instanceof ODPMainScreen);
        assertTrue("the setup's OK result keeps the new account", ODPApplication.isAccountSetup());
        assertEquals("en", ODPApplication.getInstance().getOperator().getLocale().toString());
        app.tap("navigation");
        assertTrue("drawer shows the server's groups", app.shows("Tariffs") && app.shows("Internet"));
    }

    @Test
    public void aStoredLanguageTheServerNoLongerOffersDoesNotStopTheSetup() throws Exception {
        app = new AppDriver();
        // Set before launch, so the setup starts with this stored language and must still reach
        // IntroActivity after English is chosen through btn_region.
        ODPApplication.setSelectedLanguage("tg");
        app.launch(null);
        app.tap("btn_region").tap("English").tap("agree").tap("accept");
        assertTrue(app.top() instanceof IntroActivity);
    }
}
