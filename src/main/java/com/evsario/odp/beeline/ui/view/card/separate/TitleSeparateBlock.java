/*
 * Separation rule that matches any non-null menu item whose title is neither null nor empty.
 */
package com.evsario.odp.beeline.ui.view.card.separate;

import android.text.TextUtils;

import com.evsario.ussdmenu.data.MenuItem;

public class TitleSeparateBlock implements SeparateBlockChecker.SeparateRule{
    @Override
    public boolean check(MenuItem menuItem) {
        return (menuItem != null) && !TextUtils.isEmpty(menuItem.getTitle());
    }
}
