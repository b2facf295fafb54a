/*
 * Represents one acc element: the code, title, resetDate, type and icon attributes come from its
 * opening tag, and the element text becomes the value. The XML constructor skips events until an
 * acc start tag, reads it, and stops on the closing acc tag or end of document. The other
 * constructor sets title, type, value and resetDate directly and leaves code and icon null.
 */
package com.evsario.odp.cabinet;

import android.util.Log;

import com.evsario.utils.ParseUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Accumulator {
	private static final String ATTR_CODE = "code";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_RESETDATE = "resetDate";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_ICON = "icon";
	
	private String title;
	private String type;
	private String value;
	private boolean enabled;
	private boolean state;
	private String resetDate;
	private String code;
	private String icon;
	
	public Accumulator(String title, String type, String value, String resetDate) {
		this.title = title;
		this.type = type;
		this.value = value;
		this.resetDate = resetDate;
	}
	
	public static final String XML_TAG = "acc";
	public Accumulator(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		
		while (true) {
			if (eventType == XmlPullParser.START_TAG && 
				XML_TAG.equalsIgnoreCase(xpp.getName())) {
				// Attribute names are compared ignoring case and unknown ones are ignored; if a
				// name repeats, the last value wins.
				int N = xpp.getAttributeCount();
				for (int i = 0; i < N; ++i) {
					String key = xpp.getAttributeName(i);
					String val = xpp.getAttributeValue(i);
					if (ATTR_CODE.equalsIgnoreCase(key)) {
						code = val;
					} else if (ATTR_TITLE.equalsIgnoreCase(key)) {
						title	= val;
					} else if (ATTR_RESETDATE.equalsIgnoreCase(key)) {
						resetDate = val;
					} else if (ATTR_TYPE.equalsIgnoreCase(key)) {
						type = val;
						Log.d(XML_TAG,  "Type: "+type);
					} else if (ATTR_ICON.equalsIgnoreCase(key)) {
						icon = val;
					}
				}
				
				// Reads the element text after the attributes, because the attribute accessors
				// only work while the parser is still on the start tag.
				value = ParseUtils.simpleElementNullIsEmpty(xpp);
				
				// The current event is kept rather than advanced, so the stop check below tests
				// exactly where ParseUtils left the parser.
				eventType = xpp.getEventType();
			} else {
				eventType = xpp.next();
			}
			if ((eventType == XmlPullParser.END_TAG && 
				XML_TAG.equalsIgnoreCase(xpp.getName())) ||
				(eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
			
		}
	}
	
	public String getCode() {
		return code;
	}
	
	public String getTitle() {
		return title;
	}

	public String getResetDate() {
		return resetDate;
	}

	public String getValue() {
		return value;
	}
	
	public String getType() {
		return type;
	}
	
	public String getIcon() {
		return icon;
	}
}
