/*
 * Loads a remote XML document in the background and turns it into a BaseItem tree. Subclasses
 * supply the request URL and may post-process the parse. loadInBackground reads a cached copy
 * keyed by the URL, downloads on a miss, and stores fresh bytes with an expiry before handing them
 * to parseData. Any exception is logged and leaves the result null.
 */
package com.evsario.odp.entertainment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.evsario.ussdmenu.data.FileCache;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tj.beeline.odp.R;

public abstract class ContentLoader extends AsyncTaskLoader<BaseItem> {
	private final static String TAG = ContentLoader.class.getName();
    /**
     * Shared by every ContentLoader subclass and instance; HotLoader sets it after each parse that
     * yields a Category.
     */
    protected static Category currentCategory;

    public ContentLoader(Context context) {
		super(context);
	}

	protected abstract String getRequestUrl();

    @Override
	public BaseItem loadInBackground() {
        URL strUrl;
        byte data[] = null;
        BaseItem result = null;
        String requestUrl = getRequestUrl();
        InputStream instream = null;
        HttpURLConnection urlConnection = null;
        // The cache key is the URL's hashCode in hex, so identical request URLs share one cache
        // entry.
        String imageCacheId = Integer.toHexString(requestUrl.hashCode());
        try {
            // With the test_data flag on, the cache is never read, so every load goes to the
            // network, though downloaded data is still written to the cache.
            if (!getContext().getResources().getBoolean(R.bool.test_data))
                data = FileCache.getContent(imageCacheId);
            if (data == null) {
                strUrl = new URL(requestUrl);
                urlConnection = (HttpURLConnection) strUrl.openConnection();
	                if (urlConnection.getResponseCode() == 200) {
	                    instream = new BufferedInputStream(urlConnection.getInputStream());
	                    data = FileCache.readFull(instream);
						if (data != null && data.length > 0) {
							// The default lifetime is one hour, 60 * 60 * 1000 = 3,600,000 ms from
							// now; a positive expiration from the server's response replaces it.
							long expires = System.currentTimeMillis() + 60 * 60 * 1000;
							if (urlConnection.getExpiration() > 0)
								expires = urlConnection.getExpiration();
							if (data != null)
								FileCache.setContent(imageCacheId, data,
										expires);
						}
	                }
			}
            result = parseData(data);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null)
            	urlConnection.disconnect();
        }
        return result;
    }
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Forcing a load here means every start of the loader refetches or rereads the cache
		// instead of reusing an earlier result.
		forceLoad();
	}

	protected BaseItem parseData(byte data[]) {
		return BaseItem.parseContent(new ByteArrayInputStream(data));
	}
}
