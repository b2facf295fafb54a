/*
 * Holds a form text field's placeholder and default text, on top of the attributes the base class
 * parses, and returns no intent.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

public class FormText extends MenuItem
{
	private static final String	XML_ATTR_PLACEHOLDER	= "placeholder";
	private static final String	XML_ATTR_DEFAULT		= "default";
	public static final String	XML_TAG					= "formTextfield";

	private String	mPlaceholder;
	private String	mDefault;

	public String getPlaceholder()
	{
		return mPlaceholder;
	}

	public String getDefault()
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
		// Both values are stored as plain strings. An attribute absent from the element leaves its
		// field null.
		if (XML_ATTR_PLACEHOLDER.contentEquals(name)) mPlaceholder = value.toString();
		else if (XML_ATTR_DEFAULT.contentEquals(name)) mDefault = value.toString();
	}

}
