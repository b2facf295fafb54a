/*
 * The test starts from FirstRunTest.firstRun and checks the files the first sync stored in
 * FileCache, along with the drawer badges. Opening Tariffs then writes usage-log rows. After
 * app.sync, the local log must be empty and the logged paths must appear among the visits in
 * OdpStandIn.state(app.odp), counting only visits added after the sync starts. @After closes the
 * driver.
 */
package com.evsario.odp.beeline;

import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.beeline.log.LogEntry;
import com.evsario.ussdmenu.data.FileCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import odpstart.AppDriver;
import standin.odp.OdpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The background sync fetches the operator data and uploads the usage log; new items get badges. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private AppDriver app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    @Test
    public void syncFetchesTheDataUploadsTheUsageLogAndTheDrawerShowsBadges() throws Exception {
        app = FirstRunTest.firstRun();
        // FileCache.getIconKey(1) is the per-id file name that IconLoader falls back to for icon
        // 1.
        for (String key : new String[]{"operator.key", "news.key", "set_list.key", "image.img100", FileCache.getIconKey(1)}) {
            assertNotNull(key + " stored by the first sync", FileCache.getPermanentFile(key));
        }
        app.tap("navigation");
        assertTrue("new card in a group", app.shows("Balance and payments"));
        // badgeOf gives the badge text, or an empty string when the badge is hidden.
        assertEquals("1", badgeOf("Balance and payments"));
        assertEquals("3", badgeOf("News"));

        app.tap("Tariffs");
        List<String> logged = new ArrayList<>();
        for (LogEntry e : LogDB.getEntries()) logged.add(e.path);
        assertFalse("using the app writes the usage log", logged.isEmpty());
        List<Map<String, String>> visits = OdpStandIn.state(app.odp).visits;
        // Only visits added past this size count as this sync's upload.
        int before = visits.size();

        app.sync();
        assertTrue("uploaded rows are cleared", LogDB.getEntries().isEmpty());
        List<String> received = new ArrayList<>();
        for (Map<String, String> v : visits.subList(before, visits.size())) received.add(v.get("path"));
        // containsAll rather than equals, so extra visits on the server do not fail the check.
        assertTrue(received + " holds " + logged, received.containsAll(logged));
    }

    private String badgeOf(String title) {
        // The badge is found through the title view's parent row, since it sits beside the title.
        android.view.View row = (android.view.View) app.find(title).getParent();
        android.widget.TextView badge = row.findViewById(tj.beeline.odp.R.id.badge);
        return badge.getVisibility() == android.view.View.VISIBLE ? badge.getText().toString() : "";
    }
}
