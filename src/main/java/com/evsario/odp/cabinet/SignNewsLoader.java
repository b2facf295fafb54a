/*
 * Supplies the request details for the "lkSignNews" cabinet action through the BaseCabinetLoader
 * hooks: the parameter list, the action name and the cache key. The action code chosen at
 * construction decides whether the call unsubscribes, subscribes or only checks the subscription.
 */
package com.evsario.odp.cabinet;

import android.content.Context;

import com.evsario.odp.beeline.ODPApplication;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SignNewsLoader extends BaseCabinetLoader
{
	/**
	 * Values for the action argument, sent as decimal text, so ACTION_CHECK goes out as "2".
	 */
	public static int ACTION_UNSUBSCRIBE = 0;
	public static int ACTION_SUBSCRIBE = 1;
	public static int ACTION_CHECK = 2;
	
	private String mCTN;
	private String mPassword;
	private String mEmail;
	private int mAction;
	
    public SignNewsLoader(Context context, String CTN, String password, int action, String email) 
    {
		super(context);
		mCTN = CTN;
		mPassword = password;
		mAction = action;
		mEmail = email;
	}

	@Override
	protected void getParameters(List<BasicNameValuePair> parametrs)
	{
		// The CTN goes in "u", the password in "p" and the current language in "lang"; email is
		// added for every action, including a check.
		parametrs.add(new BasicNameValuePair("u", mCTN));
		parametrs.add(new BasicNameValuePair("p", mPassword));
		parametrs.add(new BasicNameValuePair("lang", ODPApplication.getSelectedLanguage()));
		parametrs.add(new BasicNameValuePair("email", mEmail));
		parametrs.add(new BasicNameValuePair("action", Integer.toString(mAction)));
	}

	@Override
    protected String getAction() 
    {
		return "lkSignNews";
	}
		
	@Override
	protected String getCacheKey()
	{
		// A fixed key, the same for every subscriber and every action.
		return "signnews.key";
	}	
}
