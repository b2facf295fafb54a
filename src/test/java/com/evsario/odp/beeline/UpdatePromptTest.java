/*
 * The first test sets offerVersion in OdpStandIn.state(app.odp) and runs app.sync. It then expects
 * the prompt on the main screen and a VIEW intent recorded in app.outside after Go to is tapped.
 * The second test calls SyncAdapter.needUpdateApplication directly with numeric versions and
 * checks each of its three results.
 */
package com.evsario.odp.beeline;

import com.evsario.odp.beeline.sync.SyncAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import odpstart.AppDriver;
import standin.odp.OdpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app-update prompt when the server offers a newer platform version (the app is 2.6.2.16042612). */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    private AppDriver app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    @Test
    public void aNewerVersionOnTheServerPromptsOnTheMainScreen() throws Exception {
        app = FirstRunTest.firstRun();
        // Before the change the server offers the app's own version, so no prompt appears.
        assertFalse("the server's 2.6.2 is not newer", app.shows("A new version"));
        OdpStandIn.state(app.odp).offerVersion = "2.7.0";
        app.sync();
        assertTrue("the main screen's receiver shows the prompt", app.shows("A new version of the app is available."));
        app.tap("Go to");
        // The last intent in app.outside is the one Go to started.
        assertEquals("the download link opens outside", "android.intent.action.VIEW", app.outside.get(app.outside.size() - 1).getAction());
    }

    @Test
    public void versionCompareAlignsDigitsOfTheServerAndTheApp() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals(SyncAdapter.NO_UPDATES, SyncAdapter.needUpdateApplication(262, 200, c));
        assertEquals(SyncAdapter.NEED_UPDATE, SyncAdapter.needUpdateApplication(270, 200, c));
        // Compared digit by digit with the app's 2.6.2.16042612, 263 reads as 2.6.3 and comes out
        // newer.
        assertEquals("2.6.3 is newer than 2.6.2.x", SyncAdapter.NEED_UPDATE, SyncAdapter.needUpdateApplication(263, 262, c));
        assertEquals("below the lowest allowed version", SyncAdapter.NEED_UPDATE_FORCE, SyncAdapter.needUpdateApplication(300, 270, c));
        // A long value that starts with the app's digits is not counted as newer.
        assertEquals(SyncAdapter.NO_UPDATES, SyncAdapter.needUpdateApplication(2621604261L, 200, c));
    }
}
