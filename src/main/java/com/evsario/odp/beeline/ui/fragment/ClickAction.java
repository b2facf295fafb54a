/*
 * Holds one click action chosen by its static factory: each factory sets exactly one of the six
 * fields and leaves the rest null, and the has methods report which field is set. USSD and SMS
 * wrap a UssdSmsItem, while USSD1 and SMS1 take the separate USSDItem and SMSItem types.
 */
package com.evsario.odp.beeline.ui.fragment;

import com.evsario.ussdmenu.data.Link;
import com.evsario.ussdmenu.data.Phone;
import com.evsario.ussdmenu.data.SMSItem;
import com.evsario.ussdmenu.data.USSDItem;
import com.evsario.ussdmenu.data.UssdSmsItem;

public class ClickAction
{
    protected UssdSmsItem ussd;
    protected UssdSmsItem sms;
    protected USSDItem ussd1;
    protected SMSItem sms1;
    protected Link link;
    protected Phone phone;

    /**
     * Every check is a plain null test. An instance made with new, or a factory given null,
     * therefore reports false from all six.
     */
    public boolean hasUSSD()
    {
        return ussd != null;
    }

    public boolean hasUSSD1()
    {
        return ussd1 != null;
    }

    public boolean hasSMS()
    {
        return sms != null;
    }

    public boolean hasSMS1()
    {
        return sms1 != null;
    }

    public boolean hasLink()
    {
        return link != null;
    }

    public boolean hasPhone()
    {
        return phone != null;
    }

    public static ClickAction USSD( UssdSmsItem ussd )
    {
        ClickAction result = new ClickAction();
        result.ussd = ussd;
        return result;
    }

    public static ClickAction USSD1( USSDItem ussd )
    {
        ClickAction result = new ClickAction();
        result.ussd1 = ussd;
        return result;
    }

    public static ClickAction SMS1( SMSItem sms )
    {
        ClickAction result = new ClickAction();
        result.sms1 = sms;
        return result;
    }

    public static ClickAction SMS( UssdSmsItem sms )
    {
        ClickAction result = new ClickAction();
        result.sms = sms;
        return result;
    }

    public static ClickAction LINK( Link link )
    {
        ClickAction result = new ClickAction();
        result.link = link;
        return result;
    }

    public static ClickAction PHONE( Phone phone )
    {
        ClickAction result = new ClickAction();
        result.phone = phone;
        return result;
    }
}
