/*
 * Base for card blocks that each wrap one MenuItem together with the Context used to build their
 * views. By default a block reports itself valid and inflatable but not single. Its title comes
 * from the item.
 */
package com.evsario.odp.beeline.ui.view.card;

import android.content.Context;

import com.evsario.odp.beeline.ui.view.AbsCardBlock;
import com.evsario.ussdmenu.data.MenuItem;

public abstract class CardBlock extends AbsCardBlock {
    protected MenuItem menuItem;

    public CardBlock(Context context, MenuItem menuItem) {
        this.context = context;
        this.menuItem = menuItem;
    }

    @Override
    public boolean isValidState() {
        return true;
    }

    public boolean isValidToInflate() {
        return true;
    }

    public boolean isSingleBlock() {
        return false;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public String getTitle() {
        // Falls back to an empty string when the item has no title, so callers can test the result
        // with TextUtils.isEmpty instead of checking for null.
        String title = "";
        if (menuItem.getTitle() != null) {
            title = menuItem.getTitle().toString();
        }
        return title;
    }
}
