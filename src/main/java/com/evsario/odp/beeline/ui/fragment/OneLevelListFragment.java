/*
 * Rebuilds the card list for the menu node mParentId from the operator's menu tree and picks the
 * layout from the node's type and card count. update clears mList, fills it, adds links and
 * broadcasts the path, then restores layout transitions, scrolls to the top and calls smoothShow.
 * A node with exactly one card instead opens that card through a SHOW_MENU intent. Repeating the
 * same card id shows the parent's items and pops the back stack; previousID tracks this and
 * survives recreation because the instance is retained.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.utils.Util;

import java.util.List;

public class OneLevelListFragment extends BaseOneLevelListFragment {
    /**
     * Id of the last single card opened through an intent; starts at a sentinel that is compared
     * against card ids.
     */
    private int previousID = -19999;

    @Override
    protected void update() {
        // Transitions are removed during the bulk rebuild and restored after it, so the clearing
        // and re-adding of views is not animated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mList.setLayoutTransition(null);
        }
        mList.removeAllViews();
        if (ODPApplication.getInstance().getOperator() != null) {
            ParentItem currentItem = (ParentItem) ODPApplication.getInstance().getOperator().findById(mParentId);
            if (currentItem != null) {
                // Order matters: type 2 goes first, then any other node with exactly one card,
                // then type 0; every remaining node lists its cards.
                if (currentItem.getType() == 2) {
                    for (int i = 0; i < currentItem.getItemsCount(); i++) {
                        MenuItem menuItem = currentItem.getItemByPosition(i);
                        UIHelper.getInstance().addShortCardDashboard(getActivity(), menuItem, mList);
                    }
                } else if (currentItem.getCards().size() == 1) {
                    // E.g. the first update on a node whose single card has id 42 stores 42 and
                    // starts SHOW_MENU with menu_id 42; the next update on that node takes the
                    // else branch.
                    if (previousID != currentItem.getCards().get(0).getId()) {
                        previousID = currentItem.getCards().get(0).getId();
                        Intent activityIntent = new Intent(getContext(), ODPMainScreen.class);
                        activityIntent.setAction("com.evsario.odp.intent.SHOW_MENU");
                        activityIntent.putExtra("menu_id", currentItem.getCards().get(0).getId());
                        getContext().startActivity(activityIntent);
                    } else {
                        // The parent is looked up again through findById by its id, and its items
                        // fill the list before the back stack is popped.
                        ParentItem item = (ParentItem) ODPApplication.getInstance().getOperator().findById(currentItem.getParent().getId());
                        initOneLevelList(item);
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                } else if (currentItem.getType() == 0) {
                    initOneLevelList(currentItem);
                } else {
                    List<CardItem> cards = currentItem.getCards();
                    for (CardItem card : cards) {
                        UIHelper.getInstance().addShortCard(getActivity(), card, mList);
                    }
                }

                // Runs for every non-null node, including the branch that only started an intent.
                addLinks(currentItem);
                Util.sendPathBroadcast(currentItem.getId());
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mList.setLayoutTransition(new LayoutTransition());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mList.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            }
        }

        mScroller.scrollTo(0, 0);
        smoothShow(mScroller);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps previousID when the activity is recreated.
        setRetainInstance(true);
    }

    /**
     * Skips entries with id 0; CardItem entries use the card overload of addShortCard, all others
     * the menu-item one.
     */
    private void initOneLevelList(ParentItem item) {

        for (int i = 0; i < item.getItemsCount(); i++) {
            MenuItem menuItem = item.getItemByPosition(i);
            if (menuItem.getId() != 0) {
                if (menuItem instanceof CardItem) {
                    UIHelper.getInstance().addShortCard(getActivity(), (CardItem) menuItem, mList);
                } else {
                    UIHelper.getInstance().addShortCard(getActivity(), menuItem, mList);
                }
            }
        }
    }
}
