/*
 * Pages through the items of the hot list held by ODPApplication, one RBTItemFragment per
 * position, and shows the names of the previous and next items beside the pager. The adapter reads
 * its page count from that shared list and gives each page only its position under "id", so page
 * positions and list indexes must stay aligned. The opening page comes from the ARG_SELECTED_ID
 * argument. After that, each page selection calls updateTitle, which refreshes both neighbour
 * titles and logs a page view for the current item.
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
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Category;

import tj.beeline.odp.R;

public class RBTPagerFragment extends Fragment {

    /**
     * Argument key for the page index to open first; it is read with getInt, so a missing key
     * opens page 0.
     */
    public static final String ARG_SELECTED_ID = "selected_id";
    ViewPager mPager;
    private TextView mTitleLeft;
    private TextView mTitleRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rbtpager_fragment, container, false);

        mTitleLeft = (TextView) root.findViewById(R.id.title_left);
        mTitleLeft.setTypeface(ODPApplication.normalTypeface);

        mTitleRight = (TextView) root.findViewById(R.id.title_right);
        mTitleRight.setTypeface(ODPApplication.normalTypeface);

        mPager = (ViewPager) root.findViewById(R.id.pager);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                updateTitle();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Keeps two pages on each side of the current one alive, so nearby items are already built
        // when the user swipes.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(new RBTAdapter(getChildFragmentManager()));

        // getArguments() must be non-null here. The adapter is set just above, so the pager has
        // pages to move to; ViewPager clamps an index past the end to the last page.
        setCurrentItem(getArguments().getInt(ARG_SELECTED_ID));
        getActivity().setTitle(R.string.title_funtone);
        // Fills the titles and logs the opening page directly rather than waiting for the
        // listener.
        updateTitle();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && (getActivity() instanceof ODPMainScreen)) {
            Intent intent = new Intent(getActivity(), ODPMainScreen.class);
            intent.setAction("com.evsario.odp.intent.SHOW_HOME");
            // A boolean resource decides whether the navigation button becomes an Up icon that
            // sends SHOW_HOME to ODPMainScreen, or goes back to the default.
            if (getResources().getBoolean(R.bool.up_from_card)) {
                ((ODPMainScreen) getActivity()).setCustomNavigationButton(intent, R.drawable.ic_ab_up);
            } else {
                ((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
            }
        }
    }

    /**
     * Hides the title at either end of the list. For example, with 5 items and current page 0, the
     * left title is hidden and the right shows item 1; at page 4 the right is hidden. INVISIBLE
     * keeps the titles' layout space. A null list leaves both titles unchanged and logs nothing.
     */
    private void updateTitle() {
        int current = mPager.getCurrentItem();

        Category items = ODPApplication.getRTBHotList();

        if (items != null) {
            if (current > 0) {
                mTitleLeft.setText(items.getItem(current - 1).getName());
                mTitleLeft.setVisibility(View.VISIBLE);
            } else {
                mTitleLeft.setVisibility(View.INVISIBLE);
            }

            if (current < (items.getItemsCount() - 1)) {
                mTitleRight.setText(items.getItem(current + 1).getName());
                mTitleRight.setVisibility(View.VISIBLE);
            } else {
                mTitleRight.setVisibility(View.INVISIBLE);
            }

            BaseItem item = items.getItem(current);
            logViewItem(item);
        }
    }

    private void setCurrentItem(int id) {
        mPager.setCurrentItem(id);
    }

    /**
     * Static, so it holds no reference to the fragment; each page learns only its position.
     */
    private static class RBTAdapter extends FragmentPagerAdapter {

        public RBTAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            RBTItemFragment rbtFragment = new RBTItemFragment();
            Bundle args = new Bundle();
            args.putInt("id", position);
            rbtFragment.setArguments(args);

            return rbtFragment;
        }

        @Override
        public int getCount() {
            // The count is read from the shared list on every call, and a null list gives an empty
            // pager.
            return ODPApplication.getRTBHotList() != null ? ODPApplication.getRTBHotList().getItemsCount() : 0;
        }
    }

    private void logViewItem(BaseItem item) {
        if (item != null) {
            // An item named "X" is logged as "rbt:/X".
            String path = "rbt:/";
            LogDB.pageView(path + item.getName());
        }
    }

}
