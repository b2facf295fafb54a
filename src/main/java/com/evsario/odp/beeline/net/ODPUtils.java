package com.evsario.odp.beeline.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.utils.Util;

/**
 * Util class for the project.
 */
public class ODPUtils {
    private static final String USER_IS_LOGGED_IN = "ODPUtils.USER_IS_LOGGED_IN";
    private static final int PHONE_LENGTH = 9;

    /**
     * Returns version name of application.
     * @return application version name
     */
    public static String getVersionAppName() {
        Context context = ODPApplication.getInstance();
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            // remove build type postfix from versionName
            if (!TextUtils.isEmpty(version)) {
                // This removes the suffix wherever it appears: "2.3.release" becomes "2.3". The
                // method returns null if the package is not found or versionName is empty.
                version = version.replace(".release", "");
                version = version.replace(".debug", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns true if user has already logged.
     * @param context context
     * @return true - if logged
     */
    public static boolean isLoggedIn(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(USER_IS_LOGGED_IN, false);
    }

    /**
     * Sets when user logged in state.
     * @param context android context
     * @param isLoggedIn true if user logged in. Otherwise false.
     */
    public static void setLoggedIn(final Context context, final boolean isLoggedIn) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USER_IS_LOGGED_IN, isLoggedIn);
        // commit writes synchronously and blocks until the preference is on disk.
        editor.commit();
    }

    /**
     * Returns device id as concatenation of model and android id,
     * with spaces replaced by underscores.
     * @return device id.
     */
    public static String getDeviceId() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // The model and ANDROID_ID are joined with no separator, and then spaces become
        // underscores. "Nexus 5" with "abc1" gives "Nexus_5abc1".
        String result = model;
        return (result + Settings.Secure.getString(ODPApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID)).replace(" ", "_");
    }

    /**
     * Returns phone number that can be used for registration in TJ.
     * It gets phone from account MSISDN or header MSISDN.
     * @return phone number
     */
    public static String getDefFormattedPhone() {
        // Returned unchanged when neither MSISDN is present or has at least nine characters after
        // stripping.
        String defPhone = "+992";

        if (!TextUtils.isEmpty(UserAccount.getMSISDN())) {
            String MSISDN = Util.stripDigits(UserAccount.getMSISDN());
            // Keeps the last PHONE_LENGTH (9) characters. A stripped value of "992931234567" gives
            // "+992931234567".
            if (MSISDN.length() - PHONE_LENGTH >= 0) {
                defPhone = "+992" + MSISDN.substring(MSISDN.length() - PHONE_LENGTH);
            }
        } else if (!TextUtils.isEmpty(UserAccount.getHeMSISDN())) {
            String headerMSISDN = Util.stripDigits(UserAccount.getHeMSISDN());
            if (headerMSISDN.length() - PHONE_LENGTH >= 0) {
                defPhone = "+992" + headerMSISDN.substring(headerMSISDN.length() - PHONE_LENGTH);
            }
        }
        return defPhone;
    }

}
