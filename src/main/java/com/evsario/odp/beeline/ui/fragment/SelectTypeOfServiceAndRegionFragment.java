/*
 * A setup step where the user picks a service type and a region and accepts the terms before data
 * loading starts. Each choice is written straight into ODPApplication's static selection as it
 * changes. onResume reads the selection back to set the radio buttons and the region label, using
 * the ODP data held by the SetupActivity. mSetupActivity is cached on attach and cleared on
 * detach. The accept and terms buttons check it before calling, while the region button casts
 * getActivity directly. Accept follows the agreement checkbox.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.SetupActivity;
import com.evsario.ui.widget.iRadioButton;
import com.evsario.ui.widget.iRadioGroup;
import com.evsario.ussdmenu.data.Language;
import com.evsario.ussdmenu.data.ODP;
import com.evsario.ussdmenu.data.Region;

import tj.beeline.odp.R;

public class SelectTypeOfServiceAndRegionFragment extends Fragment {

	private iRadioButton b2c;
	private iRadioButton b2b;
	private TextView region;
	private Button accept;
	private Button terms;
	private CheckBox agree;
	/**
	 * Null while detached or when the host is not a SetupActivity; the accept and terms clicks do
	 * nothing in that case.
	 */
	private SetupActivity mSetupActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getActivity() instanceof SetupActivity) {
			mSetupActivity = (SetupActivity) getActivity();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mSetupActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.select_type_and_region_fragment, container, false);

		TextView title = (TextView) root.findViewById(R.id.title_type);
		title.setTypeface(ODPApplication.normalTypeface);
		b2c = (iRadioButton) root.findViewById(R.id.b2c);
		b2c.setTypeface(ODPApplication.normalTypeface);
		b2b = (iRadioButton) root.findViewById(R.id.b2b);
		b2b.setTypeface(ODPApplication.normalTypeface);
		iRadioGroup service = (iRadioGroup) root.findViewById(R.id.types);
		service.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(iRadioGroup group, int checkedId) {
				// Any checked id other than the b2b button's selects B2C.
				if (checkedId == R.id.b2b) {
					ODPApplication
							.setSelectedTypeOfService(ODPApplication.TYPE_B2B);
				} else {
					ODPApplication
							.setSelectedTypeOfService(ODPApplication.TYPE_B2C);
				}

			}
		});
		TextView title1 = (TextView) root.findViewById(R.id.title_region);
		title1.setTypeface(ODPApplication.normalTypeface);
		region = (Button) root.findViewById(R.id.region);
		region.setTypeface(ODPApplication.normalTypeface);
		region.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((SetupActivity) getActivity()).showSelectRegion();
			}
		});

		accept = (Button) root.findViewById(R.id.accept);
		accept.setTypeface(ODPApplication.boldTypeface);
		accept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSetupActivity != null) {
					mSetupActivity.startLoadingData();
				}
			}
		});

		agree = (CheckBox) root.findViewById(R.id.agree);
		agree.setTypeface(ODPApplication.normalTypeface);
		agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Accept is enabled only while the agreement box is checked.
				accept.setEnabled(isChecked);
			}
		});

		terms = (Button) root.findViewById(R.id.terms);
		terms.setTypeface(ODPApplication.normalTypeface);
		terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		terms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSetupActivity != null) {
					mSetupActivity.showPublicOffer();
				}
			}
		});

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		Language l = null;
		ODP odp = null;
		if (mSetupActivity != null) {
			odp = mSetupActivity.getODP();
		}
		// The region label keeps its current text when there is no host, no ODP data, or no
		// language matching the selected one.
		if (odp != null) {
			l = odp.languages.findLanguage(ODPApplication.getSelectedLanguage());

			if (l != null) {
				Region r = l.getRegions().findRegion(
						ODPApplication.getSelectedRegionCode());
				// When the stored region code is not found for this language, the language's first
				// region is shown instead. Its code is also saved, so the stored selection matches
				// what the user sees.
				if (r == null) {
					r = l.getRegions().get(0);
					ODPApplication.setSelectedRegionCode(r.getCode());
				}
				region.setText(r.getTitle());
			}
		}

		// The radio buttons are set from the stored type, so they show the saved choice after a
		// return to this screen.
		if (ODPApplication.getSelectedTypeOfService() == ODPApplication.TYPE_B2B) {
			b2b.setChecked(true);
		} else {
			b2c.setChecked(true);
		}

		// The box is checked again on every resume, so an unchecked state from before a pause is
		// not kept.
		agree.setChecked(true);

	}
}
