/*
 * Sends one service-management request (lkserv.aspx) for the stored login, using the SOC, number,
 * USSD and description taken from ServiceParams, then reports the outcome. The parameters are
 * form-joined and passed through Encoder.encode into the edata query value. The reply is
 * Base64-decoded, run through Encoder.decode with the same key and parsed into SubscriberData.
 * onPreExecute may show a progress dialog, doInBackground does the network and parsing work, and
 * onPostExecute shows the outcome and then calls onEndListener.
 */
package com.evsario.odp.cabinet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.ui.fragment.ProgressDialogEx;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.odp.model.ServiceParams;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.utils.Util;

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
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public class ManageServiceTask extends AsyncTask<Void, Void, SubscriberData> {
	private final static String TAG = ManageServiceTask.class.getName();
	/**
	 * Login and password are read once, in the constructor, so later changes in ODPApplication do
	 * not reach a task that has already been created.
	 */
	private String cnt;
	private String password;
	
	private String soc;
	private String bnumber;
	private String ussd;
	private String desc;
	
	private onEndListener onEnd;
	
	private Context context;
	private ProgressDialogEx progress;
	private boolean isSyncRequest;
	
	public ManageServiceTask(Context context, ServiceParams p, onEndListener onEnd) {
		this.context = context;
		cnt = ODPApplication.getLogin();
		password = ODPApplication.getPassword();
		
		soc = p.getSoc();
		bnumber = p.getBnumber();
		ussd = p.getUssd();
		desc = p.getDesc();
		
		this.onEnd = onEnd;
		
		// synchronous mode shows a progress dialog while the request runs
		isSyncRequest = context.getResources().getBoolean(R.bool.sync_cabinet_request);
	}
	
	/**
	 * Builds the GET URL from the app id, platform, encoded parameter block and region. If a
	 * URL-encoding call throws, the URL is returned with whatever had been appended up to that
	 * point.
	 */
	private String getRequestUrl() {
		L.e("odp: ManageServiceTask: call");
		StringBuilder sb = new StringBuilder(ODPApplication.getInstance().getBaseUrl());
		sb.append("lkserv.aspx?");
		
		try {
			// application id
			sb.append("app=").append(URLEncoder.encode(ODPApplication.getAppId(), "utf-8")); 
			
			// platform(android, ios)
			sb.append("&pl=").append(ODPApplication.getPlatform());
			
			// params
			sb.append("&edata=").append(URLEncoder.encode(getEncodedParams(), "utf-8"));
			// put current region code
			sb.append("&reg=").append(URLEncoder.encode(ODPApplication.getSelectedRegionCode(), "utf-8"));
			
		} catch (UnsupportedEncodingException e) {
			// do nothing
		}
		return sb.toString();
	}
	
	/**
	 * log=1, u, p and lang are always added; soc, bnumber, ussd and desc are added only when
	 * non-empty.
	 */
	private void getParameters(List<BasicNameValuePair> nameValuePairs) {
		nameValuePairs.add(new BasicNameValuePair("log", "1"));
		nameValuePairs.add(new BasicNameValuePair("u", cnt));
		nameValuePairs.add(new BasicNameValuePair("p", password));
		nameValuePairs.add(new BasicNameValuePair("lang", ODPApplication.getSelectedLanguage()));
		if (!TextUtils.isEmpty(soc)) {
			nameValuePairs.add(new BasicNameValuePair("soc", soc));
		}
		
		if (!TextUtils.isEmpty(bnumber)) {
			nameValuePairs.add(new BasicNameValuePair("bnumber", bnumber));
		}
		
		if (!TextUtils.isEmpty(ussd)) {
			nameValuePairs.add(new BasicNameValuePair("ussd", ussd));
		}
		
		if (!TextUtils.isEmpty(desc)) {
			nameValuePairs.add(new BasicNameValuePair("desc", desc));
		}
	}
	
	
	/**
	 * Joins the pairs as name=value with & separators, URL-encoding each value; for example, u=123
	 * and p=a b give u=123&p=a+b. The joined text is passed to Encoder.encode, and its output is
	 * URL-encoded once more in getRequestUrl.
	 */
	private String getEncodedParams() {
		
		List<BasicNameValuePair> nameValuePairs = 
				new ArrayList<BasicNameValuePair>();
		getParameters(nameValuePairs);
		
		StringBuilder params = new StringBuilder();
		for (BasicNameValuePair basicNameValuePair : nameValuePairs) {
			if (params.length() > 0)
				params.append("&");
			try {
				params.append(basicNameValuePair.getName()).append("=").append(URLEncoder.encode(basicNameValuePair.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// do nothing
			}
			
		}
		
		return Encoder.encode(getPass(), "<IV_PLACEHOLDER>", params.toString());
	}
	
	/**
	 * Key shared by getEncodedParams and decode, so the request and the reply use the same key: a
	 * fixed prefix followed by the app id.
	 */
	private String getPass() {
		return "<KEY_PLACEHOLDER>" + ODPApplication.getAppId();
	}
	
	@Override
	protected SubscriberData doInBackground(Void... params) {
		byte[] content = null;
		SubscriberData result = null;
		// check internet access
		if (!ODPApplication.isNetworkAvaiable()) {
			// Returns null without making a request when offline; onPostExecute then shows the
			// generic error message.
			return result;
		}
		
		ODPApplication app = ODPApplication.getInstance();
		HttpClient httpClient = app.getHttpClient();
		HttpResponse response;
		HttpEntity entity = null;
		HttpRequestBase reqBase = null;
		try {
			String url = getRequestUrl();
			reqBase = new HttpGet(url);
			reqBase.setHeader("User-Agent", app.getUserAgent());
			
			Log.d(TAG, String.format("Execute: %s", reqBase.getURI().toASCIIString()));

			response = httpClient.execute(reqBase);
			entity = response.getEntity();

			Log.d(TAG, String.format("Status: %s", response.getStatusLine().toString()));

			// Only a 200 response with a body is read; any other status leaves content null, so
			// the task result is null.
			if (entity != null && response.getStatusLine().getStatusCode() == 200) {
				// ungzip server stream
				if (HttpDownloader.isGZiped(entity)) {
					// The body is gunzipped when HttpDownloader reports it as gzip, and read as is
					// otherwise.
					content = FileCache.readFull(new GZIPInputStream(entity
							.getContent()));
				} else {
					content = FileCache.readFull(entity.getContent());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} finally {
			// Runs whether or not the request threw.
			Util.consumeContent(entity);
		}
		if (content != null) {
			try {
				// If Base64 decoding fails, decode returns null, the getBytes call below then
				// throws into the catch, and result stays null.
				String decodedContent = decode(content);
				org.xmlpull.v1.XmlPullParser parser = XmlPullParserFactory
						.newInstance().newPullParser();
				// getBytes uses the platform default charset, and passing null as the encoding
				// leaves detection to the parser.
				parser.setInput(
						new java.io.ByteArrayInputStream(decodedContent
								.getBytes()), null);

				result = new SubscriberData(parser);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		L.e("ManageServiceTask: onPreExecute: call");

		// show progress dialog
		if (isSyncRequest && context instanceof AppCompatActivity) {
			
			FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
			Fragment prev = fm.findFragmentByTag(ProgressDialogEx.TAG);
			if (prev == null) {
				progress = ProgressDialogEx.newInstance();
				progress.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				progress.show(fm, ProgressDialogEx.TAG);
			}
		}
	}
	
	@Override
	protected void onPostExecute(SubscriberData result) {
		if (progress != null)
			progress.dismiss();
		
		Log.d(TAG, String.format("Result: %s", result));
		
		// Defaults to the generic error text, which stays in place when result is null or reading
		// it throws.
		int id = R.string.service_request_error;
		boolean isSuccess = false;
		String message = "";
		if (result != null) {
			try {
				isSuccess = result.isSuccess();
				
				if (result.error != null) {
					message = result.error.getMessage();
				}
				
				// LOGIN_FAILED is checked before isSuccess, so it selects the login message even
				// when the result also reports success.
				if (result.getErrorCode() == Error.LOGIN_FAILED) {
					id = R.string.service_login_error;
				} else if (isSuccess) {
					id = R.string.service_request_success;
				} else {
					id = R.string.service_request_error;
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// In async mode the user gets a dialog or a redirect. In sync mode the cabinet screen
		// opens only when the show_cabinet_after_service_execute resource flag is set.
		if (!isSyncRequest) {
			if (TextUtils.isEmpty(message)) {
				message = context.getResources().getString(id);
			} else {
				// A server message that is exactly "success" is replaced by the localized success
				// string; any other server text is shown unchanged.
				if (message.contentEquals("success")) {
					// replace host localization 
					message = context.getResources().getString(R.string.service_request_success);
				}
			}

			// A login failure that has a target number opens the cabinet screen instead of a
			// dialog, carrying the number as a pending service.
			if (id == R.string.service_login_error && !TextUtils.isEmpty(bnumber)) {
				Intent intent = new Intent(context, ODPMainScreen.class);
				intent.putExtra("com.evsario.odp.EXTRA_PENDING_SERVICE", bnumber);
				intent.setAction("com.evsario.odp.intent.SHOW_CABINET");

				context.startActivity(intent);
			} else {
				AlertDialog d =	new AlertDialog.Builder(context)
						.setMessage(message)
						.setPositiveButton(
								R.string.ok_button,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setCancelable(true)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).create();

				d.show();
				UIHelper.getInstance().setDialogTypeface(d);
			}
			
		} else {
			
			if (context.getResources().getBoolean(R.bool.show_cabinet_after_service_execute)) {
				
				Intent intent = new Intent(context, ODPMainScreen.class);
				intent.setAction("com.evsario.odp.intent.SHOW_CABINET");

				context.startActivity(intent);
			}
		}
		
		// The listener runs in every outcome, with isSuccess false unless the parsed result
		// reported success. Any exception it throws is logged, not rethrown.
		try {
			if (onEnd != null) {
				onEnd.onEnd(isSuccess);
			}
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Reverses the reply encoding: Base64 first, then Encoder.decode with the same key and fixed
	 * argument as getEncodedParams. Returns null when Base64 decoding throws.
	 */
	private String decode(byte[] content) {
		String decodedContent = null;

		byte[] bytes = null;

		try {
			 bytes = Base64.decode(content);
		} catch (IOException e) {
			return decodedContent;
		}

		decodedContent = (String) Encoder.decode(getPass(), "<IV_PLACEHOLDER>", bytes);
		
		return decodedContent;
	}
	
	
	/**
	 * Receives the success flag after onPostExecute has finished its UI step.
	 */
	public static interface onEndListener {
		public void onEnd(boolean isSuccess);
	}
	
}
