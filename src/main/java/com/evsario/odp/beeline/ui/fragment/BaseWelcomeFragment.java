/*
 * Shows the welcome screen: it applies the application's normal typeface to the three greeting
 * texts and the bold typeface to the update button. Pressing the button asks the hosting
 * SetupActivity to load registration. Under any other host, or once the fragment is detached, the
 * press does nothing.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.SetupActivity;

import tj.beeline.odp.R;

public class BaseWelcomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.welcome_fragment, container, false);
		TextView welcome = (TextView) root.findViewById(R.id.welcome_native);
		welcome.setTypeface(ODPApplication.normalTypeface);	
		
		TextView welcome_ru = (TextView) root.findViewById(R.id.welcome_ru);
		welcome_ru.setTypeface(ODPApplication.normalTypeface);	
		
		TextView welcome_en = (TextView) root.findViewById(R.id.welcome_en);
		welcome_en.setTypeface(ODPApplication.normalTypeface);	
		
		Button update = (Button) root.findViewById(R.id.update);
		update.setTypeface(ODPApplication.boldTypeface);
		update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getActivity() returns null after detach, so it is checked before the instanceof
				// test and the cast.
				if (getActivity() != null && getActivity() instanceof SetupActivity) {
					((SetupActivity) getActivity()).loadRegistration();
				}
			}
		});
		
		return root;
	}
}
