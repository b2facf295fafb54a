/*
 * Stand-in for Google Play Services (com.google.android.gms.iid.InstanceIDListenerService), which no
 * registry here serves. Only what the app uses: a Service whose onTokenRefresh() subclasses override.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
