/*
 * Adds an empty, overridable resetUItext method to an AppCompat activity.
 */
package com.evsario.odp.beeline.parus;

import android.support.v7.app.AppCompatActivity;

public class ActivityBase extends AppCompatActivity  {

	public void resetUItext () {

	}

}
