/*
 * Sends a support question as an HTTP GET and reports the outcome in a dialog. send checks the
 * form, disables the button and packs the five fields into a Bundle for LOADER_SEND.
 * EmailbackLoader builds a URL with URL-encoded parameters, reads the response body (unzipping
 * gzip if needed) and parses it as XML into ODP. onLoadFinished re-enables the button and shows
 * success only for error code 0. It then destroys the loader, so the next send builds a new one
 * with new arguments.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.AlertDialog;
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
import com.evsario.odp.beeline.net.ODPRequestUrl;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.ussdmenu.data.ODP;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * Обратная связь через Email. Запрос отправляется методом GET.
 */
public class EmailbackFragment extends Fragment implements LoaderManager.LoaderCallbacks<ODP> {
	
	/**
	 * Form inputs, bound in onCreateView and read by send.
	 */
	private EditText question;
	private EditText phone;
	private EditText name;
	private EditText email;
	private EditText subject;
	private Button send;

	private static final String TAG = "CallBackFragment";
	/**
	 * The only loader id used. onCreateLoader returns null for any other id.
	 */
	private static final int LOADER_SEND = 0x01;
	/**
	 * Bundle keys shared by send, which writes them, and the loader, which reads them.
	 */
	private static final String ARG_SUBJECT = "arg_subject";
	private static final String ARG_TEXT = "arg_text";
	private static final String ARG_PHONE = "arg_phone";
	private static final String ARG_NAME = "arg_name";
	private static final String ARG_EMAIL = "arg_email";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emailback_fragment, container, false);
		TextView textView = (TextView)view.findViewById(android.R.id.text1);
		textView.setTypeface(ODPApplication.normalTypeface);
		subject = (EditText)view.findViewById(R.id.subject);
		subject.setTypeface(ODPApplication.normalTypeface);
		question = (EditText)view.findViewById(R.id.question);
		question.setTypeface(ODPApplication.normalTypeface);
		phone = (EditText)view.findViewById(R.id.phone);
		phone.setTypeface(ODPApplication.normalTypeface);
		name = (EditText)view.findViewById(R.id.name);
		name.setTypeface(ODPApplication.normalTypeface);
		email = (EditText)view.findViewById(R.id.email);
		email.setTypeface(ODPApplication.normalTypeface);
		send = (Button)view.findViewById(android.R.id.button1);
		send.setTypeface(ODPApplication.boldTypeface);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// The hint view is optional in the layout, so it is styled only when found.
		textView = (TextView)view.findViewById(android.R.id.hint);
		if (textView != null)
			textView.setTypeface(ODPApplication.normalTypeface);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMainTitle();
		// Restoring the default navigation button and setting the title happen only when the host
		// is ODPMainScreen.
		if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
			((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
			getActivity().setTitle(R.string.support_question);
		}
	}

	public void updateMainTitle() {
		getActivity()
				.sendBroadcast(
						ODPMainScreen.getSetTitleIntent(
								getString(R.string.support_question),
								ODPMainScreen.TAB_SUPPORT));
	}	
	
	private void send() {
		// Question and email are required; subject, phone and name may be empty. When a required
		// field is empty, nothing is sent and no message appears.
		if (TextUtils.isEmpty(question.getText()) || TextUtils.isEmpty(email.getText()))
			return;

		// The button stays disabled until onLoadFinished or onLoaderReset, which blocks a second
		// send while one is running.
		send.setEnabled(false);

		Bundle args = new Bundle();
		args.putString(ARG_SUBJECT, subject.getText().toString());
		args.putString(ARG_TEXT, question.getText().toString());
		args.putString(ARG_PHONE, phone.getText().toString());
		args.putString(ARG_NAME, name.getText().toString());
		args.putString(ARG_EMAIL, email.getText().toString());

		// initLoader reuses a live loader with the same id and ignores the new args. This is why
		// onLoadFinished destroys the loader after each reply.
		getLoaderManager().initLoader(LOADER_SEND, args, this);
	}
	
	public static class EmailbackLoader extends AsyncTaskLoader<ODP>{
		Bundle args;
		public EmailbackLoader(Context context, Bundle args) {
			super(context);
			this.args = args;
		}
		
		protected String getRequestUrl() {
			String command = ODPRequestUrl.getInstance().getHelpEmail();
			StringBuilder sb = new StringBuilder(command);
			try {
				// Each value is URL-encoded as UTF-8; for example, subject "Hi there" is appended
				// as "&subject=Hi+there". The reply parameter is always the fixed value EMAIL.
				sb.append("&subject=").append(URLEncoder.encode(args.getString(ARG_SUBJECT), "utf-8")); 
				sb.append("&text=")
						.append(URLEncoder.encode(args.getString(ARG_TEXT),
								"utf-8"));
				sb.append("&phone=").append(URLEncoder.encode(args.getString(ARG_PHONE), "utf-8"));
				sb.append("&name=").append(URLEncoder.encode(args.getString(ARG_NAME), "utf-8"));
				sb.append("&email=").append(URLEncoder.encode(args.getString(ARG_EMAIL), "utf-8"));
				sb.append("&reply=").append("EMAIL");
			} catch (UnsupportedEncodingException e) {
			}
			
			return sb.toString();
		}
		@Override
		public ODP loadInBackground() {
			ODP result = null;
			// Without network or an app id no request is made. The null result then shows the
			// error dialog.
			if (ODPApplication.isNetworkAvaiable()
					&& !TextUtils.isEmpty(ODPApplication.getAppId())) {
				HttpClient client = ODPApplication.getInstance().getHttpClient();
				byte[] body = null;
				try {
					String urlString = getRequestUrl();
					HttpRequestBase request = new HttpGet(urlString);
					 // Add the user agent header.
		            request.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
					HttpResponse response = client.execute(request);
					HttpEntity entity = response.getEntity();
					// The body is read only for a 200 status with an entity. A gzip-encoded entity
					// is read through GZIPInputStream, otherwise raw.
					if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        if (HttpDownloader.isGZiped(entity)) {
                                GZIPInputStream unzipStream = new GZIPInputStream(entity.getContent());
                                body = FileCache.readFull(unzipStream);
                        } else {
                                body = FileCache.readFull(entity.getContent());
                        }
					}
					entity.consumeContent();
				} catch (Exception e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
				if (body != null) {
					Log.d(TAG, new String(body));
				}
				// Any failure here, including a missing body, is logged and leaves result null,
				// which onLoadFinished reports as an error.
				try {
					XmlPullParser xpp = XmlPullParserFactory.newInstance()
							.newPullParser();
					xpp.setInput(new ByteArrayInputStream(body), null);
					result = new ODP(xpp);
				} catch (Exception e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
			return result;
		}
		
		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// No result is cached, so every start of the loader runs a fresh request.
			forceLoad();
		}
	}
	
	@Override
	public Loader<ODP> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<ODP> loader = null;
		switch (id) {
		case LOADER_SEND:
			loader = new EmailbackLoader(getActivity(), args);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ODP> loader, ODP data) {
		send.setEnabled(true);
		// Success needs a parsed reply whose error element exists with code 0. A null reply or a
		// missing error shows the error message.
		int id = R.string.emailback_error;
		if (data != null) {
			if (data.error != null && data.error.getCode() == 0) { // no error
				id = R.string.emailback_success;
			}
		}
		// The dialog closes on cancel or on OK, and either way nothing else happens.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			})
			.setMessage(id)
			.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.create();
		dialog.show();
	    // Destroying the loader lets the next initLoader create a loader with the new form
	    // contents.
	    getLoaderManager().destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<ODP> loader) {
		// Re-enables sending if the loader is reset before it delivers a result.
		send.setEnabled(true);
	}

}
