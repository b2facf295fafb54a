/*
 * A menu item for one selectable row of a form. Besides the attributes the base class parses, it
 * reads a "default" flag, and it returns no intent.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import com.evsario.utils.ParseUtils;

public class FormSelectRow extends MenuItem
{
	public static final String	XML_TAG				= "row";
	private static final String	XML_ATTR_DEFAULT	= "default";

	private boolean	mDefault;

	public boolean getDefault()
	{
		return mDefault;
	}

	@Override
	public Intent getIntent(Context context)
	{
		return null;
	}

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value)
	{
		super.parseAttribute(name, value);
		// A parsed value of 1 marks the row as the default. Any other parsed value clears the
		// flag.
		if (XML_ATTR_DEFAULT.contentEquals(name)) mDefault = ParseUtils.parseInteger(value.toString()) == 1 ? true : false;
	}

}
