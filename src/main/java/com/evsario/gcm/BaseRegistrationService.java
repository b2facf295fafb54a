/*
 * Background service that fetches a GCM registration token for the sender id held in the app's
 * string resources and passes it to the subclass through refreshNewToken. The work runs on the
 * IntentService worker thread, so the blocking getToken call is allowed here.
 */
package com.evsario.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.evsario.odp.beeline.log.L;

import java.io.IOException;

import tj.beeline.odp.R;

public abstract class BaseRegistrationService extends IntentService {
    protected final static String TAG = "BaseRegistrationService";

    public BaseRegistrationService() {
        super(TAG);
    }

    @Override protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);

        String senderId = getResources().getString(R.string.gcm_defaultSenderId);

        // a token is requested only when a sender id is configured
        if (!TextUtils.isEmpty(senderId)) {
            String newToken = null;
            try {
                // Blocking network call; if it throws IOException, refreshNewToken is not called
                // for this intent.
                newToken = instanceID.getToken(senderId, "GCM");
                L.e("bam: BaseRegistrationService.onHandleIntent.newToken: " + newToken);
                refreshNewToken(newToken);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void refreshNewToken(String newTokenString);
}
