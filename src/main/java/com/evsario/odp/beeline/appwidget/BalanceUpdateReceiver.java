/*
 * Refreshes the account balance for the balance widgets each time a broadcast arrives. onReceive
 * starts a worker thread that marks a refresh as running, redraws the widgets, calls loadBalance,
 * then clears the mark and redraws again. loadBalance gets the response text from loadData, parses
 * it as XML into a SubscriberData, and stores the main balance and up to three extra balances in
 * ODPApplication. loadData sends a GET built by getRequestUrl, whose edata parameter is the
 * getParameters list encrypted by Encoder, and it decrypts the Base64 body with the same key and
 * IV.
 */
package com.evsario.odp.beeline.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.cabinet.Balance;
import com.evsario.odp.cabinet.Base64;
import com.evsario.odp.cabinet.Encoder;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BalanceUpdateReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.evsario.odp.beeline.appwidget.UPDATE_BALANCE";
	/**
	 * Read by BalanceWidgetProvider to choose between the progress indicator and the refresh
	 * button. It is true while at least one refresh thread is running.
	 */
	public static boolean isUpdating = false;
	/**
	 * Counts the refresh threads in flight. It changes only under the class lock, so overlapping
	 * broadcasts keep isUpdating true until the last thread ends.
	 */
	private static int sRunning = 0;

	private static final String TAG = BalanceUpdateReceiver.class.getName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		L.e(intent.toString());
		// onReceive runs on the main thread, so the request and the parsing run on a separate
		// thread instead.
		new Thread(new Runnable() {
			public void run() {
				synchronized (BalanceUpdateReceiver.class) {
					sRunning++;
					isUpdating = true;
				}
				// This first redraw shows the progress indicator, because isUpdating was just set.
				ODPApplication.updateBalanceWidgets();
				loadBalance(context);
				synchronized (BalanceUpdateReceiver.class) {
					// Example: two taps raise sRunning to 2. The first thread to finish drops it
					// to 1 and isUpdating stays true; only the second thread sets it false.
					isUpdating = --sRunning > 0;
				}
				// This second redraw shows the new values and, once no refresh remains, the
				// refresh button again.
				ODPApplication.updateBalanceWidgets();
			}
		}).start();
	}

	private void loadBalance(Context context) {
		String response = this.loadData();
		boolean success = false;
		if (!TextUtils.isEmpty(response)) {
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(new ByteArrayInputStream(response.getBytes()), null);
				SubscriberData account = new SubscriberData(parser);
				// The parsed account is stored even when isSuccess is false.
				ODPApplication.sAccount = account;
				if (account.isSuccess()) {
					// All three extra-balance slots are cleared first, so a shorter list leaves no
					// values from an earlier refresh.
					for (int i = 0; i < 3; i++) {
						ODPApplication.setBalance("", i);
						ODPApplication.setBalanceType(0, i);
					}
					int i = 0;
					// Non-core balances fill the slots from 0 upward in response order. The widget
					// reads slots 0 to 2.
					for (Balance balance : account.balances) {
						if (!balance.isCore()) {
							ODPApplication.setBalance(balance.getValue(), i);
							ODPApplication.setBalanceType(balance.getType(), i);
							i++;
						}
					}
					Balance main = account.getCoreBalace();
					// success needs both a successful response and a core balance. Otherwise the
					// widget keeps the old main value and shows an alert icon.
					if (main != null) {
						ODPApplication.setLastBalance(main.getValue());
						success = true;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		} else {
			// A null or empty response clears the stored account. This covers no network, a
			// missing app id or credentials, a non-200 status and a decode failure.
			ODPApplication.sAccount = null;
		}
		// Recorded on every path, parse exceptions included, so the widget can turn the time red.
		ODPApplication.setLastBalanceSuccess(success);
		Intent intent = new Intent();
		// Tells the login tab to refresh from the updated ODPApplication state.
		intent.setAction("com.evsario.odp.intent.UPDATE_LOGIN_TAB");
		context.sendBroadcast(intent);
	}

	/**
	 * Example: with action lkinfo the URL is the base URL followed by
	 * lkinfo.aspx?app=…&pl=…&edata=…. Only app and edata are URL-encoded.
	 */
	protected String getRequestUrl() {
		StringBuilder url = new StringBuilder(ODPApplication.getInstance().getBaseUrl());
		url.append(getAction()).append(".aspx?");
		try {
			url.append("app=").append(URLEncoder.encode(ODPApplication.getAppId(), "utf-8"));
			url.append("&pl=").append(ODPApplication.getPlatform());
			url.append("&edata=").append(URLEncoder.encode(getEncodedParams(), "utf-8"));
		} catch (UnsupportedEncodingException e) {}
		return url.toString();
	}

	/**
	 * Subclasses can override this together with getAction to send other requests through the same
	 * encryption.
	 */
	protected void getParameters(List<BasicNameValuePair> parameters) {
		parameters.add(new BasicNameValuePair("u", ODPApplication.getLogin()));
		parameters.add(new BasicNameValuePair("p", ODPApplication.getPassword()));
		parameters.add(new BasicNameValuePair("lang", ODPApplication.getSelectedLanguage()));
		parameters.add(new BasicNameValuePair("region", ODPApplication.getSelectedRegionCode()));
	}

	protected String getEncodedParams() {
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		getParameters(parameters);
		StringBuilder result = new StringBuilder();
		for (BasicNameValuePair parameter : parameters) {
			if (result.length() > 0) {
				result.append("&");
			}
			try {
				result.append(parameter.getName()).append("=");
				// A null or empty value yields just name=, so the key is still sent.
				if (!TextUtils.isEmpty(parameter.getValue()))
					result.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {}
		}
		// The whole query string is encrypted as one value. decode uses the same key and IV, so
		// both must change together.
		return Encoder.encode(this.getPass(), "YOUR_CIPHER_IV", result.toString());
	}

	private String getPass() {
		// The key combines a fixed prefix with the app id, so it changes whenever the app id
		// changes.
		return "YOUR_CIPHER_KEY" + ODPApplication.getAppId();
	}

	protected String getAction() {
		return "lkinfo";
	}

	public String loadData() {
		String result = null;
		byte[] bytes = null;
		// Returns null without any request if there is no network, no app id, or both login and
		// password empty. Because && binds tighter than ||, only one of the two missing still lets
		// the request go out.
		if (!ODPApplication.isNetworkAvaiable() || TextUtils.isEmpty(ODPApplication.getAppId()) || TextUtils.isEmpty(ODPApplication.getLogin()) && TextUtils.isEmpty(ODPApplication.getPassword())) {
			return null;
		}
		HttpClient http = ODPApplication.getInstance().getHttpClient();
		HttpEntity entity = null;
		try {
			String requestUrl = getRequestUrl();
			HttpRequestBase request = new HttpGet(requestUrl);
			request.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
			HttpResponse response = http.execute(request);
			Log.d(TAG, "Result: " + response.getStatusLine().toString());
			entity = response.getEntity();
			// Only a 200 response with a body is read. Anything else leaves bytes null, and the
			// method returns null.
			if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream stream;
				// Gzip-compressed bodies are unwrapped before they are read.
				if (HttpDownloader.isGZiped(entity)) {
					stream = new GZIPInputStream(entity.getContent());
				} else {
					stream = entity.getContent();
				}

				bytes = FileCache.readFull(stream);
			}
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} finally {
			// Runs even after an exception, so the response content is released.
			Util.consumeContent(entity);
		}
		if (bytes != null) {
			result = decode(bytes);
		}
		return result;
	}

	/**
	 * The body is Base64 text, which is decoded and then decrypted. An IOException gives null,
	 * which loadBalance treats as no data.
	 */
	protected String decode(byte[] bytes) {
		try {
			return Encoder.decode(getPass(), "YOUR_CIPHER_IV", Base64.decode(bytes));
		} catch (IOException e) {}
		return null;
	}
}
