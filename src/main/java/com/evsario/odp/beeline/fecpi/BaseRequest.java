package com.evsario.odp.beeline.fecpi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat request: the fields added by the subclass, sent as one flat JSON object.
 */
public abstract class BaseRequest {

    JSONObject mRequest = new JSONObject();

    protected void addData(String name, Object value) throws JSONException {
        mRequest.put(name, value);
    }

    @Override
    public String toString() {
        return mRequest.toString();
    }
}
