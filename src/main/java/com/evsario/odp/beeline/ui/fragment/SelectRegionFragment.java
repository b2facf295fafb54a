/*
 * Lists the regions passed to setRegions as tappable rows with one-pixel-high separators between
 * them. A tap stores the row's region code in ODPApplication and leaves the screen through the
 * activity's back handling, where the setup screen can read the new code. setRegions must be
 * called before the view is created, because onCreateView iterates the list and reads its size.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.Region;
import com.evsario.ussdmenu.data.Regions;

import tj.beeline.odp.R;

public class SelectRegionFragment extends Fragment {

    /**
     * Must be set before onCreateView runs, where it is iterated.
     */
    protected Regions regions;

    public void setRegions(Regions regions) {
        this.regions = regions;
    }

    protected View.OnClickListener onRegionSelected = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row's tag holds its region code, set in onCreateView.
            ODPApplication.setSelectedRegionCode((String) view.getTag());
            getActivity().onBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.select_region_fragment, container, false);
        LinearLayout list = (LinearLayout) root.findViewById(R.id.regions);
        TextView title = (TextView) root.findViewById(R.id.title);
        title.setTypeface(ODPApplication.normalTypeface);

        // Rows are 64dp high and separators 1dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(64));
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(1));
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);

        int i = 0;
        for (Region r : regions) {
            TextView tv = new TextView(getActivity());
            tv.setTextAppearance(getActivity(), R.style.BeelineTextAppearanceLarge);
            tv.setTypeface(ODPApplication.normalTypeface);
            tv.setText(r.getTitle());
            tv.setTextColor(getResources().getColor(R.color.text_color_dark));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTag(r.getCode());
            tv.setBackgroundResource(R.drawable.list_selector);
            tv.setClickable(true);
            tv.setPadding(padding, 0, padding, 0);
            tv.setOnClickListener(onRegionSelected);
            list.addView(tv, lp);
            // i counts the rows added so far, and a separator follows only while more rows remain;
            // for 3 regions, separators go after the first and second.
            i++;
            ImageView separator = new ImageView(getActivity());
            separator.setImageResource(R.drawable.separator_line_margin);
            if (i < regions.size()) {
                list.addView(separator, slp);
            }
        }
        return root;
    }
}
