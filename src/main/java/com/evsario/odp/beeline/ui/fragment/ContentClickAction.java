/*
 * String-based click action: each factory fills one kind of target, and each has method treats
 * null and empty strings alike as absent.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.text.TextUtils;

public class ContentClickAction
{
    protected String ussd;
    protected String smsAddress;
    protected String smsText;
    protected String link;
    protected String phone;

    public boolean hasUSSD()
    {
        return !TextUtils.isEmpty(ussd);
    }

    /**
     * An SMS needs both a non-empty address and non-empty text, so SMS("123", "") reports false.
     */
    public boolean hasSMS()
    {
        return !TextUtils.isEmpty(smsAddress) && !TextUtils.isEmpty(smsText);
    }

    public boolean hasLink()
    {
        return !TextUtils.isEmpty(link);
    }

    public boolean hasPhone()
    {
        return !TextUtils.isEmpty(phone);
    }

    /**
     * The factories do not check their input, so USSD("") builds an action for which every has
     * method returns false.
     */
    public static ContentClickAction USSD( String ussd )
    {
        ContentClickAction result = new ContentClickAction();
        result.ussd = ussd;
        return result;
    }

    public static ContentClickAction SMS( String smsAddress, String smsText )
    {
        ContentClickAction result = new ContentClickAction();
        result.smsAddress = smsAddress;
        result.smsText = smsText;
        return result;
    }

    public static ContentClickAction LINK( String link )
    {
        ContentClickAction result = new ContentClickAction();
        result.link = link;
        return result;
    }

    public static ContentClickAction PHONE( String phone )
    {
        ContentClickAction result = new ContentClickAction();
        result.phone = phone;
        return result;
    }

}
