/*
 * Loader for the lkCheckPwd action, which checks a password for a given number. Here the u field
 * carries the stored application login. The number goes in ctn and the password to check goes in
 * pwd.
 */
package com.evsario.odp.cabinet;

import android.content.Context;

import com.evsario.odp.beeline.ODPApplication;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CheckPasswordLoader extends BaseCabinetLoader {
	private String mCTN;
	private String mPassword;
	private String mCheckPassword;
	
	public CheckPasswordLoader(Context context, String CTN, String password, String checkPassword) {
		super(context);
		mCTN = CTN;
		mPassword = password;
		mCheckPassword = checkPassword;
	}
	
	@Override
	protected void getParameters(List<BasicNameValuePair> params) {
		params.add(new BasicNameValuePair("u", ODPApplication.getLogin()));
		params.add(new BasicNameValuePair("p", mPassword));
		params.add(new BasicNameValuePair("lang", ODPApplication.getSelectedLanguage()));
		params.add(new BasicNameValuePair("ctn", mCTN));
		params.add(new BasicNameValuePair("pwd", mCheckPassword));
	}

	@Override
	protected String getAction() {
		return "lkCheckPwd";
	}

	@Override
	protected String getCacheKey() {
		return "checkpwd.key";
	}
}
