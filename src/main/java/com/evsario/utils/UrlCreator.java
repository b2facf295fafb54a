/*
 * Builds a query URL of the form base + action + ".aspx?" followed by encoded key=value pairs,
 * starting with the app id, platform, language and region taken from the application. addParam
 * returns this, so calls can be chained before getUrl.
 */
package com.evsario.utils;

import com.google.common.base.Strings;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlCreator
{
	private static final String UTF8 = "UTF-8";
	private final StringBuilder sb;

	public UrlCreator(final String baseUrl, final String action)
	{
		sb = new StringBuilder(baseUrl);
		// Every addParam adds a leading '&', so the query starts as "?&app=...".
		sb.append(action).append(".aspx?");
		addParam("app", ODPApplication.getAppId());
		addParam("pl", ODPApplication.getPlatform());
		addParam("lang", ODPApplication.getSelectedLanguage());
		addParam("reg", ODPApplication.getSelectedRegionCode());
	}

	public UrlCreator(final String action)
	{
		this(ODPApplication.getInstance().getBaseUrl(), action);
	}

	public String getUrl()
	{
		L.e(sb.toString());
		return sb.toString();
	}

	public UrlCreator addParam(final String key, final String value)
	{
		try
		{
			sb.append("&").append(URLEncoder.encode(key, UTF8)).append("=")
					.append(URLEncoder.encode(Strings.nullToEmpty(value), UTF8));
		}
		catch (final UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return this;
	}

	public UrlCreator addParam(final String key, final Number value)
	{
		// String.valueOf on a null Number gives the text "null".
		return addParam(key, String.valueOf(value));
	}
}
