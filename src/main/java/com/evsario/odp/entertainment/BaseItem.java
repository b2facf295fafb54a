/*
 * Parses entertainment catalogue XML into a tree of typed items. parseContent opens a UTF-8 pull
 * parser, skips ahead to the root start tag and passes it to parseItem. parseItem picks a subclass
 * by tag name, ignoring case, and calls its parse. parse feeds each attribute to parseAttribute,
 * then walks events until the end tag named by getXMLTag(), passing every start tag to parseTag.
 * Subclasses override these hooks and call super, so the common fields (id, highlight, name,
 * description, icon, background, parent) are still filled in.
 */
package com.evsario.odp.entertainment;

import android.text.TextUtils;
import android.util.Log;

import com.evsario.utils.ParseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BaseItem implements Serializable {
	private static final String TAG = BaseItem.class.getName();
	
	private static final String XML_TAG_DESCRIPTION = "description";
	private static final String XML_TAG_NAME = "name";
	private static final String XML_TAG_ICON = "icon";
	private static final String XML_TAG_BACKGROUND = "background";
	
	
	private static final String XML_ATTR_ID = "id";
	private static final String XML_ATTR_HIGHLIGHT = "highlight";

	private int id;
	private String name;
	private String description;
	private String icon;
	private String background;
	private boolean highLight;
	
	private ParentItem parent;
	
	/**
	 * Returns null for an empty document or an unrecognised root tag. It also returns null on any
	 * parsing or I/O exception, after logging it.
	 */
	public static BaseItem parseContent(InputStream in) {
		BaseItem content = null;
		
		try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(in, "utf-8");
            
            int eventType = parser.getEventType();
            
            // Skips the events that come before the root element, so that parseItem starts on a
            // START_TAG.
            while(eventType != XmlPullParser.START_TAG) {
            	if(eventType == XmlPullParser.END_DOCUMENT) {
            		return content;
            	}
            	
            	eventType = parser.next();
            }
            
            return parseItem(parser);
        } catch (Exception e) {
        	Log.e(TAG, Log.getStackTraceString(e));
        }
		
		return content;
	}
	
	/**
	 * The parser must be on a START_TAG. For an unrecognised tag name this returns null without
	 * moving the parser, so a caller's event loop goes on into that element's children.
	 */
	public static BaseItem parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		BaseItem item = null;
		String tag = parser.getName();
		
		if(Category.XML_TAG.equalsIgnoreCase(tag)) {
			item = new Category();
		} else if("MUSIC".equalsIgnoreCase(tag)) {
			item = new Music();
		} else if("video".equalsIgnoreCase(tag)) {
			item = new Video();
		} else if("game".equalsIgnoreCase(tag)) {
			item = new Game();
		} else if("item".equalsIgnoreCase(tag)) {
			item = new Other();
		} else if("search".equalsIgnoreCase(tag)) {
			item = new SearchResult();
		}
		
		if(item != null) {
			item.parse(parser);
		}
		
		return item;
	}
	
	protected abstract String getXMLTag();
	
	public BaseItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = getXMLTag();
		
		parser.require(XmlPullParser.START_TAG, null, null);
        
        int count = parser.getAttributeCount();
        
        for(int ii=0; ii<count; ii++) {
        	String name = parser.getAttributeName(ii);
        	String value = parser.getAttributeValue(ii);
        	
        	parseAttribute(name, value);
        }
        
        // Moves past this item's own start tag, so the loop below does not pass it to parseTag
        // again.
        parser.next();
        
        int eventType = parser.getEventType();
        
        // Nested items parse up to their own end tag, so only this item's closing tag ends the
        // loop. The END_DOCUMENT check ends the loop on input that stops early, before next()
        // would be called past the end.
        while(!(eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase(parser.getName()))
        		&& eventType != XmlPullParser.END_DOCUMENT) {
        	
        	if(eventType == XmlPullParser.START_TAG) {
        		parseTag(parser);
        	}
        	
        	eventType = parser.next();
        }
        
        return this;
	}
	
	protected void parseTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		
		if(XML_TAG_NAME.equalsIgnoreCase(tag)) {
			name = ParseUtils.simpleElementNullIsEmpty(parser);
		} else if(XML_TAG_DESCRIPTION.equalsIgnoreCase(tag)) {
			description = ParseUtils.simpleElementNullIsEmpty(parser);
		} else if(XML_TAG_ICON.equalsIgnoreCase(tag)) {
			icon = ParseUtils.simpleElementNullIsEmpty(parser);
		} else if(XML_TAG_BACKGROUND.equalsIgnoreCase(tag)) {
			background = ParseUtils.simpleElementNullIsEmpty(parser);
		} else if("PARENT".equalsIgnoreCase(tag)) {
			// A nested PARENT element is handed to a new ParentItem. The cast relies on parse
			// returning this.
			parent = (ParentItem) new ParentItem().parse(parser);
		}
	}
	
	protected void parseAttribute(String name, String value) {
		if(XML_ATTR_ID.equalsIgnoreCase(name)) {
			try {
				// If the id cannot be parsed, the error is ignored and id keeps its current value,
				// which starts at 0.
				id = Integer.parseInt(value);
			} catch(Exception e) {}
		} else if(XML_ATTR_HIGHLIGHT.equalsIgnoreCase(name)) {
			// Any value other than "true", in any letter case, gives false.
			highLight = "TRUE".equalsIgnoreCase(value);
		}
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public boolean hasIcon() {
		return !TextUtils.isEmpty(icon);
	}

	public boolean hasBackground() {
		return !TextUtils.isEmpty(background);
	}
	
	public String getBackground() {
		return background;
	}
	
	public ParentItem getParent() {
		return parent;
	}
	
	public boolean isHighLight() {
		return highLight;
	}
}
