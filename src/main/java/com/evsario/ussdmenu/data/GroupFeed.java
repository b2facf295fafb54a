/*
 * Builds a feed group whose children are not parsed in place but looked up in the item tree given
 * at construction. For each nested feeditem element it parses a FeedItem and resolves its source
 * id through data.findById. If the source is found, the resolved item is added as a child and the
 * FeedItem is appended to feedItems. State and a declared item count come from attributes.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupFeed extends ParentItem
{
	public static final int STATE_GROUP = 0;
	public static final int STATE_UNGROUP = 1;
	public static final int STATE_INVISIBLE = 3;

	public static final String XML_TAG = "feedgroup";
	private static final String XML_ATTR_STATE = "state";
	private static final String XML_ATTR_ITEMS_COUNT = "feeditemscount";
	private int state;
	private int feeditemscount;
	/**
	 * The tree searched for each feed item's source. Items whose source is not yet in this tree
	 * when parse runs are dropped.
	 */
	private ParentItem data;

	private ArrayList<FeedItem> feedItems = new ArrayList<>();

	public GroupFeed(ParentItem data)
	{
		this.data = data;
	}

	@Override
	public MenuItem parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		super.parse(parser);
		int eventType = parser.getEventType();
		do
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String tag = parser.getName().toLowerCase(Locale.getDefault());
				if ("feeditem".equalsIgnoreCase(tag)) 
				{
					FeedItem item = (FeedItem) (new FeedItem().parse(parser));
					MenuItem feed = data.findById(item.getSourceId());
					// Feed items whose source id is not found are skipped entirely, so fewer items
					// may be kept than the feeditemscount attribute declares.
					if (feed != null) 
					{
						add(feed);
						feedItems.add(item);
					}		
				}
			}
			// Stops on this group's own end tag, leaving the parser positioned there for the
			// caller. This match is case-sensitive, unlike the start-tag match above.
			if (eventType == XmlPullParser.END_TAG && GroupFeed.XML_TAG.equals(parser.getName()))
			{
				break;
			}
			eventType = parser.next();
		}
		while (!(eventType == XmlPullParser.END_TAG && GroupFeed.XML_TAG.equals(parser.getName())) && eventType != XmlPullParser.END_DOCUMENT);
		return this;
	}

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value)
	{
		super.parseAttribute(name, value);
		if (XML_ATTR_STATE.contentEquals(name))
		{
			try
			{
				// A numeric state is taken as is, e.g. "3" gives STATE_INVISIBLE. The word
				// "Vertical" in any case gives STATE_UNGROUP. Any other text leaves the previous
				// state, which starts as 0, STATE_GROUP.
				state = Integer.parseInt(value.toString());
			}
			catch (Exception ex)
			{
				if ("Vertical".equalsIgnoreCase(value.toString()))
				{
					state = STATE_UNGROUP;
				}
			}
		}
		else if (XML_ATTR_ITEMS_COUNT.contentEquals(name))
		{
			try
			{
				feeditemscount = Integer.parseInt(value.toString());
			}
			catch (Exception ex)
			{
				// A non-numeric count becomes 0.
				feeditemscount = 0;
			}
		}
	}

	public int getState()
	{
		return state;
	}

	public int getFeedItemsCount()
	{
		return feeditemscount;
	}

	public FeedItem getFeedItem(int position)
	{
		// Positions index only the resolved feed items, in the order they were added. A position
		// past the end throws IndexOutOfBoundsException.
		return feedItems.get(position);
	}
}
