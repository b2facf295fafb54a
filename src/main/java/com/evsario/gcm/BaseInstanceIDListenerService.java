/*
 * Abstract base for instance-ID listener services: its token-refresh callback does nothing, and
 * subclasses supply refreshTokenOnServer.
 */
package com.evsario.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public abstract class BaseInstanceIDListenerService extends InstanceIDListenerService {
    @Override public void onTokenRefresh() {
    }

    public abstract void refreshTokenOnServer(String newToken);
}
