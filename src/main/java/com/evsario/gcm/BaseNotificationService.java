/*
 * Runs on the IntentService worker thread, takes the bundle stored under the "DATA" extra of each
 * intent and passes it to the subclass's processData.
 */
package com.evsario.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseNotificationService extends IntentService {
    public BaseNotificationService() {
        super(BaseNotificationService.class.getName());
    }

    @Override protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getBundleExtra("DATA");
        processData(data);
    }

    public abstract void processData(Bundle data);
}
