/*
 * Base for support-tab fragments that, on each resume, broadcast the support title for TAB_SUPPORT
 * and, inside ODPMainScreen, reset the navigation button and activity title.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.support.v4.app.Fragment;

import com.evsario.odp.beeline.ODPMainScreen;

import tj.beeline.odp.R;

public abstract class BaseSupportFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        updateMainTitle();
        if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
            ((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
            getActivity().setTitle(R.string.support_title);
        }
    }

    /**
     * Needs an attached activity; the title is sent as a broadcast intent built by ODPMainScreen.
     */
    public void updateMainTitle() {
        getActivity().sendBroadcast(
                ODPMainScreen.getSetTitleIntent(getString(R.string.support_title), ODPMainScreen.TAB_SUPPORT));
    }
}
