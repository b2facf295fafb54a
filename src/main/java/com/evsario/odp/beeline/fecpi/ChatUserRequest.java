/*
 * Builds a request carrying the user's chat text and device id, adding the session id only when
 * CUID is non-empty.
 */
package com.evsario.odp.beeline.fecpi;

import android.text.TextUtils;

import org.json.JSONException;

public class ChatUserRequest extends BaseRequest {

    public ChatUserRequest(String UDID, String CUID, String text) throws JSONException {
        addData("dev", UDID);
        if (!TextUtils.isEmpty(CUID))
            addData("sess", CUID);
        addData("text", text);
    }

}
