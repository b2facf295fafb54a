package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Base of the payment screens.
 */
public abstract class FragmentBase extends Fragment {

	/**
	 * Does nothing here. Subclasses may override it to refresh their on-screen texts.
	 */
	public void resetUItext() {

	}

	/**
	 * Touching any view of the tree other than a text field hides the soft keyboard. The listener
	 * does not consume the touch, so clicks still reach the views.
	 */
	public void setupOnTouchListener(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					return false;
				}
			});
		}

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setupOnTouchListener(group.getChildAt(i));
			}
		}
	}

	private void hideSoftKeyboard() {
		Activity activity = getActivity();
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
}
