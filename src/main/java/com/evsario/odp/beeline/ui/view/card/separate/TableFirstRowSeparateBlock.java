/*
 * Separation rule that matches only a non-null TableItem whose first row is used as a title; every
 * other item fails it.
 */
package com.evsario.odp.beeline.ui.view.card.separate;

import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.TableItem;

public class TableFirstRowSeparateBlock implements SeparateBlockChecker.SeparateRule{
    @Override
    public boolean check(MenuItem menuItem) {
        return menuItem != null ? (menuItem instanceof TableItem ? ((TableItem)menuItem).isUseFirstRowAsTitle() : false) : false;
    }
}
