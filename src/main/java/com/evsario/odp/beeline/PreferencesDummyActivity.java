/*
 * Shows the settings screen. It uses the preferences_activity layout, sets a bold title with the
 * settings label, hides the navigation and search controls, and puts a PreferencesFragment into
 * the main container.
 */
package com.evsario.odp.beeline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evsario.odp.beeline.ui.fragment.PreferencesFragment;

import tj.beeline.odp.R;

public class PreferencesDummyActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences_activity);
		
		final TextView title = (TextView)findViewById(R.id.title_text);
		title.setTypeface(ODPApplication.boldTypeface);
		title.setText(R.string.navigation_settings);
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.navigation).setVisibility(View.INVISIBLE);
		findViewById(R.id.navigation_search).setVisibility(View.INVISIBLE);
		
		final Fragment fragment = new PreferencesFragment();		
		// The fragment is added only on first creation. After a restore the fragment manager
		// brings back the earlier fragment, so adding it again would stack a second copy on top.
		if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.main, fragment).commit();
	}
}
