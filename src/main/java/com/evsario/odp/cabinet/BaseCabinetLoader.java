/*
 * Base for background loaders that call a server action over HTTP GET and return the decrypted
 * reply text. Subclasses supply the action name and the request parameters. getRequestUrl joins
 * the base URL, the action, the app id, the platform and an edata field holding the parameters
 * encrypted by Encoder. loadInBackground sends the request, reads the body (unzipping gzip),
 * Base64-decodes and decrypts it with the same password and IV, and yields null on any failure.
 */
package com.evsario.odp.cabinet;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseCabinetLoader extends AsyncTaskLoader<String> {
	public static final String cryptKeyPartAndroid = "CRYPT_KEY_PART_PLACEHOLDER";
	public static final String cryptIVAndroid = "IV Android 123123 9203213";
	
	private static final String TAG = BaseCabinetLoader.class.getName();
	
	public BaseCabinetLoader(Context context) {
		super(context);
	}
	
	protected abstract String getAction();
	protected abstract void getParameters(List<BasicNameValuePair> params);
	
	/**
	 * For action "lkDetalization" this yields base URL +
	 * "lkDetalization.aspx?app=<id>&pl=<platform>&edata=<data>". The app id and encrypted data are
	 * URL-encoded, and the platform is appended as is.
	 */
	protected String getRequestUrl() {
		StringBuilder sb = new StringBuilder(ODPApplication.getInstance().getBaseUrl());
		sb.append(getAction()).append(".aspx?");
		
		try {
			Log.d("MY_APPID", ODPApplication.getAppId());
			sb
				.append("app=").append(URLEncoder.encode(ODPApplication.getAppId(), "utf-8"))
				.append("&pl=").append(ODPApplication.getPlatform())
				.append("&edata=").append(URLEncoder.encode(getEncodedParams(), "utf-8")); 
		} catch (UnsupportedEncodingException e) {
		}
		
		return sb.toString();
	}
	
	// Encryption password: fixed key part followed by the application id
	private String getPass() {
		// Encryption and decryption must use the same password, so both go through this method and
		// depend on the app id at call time.
		return cryptKeyPartAndroid+ODPApplication.getAppId();
	}

	/**
	 * Joins parameters as name=value pairs separated by "&", in the order the subclass added them,
	 * with each value URL-encoded. A null or empty value leaves just "name=": u=123 and an empty p
	 * give "u=123&p=". The string is then encrypted and returned as Base64 text.
	 */
	protected String getEncodedParams() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		getParameters(params);
		
		StringBuilder sb = new StringBuilder();
		
		for (BasicNameValuePair param : params) {
			if (sb.length() > 0)
				sb.append("&");
			
			try {
				sb.append(param.getName()).append("=");
				if (!TextUtils.isEmpty(param.getValue()))
					sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		return Encoder.encode(getPass(), cryptIVAndroid, sb.toString());
	}
	
	/**
	 * Treats the response body as Base64 text. A Base64 error returns null here, and a decryption
	 * failure returns null from Encoder.
	 */
	protected String decode(byte[] argEncodedData) {
		try {
			byte[] decodedData = Base64.decode(argEncodedData);
			return Encoder.decode(getPass(), cryptIVAndroid, decodedData);	
		} catch (IOException e) {
		}
		return null;
	}
	
	@Override
	public String loadInBackground() {
		String result = null;
		byte[] resultBody = null;
		// With no network, or with an empty app id, no request is made and the loader returns
		// null.
		if (ODPApplication.isNetworkAvaiable() && !TextUtils.isEmpty(ODPApplication.getAppId())) {
			HttpClient client = ODPApplication.getInstance().getHttpClient();
			HttpRequestBase req = null;
			try {
				String reqUrl = getRequestUrl();
				L.e(reqUrl);
				req = new HttpGet(reqUrl);
				req.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
				HttpResponse rs = client.execute(req);
				HttpEntity entity = rs.getEntity();
				
				// A missing entity or any status other than 200 leaves the body null, so nothing
				// is decoded and the result is null.
				if (entity == null || (rs.getStatusLine().getStatusCode() != 200)) {
					resultBody = null;
				} else {
					// Bodies that HttpDownloader.isGZiped reports as compressed are unzipped while
					// being read in full.
					if (HttpDownloader.isGZiped(entity)) {
						GZIPInputStream gzipStream = new GZIPInputStream(entity.getContent());
						resultBody = FileCache.readFull(gzipStream);
					} else {
						resultBody = FileCache.readFull(entity.getContent());
					}
				}
				entity.consumeContent();
			} catch (Exception e) {
				// Any exception aborts the request if it was created and is logged; the body then
				// stays null unless it was already read.
				if (req != null)
					req.abort();
				Log.e(TAG, Log.getStackTraceString(e));
			}
			
			if (resultBody != null) {
				Log.d(TAG, String.format("Data: %s", new String(resultBody)));
				// The raw body is logged first, then decrypted; result is null if decoding fails.
				result = decode(resultBody);
				Log.d(TAG, String.format("Result: %s", result));
			}
		}
		return result;
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();

        // Each start triggers a fresh request; no earlier result is kept and delivered instead.
        forceLoad();
	}
	
	protected abstract String getCacheKey();
}
