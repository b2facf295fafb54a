/*
 * GCM listener whose message callback ignores every incoming message and its data.
 */
package com.evsario.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmService extends GcmListenerService {
    @Override public void onMessageReceived(String from, Bundle data) {

    }
}
