/*
 * News pager variant whose captions are fixed previous/next labels that move the pager one page
 * either way. It builds its pages with NewsPagerAdapterEx and drives the main screen's toolbar.
 * updateTitle keeps the base flag clearing, logging and path broadcast, then hides and locks
 * search and sets a share listener only for items with a link. onResume hides search, and onPause
 * clears the share listener and brings search back.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.ui.adapter.NewsPagerAdapterEx;
import com.evsario.odp.beeline.ui.formatter.NewsForShare;
import com.evsario.odp.beeline.ui.listener.ShareClickListener;
import com.evsario.odp.model.PathSegment;
import com.evsario.ui.widget.InfinitePagerAdapter;
import com.evsario.ussdmenu.data.NewsItem;
import com.evsario.ussdmenu.data.NewsItems;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class NewsPagerFragmentEx extends NewsPagerFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base builds the views, pager, adapter and initial selection; its delayed updateTitle
        // runs this override, which leaves the captions alone, so the labels set below stay.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mTitleLeft.setText(Util.getString(R.string.pager_prev));
        mTitleRight.setText(Util.getString(R.string.pager_next));
        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Animated move one page back; the base listener then calls updateTitle.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            }
        });
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Animated move one page forward.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        });
        return root;
    }

    @Override
    protected void updateTitle() {
        NewsItems news = ODPApplication.getInstance().getNews();
        if (news != null) {
            // Same modulo mapping from pager position to list index as the base class.
            int current = mPager.getCurrentItem() % news.size();

            NewsItem itemNew = news.get(current);
            if (mCurrentCardIndex != CURR_CARD_INDEX_DEF || current > 0) {
                // remove new status from page initial page
                itemNew.setNewPrefs(false);
            }
            mCurrentCardIndex = current;
            logViewItem(itemNew);

            try {
                PathSegment newsSegment = new PathSegment(getString(R.string.navigation_news), new Intent("com.evsario.odp.intent.SHOW_NEWS"));
                PathSegment currentCardSegment = new PathSegment(itemNew.getTitle(), null);
                Util.sendPathBroadcast(new PathSegment[]{newsSegment, currentCardSegment});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The host screen is reached through the pager's context, and nothing happens unless
            // that context is the main screen.
            if (mPager.getContext() != null && mPager.getContext() instanceof ODPMainScreen){
                ODPMainScreen odpMainScreen = (ODPMainScreen)mPager.getContext();
                odpMainScreen.setSearchIconVisibility(View.GONE);
                odpMainScreen.setLockStateSearch(true);

                // Share is offered only when the link is non-empty; otherwise the listener is
                // cleared and the empty icon is made INVISIBLE, which keeps its layout space,
                // instead of GONE.
                if (!TextUtils.isEmpty(itemNew.getLink())){
                    odpMainScreen.setShareClickListener(new ShareClickListener(new NewsForShare(itemNew)));
                    odpMainScreen.setEmptyIconVisibility(View.GONE);
                }else {
                    odpMainScreen.setShareClickListener(null);
                    odpMainScreen.setEmptyIconVisibility(View.INVISIBLE);
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof ODPMainScreen){
            ODPMainScreen odpMainScreen = (ODPMainScreen)getActivity();
            odpMainScreen.setSearchIconVisibility(View.GONE);
            odpMainScreen.setLockStateSearch(true);
        }
    }

    @Override
    public void onPause() {
        // Undoes the toolbar changes so the next screen gets search back and no share listener
        // from this item.
        super.onPause();
        if (getActivity() != null && getActivity() instanceof ODPMainScreen){
            ODPMainScreen odpMainScreen = (ODPMainScreen)getActivity();
            odpMainScreen.setShareClickListener(null);
            odpMainScreen.setSearchIconVisibility(View.VISIBLE);
            odpMainScreen.setLockStateSearch(false);
        }
    }

    @Override
    protected void initAdapter() {
        // Base onCreateView assigns mPager before calling this, so the adapter receives the live
        // pager.
        mAdapter = new InfinitePagerAdapter(new NewsPagerAdapterEx(getChildFragmentManager(), mPager));
    }
}
