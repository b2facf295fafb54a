/*
 * Wraps the JSON object from a server reply; the constructor throws JSONException when the text is
 * not a JSON object. The accessors read the top-level "cuid" and the "text" and "type" fields
 * inside the "rsp" object. When a key is missing they return null, or TYPE_UNKNOWN for the type,
 * instead of throwing.
 */
package com.evsario.odp.beeline.fecpi;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
    private static final String TAG = "BaseResponse";

    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;
    private static final int TYPE_FOTO = 4;

    JSONObject mResponse;

    public BaseResponse(String data) throws JSONException {
        Log.d(TAG, String.format("new response:\n%s", data));
        mResponse = new JSONObject(data);
    }

    public String getCUID() {
        String res = null;
        try {
            res = mResponse.getString("cuid");
        } catch (JSONException e) {
        }
        return res;
    }

    public String getText() {
        String res = null;
        try {
            res = mResponse.getJSONObject("rsp").getString("text");
        } catch (JSONException e) {
        }
        return res;
    }

    public int getType() {
        int res = TYPE_UNKNOWN;
        try {
            String type = mResponse.getJSONObject("rsp").getString("type");
            // Matching ignores case, so "Video" yields TYPE_VIDEO; any unlisted value stays
            // TYPE_UNKNOWN.
            if ("text".equalsIgnoreCase(type))
                res = TYPE_TEXT;
            else if ("video".equalsIgnoreCase(type))
                res = TYPE_VIDEO;
            else if ("audio".equalsIgnoreCase(type))
                res = TYPE_AUDIO;
            else if ("foto".equalsIgnoreCase(type))
                res = TYPE_FOTO;
        } catch (JSONException e) {
        }
        return res;
    }
}
