/*
 * Setup flow built on BaseSetupActivity, using the inherited mODP, loadRegistration, showWelcome
 * and showSelectLanguage. A broadcast receiver retries registration when the network returns and
 * opens the main screen after a successful presync. Language selection keeps the stored region
 * valid for the chosen language. startLoadingData launches IntroActivity, and its result, kept in
 * state, either finishes setup (1) or makes the next resume return to the welcome screen (2).
 */
package com.evsario.odp.beeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.evsario.odp.beeline.ui.fragment.SelectRegionFragmentEx;
import com.evsario.ussdmenu.data.Language;
import com.evsario.ussdmenu.data.Region;

import tj.beeline.odp.R;

public class SetupActivity extends BaseSetupActivity {

	/**
	 * Request code for IntroActivity, matched in onActivityResult.
	 */
	private static final int INTRO_REQUEST_CODE = 1005;

	/**
	 * Starts at 0; set from the intro's result extra, which defaults to 2 when absent.
	 */
	private int state = 0;

	private ImageButton back;

	private final BroadcastReceiver bReceiver = new ActionsBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
				// Registration is retried only when no data has been loaded yet, so repeated
				// connectivity broadcasts do not reload.
				if (ODPApplication.isNetworkAvaiable() && mODP == null) {
					loadRegistration();
				}
			} else if ("com.evsario.odp.PRESYNC_COMPLETE".equalsIgnoreCase(intent.getAction())) {
				SyncResult syncResult = intent.getParcelableExtra("result");
				// A successful presync ends setup and opens the main screen; a failed one starts
				// registration again.
				if (!syncResult.hasError()) {
					SetupActivity.this.setResult(RESULT_OK);
					finish();
					startActivity(new Intent(SetupActivity.this, ODPMainScreen.class));
				} else {
					loadRegistration();
				}
			}
		}
	};

	@Override
	public void onLanguageSelected(String selectedLocale) {
		ODPApplication.setSelectedLanguage(selectedLocale);
		// If the locale is unknown, the first language is used to check regions, but the stored
		// language remains the chosen locale. If the stored region code is missing from that
		// language, the code of its first region is stored instead.
		if (mODP != null) {
			Language language = mODP.languages.findLanguage(selectedLocale);

			if (language == null) {
				language = mODP.languages.get(0);
			}

			Region region = language.getRegions().findRegion(ODPApplication.getSelectedRegionCode());

			if (region == null) {
				region = language.getRegions().get(0);
				ODPApplication.setSelectedRegionCode(region.getCode());
			}
		}

		showSelectLanguage();
	}

	@Override
	public void showSelectRegion() {
		if (mODP != null) {
			Language language = mODP.languages.findLanguage(ODPApplication.getSelectedLanguage());
			// With no matching language, the region screen is not shown.
			if (language == null) return;

			SelectRegionFragmentEx selectRegionFragment = new SelectRegionFragmentEx();
			selectRegionFragment.setRegions(language.getRegions());

			// Put on the back stack so that back returns to the previous step.
			getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.frame, selectRegionFragment).commit();
		}
	}

	@Override
	public BroadcastReceiver getReceiver() {
		return this.bReceiver;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without network, or after the intro reported state 2, the flow returns to the welcome
		// screen.
		if (!ODPApplication.isNetworkAvaiable() || state == 2) {
			getSupportFragmentManager().popBackStack();
			showWelcome();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTRO_REQUEST_CODE && data != null) {
			// A missing extra counts as 2; only 1 finishes setup right away.
			state = data.getIntExtra("IntroActivity.EXTRA_STATE", 2);
			if (state == 1) {
				onFinishSetup();
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onFinishSetup() {
		final Intent intent = new Intent(SetupActivity.this, ODPMainScreen.class);
		intent.setAction("com.evsario.odp.intent.SHOW_HOME");
		setResult(RESULT_OK);
		startActivity(intent);
		finish();
	}

	@Override
	public void startLoadingData() {
		super.startLoadingData();

		// The intro is started for a result so that onActivityResult can act on its state.
		final Intent introIntent = new Intent(SetupActivity.this, IntroActivity.class);
		startActivityForResult(introIntent, INTRO_REQUEST_CODE);
	}

	@Override
	public void showBackButton() {
		back.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideBackButton() {
		back.setVisibility(View.INVISIBLE);
	}
}
