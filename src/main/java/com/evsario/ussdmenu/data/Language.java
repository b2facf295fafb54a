/*
 * Describes one selectable language: display name, locale code, optional regions and license text.
 * It can be built directly, from a language XML element with nested regions and license elements,
 * or from the JSON string that getJson produces. That JSON form lets a language list be stored and
 * read back.
 */
package com.evsario.ussdmenu.data;

import android.util.Log;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Language
{
	public static final String	XML_TAG			= "language";
	private static final String	XML_TAG_LICENSE	= "license";
	private String				name;
	private String				locale;
	private Regions				regions;
	private String				license;

	public Language(String name, String locale)
	{
		this.name = name;
		this.locale = locale;
	}

	/**
	 * Reads from the current position up to the closing language tag or document end. The code and
	 * title attributes give locale and name, a regions element goes to Regions, and license takes
	 * its element's text.
	 */
	public Language(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		int eventType = parser.getEventType();
		do
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String tag = parser.getName();
				if (XML_TAG.equalsIgnoreCase(tag))
				{
					int N = parser.getAttributeCount();
					for (int i = 0; i < N; i++)
					{
						String attrName = parser.getAttributeName(i);
						String attrValue = parser.getAttributeValue(i);
						if ("code".equalsIgnoreCase(attrName))
						{
							this.locale = attrValue;
						}
						else if ("title".equalsIgnoreCase(attrName))
						{
							this.name = attrValue;
						}
					}

				}
				else if ("regions".equalsIgnoreCase(tag))
				{
					regions = new Regions(parser);
				}
				else if (XML_TAG_LICENSE.equalsIgnoreCase(tag))
				{
					license = ParseUtils.simpleElementNullIsEmpty(parser);
				}
			}
			eventType = parser.next();
		}
		while (!(eventType == XmlPullParser.END_TAG && Language.XML_TAG.equals(parser.getName())) && eventType != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * Keys are read in order: name, locale, license, then optional regions. A missing required key
	 * throws inside getString and is only logged, so fields read before it keep their values and
	 * later ones stay null.
	 */
	public Language(String jsonString)
	{
		try
		{
			JSONObject json = new JSONObject(jsonString);
			this.name = json.getString("name");
			this.locale = json.getString("locale");
			this.license = json.getString("license");
			if (json.has("regions")) this.regions = new Regions(json.getString("regions"));
		}
		catch (JSONException e)
		{
			Log.e("language", Log.getStackTraceString(e));
		}
	}

	public String getName()
	{
		return name;
	}

	public String getLocale()
	{
		return locale;
	}

	public Regions getRegions()
	{
		return regions;
	}

	public boolean hasRegions()
	{
		// True only when at least one region was parsed. Null regions count as none.
		return regions != null && regions.size() >= 1;
	}

	public String getLicense()
	{
		return license;
	}

	/**
	 * Returns an empty string if building the JSON fails. A null field is left out, because
	 * JSONObject.put with null removes the key, and the JSON constructor then fails on that key.
	 */
	public String getJson()
	{
		String res = "";
		JSONObject json = new JSONObject();
		try
		{
			json.put("locale", this.getLocale());
			json.put("name", this.getName());
			json.put("license", this.getLicense());
			if (regions != null) json.put("regions", regions.toJson());
			res = json.toString();
		}
		catch (JSONException e)
		{
			Log.e("language", Log.getStackTraceString(e));
		}
		return res;
	}
}
