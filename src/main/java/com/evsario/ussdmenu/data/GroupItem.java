/*
 * Parses a group element into a tree of menu items. It recurses into nested groups and creates
 * cards, banners, link sets and forms for their tags. Other start tags are passed over, but
 * recognized tags nested inside them are still picked up because the loop keeps scanning. It also
 * reads the group type attribute and can count unviewed, segment-visible cards across the whole
 * subtree.
 */
package com.evsario.ussdmenu.data;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupItem extends ParentItem
{
	/**
	 * XML tag Group
	 */
	public static final String	XML_TAG			= "group";

	/**
	 * Attribute type
	 */
	private static final String	XML_ATTR_TYPE	= "type";

	public static final int		TYPE_ONE_LEVEL	= 0;

	public static final int		TYPE_TWO_LEVELS	= 1;

	/**
	 * Group type
	 * 
	 * @see GroupItem#TYPE_ONE_LEVEL
	 * @see GroupItem#TYPE_TWO_LEVELS
	 */
	private int					mType			= 0;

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
				if (GroupItem.XML_TAG.equalsIgnoreCase(tag))
				{
					// After a child parse the local eventType still holds START_TAG. So the
					// end-tag check below does not fire on the child's closing tag, and
					// parser.next() steps past it.
					add((new GroupItem()).parse(parser));
				}
				else if ("card".equalsIgnoreCase(tag))
				{
					add((new CardItem()).parse(parser));
				}
				else if ("banner".equalsIgnoreCase(tag))
				{
					add((new Banner()).parse(parser));
				}
				else if ("links".equalsIgnoreCase(tag))
				{
					add((new CrossLinks()).parse(parser));
				}
				else if ("form".equalsIgnoreCase(tag))
				{
					add((new Form()).parse(parser));
				}
			}
			if (eventType == XmlPullParser.END_TAG && GroupItem.XML_TAG.equals(parser.getName()))
			{
				break;
			}
			eventType = parser.next();
		}
		while (!(eventType == XmlPullParser.END_TAG && GroupItem.XML_TAG.equals(parser.getName())) && eventType != XmlPullParser.END_DOCUMENT);
		return this;
	}

	@Override
	public int getType()
	{
		return mType;
	}

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value)
	{
		super.parseAttribute(name, value);
		if (XML_ATTR_TYPE.contentEquals(name))
		{
			try
			{
				// Any non-numeric type falls back to TYPE_ONE_LEVEL. Numbers are not
				// range-checked, so "5" is stored as 5.
				mType = Integer.parseInt(value.toString());
			}
			catch (NumberFormatException ex)
			{
				mType = TYPE_ONE_LEVEL;
			}
		}
	}

	/**
	 * Adds to n the number of unviewed, segment-visible cards in this group and in every nested
	 * group, depth first. Other child types add nothing. For example, n = 2 with one such card
	 * here and two in a child group returns 5.
	 */
	public int getNewItemsCount(int n)
	{
		int c = n;
		for (int i = 0; i < this.getItemsCount(); i++)
		{
			MenuItem item = this.getItemByPosition(i);
			if (item instanceof CardItem)
			{
				CardItem ci = (CardItem) item;
				if (!ci.isViewed() && ci.isVisibleForSegment())
				{
					c++;
				}
			}
			else if (item instanceof GroupItem)
			{
				c = ((GroupItem) item).getNewItemsCount(c);
			}
		}
		return c;
	}
}
