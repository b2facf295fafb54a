/*
 * Lets the user order a callback to a typed phone number. Pressing the order button with a
 * non-empty number disables the button and restarts a loader with that number. The loader sends a
 * GET request on a background thread, reads the body (gunzipping it when flagged) and parses the
 * XML into an ODP. When loading finishes, the button is enabled again and a dialog shows either
 * the returned callback text or a generic error. The loader is then destroyed. onResume sets the
 * main title by broadcast and, under ODPMainScreen, directly as well.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.ussdmenu.data.ODP;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * Callback order.
 * 
 * GET
 * HelpCallback.aspx?app=<app-id>&region=<region-code>&lang=<language>&phone=<phone-number>&ver=<ver>
 * 
 * Parameters:
 * app: идентификатор приложения; 
 * region: код региона потребителя; 
 * lang: код языка пользовательского интерфейса; 
 * phone: номер телефона клиента, которому нужно перезвонить; 
 * ver: идентификатор версии тарифа
 * 
 */
public class CallbackFragment extends Fragment implements LoaderManager.LoaderCallbacks<ODP> {
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.callback_fragment, container, false);
		
		TextView text1 = (TextView) root.findViewById(android.R.id.text1);
		text1.setTypeface(ODPApplication.normalTypeface);
		
		phone = (EditText) root.findViewById(android.R.id.edit);
		phone.setTypeface(ODPApplication.normalTypeface);
		
		TextView text2 = (TextView) root.findViewById(android.R.id.text2);
		text2.setTypeface(ODPApplication.normalTypeface);
		
		order = (Button) root.findViewById(android.R.id.button1);
		order.setTypeface(ODPApplication.boldTypeface);
		order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderCallback();
				
			}
		});
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The broadcast runs under any host, while the direct title and navigation reset apply
		// only under ODPMainScreen.
		updateMainTitle();
		if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
			((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
			getActivity().setTitle(R.string.support_сallback);
		}
	}
	
	public void updateMainTitle() {
		// Sends a set-title intent tagged with the support tab, so the main screen can show this
		// title for that tab.
		getActivity().sendBroadcast(ODPMainScreen.getSetTitleIntent(getString(R.string.support_сallback), ODPMainScreen.TAB_SUPPORT));
	}
	
	private void orderCallback() {
		// An empty field does nothing, and the button stays enabled.
		if (!TextUtils.isEmpty(phone.getText())) {
			// Stays disabled until onLoadFinished or onLoaderReset, so a second request cannot
			// start while one is running.
			order.setEnabled(false);
			Bundle args = new Bundle();
			args.putString(ARG_PHONE, phone.getText().toString());
			// restartLoader replaces any earlier loader with this id, so the new number is the one
			// requested.
			getLoaderManager().restartLoader(LOADER_ORDER, args, this);
		}
	}
	
	private static final int LOADER_ORDER = 1;
	private EditText phone;
	private Button order;
	
	@Override
	public Loader<ODP> onCreateLoader(int id, Bundle args) {
		Loader<ODP> loader;
		switch(id) {
		case LOADER_ORDER:
			loader = new CallbackLoader(getActivity(), args.getString(ARG_PHONE));
			break;
		default:
			// Only LOADER_ORDER is known; any other id gets no loader.
			loader = null;
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ODP> loader, ODP result) {
		order.setEnabled(true);
		
		// Success needs both a parsed response and its callback part. A null result from any
		// failure in the loader falls into the error branch.
		if (result != null && result.callback != null) {
			Dialog d = new AlertDialog.Builder(getActivity()).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling by back or by an outside touch is allowed and simply closes the
					// dialog.
					dialog.dismiss();
					
				}
			}).setMessage(result.callback.getText()).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					
				}
			}).create();
			d.show();
			UIHelper.getInstance().setDialogTypeface(d);
		}
		else {
			Dialog d = new AlertDialog.Builder(getActivity()).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					
				}
			}).setMessage(R.string.callback_error).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					
				}
			}).create();
			d.show();
			UIHelper.getInstance().setDialogTypeface(d);
		}
		// Destroying the loader after the dialog is shown stops the LoaderManager from delivering
		// this same result again later.
		getLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<ODP> arg0) {
		// Re-enables the button if the loader is dropped before finishing.
		order.setEnabled(true);
	}
	
	
	
	private static final String ARG_PHONE = "arg_phone";
	
	
	
	private static final String TAG = "CallBackFragment";
	/**
	 * Loader that requests a callback and parses the response.
	 *
	 */
	public static class CallbackLoader extends AsyncTaskLoader<ODP> {

		private String phone;
		/**
		 * Set on the first start so that the request is sent at most once per loader.
		 */
		private boolean requested;
		
		public CallbackLoader(Context context, String phone) {
			super(context);
			this.phone = phone;
		}
		
		/**
		 * Builds e.g. base + "HelpCallback.aspx?app=A&region=R&lang=L&phone=%2B123&ver=V". Only
		 * app and phone are URL-encoded; a leading "+" in the phone becomes "%2B". "utf-8" is
		 * always supported by Java, so the catch is never reached.
		 */
		protected String getRequestUrl() {
			StringBuilder sb = new StringBuilder(ODPApplication.getInstance().getBaseUrl());
			sb.append("HelpCallback.aspx?");
			try {
				sb.append("app=").append(URLEncoder.encode(ODPApplication.getAppId(), "utf-8"));
				sb.append("&region=").append(ODPApplication.getSelectedRegionCode());
				sb.append("&lang=").append(ODPApplication.getSelectedLanguage());
				sb.append("&phone=").append(URLEncoder.encode(phone, "utf-8"));
				sb.append("&ver=").append(ODPApplication.getSelectedTypeOfService());
			} catch (UnsupportedEncodingException e) {
				
			}		
			return sb.toString();
		}
		
		@Override
		public ODP loadInBackground() {			
			ODP odp = null;
			byte[] data = null;
			
			// Without a network or an app id, no request is made and null is returned, which leads
			// to the error dialog.
			if (ODPApplication.isNetworkAvaiable() && !TextUtils.isEmpty(ODPApplication.getAppId())) {
				HttpClient client = ODPApplication.getInstance().getHttpClient();
				
				try
				{
					String reqUrl = getRequestUrl();
					
					HttpRequestBase req = new HttpGet(reqUrl);	
					req.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
					
					HttpResponse rs = client.execute(req);
					HttpEntity entity = rs.getEntity();
					
					// Only a 200 response with a body is read; otherwise data stays null.
					if(entity != null && rs.getStatusLine().getStatusCode() == 200)
					{
						if (HttpDownloader.isGZiped(entity))
							data = FileCache.readFull(new GZIPInputStream(entity.getContent()));
						else
							data = FileCache.readFull(entity.getContent());
					}
					
					entity.consumeContent();
	
				} catch (Exception e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
				
				// The raw response is logged for debugging before parsing.
				if (data != null)
				     Log.d(TAG, new String(data));
				
				try {
					XmlPullParser  parser = XmlPullParserFactory.newInstance().newPullParser();
					// When nothing was read, data is null, so building the stream throws and the
					// catch leaves odp null.
					parser.setInput(new ByteArrayInputStream(data), null);
					
					// ODP builds itself from the parser; a parse error is logged and null is
					// returned.
					odp = new ODP(parser);					
									
				}
				catch(Exception ee) {
					Log.e(TAG, Log.getStackTraceString(ee));
				}
				
			}
			
			
			return odp;
		}
		
		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// Each loader sends its request only once; later starts rely on the LoaderManager
			// to deliver the result.
			if (!requested) {
				requested = true;
				forceLoad();
			}
		}
		
	}
	
	

}
