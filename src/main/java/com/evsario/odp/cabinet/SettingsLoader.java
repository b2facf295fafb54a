/*
 * Fetches the raw settings reply with an HTTP GET on the loader's background thread and returns
 * the body as a String. The requested setting is chosen by the constructor argument and turned
 * into a URL by ODPRequestUrl. A gzip-encoded body is unpacked before decoding. Every failure path
 * yields null.
 */
package com.evsario.odp.cabinet;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.net.ODPRequestUrl;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;

import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class SettingsLoader extends AsyncTaskLoader<String> 
{
	/**
	 * Possible values for the param argument; they match the tag names that SettingsData reads.
	 */
	public static final String PARAM_DELAY = "Delay";
	public static final String PARAM_LICENSE = "license";
	public static final String PARAM_LICENSE_DET = "license_det";

	protected static final String TAG = SettingsLoader.class.getName();
	
	protected String mParam;
	
	public SettingsLoader(Context context, String param) 
	{
		super(context);
		mParam = param;
	}

	protected String getRequestUrl()
	{
		return ODPRequestUrl.getInstance().getSettingsUrl(mParam);
	}
	
	@Override
	public String loadInBackground()
	{
		byte[] output = null;
		
		// With no network or an empty app id, no request is made and the result is null.
		if (ODPApplication.isNetworkAvaiable() && !TextUtils.isEmpty(ODPApplication.getAppId()))
		{
			HttpClient client = ODPApplication.getInstance().getHttpClient();	
			try 
			{
				String url = getRequestUrl();
				Log.d(TAG, url);

				HttpRequestBase request  = new HttpGet(url);
				request.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
				
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
			
				try
				{
				// The body is read only when there is an entity and the status is 200; any other
				// status leaves output null.
				if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					if(HttpDownloader.isGZiped(entity))
					{
						output = FileCache.readFull(new GZIPInputStream(entity.getContent()));
					}
					else
					{
						output = FileCache.readFull(entity.getContent());
					}
				}
				}
				finally
				{
				// Runs in finally, so the entity's content is consumed after a successful read and
				// after a non-200 reply alike.
				entity.consumeContent();
				}
	        }
			catch(Exception e)
			{
				// Any exception, including I/O and gzip errors, is only logged; output keeps what
				// it held, which is null unless reading had finished.
				Log.e(TAG, Log.getStackTraceString(e));
			}
			
			// The String(byte[]) constructor decodes with the platform default charset.
			return (output != null)? new String(output) : null;
		}
		else
		{
			return null;
		}
	}

	@Override
	protected void onStartLoading()
	{
		super.onStartLoading();
		// Forcing a load on every start means each start sends a fresh request rather than reusing
		// an earlier result.
		forceLoad();
	}
}
