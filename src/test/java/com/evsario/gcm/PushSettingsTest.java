/*
 * The setup runs with AppDriver through agree and accept. The test then reads the app record held
 * under ODPApplication.getAppId() in OdpStandIn.state(app.odp) and checks the token and the push
 * flag. Each switch goes through NotificationsSettingsChanger, and the shared listener records the
 * answers in arrival order. await drives the app until the expected count is reached. The SMS and
 * email switches run only after an authorize call has settled.
 */
package com.evsario.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.cabinet.UserAccount;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import odpstart.AppDriver;
import standin.odp.OdpStandIn;
import tj.beeline.odp.R;

/**
 * Push settings: the first-run setup and its sync hand the app's GCM token to the ODP server, and
 * the push, SMS and email switches change what the server keeps for the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushSettingsTest {
    /**
     * Answers in arrival order. Errors get a prefix so an assertion on the text tells them apart
     * from successes.
     */
    private final List<String> answers = new ArrayList<>();

    private final NotificationsSettingsChanger.NotificationResultListener listener =
            new NotificationsSettingsChanger.NotificationResultListener() {
                @Override public void onComplete(String message) {
                    answers.add(message);
                }

                @Override public void onError(String errorMessage) {
                    answers.add("error: " + errorMessage);
                }
            };

    /**
     * Settles the app up to 100 times, stopping once n answers are in. It then fails if the count
     * differs, so a missing or an extra answer both show.
     */
    private void await(AppDriver app, int n) {
        for (int i = 0; i < 100 && answers.size() < n; i++) app.settle();
        assertEquals(n, answers.size());
    }

    @Test
    public void serverKeepsTheTokenAndTheSwitches() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver app = new AppDriver();
        try {
            app.launch(null).tap("agree").tap("accept");
            // The later checks read this same record, so they see the changes the switch calls
            // make after this line.
            OdpStandIn.App kept = OdpStandIn.state(app.odp).app(ODPApplication.getAppId());
            assertEquals(InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_defaultSenderId), "GCM"), kept.token);
            assertTrue(kept.push);

            NotificationsSettingsChanger changer = new NotificationsSettingsChanger(context);
            changer.switchPush(false, listener);
            await(app, 1);
            assertFalse(kept.push);

            // Authorizes before the SMS and email switches. settle lets the login finish before
            // they run.
            UserAccount.newInstance(context).authorize(UserAccount.buildParams("992900000001", "secret1", false), null);
            app.settle();
            changer.switchSms(true, listener);
            await(app, 2);
            changer.switchEmail(true, listener);
            await(app, 3);
            assertTrue(kept.sms);
            assertTrue(kept.email);
            // Index 0 holds the push answer, so index 1 is the SMS switch's answer.
            assertEquals("SMS notifications are on", answers.get(1));
        } finally {
            app.close();
        }
    }
}
