/*
 * Stand-in for Google Play Services (com.google.android.gms.iid.InstanceID), which no registry here
 * serves. Only the members the app calls: getInstance(Context) and getToken(senderId, scope). The
 * token is made from a random id kept per install in SharedPreferences and the sender id and scope
 * asked for, so it stays the same across calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid.standin";
    private static final String KEY_ID = "id";

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String senderId, String scope) throws IOException {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id + ":" + scope + ":" + senderId;
    }
}
