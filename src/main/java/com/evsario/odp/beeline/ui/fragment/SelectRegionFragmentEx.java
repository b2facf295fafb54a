/*
 * Shows the inherited regions as a vertical list of tappable rows and returns the code of the row
 * the user taps. onCreateView builds one text row per region and stores the region code as the
 * row's tag. onRegionSelected reads that tag back when a row is clicked. If a target fragment is
 * set, the code goes to it as an Intent extra under KEY_SELECTED_REGION through its
 * onActivityResult. Otherwise the code is stored as the application-wide selected region. In both
 * cases a back press then closes this screen.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.Region;

import tj.beeline.odp.R;

public class SelectRegionFragmentEx extends SelectRegionFragment {
	
	public final static String KEY_SELECTED_REGION = "SelectRegionFragmentEx.KEY_SELECTED_REGION";
	
	/**
	 * One listener is shared by every row. It casts the view's tag to String, so it relies on
	 * onCreateView tagging each row with its region code.
	 */
	protected OnClickListener onRegionSelected = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (getTargetFragment() != null) {
				Intent data = new Intent();
				data.putExtra(KEY_SELECTED_REGION, (String)v.getTag());

				// The target's onActivityResult is called directly with RESULT_OK, so the target
				// has the code before the back press below closes this screen.
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, data);
				getActivity().onBackPressed();
			} else {
				ODPApplication.setSelectedRegionCode((String)v.getTag());
				getActivity().onBackPressed();
			}
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.select_region_fragment, container, false);
		LinearLayout list = (LinearLayout) root.findViewById(R.id.regions);
		TextView title = (TextView) root.findViewById(R.id.title);
		title.setTypeface(ODPApplication.boldTypeface);
		// Every row is full width and 48 dp high, converted to pixels for the current screen
		// density.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(48));		
		LinearLayout.LayoutParams seplp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(1));		
		int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);
		int i = 0;
		for (Region r : regions) {
			TextView tv = new TextView(getActivity());
			tv.setTypeface(ODPApplication.normalTypeface);
			tv.setText(r.getTitle());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(getResources().getColor(R.color.new_tj_black_text));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			// The click listener returns this code, not the title the user sees.
			tv.setTag(r.getCode());
			tv.setBackgroundResource(R.drawable.list_selector_grey);
			tv.setClickable(true);
			tv.setPadding(padding, 0, padding, 0);
			tv.setOnClickListener(onRegionSelected);
			list.addView(tv, lp);
			i++;
			// i counts the rows added so far, so no separator follows the last row; three regions
			// give three rows and two separators.
			if (i < regions.size()) {
				UIHelper.addSeparatorTo(list);
			}
		}
		return root;
	}
}
