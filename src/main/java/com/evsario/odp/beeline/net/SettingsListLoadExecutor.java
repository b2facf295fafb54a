/*
 * Downloads the settings list from the server and saves it as a private app file named by
 * SETTINGS_FILE_KEY. update, the LoadExecutor entry point, runs load. load does nothing when there
 * is no network or app id. Otherwise it sends a GET to the URL from getRequestUrl, writes the body
 * to a temporary file, and only then copies that file over the settings file. Errors during the
 * request or download are logged and leave the settings file untouched, because it is opened only
 * after the temporary file is complete.
 */
package com.evsario.odp.beeline.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.net.LoadExecutor;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.utils.Util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Wraps logic to download settings items list and store it to internal storage.
 *
 */
public class SettingsListLoadExecutor implements LoadExecutor {
    /**
     * Name of the private file holding the settings list. TEMP_SETTINGS_FILE_KEY names the staging
     * file that the download is written to first.
     */
    public static final String SETTINGS_FILE_KEY = "set_list.key";
    public static final String TEMP_SETTINGS_FILE_KEY = "temp_set_list.key";

    /** tag for logging */
    protected static final String TAG = SettingsListLoadExecutor.class.getName();

    @Override
    public void update() {
        load();
    }

    /**
     * Loads settings list from server and stores it in the local storage.
     */
    public void load() {
        // check network and appId
        if (!ODPApplication.isNetworkAvaiable() || TextUtils.isEmpty(ODPApplication.getAppId())) {
            return;
        }

        final HttpClient client = ODPApplication.getInstance().getHttpClient();
        HttpEntity entity = null;
        InputStream is = null;
        FileOutputStream fos = null;
        FileInputStream tempFIS = null;
        FileOutputStream settingsFOS = null;
        try {
            final String reqUrl = getRequestUrl();
            Log.d(TAG, reqUrl);
            final HttpRequestBase req = new HttpGet(reqUrl);
            req.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
            final HttpResponse rs = client.execute(req);
            entity = rs.getEntity();

            // Only a 200 response with a body is saved. Any other status leaves both files as they
            // were.
            if (entity != null && rs.getStatusLine().getStatusCode() == 200) {
                // A gzip-encoded body is decompressed while it is read, so the files hold plain
                // content.
                if (HttpDownloader.isGZiped(entity)) {
                    is = new GZIPInputStream(entity.getContent());
                } else {
                    is = entity.getContent();
                }
                final byte[] buffer = new byte[256];
                int i;
                fos =  ODPApplication.getInstance().openFileOutput(
                        TEMP_SETTINGS_FILE_KEY, Context.MODE_PRIVATE);

                while ((i = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, i);
                }
                Util.closeStreams(fos);
                // Marks the response body as fully read before the copy step.
                entity.consumeContent();

                // update temp file to common file
                tempFIS = ODPApplication.getInstance().openFileInput(TEMP_SETTINGS_FILE_KEY);
                // Opening this output truncates the settings file, which is why it waits until the
                // download is complete in the temporary file.
                settingsFOS = ODPApplication.getInstance().openFileOutput(SETTINGS_FILE_KEY, Context.MODE_PRIVATE);
                byte[] fileBuffer = new byte[256];
                int iFB;
                while ((iFB = tempFIS.read(fileBuffer)) != -1) {
                    settingsFOS.write(fileBuffer, 0, iFB);
                }
                Util.closeStreams(settingsFOS);
                Util.closeStreams(tempFIS);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            // Closes any streams still open after an early exit through an exception.
            Util.closeStreams(fos, settingsFOS);
            Util.closeStreams(tempFIS, is);
        }
        // Passed to Util.consumeContent after the try block, so this also runs when the status was
        // not 200 or an exception was thrown.
        Util.consumeContent(entity);
    }

    /**
     * A subclass can override this to load from another URL. Here it asks ODPRequestUrl for the
     * settings list URL.
     */
    protected String getRequestUrl() {
        return ODPRequestUrl.getInstance().getSettingsListUrl();
    }
}
