/*
 * Runs one HTTP GET on its own thread against a URL the subclass supplies, sending the given user
 * agent, and hands the body bytes to the listener. A 200 response with a body is read fully,
 * unzipped first when the content type says gzip. Any other status gives null. The listener is
 * called from the finally block on the download thread, so it fires after failures too, with
 * whatever data holds then.
 */
package com.evsario.ussdmenu.data;

import android.util.Log;

import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class HttpDownloader extends Thread
{
	private static final String	TAG				= HttpDownloader.class.getName();
	private OnDownloadCompleteListener	listener	= null;
    private HttpClient                   client;
    private String                       userAgent;

	/**
	 * Assigned only after a body has been read to the end, so it stays null when the URL fails,
	 * the request fails or reading throws.
	 */
	private byte[]						data;

	public HttpDownloader(HttpClient client, String userAgent, OnDownloadCompleteListener listener)
	{
        this.client = client;
        this.userAgent = userAgent;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		try
		{
			HttpRequestBase req;
			try
			{
				req = new HttpGet(getRequestUrl());
			}
			catch (Exception ex)
			{
				Log.e(TAG, Log.getStackTraceString(ex));
				return;
			}
			try
			{
                req.setHeader("User-Agent", userAgent);
				HttpResponse rs = client.execute(req);
				HttpEntity entity = rs.getEntity();
				if (entity != null && rs.getStatusLine().getStatusCode() == 200)
				{
					if (isGZiped(entity))
					{
						data = FileCache.readFull(new GZIPInputStream(entity.getContent()));
					}
					else
					{
						data = FileCache.readFull(entity.getContent());
					}
				}
				else
				{
					data = null;
				}
				entity.consumeContent();
			}
			catch (Exception ex)
			{
				Log.e(TAG, Log.getStackTraceString(ex));
			}
		}
		finally
		{
			if (listener != null) listener.OnDownloadComplete(data);
		}
	}

	protected abstract String getRequestUrl();

	public static boolean isGZiped(HttpEntity entity)
	{
		// Only an application/x-gzip content type, ignoring case, counts. Content-Encoding is not
		// checked.
		return entity.getContentType() != null && "application/x-gzip".equalsIgnoreCase(entity.getContentType().getValue());
	}

	public interface OnDownloadCompleteListener
	{
		void OnDownloadComplete(byte[] data);
	}
}
