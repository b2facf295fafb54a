package com.evsario.odp.beeline.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

 /**
 * A bound Service that provides a SyncAdapter for the application
 * to the Android Sync Framework.
 */

public class SyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new SyncAdapter on the application context.
        return new SyncAdapter(getApplicationContext(), true).getSyncAdapterBinder();
    }

}
