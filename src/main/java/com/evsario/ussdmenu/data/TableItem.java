/*
 * A parent item holding the rows of a table, read from row child elements as RowItems after the
 * base parse. Two attributes tune it: type, a number whose values 0 to 3 are named by the TYPE
 * constants and read by isHighLight and isPrice, and usefirstrowastitle. A search matches the
 * table itself or any of its rows.
 */
package com.evsario.ussdmenu.data;

import com.evsario.utils.ParseUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TableItem extends ParentItem {

	public static final String XML_TAG = "table"; 
	private static final String XML_ATTR_TYPE      = "type";
	private static final String XML_ATTR_FIRST_AS_TITLE      = "usefirstrowastitle";

	public static final int TYPE_PRICES_HIGHLIGHT = 0;
	public static final int TYPE_PRICES = 1;
	public static final int TYPE_CHARACTERISTICS = 2;
	public static final int TYPE_CHARACTERISTICS_HIGHLIGHT = 3;
	
	/**
	 * Stays TYPE_PRICES when the type attribute is absent.
	 */
	private int type = TYPE_PRICES;
	private boolean useFirstRowAsTitle = false;

	@Override
	public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parse(parser);
		int eventType = parser.getEventType(); 
		do {
		    switch (eventType) {
		    case XmlPullParser.END_TAG:
			    break;

		    case XmlPullParser.START_TAG:
	        	String tag = parser.getName().toLowerCase(Locale.getDefault());
	        	if (RowItem.XML_TAG.equalsIgnoreCase(tag)) {
	        		add(new RowItem().parse(parser));
	        	}
			    break;
		    }
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName()))
			    break;
		    eventType = parser.next();
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName()))
			    break;
		} while (eventType != XmlPullParser.END_DOCUMENT);
		return this;
	}

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value) {
		super.parseAttribute(name, value);
		if (XML_ATTR_TYPE.contentEquals(name)) {
			// A non-numeric type falls back to TYPE_PRICES. A numeric type outside 0 to 3 is kept,
			// so type "7" makes both isHighLight and isPrice return false.
			try {
				type = Integer.parseInt(value.toString());
			}
			catch (Exception e) {
				type = TYPE_PRICES;
			}
		}
		else if (XML_ATTR_FIRST_AS_TITLE.contentEquals(name)) {
			// Only a value that ParseUtils.parseInteger turns into 1 enables the first-row title.
			useFirstRowAsTitle = ParseUtils.parseInteger(value.toString()) == 1;
		}
	}

	@Override
	public int getType() {
		return type;
	}
	
	/**
	 * Highlight types are 0 and 3 and price types are 0 and 1, so type 0 is both and type 2 is
	 * neither.
	 */
	public boolean isHighLight() {
		return type == TYPE_PRICES_HIGHLIGHT || type == TYPE_CHARACTERISTICS_HIGHLIGHT;
	}
	
	public boolean isPrice() {
		return type == TYPE_PRICES || type == TYPE_PRICES_HIGHLIGHT;
	}

	@Override
	public boolean isMatch(CharSequence pattern) {
		if (super.isMatch(pattern)) {
			return true;
		}
		else {
			for (MenuItem item : items) {
				if (item.isMatch(pattern))
					return true;
			}
		}
		return false;
	}

	public boolean isUseFirstRowAsTitle() {
		return useFirstRowAsTitle;
	}

}
