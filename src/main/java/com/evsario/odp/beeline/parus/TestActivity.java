/*
 * Activity that only sets the security verification layout as its content.
 */
package com.evsario.odp.beeline.parus;

import android.app.Activity;
import android.os.Bundle;

import tj.beeline.odp.R;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_verification_layout);
	}
}
