package com.evsario.ussdmenu.data;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Region of a language: code and title. Built from a "region" element or from the JSON made by
 * getJson, which Regions stores as one string per region.
 */
public class Region
{
	public static final String	XML_TAG	= "region";
	private String				code;
	private String				title;

	/**
	 * Reads code and title from the region element. Stops at the closing region tag or at the end
	 * of the document.
	 */
	public Region(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		int eventType = parser.getEventType();
		do
		{
			if (eventType == XmlPullParser.START_TAG && XML_TAG.equalsIgnoreCase(parser.getName()))
			{
				int N = parser.getAttributeCount();
				for (int i = 0; i < N; i++)
				{
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if ("code".equalsIgnoreCase(attrName))
					{
						this.code = attrValue;
					}
					else if ("title".equalsIgnoreCase(attrName))
					{
						this.title = attrValue;
					}
				}
			}
			eventType = parser.next();
		}
		while (!(eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName())) && eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * A missing key is logged, not rethrown; the fields after it stay null.
	 */
	public Region(String jsonString)
	{
		try
		{
			JSONObject json = new JSONObject(jsonString);
			this.code = json.getString("code");
			this.title = json.getString("title");
		}
		catch (JSONException e)
		{
			Log.e("region", Log.getStackTraceString(e));
		}
	}

	public String getCode()
	{
		return code;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns an empty string if serialization fails.
	 */
	public String getJson()
	{
		String res = "";
		JSONObject json = new JSONObject();
		try
		{
			json.put("code", this.getCode());
			json.put("title", this.getTitle());
			res = json.toString();
		}
		catch (JSONException e)
		{
			Log.e("region", Log.getStackTraceString(e));
		}
		return res;
	}
}
