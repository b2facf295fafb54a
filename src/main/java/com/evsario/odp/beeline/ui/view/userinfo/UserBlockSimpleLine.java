/*
 * A single label/value line in the user cabinet view. It inflates a fixed layout and puts the
 * label in the normal font and the value in bold. It can recolor the value and, when a click
 * listener is set, make the line clickable with an underlined value.
 */
package com.evsario.odp.beeline.ui.view.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ui.view.AbsCardBlock;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class UserBlockSimpleLine extends AbsCardBlock {

	String name;
	String value;
    /**
     * Color.WHITE marks "no custom color". Any other value is passed to ContextCompat.getColor as
     * a color resource id, not as a color.
     */
    int valueColor = Color.WHITE;
    private View.OnClickListener clickListener;

	public UserBlockSimpleLine(Context context, String name, String value) {
		this.context = context;
		this.name = name;
		this.value = value;
	}

    public UserBlockSimpleLine(Context context, int nameId, String value, View.OnClickListener click) {
        this(context, nameId, value);
        this.clickListener = click;
    }

	/**
	 * The label resource id is turned into a string here, so later changes to resources do not
	 * affect a line that has already been built.
	 */
	public UserBlockSimpleLine(Context context, int nameId, String value) {
		this(context, Util.getString(nameId), value);
	}

    /**
     * The listener only takes effect in views built by later calls to getView.
     */
    public void setClickListener(View.OnClickListener click) {
        this.clickListener = click;
    }

    public void setValueColor(int col) {
        this.valueColor = col;
    }

	@Override
	protected int getLayoutId() {
		return R.layout.cabinet_simple_line;
	}

	@Override
	public View getView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View userLineBlock = inflater.inflate(getLayoutId(), null);

		TextView txTitle = (TextView) userLineBlock.findViewById(R.id.cabinet_sl_name);
		txTitle.setTypeface(ODPApplication.normalTypeface);
		txTitle.setText(name);

		TextView txValue = (TextView) userLineBlock.findViewById(R.id.cabinet_sl_value);
		txValue.setTypeface(ODPApplication.boldTypeface);
		txValue.setText(value);

        // The value keeps the layout's own color unless setValueColor was given something other
        // than the Color.WHITE marker.
        if (valueColor != Color.WHITE) {
            txValue.setTextColor(ContextCompat.getColor(context, valueColor));
        }
        // The listener goes on the whole line, but only the value text is underlined to show that
        // it can be clicked.
        if (clickListener != null) {
            userLineBlock.setOnClickListener(clickListener);
            int underlineText = Paint.UNDERLINE_TEXT_FLAG;
            txValue.setPaintFlags(txValue.getPaintFlags() | underlineText);
        }

		return userLineBlock;
	}

	@Override
	public boolean isValidState() {
		return true;
	}

}
