package com.evsario.odp.cabinet;

import android.content.Context;
import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server to send the cabinet password of the given number by SMS. The answer is read as
 * SubscriberData: success and the number in its CTN element.
 */
public class PasswordRequestLoader extends BaseCabinetLoader {
	private String mCTN;
	private String mDeliveryType;
	
	public PasswordRequestLoader(Context context, String CTN, String deliveryType) {
		super(context);
		mCTN = CTN;
		mDeliveryType = deliveryType;
	}
	
	@Override
	protected void getParameters(List<BasicNameValuePair> params) {
		params.add(new BasicNameValuePair("u", mCTN));
		params.add(new BasicNameValuePair("lang", ODPApplication.getSelectedLanguage()));
		if (!TextUtils.isEmpty(mDeliveryType))
			params.add(new BasicNameValuePair("delivery", mDeliveryType));
	}

	@Override
	protected String getAction() {
		return "lkRequestPwd";
	}

	@Override
	protected String getCacheKey() {
		return "requestpwd.key";
	}
}
