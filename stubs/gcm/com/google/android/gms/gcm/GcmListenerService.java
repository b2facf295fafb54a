/*
 * Stand-in for Google Play Services (com.google.android.gms.gcm.GcmListenerService), which no
 * registry here serves. Only what the app uses: a Service whose onMessageReceived(from, data)
 * subclasses override.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
