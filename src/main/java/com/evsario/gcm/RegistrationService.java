/*
 * Passes the token given to refreshNewToken to NotificationsSettingsChanger.updateToken, built on
 * the application context.
 */
package com.evsario.gcm;

public class RegistrationService extends BaseRegistrationService {
    @Override protected void refreshNewToken(String newTokenString) {
        new NotificationsSettingsChanger(getApplicationContext()).updateToken(newTokenString);
    }
}
