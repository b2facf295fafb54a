/*
 * Loads subscriber info (action lkinfo) through BaseCabinetLoader, sending login, password,
 * language and region as request parameters. loadInBackground either returns bytes from the file
 * cache or makes a fresh request and caches the reply for five minutes under one fixed key. The
 * forceLoad flag skips the cache and always asks the server.
 */
package com.evsario.odp.cabinet;

import android.content.Context;
import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.FileCache;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import tj.beeline.odp.R;

public class InfoRequestLoader extends BaseCabinetLoader {
	
	private static final String TAG = "InfoRequestLoader";
	/**
	 * 300000 ms; added to the current time to give the cache entry's expiry.
	 */
	private static final long FIVE_MINUTES = 60000 * 5;
	
	private String mCTN;
	private String mPassword;
	private boolean mForceLoad;
	
	public InfoRequestLoader(Context context, String CTN, String password) {
		super(context);
		this.mCTN = CTN;
		this.mPassword = password;
		this.mForceLoad = false;
	}
	
	public InfoRequestLoader(Context context, String CTN, String password, boolean forceLoad) {
		super(context);
		this.mCTN = CTN;
		this.mPassword = password;
		this.mForceLoad = forceLoad;
	}

	@Override
	protected void getParameters(List<BasicNameValuePair> nameValuePairs) {
		nameValuePairs.add(new BasicNameValuePair("u", mCTN));
		nameValuePairs.add(new BasicNameValuePair("p", mPassword));
		nameValuePairs.add(new BasicNameValuePair("lang", ODPApplication.getSelectedLanguage()));
		nameValuePairs.add(new BasicNameValuePair("region", ODPApplication.getSelectedRegionCode()));
	}

	@Override
	protected String getAction() {
		return "lkinfo";
	}

	@Override
	public String loadInBackground() {
		String fetchedCabinetData = null;

		// without a header in the request, credentials are mandatory;
		// with no credentials nothing is fetched and the cache is not used
		if (getContext().getResources().getBoolean(R.bool.has_header_in_reachment) || 
			(!TextUtils.isEmpty(mCTN) && !TextUtils.isEmpty(mPassword))
			) {
			byte[] cache = FileCache.getContent(getCacheKey());
			// The cached copy is used only when the network type is non-zero, forceLoad is off and
			// an entry exists. In every other case, including network type 0, the server is
			// queried again.
			if (ODPApplication.getNetworkType() != 0 && !mForceLoad && cache != null) {
				if (cache != null) {
					fetchedCabinetData = new String(cache);
				}
			} else {
				fetchedCabinetData = super.loadInBackground();
				if (fetchedCabinetData != null) {
					// Only a non-null reply is written, so a failed request leaves any existing
					// cache entry untouched.
					FileCache.setContent(getCacheKey(), fetchedCabinetData.getBytes(), System.currentTimeMillis() + FIVE_MINUTES);
				}
			}
		}
		return fetchedCabinetData;
	}
	
	@Override
	protected String getCacheKey() {
		// The key does not include the login, so every instance reads and writes the same cache
		// entry.
		return "userinfo.key";
	}	
}
