/*
 * Pages through the application's shared news list, creating one NewsItemFragmentEx per position
 * that receives only the item's guid. The page count follows that list and is zero while the list
 * is null.
 */
package com.evsario.odp.beeline.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ui.fragment.NewsItemFragment;
import com.evsario.odp.beeline.ui.fragment.NewsItemFragmentEx;

public class NewsPagerAdapterEx extends FragmentPagerAdapter {

    ViewPager mPager;

    public NewsPagerAdapterEx(FragmentManager fm, ViewPager pager) {
        super(fm);
        mPager = pager;
    }

    public NewsPagerAdapterEx(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        NewsItemFragment newsFragment = new NewsItemFragmentEx();
        Bundle args = new Bundle();
        // position indexes the shared list directly, so the list must still hold the items the
        // count was taken from.
        args.putString("news_item_guid", ODPApplication.getInstance().getNews().get(position).getGuid());
        newsFragment.setArguments(args);
        return newsFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        int cardsCount = getCount();
        // Same rebuild rule as EntertainmentsPagerAdapter, but the current page is read from
        // mPager, which only the two-argument constructor sets.
        if (cardsCount > 0 && cardsCount < 4 && ((mPager.getCurrentItem() - 1) % cardsCount) == (position % cardsCount)) {
            super.instantiateItem(container, position % cardsCount);
        }
    }

    @Override
    public int getCount() {
        return ODPApplication.getInstance().getNews() != null
                ? ODPApplication.getInstance().getNews().size() : 0;
    }

}
