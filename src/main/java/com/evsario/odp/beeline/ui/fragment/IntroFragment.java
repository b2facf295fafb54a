/*
 * Shows one intro image whose drawable resource id is read from the DATA argument; an id of zero
 * or less keeps the layout's own image. Arguments must be set before the view is created.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tj.beeline.odp.R;

public class IntroFragment extends Fragment {
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.intro_fragment, container, false);
		
		final ImageView imageView = (ImageView)v.findViewById(R.id.image);
		
		final int imageResId = getArguments().getInt("DATA");
		
		if (imageResId > 0) {
			imageView.setImageResource(imageResId);
		}
		
		return v;
	}
}
