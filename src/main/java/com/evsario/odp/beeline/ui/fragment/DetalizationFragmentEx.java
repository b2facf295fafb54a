/*
 * Extends the detalization form with the app's fonts, a keyboard shortcut, the stored email and
 * license loading. onCreateView lets the parent build the view, then sets a typeface on each
 * label, radio option and button. The password field's Done key triggers the request button.
 * getLicenseLoader returns a SettingsListLoader for "license_det", and requestLicense shows
 * progress before delegating. The XML string handed to licenseRequestFinished is parsed into
 * SettingsData, whose licenseDet text fills mLicense, and the login form is then shown.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.net.loader.SettingsListLoader;
import com.evsario.odp.cabinet.SettingsData;
import com.evsario.odp.cabinet.UserAccount;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public class DetalizationFragmentEx extends DetalizationFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent must inflate first; every lookup below searches the view it returns.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		TextView label = (TextView)view.findViewById(R.id.title_param_email_value);
		label.setTypeface(ODPApplication.normalTypeface);
		label = (TextView) view.findViewById(R.id.title_license);
		label.setTypeface(ODPApplication.boldTypeface);
		label = (TextView) view.findViewById(R.id.title_password);
		label.setTypeface(ODPApplication.normalTypeface);
		mPassword.setTypeface(ODPApplication.normalTypeface);
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done acts like a tap on the request button, but only while that button is
				// enabled. Returning false leaves the key event unconsumed, so the editor's
				// default Done handling still runs.
				if ((actionId == EditorInfo.IME_ACTION_DONE) && mRequestAccountDetails.isEnabled())
					mRequestAccountDetails.performClick();
				return false;
			}
		});
		mParamDate.setTypeface(ODPApplication.boldTypeface);
		mParamDateTitle.setTypeface(ODPApplication.normalTypeface);	
		mParamDateValue.setTypeface(ODPApplication.boldTypeface);
		mParamPeriod.setTypeface(ODPApplication.boldTypeface);
		mParamPeriodDay.setTypeface(ODPApplication.normalTypeface);
		mParamPeriodWeek.setTypeface(ODPApplication.normalTypeface);
		mParamPeriodMonth.setTypeface(ODPApplication.normalTypeface);
		label = (TextView)view.findViewById(R.id.param_date_title);
		label.setTypeface(ODPApplication.normalTypeface);
		mParamEmail.setTypeface(ODPApplication.boldTypeface);
		mParamEmailValue.setTypeface(ODPApplication.boldTypeface);				
		mParamFormat.setTypeface(ODPApplication.boldTypeface);
		mParamFormatPDF.setTypeface(ODPApplication.normalTypeface);
		mParamFormatExcel.setTypeface(ODPApplication.normalTypeface);
		mRequestPassword.setTypeface(ODPApplication.normalTypeface);
		mRequestAccountDetails.setTypeface(ODPApplication.normalTypeface);	
		mOrder.setTypeface(ODPApplication.normalTypeface);	
		// The email the detail is sent to is shown from the saved account rather than typed in.
		mParamEmailValue.setText(UserAccount.getEmail());
		return view;
	}

	@Override
	protected Loader getLicenseLoader() {
		return new SettingsListLoader(getActivity(), "license_det");
	}
	
	@Override
	protected void requestLicense() {
		// Progress is shown before the parent starts the request, so it is visible for the whole
		// load.
		showProgress();
		super.requestLicense();
	}

	@Override
	protected void licenseRequestFinished(String result) {
		L.e("licence data: "+result);
		// A null or empty result gives a "service unavailable" toast. A parse failure is only
		// printed and leaves the license text unchanged. Either way showLoginForm runs afterwards.
		if (!TextUtils.isEmpty(result)) {
			XmlPullParser xpp;
			try {
				xpp = XmlPullParserFactory.newInstance().newPullParser();
				// Passing null as the encoding lets the pull parser detect it from the XML itself.
				xpp.setInput(new ByteArrayInputStream(result.getBytes()), null);
				SettingsData data = new SettingsData(xpp);
				mLicense.setText(data.licenseDet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			UIHelper.getInstance().toast(R.string.service_unavailable);			
		}
		showLoginForm();
	}
}
