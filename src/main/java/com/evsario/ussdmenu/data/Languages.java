/*
 * A list of Language entries. It is filled either by reading language elements up to the closing
 * languages tag, or from a JSON array of strings, one Language JSON per entry, as toJson writes.
 * It looks up an entry by locale and reports regions from the first entry alone.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Languages extends ArrayList<Language>
{
	private static final long serialVersionUID = -8314716022046544364L;

	public static final String    XML_TAG = "languages";

    public Error error;

    public Languages(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();

		do {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (Language.XML_TAG.equalsIgnoreCase(tag)) {
                    this.add(new Language(parser));
				}
			}
			eventType = parser.next();
		} while ((eventType != XmlPullParser.END_TAG || !Languages.XML_TAG.equals(parser.getName())) && eventType != XmlPullParser.END_DOCUMENT);
	}

	public String toJson()
	{
		JSONArray array = new JSONArray();
		for (Language l : this)
		{
			// Each entry is stored as a JSON string, not a nested object, which the JSON
			// constructor reads back with getString.
			array.put(l.getJson());
		}
		return array.toString();
	}

	public Languages(String json) throws JSONException
	{
		JSONArray array = new JSONArray(json);
		if (array.length() > 0)
		{
			final int N = array.length();
			for (int i = 0; i < N; i++)
			{
				this.add(new Language(array.getString(i)));
			}
		}
	}

	public Language findLanguage(String locale)
	{
		Language l = null;
		for (Language item : this)
		{
			// Case-insensitive comparison. The first match wins, and null is returned when none
			// matches.
			if (item.getLocale().equalsIgnoreCase(locale))
			{
				l = item;
				break;
			}
		}
		return l;
	}

	public boolean hasRegions()
	{
		// Decided by the first entry alone. An empty list gives false.
		return this.size() > 0 && this.get(0) != null && this.get(0).hasRegions();
	}
}
