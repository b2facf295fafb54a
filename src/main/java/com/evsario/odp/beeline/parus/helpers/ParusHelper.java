/*
 * Accepts a card string only when it is non-null and exactly 16 characters long, whatever the
 * characters.
 */
package com.evsario.odp.beeline.parus.helpers;

public class ParusHelper
{
    public static boolean IsValidBankCard(String bankCard)
    {
        if (bankCard == null || bankCard.length() == 0 || bankCard.equals("0") || bankCard.length() != 16)
            return false;
        return true;
    }
}
