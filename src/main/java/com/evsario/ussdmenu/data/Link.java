/*
 * A leaf menu item for a link with an optional price, both kept as the attribute values given. It
 * returns no intent and never matches a filter. It formats the link through a string resource and
 * adds both fields to the base human-readable text.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import tj.beeline.odp.R;

public class Link extends MenuItem
{
	public final static String	XML_TAG			= "link";

	private static final String	XML_ATTR_LINK	= "link";
	private static final String	XML_ATTR_PRICE	= "price";

	private CharSequence		link;

	@Override
	public Intent getIntent(Context context)
	{
		return null;
	}

	private CharSequence	price;

	public Link()
	{
	}

	/**
	 * Creates a link with no price from a URL given in code rather than parsed from XML.
	 */
	public Link(CharSequence url)
	{
		link = url;
	}

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value)
	{
		super.parseAttribute(name, value);
		if (XML_ATTR_LINK.contentEquals(name))
		{
			link = value;
		}
		else if (XML_ATTR_PRICE.contentEquals(name))
		{
			price = value;
		}
	}

	@Override
	public boolean isLeap()
	{
		return true;
	}

	public CharSequence getLink()
	{
		return link;
	}

	public CharSequence getPrice()
	{
		return price;
	}

	public CharSequence getFormatted(Context context)
	{
		return context.getResources().getString(R.string.format_link, getLink());
	}

	@Override
	public String getHumanReadable()
	{
		// Appends one line per field, e.g. "price = null" when no price was parsed.
		StringBuilder sb = new StringBuilder(super.getHumanReadable());
		sb.append("link = ").append(link).append("\n");
		sb.append("price = ").append(price).append("\n");
		return sb.toString();
	}

    @Override
    public boolean isMatch(CharSequence constraint) {
        return false;
    }
}
