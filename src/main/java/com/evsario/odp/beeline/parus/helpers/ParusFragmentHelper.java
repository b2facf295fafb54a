/*
 * Holds one reference each to the bank cards, autopayments and settings menu fragments behind
 * plain getters and setters. The fields start null and change only through the setters, which do
 * no checks, so each getter returns null until its setter has run, and otherwise the last instance
 * set, which may itself be null.
 */
package com.evsario.odp.beeline.parus.helpers;

import com.evsario.odp.beeline.parus.fragments.AutopaymentsMenuFragment;
import com.evsario.odp.beeline.parus.fragments.BankCardsMenuFragment;
import com.evsario.odp.beeline.parus.fragments.SettingsMenuFragment;

/**
 * Привязка фрагментов
 * @see BankCardsMenuFragment
 * @see AutopaymentsMenuFragment
 * @see SettingsMenuFragment
 */
public class ParusFragmentHelper
{
    private BankCardsMenuFragment bankCardsMenuFragment;
    private AutopaymentsMenuFragment autopaymentsMenuFragment;
    private SettingsMenuFragment settingsMenuFragment;

    public BankCardsMenuFragment getBankCardsMenuFragment() {
        return bankCardsMenuFragment;
    }

    public void setBankCardsMenuFragment(BankCardsMenuFragment value) {
        this.bankCardsMenuFragment = value;
    }

    public AutopaymentsMenuFragment getAutopaymentsMenuFragment()
    {
        return autopaymentsMenuFragment;
    }

    public void setAutopaymentsMenuFragment(AutopaymentsMenuFragment value)
    {
        this.autopaymentsMenuFragment = value;
    }

    public SettingsMenuFragment getSettingsMenuFragment() {
        return settingsMenuFragment;
    }

    public void setSettingsMenuFragment(SettingsMenuFragment value){
        this.settingsMenuFragment = value;
    }

}
