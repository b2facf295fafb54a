/*
 * A parent menu item used as a separator; it opens no intent.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

public class Separator extends ParentItem {
	
	public static final String XML_TAG = "separator";

	@Override
	public Intent getIntent(Context context) {
		return null;
	}

}
