/*
 * Leaf menu item for a phone entry. It keeps the number and price attributes and formats the
 * number with a string resource for display. It gives no intent and never matches a text search.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import tj.beeline.odp.R;

public class Phone extends MenuItem {

    public static final String XML_TAG = "phone";
    private static final String XML_ATTR_NUMBER = "number";
    private static final String XML_ATTR_PRICE = "price";

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    private CharSequence number;
    private CharSequence price;

    @Override
    protected void parseAttribute(CharSequence name, CharSequence value) {
        super.parseAttribute(name, value);
        // Reads number and price on top of the base attributes; both names must match exactly.
        if (XML_ATTR_NUMBER.contentEquals(name)) {
            number = value;
        } else if (XML_ATTR_PRICE.contentEquals(name)) {
            price = value;
        }
    }

    @Override
    public boolean isLeap() {
        return true;
    }

    public CharSequence getNumber() {
        return number;
    }

    public CharSequence getPrice() {
        return price;
    }

    /**
     * Inserts the number into the format_call resource string.
     */
    public CharSequence getFormatted(Context context) {
        return context.getResources().getString(R.string.format_call, getNumber());
    }

    //region тестирование
    @Override
    public String getHumanReadable() {
        StringBuilder result = new StringBuilder(super.getHumanReadable());
        result.append("number = ").append(number).append("\n");
        result.append("price = ").append(price).append("\n");
        return result.toString();
    }
    //endregion тестирование

    @Override
    public boolean isMatch(CharSequence charSequence) {
        // Always false, so text filtering never shows a phone.
        return false;
    }

}
