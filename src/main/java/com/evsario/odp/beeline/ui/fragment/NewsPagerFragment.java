/*
 * Shows the news list as a pager of item fragments and opens on the item whose guid arrives in the
 * arguments. Page selection and one delayed post both call updateTitle. It reads the shared news
 * list from the application instance and maps the pager position to a list index modulo the news
 * count. It then fills the left and right captions with the neighbouring titles, clears the item's
 * new flag, logs a page view and broadcasts the navigation path. mCurrentCardIndex carries state
 * between those calls, and initAdapter runs before the adapter is attached so a subclass can
 * supply a different inner adapter.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.model.PathSegment;
import com.evsario.ui.widget.InfinitePagerAdapter;
import com.evsario.ussdmenu.data.NewsItem;
import com.evsario.ussdmenu.data.NewsItems;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class NewsPagerFragment extends Fragment {

    /**
     * Argument key for the guid of the item to open; setCurrentItem and getNewsIndexById match it
     * case-insensitively.
     */
    public static final String ARG_SELECTED_GUID = "selected_guid";

    /**
     * Marks that updateTitle has not run yet, so the first display can be told apart from later
     * page changes.
     */
    protected static final int CURR_CARD_INDEX_DEF = -1;
    protected int mCurrentCardIndex = CURR_CARD_INDEX_DEF;

    protected ViewPager mPager;
    protected InfinitePagerAdapter mAdapter;
    protected TextView mTitleLeft;
    protected TextView mTitleRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.newspager_fragment, container, false);
        mTitleLeft = (TextView) root.findViewById(R.id.title_left);
        mTitleLeft.setTypeface(ODPApplication.normalTypeface);
        mTitleRight = (TextView) root.findViewById(R.id.title_right);
        mTitleRight.setTypeface(ODPApplication.normalTypeface);

        mPager = (ViewPager) root.findViewById(R.id.pager);
        // Only onPageSelected acts; every selected page goes through updateTitle.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                updateTitle();
            }
        });
        // Must run before setAdapter, since mAdapter is only assigned here.
        initAdapter();
        mPager.setAdapter(mAdapter);

        // select page
        String newsId = getArguments().getString(ARG_SELECTED_GUID);
        setCurrentItem(newsId);
        // getNewsIndexById returns 0 both for a match on the first item and for no match at all,
        // so in either case item 0 loses its new flag here; updateTitle skips that item on its
        // first call.
        if (getNewsIndexById(newsId) == 0 && ODPApplication.getInstance().getNews() != null)
            ODPApplication.getInstance().getNews().get(0).setNewPrefs(false);

        // Runs updateTitle once after 200 ms, so the first shown page gets its captions, logging
        // and path without waiting for a page change.
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTitle();
            }
        }, 200);
        return root;
    }

    protected void initAdapter() {
        mAdapter = new InfinitePagerAdapter(new NewsAdapter(getChildFragmentManager()));
    }

    /**
     * Creates one NewsItemFragment per news entry and passes its guid under "news_item_guid".
     */
    private class NewsAdapter extends FragmentPagerAdapter {
        public NewsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Position i indexes the news list directly, so it must be below the list size.
            NewsItemFragment fragment = new NewsItemFragment();
            Bundle args = new Bundle();
            args.putString("news_item_guid", ODPApplication.getInstance().getNews().get(i).getGuid());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // For one to three items, the page just before the current pager position is recreated
            // at once when destroyed; e.g. count 3, pager at 4 gives current 3, and 3 % 3 == 0, so
            // destroying position 3 or 0 re-instantiates position 0.
            int count = getCount();
            if (count > 0 && count < 4) {
                int current = mPager.getCurrentItem() - 1;
                if (current % count == position % count)
                    super.instantiateItem(container, position % count);
            }
        }

        @Override
        public int getCount() {
            // A null news list counts as zero pages.
            return ODPApplication.getInstance().getNews() != null ? ODPApplication.getInstance().getNews().size() : 0;
        }
    }

    @Override
    public void onResume() {
        // Inside the main screen, the up button re-sends the SHOW_NEWS intent when the
        // up_from_card resource is true; otherwise the default button is restored.
        super.onResume();
        // change action bar icon
        if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
            Intent intent = new Intent(getActivity(), ODPMainScreen.class);
            intent.setAction("com.evsario.odp.intent.SHOW_NEWS");
            if (getResources().getBoolean(R.bool.up_from_card))
                ((ODPMainScreen)getActivity()).setCustomNavigationButton(intent, R.drawable.ic_ab_up);
            else
                ((ODPMainScreen)getActivity()).restoreDefaultNavigationButton();
            getActivity().setTitle(R.string.navigation_news);
        }
    }

    /**
     * Captions wrap around the list: with 5 items and pager position 7, current is 2, left shows
     * item 1 and right shows item 3; at index 0 the left caption shows the last item, and at the
     * last index the right caption shows item 0.
     */
    protected void updateTitle() {
        NewsItems news = ODPApplication.getInstance().getNews();
        if (news != null) {
            int current = mPager.getCurrentItem() % news.size();
            if (current > 0)
                mTitleLeft.setText(news.get(current - 1).getTitle());
            else
                mTitleLeft.setText(news.get(news.size() - 1).getTitle());
            if (current < news.size() - 1)
                mTitleRight.setText(news.get(current + 1).getTitle());
            else
                mTitleRight.setText(news.get(0).getTitle());

            NewsItem itemNew = news.get(current);
            // The new flag is cleared on every call except the first one when it lands on index 0.
            if (mCurrentCardIndex != CURR_CARD_INDEX_DEF || current > 0) {
                // remove new status from page initial page
                itemNew.setNewPrefs(false);
            }
            // Records that at least one page has been handled, so later visits to index 0 clear
            // the flag too.
            mCurrentCardIndex = current;
            logViewItem(itemNew);

            // Path is the news section with its SHOW_NEWS intent, then the current title with no
            // intent; exceptions are printed and swallowed, so the update still completes.
            try {
                PathSegment newsSegment = new PathSegment(getString(R.string.navigation_news), new Intent("com.evsario.odp.intent.SHOW_NEWS"));
                PathSegment currentCardSegment = new PathSegment(itemNew.getTitle(), null);

                Util.sendPathBroadcast(new PathSegment[]{newsSegment, currentCardSegment});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the pager to the first item whose guid matches; with no match or a null list the pager
     * stays where it is.
     */
    protected void setCurrentItem(String id) {
        int i = 0;
        if (ODPApplication.getInstance().getNews() != null) {
            for (NewsItem item : ODPApplication.getInstance().getNews()) {
                if (item.getGuid().equalsIgnoreCase(id)) {
                    L.e(" SHOW fragment News ID = " + id + " News title - " + item.getTitle());
                    mPager.setCurrentItem(i);
                    break;
                }
                i++;
            }
        }
    }

    /**
     * The loop does not stop, so with duplicate guids the last match wins; a null list or no match
     * returns 0.
     */
    protected int getNewsIndexById(String id) {
        int index = 0;
        NewsItems news = ODPApplication.getInstance().getNews();
        if (news == null)
            return index;
        for (int i = 0; i < news.size(); i++) {
            NewsItem item = news.get(i);
            if (item.getGuid().equalsIgnoreCase(id)) {
                index = i;
            }
        }
        return index;
    }
    /**
     * Page view name is "offer:/" or "news:/" followed by the title; a null item is ignored.
     */
    protected void logViewItem(NewsItem item){
        if (item != null) {
            String type = item.hasOffer() ? "offer:/" : "news:/";
            LogDB.pageView(type + item.getTitle().toString());
        }
    }
}
