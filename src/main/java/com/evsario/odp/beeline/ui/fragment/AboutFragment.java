/*
 * Shows the about screen: the app version, the about text and a button that opens the offer on the
 * main screen. onCreateView binds the views and sets their fonts. Each onResume sends the title
 * and navigation-path broadcasts, then calls update. update refills the texts and shows the offer
 * button only when a license text is cached for the selected language.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.model.PathSegment;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class AboutFragment extends Fragment{
	protected TextView mVersion,mAboutText;
	protected Button mShowOffer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.about_fragment, container, false);
		mVersion=(TextView)root.findViewById(R.id.version);
		mVersion.setTypeface(ODPApplication.boldTypeface);
		TextView tx_appname=(TextView)root.findViewById(R.id.tx_appname);
		tx_appname.setTypeface(ODPApplication.boldTypeface);
		mAboutText=(TextView)root.findViewById(R.id.about_text);
		mAboutText.setTypeface(ODPApplication.normalTypeface);
		mShowOffer=(Button)root.findViewById(R.id.terms);
		mShowOffer.setTypeface(ODPApplication.boldTypeface);
		// The click hands the offer to ODPMainScreen through the SHOW_OFFER action instead of
		// showing it in this fragment.
		mShowOffer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),ODPMainScreen.class);
				i.setAction("com.evsario.odp.intent.SHOW_OFFER");
				getActivity().startActivity(i);
			}

		});

		return root;
	}
	@Override
	public void onResume() {
		super.onResume();
		// These steps run on every resume, so the version line and the offer button are recomputed
		// each time the screen comes back, following the currently selected language.
		updateMainTitle();
		PathSegment about=new PathSegment(getString(R.string.navigation_about),new Intent("com.evsario.odp.intent.SHOW_ABOUT"));
		Util.sendPathBroadcast(new PathSegment[]{about});
		update();
	}
	private void update(){
		try {
			PackageInfo pi= ODPApplication.getInstance().getPackageManager().getPackageInfo(ODPApplication.getInstance().getPackageName(), 0);
			mVersion.setText(getString(R.string.version_menu,pi.versionName));
			// When the test_data flag is set, the version line gets the test suffix string
			// appended, with " (TEST)" passed as that string's format argument.
			if(getResources().getBoolean(R.bool.test_data))
				mVersion.setText(getString(R.string.version_menu,pi.versionName)+getResources().getString(R.string.test_data_suffix," (TEST)"));
			
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info the version line is left blank instead of the screen failing.
			mVersion.setText("");
		}
		mAboutText.setText(R.string.about_text);
	  String ofer=null;
	  try{
		ofer=FileCache.getLicense(ODPApplication.getSelectedLanguage());  
	  }catch(Exception e){}
	  mShowOffer.setVisibility(TextUtils.isEmpty(ofer)?View.GONE:View.VISIBLE);
		mShowOffer.setText(R.string.setup_terms_of_use);
	}

	public void updateMainTitle() {
		getActivity().sendBroadcast(ODPMainScreen.getSetTitleIntent(getString(R.string.navigation_about), ODPMainScreen.TAB_ABOUT));
	}
}
