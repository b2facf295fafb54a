/*
 * A leaf menu entry whose negative id selects a screen of the app's main activity. getIntent
 * always targets ODPMainScreen and picks the intent action from the id.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import com.evsario.odp.beeline.ODPMainScreen;

public class StaticMenuItem extends MenuItem {
	
	public static final String XML_TAG = "menuItem"; 

	/**
	 * Fixed ids for the built-in menu entries, all of them negative.
	 */
	public static final int MENU_LENTA = -1;
	public static final int MENU_NEWS = -2;
	public static final int MENU_MEDIA = -3;
	public static final int MENU_SETTINGS = -4;
	public static final int MENU_SHARE = -5;
	public static final int MENU_ABOUT = -6;
	public static final int MENU_LAST_UPDATE = -7;
	public static final int MENU_HELP = -8;
	public static final int MENU_SEARCH = -9;
	public static final int MENU_PERSONAL_CABINET = -10;
	public static final int MENU_ESHOP = -11;
	public static final int MENU_REFILL = -12;
	public static final int MENU_FUNTONE = -14;
	public static final int MENU_FEEDBACK = -15;
	public static final int MENU_SUBSCRIBE_NEWS = -16;

	public StaticMenuItem() {
	}
	
	/**
	 * Sets the inherited id directly, so the entry needs no parse before getIntent can route it.
	 */
	public StaticMenuItem(int id) {
		this.id = id;
	}

	@Override
	public boolean isLeap() {
		return true;
	}

	@Override
	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, ODPMainScreen.class);
		// Ids without a case, among them MENU_LAST_UPDATE, MENU_FUNTONE and any positive id,
		// return the intent with its target class set but no action. For example, MENU_HELP maps
		// to the SHOW_SUPPORT action and MENU_LENTA to SHOW_HOME.
		switch (getId()) {
		case MENU_LENTA:
			intent.setAction("com.evsario.odp.intent.SHOW_HOME");
			break;
		case MENU_NEWS:
			intent.setAction("com.evsario.odp.intent.SHOW_NEWS");
			break;
		case MENU_MEDIA:
			intent.setAction("com.evsario.odp.intent.SHOW_ENTERTAINMENT");
			break;
		case MENU_SETTINGS:
			intent.setAction("com.evsario.odp.intent.SHOW_PREFERENCES");
			break;
		case MENU_SHARE:
			intent.setAction("com.evsario.odp.intent.SHOW_SHARE");
			break;
		case MENU_ABOUT:
			intent.setAction("com.evsario.odp.intent.SHOW_ABOUT");
			break;
		case MENU_SEARCH:
			intent.setAction("com.evsario.odp.intent.SHOW_SEARCH");
			break;
		case MENU_PERSONAL_CABINET:
			intent.setAction("com.evsario.odp.intent.SHOW_CABINET");
			break;
		case MENU_ESHOP:
			intent.setAction("com.evsario.odp.intent.SHOW_ESHOP");
			break;
		case MENU_REFILL:
			intent.setAction("com.evsario.odp.intent.SHOW_REFILL");
			break;
		case MENU_FEEDBACK:
			intent.setAction("com.evsario.odp.intent.SHOW_FEEDBACK");
			break;
		case MENU_HELP:
			intent.setAction("com.evsario.odp.intent.SHOW_SUPPORT");
			break;
		case MENU_SUBSCRIBE_NEWS:
			intent.setAction("com.evsario.odp.intent.SHOW_SUBSCRIBE");
			break;
		}
		return intent;
	}

}
