/*
 * Loader for the lkDetalization action, which requests a detailed statement for a number. It
 * covers dayCount days ending at edate, in the format passed as type. The email argument decides
 * how delivery is requested.
 */
package com.evsario.odp.cabinet;

import android.content.Context;
import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DetalizationLoader extends BaseCabinetLoader {
	private String mCTN;
	private String mPassword;
	private int dayCount;
	private String mEDate;
	private String mFormat;
	private String mEmail;
	
	public DetalizationLoader(Context context, String CTN, String password, int dayCount, String edate, String format, String email) {
		super(context);
		mCTN = CTN;
		mPassword = password;
		this.dayCount = dayCount;
		mEDate = edate;
		mFormat = format;
		mEmail = email;
	}
	
	@Override
	protected void getParameters(List<BasicNameValuePair> params) {
		params.add(new BasicNameValuePair("u", mCTN));
		params.add(new BasicNameValuePair("p", mPassword));
		params.add(new BasicNameValuePair("lang", ODPApplication.getSelectedLanguage()));
		
		// The count is sent as decimal text, so 30 becomes "30".
		params.add(new BasicNameValuePair("dayCount", String.valueOf(dayCount)));
		
		params.add(new BasicNameValuePair("edate", mEDate));
		
		params.add(new BasicNameValuePair("type", mFormat));
		
		// A null or empty email sends delivery=email_from_db with no email field. A non-empty one
		// sends delivery=email followed by an email field holding the address.
		if (TextUtils.isEmpty(mEmail)) {
			params.add(new BasicNameValuePair("delivery", "email_from_db"));
		} else {
			params.add(new BasicNameValuePair("delivery", "email"));
			params.add(new BasicNameValuePair("email", mEmail));
		}
	}

	@Override
	protected String getAction() {
		return "lkDetalization";
	}

	@Override
	protected String getCacheKey() {
		return "detalization.key";
	}
}
