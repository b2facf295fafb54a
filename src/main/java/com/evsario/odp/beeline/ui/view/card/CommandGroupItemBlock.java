/*
 * Renders one or more consecutive command group items as a single card block, with CardGroupBlock
 * feeding extra items through addItem. getView inflates the card layout and makes sure a command
 * group container sits inside its list. It hands each item that has commands or a service to
 * UIHelper, passing the buttons group returned by one call into the next. The container is removed
 * again if nothing ended up in it.
 */
package com.evsario.odp.beeline.ui.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.MenuItem;

import java.util.ArrayList;
import java.util.List;

import tj.beeline.odp.R;

public class CommandGroupItemBlock extends CardBlock {
    /**
     * The first element is always the constructor's item, which getMenuItem returns.
     */
    private List<MenuItem> items = new ArrayList<MenuItem>();

    public CommandGroupItemBlock(Context ctx, MenuItem menuItem) {
        super(ctx, menuItem);
        items.add(menuItem);
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    protected int getLayoutId() {
        return R.layout.card_block_item;
    }

    @Override
    public View getView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup cardBlockView = (ViewGroup) inflater.inflate(getLayoutId(), null);

        final ViewGroup list = (ViewGroup) cardBlockView.findViewById(R.id.list);
        ViewGroup buttonsGroup = null;
        ViewGroup commandGroupContainer = (ViewGroup) cardBlockView.findViewById(R.id.card_command_group_container);
        // When the layout has no container, one is inflated without attaching it and then added to
        // the list explicitly.
        if (commandGroupContainer == null) {
            commandGroupContainer = (ViewGroup) inflater.inflate(R.layout.card_command_group_container, cardBlockView, false);
            list.addView(commandGroupContainer);
        }
        for (int i = 0; i < items.size(); i++) {
            CommandGroupItem item = (CommandGroupItem) items.get(i);
            // check item with empty commands wasn't added
            if (item.getItemsCount() != 0 || !TextUtils.isEmpty(item.getService())) {
                // Starts as null, and each call's returned group is fed to the next so later items
                // can build on it.
                buttonsGroup = UIHelper.getInstance().addCardCommandGroup(context, item, list, buttonsGroup);
            }
        }
        if (commandGroupContainer.getChildCount() == 0) { // remove if empty
            ((ViewGroup)commandGroupContainer.getParent()).removeView(commandGroupContainer);
        }
        return cardBlockView;
    }

    @Override
    public CommandGroupItem getMenuItem() {
        CommandGroupItem commandGroupItem = null;
        if (items.size() > 0) {
            commandGroupItem = (CommandGroupItem) items.get(0);
        }
        return commandGroupItem;
    }
}
