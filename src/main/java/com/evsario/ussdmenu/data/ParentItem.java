/*
 * Base for menu nodes that hold an ordered list of child items. Most methods walk that list depth
 * first: findById, the service and SOC card lookups, icon and image collection, and card gathering
 * each recurse into children that are parents themselves. Gathered cards are cached on the first
 * call, so later calls return the same list even if the tree or the selected filter has changed
 * since. lastSelectedPosition is only stored here for callers to read back.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.evsario.odp.beeline.ODPApplication;

import java.util.ArrayList;
import java.util.List;

import tj.beeline.odp.R;

public class ParentItem extends MenuItem {
    protected List<MenuItem> items = new ArrayList<>();
    /**
     * Lazy cache for card gathering; null means not yet computed. Both getCards overloads share
     * it, so whichever runs first decides the contents.
     */
    private List<CardItem> cards = null;
    private int lastSelectedPosition;
    private static final String TAG = "ParentItem";

    /**
     * Keeps a parent the item already has, while insert always overwrites it.
     */
    protected void add(MenuItem item) {
        if (item.getParent() == null) {
            item.setParent(this);
        }
        items.add(item);
    }

    public void insert(int position, MenuItem item) {
        item.setParent(this);
        items.add(position, item);
    }

    public int getItemsCount() {
        return items.size();
    }

    public MenuItem getItemByPosition(int pos) {
        int size = getItemsCount();
        // Out-of-range positions, including negative ones, give null instead of throwing.
        return pos >= 0 && pos < size ? items.get(pos) : null;
    }

    @Override
    public boolean isLeap() {
        return false;
    }

    /**
     * Checks each child's id, then searches inside that child before moving to the next, and tests
     * this node's own id last. Any child whose isLeap returns false is cast to ParentItem, so
     * every non-leaf type must extend it. If an id occurs twice, the first found in this order
     * wins.
     */
    public MenuItem findById(int id) {
        for (MenuItem item : items) {
            if (item.getId() == id) {
                return item;
            }
            if (!item.isLeap()) {
                item = ((ParentItem) item).findById(id);
                if (item != null) {
                    return item;
                }
            }
        }
        return getId() == id ? this : null;
    }

    /**
     * Returns the parent of the first CommandGroupItem whose service equals the argument, cast to
     * CardItem, so such items must sit directly under a card. An empty or null service returns
     * null without searching.
     */
    public CardItem findByService(String service) {
        if (!TextUtils.isEmpty(service)) {
            for (MenuItem item : items) {
                if (item instanceof CommandGroupItem) {
                    CommandGroupItem commandGroupItem = (CommandGroupItem) item;
                    if (commandGroupItem.getService() != null) {
                        if (service.contentEquals(commandGroupItem.getService())) {
                            return (CardItem) item.getParent();
                        }
                    }
                }
                // Also runs for a CommandGroupItem that did not match, if that item is a parent
                // too.
                if (item instanceof ParentItem) {
                    CardItem result = ((ParentItem) item).findByService(service);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * Same walk as findByService, but it compares SOC values.
     */
    public CardItem findCardBySOC(String soc) {
        if (!TextUtils.isEmpty(soc)) {
            for (MenuItem item : items) {
                if (item instanceof CommandGroupItem) {
                    CommandGroupItem commandGroupItem = (CommandGroupItem) item;
                    // Logs every CommandGroupItem visited at debug level, not just matches.
                    Log.d(TAG, String.format("Search soc: %s: %s << %s",
                            soc, commandGroupItem.getSOC(),
                            commandGroupItem.getCommandTitle()));
                    if (commandGroupItem.getSOC() != null) {
                        if (soc.contentEquals(commandGroupItem.getSOC())) {
                            return (CardItem) item.getParent();
                        }
                    }
                }
                if (item instanceof ParentItem) {
                    CardItem result = ((ParentItem) item).findCardBySOC(soc);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return null;
        } else {
            return null;
        }

    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    //region работа с картинками
    @Override
    protected void storeIconId(SparseIntArray mapKeysValues) {
        super.storeIconId(mapKeysValues);
        for (MenuItem item : items) {
            item.storeIconId(mapKeysValues);
        }
    }

    /**
     * Adds this node's image first, then the images of its children in order. An item that is an
     * ImageItem uses that type's collection even if it is also a parent.
     */
    public void storeImages(ArrayList<String> images) {
        if (!TextUtils.isEmpty(getImage())) {
            images.add(getImage().toString());
        }
        for (MenuItem item : items) {
            if (item instanceof ImageItem) {
                ((ImageItem) item).storeImages(images);
            } else if (item instanceof ParentItem) {
                ((ParentItem) item).storeImages(images);
            }
        }
    }
    //endregion работа с картинками

    //region тестирование
    @Override
    public String getHumanReadable() {
        StringBuilder result = new StringBuilder(super.getHumanReadable());
        for (MenuItem item : items) {
            result.append(item.getHumanReadable());
        }
        return result.toString();
    }
    //endregion тестирование

    private void findCards(List<CardItem> array) {
        int count = this.getItemsCount();
        MenuItem item;
        // Unfiltered gathering takes every CardItem without searching inside it, and searches
        // inside any other parent.
        for (int i = 0; i < count; i++) {
            item = getItemByPosition(i);
            if (item instanceof CardItem) {
                array.add((CardItem) item);
            } else if (item instanceof ParentItem) {
                ((ParentItem) item).findCards(array);
            }
        }
    }

    public List<CardItem> getCards() {
        if (cards == null) {
            cards = new ArrayList<>();
            // A boolean resource chooses filtered or unfiltered gathering; it is read only on the
            // first call.
            if (ODPApplication.getInstance().getResources().getBoolean(R.bool.search_cards_by_service_type)) {
                findCards(cards, ODPApplication.getSelectedTypeOfService());
            } else {
                findCards(cards);
            }
        }
        return cards;
    }

    /**
     * Looks at direct children only and skips CrossLinks; nothing is searched recursively.
     */
    public List<MenuItem> getFirstLevelCards() {
        List<MenuItem> result = new ArrayList<>();

        MenuItem item;
        for (int i = 0; i < getItemsCount(); i++) {
            item = getItemByPosition(i);
            if (!(item instanceof CrossLinks)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * True when any direct child is a GroupItem; deeper levels are not checked.
     */
    public boolean hasSubLevel() {
        for (int i = 0; i < getItemsCount(); i++) {
            if (getItemByPosition(i) instanceof GroupItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds only cards whose isVisibleForSegment is true; currentTypeOfService is passed down
     * unchanged and never tested here. A card that fails the check is searched inside if it is
     * also a parent.
     */
    public void findCards(List<CardItem> array, int currentTypeOfService) {
        int count = this.getItemsCount();
        MenuItem item;
        for (int i = 0; i < count; i++) {
            item = getItemByPosition(i);
            if (item instanceof CardItem && ((CardItem) item).isVisibleForSegment()) {
                array.add((CardItem) item);
            } else if (item instanceof ParentItem) {
                ((ParentItem) item).findCards(array, currentTypeOfService);
            }
        }
    }

    public List<CardItem> getCards(int currentTypeOfService) {
        if (cards == null) {
            cards = new ArrayList<>();
            findCards(cards, currentTypeOfService);
        }
        return cards;
    }
}
