/*
 * A catalogue node that holds nested items, plus the current page and the total page count read
 * from its attributes. Any start tag that the base class does not handle is parsed as a child item
 * through BaseItem.parseItem. Children can be looked up by position or by id.
 */
package com.evsario.odp.entertainment;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Category extends BaseItem {
	public static final String XML_TAG = "CATEGORY"; 
	
	private static final String XML_ATTR_PAGES = "pages";
	private static final String XML_ATTR_PAGE = "page";
	
	private List<BaseItem> items;
	
	private int page = 1;
	private int pageCount = 1;
	
	public Category() {
		items = new ArrayList<>();
	}
	
	@Override
	protected String getXMLTag() {
		return XML_TAG;
	}
	
	@Override
	protected void parseAttribute(String name, String value) {
		super.parseAttribute(name, value);
		
		// super runs first, so id and highlight are still read. A non-numeric page or pages value
		// falls back to 1 and is logged; a missing attribute keeps the default of 1.
		if(XML_ATTR_PAGE.equalsIgnoreCase(name)) {
			try {
				page = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				page = 1;
				
				Log.e(XML_TAG, Log.getStackTraceString(e));
			}
		} else if(XML_ATTR_PAGES.equalsIgnoreCase(name)) {
			try {
				pageCount = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				pageCount = 1;
				
				Log.e(XML_TAG, Log.getStackTraceString(e));
			}
		}
	}
	
	@Override
	protected void parseTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		super.parseTag(parser);
		
		// Any start tag not consumed by the base item is treated as a nested item
		if(parser.getEventType() == XmlPullParser.START_TAG) {
			BaseItem item = BaseItem.parseItem(parser);
				
			// An unrecognised tag name makes parseItem return null, and it is not added.
			if(item != null) {
				getItemsList().add(item);
			}
		}
	}
	
	private List<BaseItem> getItemsList() {
		if(items == null) {
			items = new ArrayList<>();
		}
		
		return items;
	}
	
	public int getItemsCount() {
		return items != null ? items.size() : 0;
	}
	
	public BaseItem getItem(int index) {
		BaseItem item = null;
		
		// An index out of range gives null instead of throwing.
		if(items != null && index < items.size() && index >= 0) {
			item = items.get(index);
		}
		
		return item;
	}
	
	/**
	 * A linear scan that returns the first child with this id. Children without an id attribute
	 * have id 0.
	 */
	public BaseItem getItemById(int id) {
		if(items != null) {
			for(BaseItem item : items) {
				if(item.getId() == id) {
					return item;
				}
			}
		}
		
		return null;
	}
	
	public int getPage() {
		return page;
	}
	
	public int getPageCount() {
		return pageCount;
	}
}
