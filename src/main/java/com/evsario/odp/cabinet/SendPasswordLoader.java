package com.evsario.odp.cabinet;

import android.content.Context;

import com.evsario.odp.beeline.ODPApplication;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server to send the account details password for the given number by SMS, on behalf of
 * the logged-in subscriber. The answer is read as SettingsData.
 */
public class SendPasswordLoader extends BaseCabinetLoader {
	private String mCTN;
	private String mPassword;
	
	public SendPasswordLoader(Context context, String CTN, String password) {
		super(context);
		mCTN = CTN;
		mPassword = password;
	}
	
	@Override
	protected void getParameters(List<BasicNameValuePair> params) {
		params.add(new BasicNameValuePair("u", ODPApplication.getLogin()));
		params.add(new BasicNameValuePair("p", mPassword));
		params.add(new BasicNameValuePair("lang", ODPApplication.getSelectedLanguage()));
		params.add(new BasicNameValuePair("ctn", mCTN));
	}

	@Override
	protected String getAction() {
		return "lkSendPwd";
	}

	@Override
	protected String getCacheKey() {
		return "sendpwd.key";
	}
}
