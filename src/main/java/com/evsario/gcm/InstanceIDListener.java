/*
 * Passes the token given to refreshTokenOnServer to NotificationsSettingsChanger.updateToken,
 * built on the application context.
 */
package com.evsario.gcm;

public class InstanceIDListener extends BaseInstanceIDListenerService {
    @Override public void refreshTokenOnServer(String newToken) {
        new NotificationsSettingsChanger(getApplicationContext()).updateToken(newToken);
    }
}
