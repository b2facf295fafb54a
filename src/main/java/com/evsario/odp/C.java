/*
 * Holds app-wide constants: intent action and extra keys, detail mode and list item type codes,
 * icon state codes and permission request codes. The private constructor keeps the class from
 * being instantiated.
 */
package com.evsario.odp;

public final class C {
    private C() { }
    private static final String PACKAGE = "am.beeline.odp";
    /**
     * The action name is built by appending a suffix to the PACKAGE prefix.
     */
    public static final String ACTION_CONTACT_PICKED = PACKAGE + ".ACTION_CONTANCT_PICKED";
    public static final String DATA = "DATA";
    public static final String START_DATE = "START_DATE";
    public static final String END_DATE = "END_DATE";
    public static final String DAYS_COUNT = "DAYS_COUNT";
    public static final String KEY_CLEAR_PATH = "KEY_CLEAR_PATH";
    public static final String HIDE_BUTTON_SHOW_BACK = "HIDE_BUTTON_SHOW_BACK";

    public static final int DETALIZATION_ONLINE = 0;
    public static final int DETALIZATION_OFFLINE = 1;

    public static final int ITEM_TYPE_CARD = 0;
    public static final int ITEM_TYPE_NEWS = 1;

    public static final int ICON_TYPE_NORMAL = 501;
    public static final int ICON_TYPE_NORMAL_PRESSED = 502;
    public static final int ICON_TYPE_DASHBOARD = 503;
    public static final int ICON_TYPE_DASHBOARD_PRESSED = 504;

    /**
     * The two request codes differ so that the result of each permission request can be told
     * apart.
     */
    public static final int READ_CONTACTS_PERMISSION_REQUEST = 101;
    public static final int CALL_PHONE_PERMISSION_REQUEST = 100;
}
