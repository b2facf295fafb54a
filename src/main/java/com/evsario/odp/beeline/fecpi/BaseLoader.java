/*
 * Runs one HTTP request on a loader thread. The request's toString body is written to the URL the
 * subclass supplies, with an X-ApiKey header, and the reply lines are joined and parsed into a
 * BaseResponse. Every failure path is logged and yields null: a bad URL, an I/O error, an empty
 * body or unparsable JSON. Callers must therefore handle a null result. onStartLoading forces a
 * fresh load each time the loader starts, and no cached result is delivered first.
 */
package com.evsario.odp.beeline.fecpi;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public abstract class BaseLoader extends AsyncTaskLoader<BaseResponse> {
    private static final String TAG = "BaseLoader";

    private BaseRequest mRequest;

    public BaseLoader(Context context, BaseRequest req) {
        super(context);
        mRequest = req;
    }

    protected abstract String getUrl();

    @Override
    public BaseResponse loadInBackground() {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        OutputStreamWriter wr = null;
        try {
            URL url = new URL(getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("X-ApiKey", "YOUR_API_KEY");
            // Enabling output makes HttpURLConnection send the request as a POST.
            conn.setDoOutput(true);

            wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(mRequest.toString());
            wr.flush();

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            // readLine drops line breaks, so a multi-line body is joined into one string, which
            // JSON parsing tolerates.
            while ((line = reader.readLine()) != null)
                sb.append(line);
            conn.disconnect();
        } catch (MalformedURLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (wr != null)
                try {
                    wr.close();
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            if (conn != null)
                conn.disconnect();
        }
        if (sb.length() > 0)
            try {
                return new BaseResponse(sb.toString());
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        return null;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }
}
