/*
 * Inflates the action bar layout into its container without attaching it; the fragment keeps no
 * state or logic of its own.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tj.beeline.odp.R;

public class TitleBarFragment extends FragmentBase {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.action_bar_layout, container,false);
	}
}
