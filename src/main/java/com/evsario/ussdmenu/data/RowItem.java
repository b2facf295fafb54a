/*
 * Describes a table row item with up to three text columns taken from XML attributes. Attribute
 * parsing lets the base class handle each attribute first, then captures column1, column2 or
 * column3 by exact name. The getters turn a missing column into an empty string, search matching
 * extends the base match to the columns, and the row is a leaf that opens no intent.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Locale;

public class RowItem extends MenuItem {
	
	public static final String XML_TAG = "row"; 

	private static final String XML_ATTR_COLUMN1      = "column1";
	private static final String XML_ATTR_COLUMN2      = "column2";
	private static final String XML_ATTR_COLUMN3      = "column3";

	private CharSequence column1;
	private CharSequence column2;
	private CharSequence column3;

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value) {
		super.parseAttribute(name, value);
		if (XML_ATTR_COLUMN1.contentEquals(name)) {
			column1 = value;
		}
		else if (XML_ATTR_COLUMN2.contentEquals(name)) {
			column2 = value;
		}
		else if (XML_ATTR_COLUMN3.contentEquals(name)) {
			column3 = value;
		}
	}

	@Override
	public boolean isLeap() {
		return true;
	}

	public CharSequence getColumn1() {
		return column1 == null ? "" : column1;
	}

	public CharSequence getColumn2() {
		return column2 == null ? "" : column2;
	}

	public CharSequence getColumn3() {
		return column3 == null ? "" : column3;
	}

	@Override
	public String getHumanReadable() {
		StringBuilder sb = new StringBuilder(super.getHumanReadable());
		// Appends the raw fields, so a missing column prints as null here, unlike in the getters.
		sb
				.append("column1 = ").append(column1).append("\n")
				.append("column2 = ").append(column2).append("\n")
				.append("column3 = ").append(column3).append("\n")
		;
		return sb.toString();
	}

	@Override
	public boolean isMatch(CharSequence pattern) {
		return super.isMatch(pattern)
				|| (TextUtils.isEmpty(column1) ? false : column1.toString().toLowerCase(Locale.getDefault()).contains(pattern.toString().toLowerCase(Locale.getDefault())))
				|| (TextUtils.isEmpty(column2) ? false : column2.toString().toLowerCase(Locale.getDefault()).contains(pattern.toString().toLowerCase(Locale.getDefault())))
				|| (TextUtils.isEmpty(column3) ? false : column3.toString().toLowerCase(Locale.getDefault()).contains(pattern.toString().toLowerCase(Locale.getDefault())))
		;
	}

	@Override
	public Intent getIntent(Context context) {
		return null;
	}

}
