/*
 * Builds a horizontal row of a platform Spinner and an arrow ImageView. The Spinner has zero width
 * and weight 1, so it takes whatever width the arrow leaves. Clicking the arrow calls the
 * Spinner's performClick, which opens its list, so the arrow acts as part of the control. Callers
 * set the adapter and read or change the selection through getWidgetSpinner. hideIcon uses GONE,
 * so the Spinner also takes the arrow's space.
 */
package com.evsario.odp.beeline.parus.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tj.beeline.odp.R;

/**
 * A drop-down list with an arrow icon beside it. The icon is hidden when there is nothing to
 * choose; tapping it opens the list.
 */
public class Spinner extends LinearLayout {

	private android.widget.Spinner spinner;
	private ImageView icon;

	public Spinner(Context context) {
		super(context);
		initialize(context);
	}

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		spinner = new android.widget.Spinner(context);
		addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		icon = new ImageView(context);
		icon.setImageResource(R.drawable.down_arrow);
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.performClick();
			}
		});
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public android.widget.Spinner getWidgetSpinner() {
		return spinner;
	}

	public void hideIcon() {
		icon.setVisibility(View.GONE);
	}

	public void showIcon() {
		icon.setVisibility(View.VISIBLE);
	}
}
