package com.evsario.odp.beeline;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import odpstart.AppDriver;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void debug() throws Exception {
        AppDriver app = new AppDriver();
        ActivityController<ODPMainScreen> c = Robolectric.buildActivity(ODPMainScreen.class, new Intent(Intent.ACTION_MAIN));
        c.create(); System.out.println("after create " + count(c.get()));
        c.start(); System.out.println("after start " + count(c.get()));
        c.postCreate(null); System.out.println("after postcreate " + count(c.get()));
        c.resume(); System.out.println("after resume " + count(c.get()));
        c.visible(); System.out.println("after visible " + count(c.get()));
        c.pause(); System.out.println("after pause " + count(c.get()));
        app.close();
    }

    int n;
    private String count(Activity a) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) { n++; System.out.println("  started " + r.intent + " " + r.requestCode); }
        return "" + n;
    }
}
