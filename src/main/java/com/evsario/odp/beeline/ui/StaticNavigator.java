/*
 * Maps a navigation menu id to an intent that opens ODPMainScreen with an action naming the screen
 * to show. Each recognised id sets one action string, and refill also adds an extra.
 */
package com.evsario.odp.beeline.ui;

import android.content.Context;
import android.content.Intent;

import com.evsario.odp.beeline.ODPMainScreen;

public class StaticNavigator {
    /**
     * Menu ids are negative and must stay distinct, because getIntent switches on them. -13 is
     * skipped, and MENU_FUNTONE is declared out of numeric order.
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

    public static final int MENU_FEEDBACK = -15;
    public static final int MENU_FUNTONE = -14;
    public static final int MENU_SUBSCRIBE_NEWS = -16;

    public static Intent getIntent(Context context, int id) {
        Intent intent = new Intent(context, ODPMainScreen.class);
        // MENU_LAST_UPDATE, MENU_FUNTONE and any unlisted id match no case, so the intent comes
        // back with only its target component and no action.
        switch (id) {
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
            case MENU_HELP:
                intent.setAction("com.evsario.odp.intent.SHOW_SUPPORT");
                break;
            case MENU_SEARCH:
                intent.setAction("com.evsario.odp.intent.SHOW_SEARCH");
                break;
            case MENU_PERSONAL_CABINET:
                intent.setAction("com.evsario.odp.intent.SHOW_CABINET");
                break;
            case MENU_REFILL:
                // Refill reuses the generic menu action and puts its own id, -12, into the menu_id
                // extra.
                intent.setAction("com.evsario.odp.intent.SHOW_MENU");
                intent.putExtra("menu_id", id);
                break;
            case MENU_ESHOP:
                intent.setAction("com.evsario.odp.intent.SHOW_ESHOP");
                break;
            case MENU_FEEDBACK:
                intent.setAction("com.evsario.odp.intent.SHOW_FEEDBACK");
                break;
            case MENU_SUBSCRIBE_NEWS:
                intent.setAction("com.evsario.odp.intent.SHOW_SUBSCRIBE");
                break;
        }
        return intent;
    }
}
