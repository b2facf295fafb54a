/*
 * Supplies one EntertainmentFragment per item of a Category to a ViewPager. Each fragment gets the
 * item's kind, id and name, and whether it sits at the index last set through setCurrentItemIndex.
 * For one to three pages, the page just before the current one is re-created as soon as it is
 * destroyed.
 */
package com.evsario.odp.beeline.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.ui.fragment.EntertainmentFragment;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Category;

public class EntertainmentsPagerAdapter extends FragmentPagerAdapter {

    Category category;

    /**
     * Read by getItem and destroyItem, and 0 until setCurrentItemIndex is called.
     */
    int currentItemIndex;

    public EntertainmentsPagerAdapter(FragmentManager fm, Category category) {
        super(fm);
        this.category = category;
    }

    /**
     * Leaves category unset, but getItem and getCount read it, so it must be assigned before the
     * pager queries the adapter.
     */
    public EntertainmentsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        boolean isCurrent = false;
        if (position == currentItemIndex) {
            isCurrent = true;
        }

        BaseItem item = category.getItem(position);

        EntertainmentFragment entertainmentFragment = new EntertainmentFragment();

        Bundle args = new Bundle();
        // what is 1 for a sub-category and 2 for any other item.
        args.putInt("what", item instanceof Category ? 1 : 2);
        args.putInt("id", item.getId());
        args.putString(EntertainmentFragment.ARG_PATH, item.getName());
        args.putBoolean(EntertainmentFragment.ARG_IN_PAGER, true);
        args.putBoolean(EntertainmentFragment.ARG_IS_CURRENT, isCurrent);

        L.e("odp: btj: getItem(): in EntertainmentsPagerAdapter: title: " + item.getName());
        entertainmentFragment.setArguments(args);
        return entertainmentFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        int cardsCount = getCount();
        // Example: with 3 pages, current 2 and position 1, (2-1)%3 = 1 = 1%3, so page 1 is
        // rebuilt. With current 0 the left side is -1, which no position matches.
        if (cardsCount > 0 && cardsCount < 4 && ((currentItemIndex - 1) % cardsCount) == (position % cardsCount)) {
            super.instantiateItem(container, position % cardsCount);
        }
    }

    @Override
    public int getCount() {
        return category.getItemsCount();
    }

    public void setCurrentItemIndex(int index) {
        currentItemIndex = index;
    }

}
