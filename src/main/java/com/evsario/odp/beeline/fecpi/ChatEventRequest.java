/*
 * Builds a chat event request with the device id, a fixed event identifier, the context, and the
 * session id only when CUID is non-empty.
 */
package com.evsario.odp.beeline.fecpi;

import android.text.TextUtils;

import org.json.JSONException;

public class ChatEventRequest extends BaseRequest {

    public ChatEventRequest(String UDID, String CUID, String context) throws JSONException {
        addData("dev", UDID);
        if (!TextUtils.isEmpty(CUID))
            addData("sess", CUID);
        addData("event", "7330d8fc-4c64-11e3-af49-080027ab4d7b");
        addData("context", context);
    }

}
