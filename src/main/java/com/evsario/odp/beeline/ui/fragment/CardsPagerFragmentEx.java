/*
 * Reuses the card pager, but after the parent's resume it puts back the default navigation button.
 */
package com.evsario.odp.beeline.ui.fragment;

import com.evsario.odp.beeline.ODPMainScreen;

public class CardsPagerFragmentEx extends CardsPagerFragment{
	@Override
	public void onResume() {
		super.onResume();
        if (getActivity() != null) {
            ((ODPMainScreen)getActivity()).restoreDefaultNavigationButton();

        }
	}
}
