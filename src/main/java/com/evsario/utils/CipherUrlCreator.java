package com.evsario.utils;

import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.cabinet.Encoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a cabinet request URL whose parameters travel ciphered in "edata", with the keys
 * RijndaelParser reads the reply with: base + action + ".aspx?app=..&pl=..&edata=..".
 */
public class CipherUrlCreator
{
	private static final String UTF8 = "UTF-8";
	private final String action;
	private final StringBuilder params = new StringBuilder();

	public CipherUrlCreator(final String action)
	{
		this.action = action;
	}

	public CipherUrlCreator addParam(final String key, final String value)
	{
		// Names go as they are and values URL-encoded; a null or empty value is sent as "key=".
		if (params.length() > 0)
			params.append("&");
		params.append(key).append("=");
		try
		{
			if (!TextUtils.isEmpty(value))
				params.append(URLEncoder.encode(value, UTF8));
		}
		catch (final UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return this;
	}

	public String getUrl()
	{
		// The url carries the user's credentials, so it is not logged.
		final StringBuilder sb = new StringBuilder(ODPApplication.getInstance().getBaseUrl());
		sb.append(action).append(".aspx?");
		try
		{
			sb.append("app=").append(URLEncoder.encode(ODPApplication.getAppId(), UTF8))
					.append("&pl=").append(ODPApplication.getPlatform())
					.append("&edata=").append(URLEncoder.encode(Encoder.encode(RijndaelParser.getPass(),
							RijndaelParser.cryptIVAndroid, params.toString()), UTF8));
		}
		catch (final UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}
}
