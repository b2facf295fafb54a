/*
 * Loader for the lkconfset action, used to change a password. It sends the number, the current
 * password, the selected region and language, and the new password as encrypted parameters. The
 * decrypted reply comes back through BaseCabinetLoader.
 */
package com.evsario.odp.cabinet;

import android.content.Context;

import com.evsario.odp.beeline.ODPApplication;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordRequestLoader extends BaseCabinetLoader {
	private String mCTN;
	private String mPassword;
	private String mNewPassword;
	
	public ChangePasswordRequestLoader(Context context, String CTN, String password, String newPassword) {
		super(context);
		mCTN = CTN;
		mPassword = password;
		mNewPassword = newPassword;
	}
	
	@Override
	protected void getParameters(List<BasicNameValuePair> params) {
		params.add(new BasicNameValuePair("u", mCTN));
		params.add(new BasicNameValuePair("p", mPassword));
		params.add(new BasicNameValuePair("reg", ODPApplication.getSelectedRegionCode()));
		params.add(new BasicNameValuePair("lang", ODPApplication.getSelectedLanguage()));
		params.add(new BasicNameValuePair("password", mNewPassword));
	}

	@Override
	protected String getAction() {
		return "lkconfset";
	}

	@Override
	protected String getCacheKey() {
		return "lkconfset.key";
	}
}
