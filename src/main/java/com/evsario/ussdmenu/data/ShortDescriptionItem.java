/*
 * A parent item that, after the base parse, collects its table child elements as TableItems and
 * exposes the first one as its table. A search matches the item itself or any of its children.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShortDescriptionItem extends ParentItem {
	
	public static final String XML_TAG = "shortdescription";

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
	        	if (TableItem.XML_TAG.equalsIgnoreCase(tag)) {
	        		add(new TableItem().parse(parser));
	        	}
			    break;
		    }
		    // The closing tag is also checked before advancing, so a loop that starts on the
		    // closing shortdescription tag ends without reading past it.
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName()))
			    break;
		    eventType = parser.next();
		    if (eventType == XmlPullParser.END_TAG && XML_TAG.equals(parser.getName()))
			    break;
		} while (eventType != XmlPullParser.END_DOCUMENT);
		return this;
	}

	public boolean hasTable() {
		// True only when there is a first child and that table has at least one row. parse adds
		// only TableItems, which the cast relies on.
		return getItemsCount() > 0 ? (((TableItem) getItemByPosition(0)).getItemsCount() > 0) : false;
	}
	
	public TableItem getTable() {
		return hasTable() ? (TableItem) getItemByPosition(0) : null;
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

}
