/*
 * Extends the single news view so that, when it is not hosted inside a NewsPagerFragment,
 * ODPMainScreen hides and locks search and shows a share action for an item that has a link.
 * onPause always clears the share listener and restores search in the same standalone case.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.ui.formatter.NewsForShare;
import com.evsario.odp.beeline.ui.listener.ShareClickListener;
import com.evsario.ussdmenu.data.NewsItem;

public class NewsItemFragmentEx extends NewsItemFragment {
    @Override
    protected void showNewsItem(NewsItem item) {
        super.showNewsItem(item);
        // Inside a NewsPagerFragment the toolbar is left alone. Only a standalone fragment changes
        // it.
        if (item != null && (getParentFragment() == null || (!(getParentFragment() instanceof NewsPagerFragment)))) {
            // The toolbar changes only for an ODPMainScreen host and an item with a non-empty
            // link.
            if (getActivity() != null && getActivity() instanceof ODPMainScreen && !TextUtils.isEmpty(item.getLink())) {
                ODPMainScreen odpMainScreen = (ODPMainScreen) getActivity();
                odpMainScreen.setSearchIconVisibility(View.GONE);
                odpMainScreen.setLockStateSearch(true);
                if(!TextUtils.isEmpty(item.getLink())) {
                    odpMainScreen.setShareClickListener(new ShareClickListener(new NewsForShare(item)));
                    odpMainScreen.setEmptyIconVisibility(View.GONE);
                } else{
                    odpMainScreen.setShareClickListener(null);
                    odpMainScreen.setEmptyIconVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This runs even when showNewsItem never changed the toolbar, so it also resets search for
        // items without a link.
        if ((getParentFragment() == null || (!(getParentFragment() instanceof NewsPagerFragment)))) {
            if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
                ODPMainScreen odpMainScreen = (ODPMainScreen) getActivity();
                odpMainScreen.setShareClickListener(null);
                odpMainScreen.setSearchIconVisibility(View.VISIBLE);
                odpMainScreen.setLockStateSearch(false);
            }
        }
    }

}
