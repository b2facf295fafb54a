/*
 * Holds a list of Region entries that can be filled from XML or from a JSON array and written back
 * to JSON. The XML constructor walks events from the parser's current position and hands each
 * region start tag to Region's own parser constructor. It stops on the closing regions tag or at
 * document end; findRegion then looks entries up by code.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Regions extends ArrayList<Region> {

	private static final long serialVersionUID = -1242939252706735785L;
	public Error error;
	
	public static final String XML_TAG = "regions";

	public Regions(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType(); 
		do {
		    switch (eventType) {
		    case XmlPullParser.END_TAG:
		    	break;

		    case XmlPullParser.START_TAG:
		    	String tag = parser.getName();
		    	if ("region".equalsIgnoreCase(tag)) {
		    		add(new Region(parser));
		    	}
		    	break;
		    }
		    eventType = parser.next();
		    // The closing tag is matched case-sensitively, unlike the case-insensitive region tag
		    // above.
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName()))
			    break;
		} while (eventType != XmlPullParser.END_DOCUMENT);
	}

	public String toJson() {
		JSONArray array = new JSONArray();
		for (Region r : this) {
			array.put(r.getJson());
		}
		return array.toString();
	}
	
	public Regions(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		if (array.length() > 0) {
			int N = array.length();
			for (int i = 0; i < N; i++) {
				this.add(new Region(array.getString(i)));
			}
		}
	}
	
	/**
	 * Returns the first entry whose code equals the argument ignoring case, or null when none
	 * does.
	 */
	public Region findRegion(String code) {
		for (Region r : this) {
			if (r.getCode().equalsIgnoreCase(code))
				return r;
		}
		return null;
	}
}
