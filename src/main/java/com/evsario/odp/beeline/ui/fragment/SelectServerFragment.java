/*
 * Lets the user edit the server base URL and then start registration. The field is filled with the
 * application's current base URL. Tapping the start button stores the edited text as the new base
 * URL, sets the app id to an empty string and asks the hosting SetupActivity to load registration.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.SetupActivity;

import tj.beeline.odp.R;

public class SelectServerFragment extends Fragment {
	public final static String TAG = SelectServerFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.select_server_fragment, container, false);
		TextView title = (TextView) root.findViewById(R.id.title);
		title.setTypeface(ODPApplication.normalTypeface);

		final EditText edit = (EditText) root.findViewById(R.id.server);
		edit.setTypeface(ODPApplication.normalTypeface);
		edit.setText(ODPApplication.getInstance().getBaseUrl());
		
		Button startRegistration = (Button) root.findViewById(R.id.start_registration);
		startRegistration.setTypeface(ODPApplication.boldTypeface);
		

		startRegistration.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens when the fragment is detached or hosted by another activity, so
				// the URL is saved only when registration can start.
				if (getActivity() != null && getActivity() instanceof SetupActivity) {					
					// The text is stored exactly as typed, with no trimming or format check here.
					ODPApplication.getInstance().setBaseUrl(edit.getText().toString());
					ODPApplication.setAppId("");
					((SetupActivity)getActivity()).loadRegistration();
				}
			}
		});

		return root;
	}
}
