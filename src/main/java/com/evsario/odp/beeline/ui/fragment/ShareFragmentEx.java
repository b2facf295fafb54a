/*
 * Share screen whose SMS text comes from a settings document loaded by SettingsListLoader rather
 * than from a string resource. Each resume restarts the loader and shows a spinning progress
 * overlay. When the load finishes, the result is parsed as XML into SettingsData and its
 * appShareText is kept in text. Sending depends on that text: while it is empty, pressing send
 * starts another load instead of opening the dialog. update is overridden so it does not request
 * focus; the number field gets focus when loading ends.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.net.loader.SettingsListLoader;
import com.evsario.odp.cabinet.SettingsData;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public class ShareFragmentEx extends ShareFragment implements
		LoaderManager.LoaderCallbacks<String> {

	private final static int LOADER_APP_SHARE_TEXT = 1;
	/**
	 * Holds the last share text parsed from the loaded settings; it stays null until a load
	 * succeeds.
	 */
	private String text;

	protected Animation mRotation;
	protected FrameLayout mProgressBar;
	protected ImageView mCircle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		TextView txShareInfo = (TextView) root.findViewById(R.id.share_text);
		txShareInfo.setTypeface(ODPApplication.boldTypeface);
		mProgressBar = (FrameLayout) root.findViewById(R.id.progressBar);
		mCircle = (ImageView) root.findViewById(R.id.circle);
		// Replaced by showLoading during the first resume before it is ever started.
		mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
		mRotation.setRepeatCount(Animation.INFINITE);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadAppShareText();
	}

	@Override
	protected void update() {
		mText.setText(R.string.share_text);
		mSendButton.setText(R.string.send_button);
		mPhoneNumber.setHint(R.string.phone_number);
	}

	/**
	 * The animation is cancelled and dropped, so showLoading builds a fresh one the next time.
	 */
	protected void hideLoading() {
		if (mRotation != null) {
			mRotation.cancel();
			mRotation = null;
		}
		mProgressBar.setVisibility(View.GONE);
	}

	protected void showLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
		mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
		mRotation.setRepeatCount(Animation.INFINITE);
		mCircle.startAnimation(mRotation);
	}

	@Override
	protected void sendSMSwithDialog() {
		// With no text yet (the load is still running, failed, or returned nothing), another load
		// starts and the user must press send again.
		if (TextUtils.isEmpty(text)) {
			loadAppShareText();
			return;
		}
		final String number = mPhoneNumber.getText().toString();
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_confirm_title)
				.setMessage(
						getString(R.string.dialog_send_sms_confirmation_message,
								number, text))
				.setNegativeButton(R.string.cancel_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendSms(number, text);
								if (getActivity() != null) {
									getActivity().getSupportFragmentManager()
											.popBackStack();
								}
							}
						}).create().show();

	}

	protected void loadAppShareText() {
		showLoading();
		// restartLoader replaces any load already running under this id, so repeated triggers do
		// not stack loads.
		getLoaderManager().restartLoader(LOADER_APP_SHARE_TEXT, new Bundle(),
				this);
	}

	protected void setAppShareText(String data) {
		hideLoading();
		mPhoneNumber.requestFocus();
		// On empty or unparsable data, text keeps its previous value, and a parse error is only
		// printed.
		if (!TextUtils.isEmpty(data)) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = factory.newPullParser();
				// The string is encoded with the platform default charset, and the null encoding
				// lets the parser detect it.
				parser.setInput(new ByteArrayInputStream(data.getBytes()), null);
				SettingsData settings = new SettingsData(parser);
				text = settings.appShareText;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new SettingsListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		setAppShareText(data);
		// The loader is destroyed once its result has been used, so that result is not delivered
		// again.
		getLoaderManager().destroyLoader(LOADER_APP_SHARE_TEXT);
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {

	}
}
