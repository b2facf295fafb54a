/*
 * Builds the chat start request: the device id and UUID, the session id only when CUID is
 * non-empty, the default time zone's display name, and a nested stats object holding the launch
 * and failure counts.
 */
package com.evsario.odp.beeline.fecpi;

import android.text.TextUtils;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatInitRequest extends BaseRequest {

    public ChatInitRequest(String UDID, String UUID, String CUID, int launches, int fails) throws JSONException {
        addData("dev", UDID);
        addData("inf", UUID);
        if (!TextUtils.isEmpty(CUID))
            addData("sess", CUID);
        addData("tz", TimeZone.getDefault().getDisplayName());
        JSONObject stats = new JSONObject();
        stats.put("launches", launches);
        stats.put("fails", fails);
        addData("stats", stats);
    }
}
