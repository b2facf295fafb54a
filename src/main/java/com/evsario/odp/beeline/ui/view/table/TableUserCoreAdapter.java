/*
 * Builds two-column label/value tables. The first column is a plain label and the second is a bold
 * value aligned right. Row text is 16sp grey with 3dp vertical padding, and each row is at least
 * 48dp tall.
 */
package com.evsario.odp.beeline.ui.view.table;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class TableUserCoreAdapter implements TableBlockAdapter {

	private Context context;
	private int padding = 0;
	private int paddingV = 0;
	
	public static final int ROW_TEXT_COLOR = R.color.new_tj_grey_text;
	public static final int ROW_TEXT_SIZE = 16;

	
	public TableUserCoreAdapter(Context context) {
		this.context = context;
		this.padding = context.getResources().getDimensionPixelSize(R.dimen.margin);
		// The vertical padding is fixed at 3dp, converted to pixels once here and applied to every
		// cell.
		this.paddingV = ODPApplication.convertDipToPixels(3);
	}
	
	@Override
	public TableLayout getTableLayout() {
		TableLayout tableLayout = new TableLayout(context);
		// All columns may shrink and both columns may stretch, so long labels or values wrap
		// instead of pushing the table wider than its parent.
		tableLayout.setShrinkAllColumns(true);
		tableLayout.setColumnStretchable(0, true);
		tableLayout.setColumnStretchable(1, true);
		return tableLayout;
	}

	@Override
	public TableRow getTableRow(int pos, String[] itemRow) {
		TableRow.LayoutParams span = new TableRow.LayoutParams();
		span.span = 2;
		TextView txTitle = getTextView(itemRow[0], ODPApplication.normalTypeface);
		TextView txValue = getTextView(itemRow[1], ODPApplication.boldTypeface);
		txValue.setGravity(Gravity.RIGHT);
		TableRow tableRow = new TableRow(context);
		tableRow.setGravity(Gravity.CENTER_VERTICAL);
		tableRow.addView(txTitle);
		tableRow.addView(txValue);
		tableRow.setMinimumHeight(ODPApplication.convertDipToPixels(48));
		return tableRow;
	}

	@Override
	public View getSeparator() {
		ImageView separator = new ImageView(context);
		separator.setImageResource(R.drawable.separator_line_margin);
		return separator;
	}
	
	private TextView getTextView(String text, Typeface typeface) {
		TextView txView = new TextView(context);
		txView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ROW_TEXT_SIZE);
		// ROW_TEXT_COLOR is a color resource id, so it goes through Util.getColor here.
		txView.setTextColor(Util.getColor(ROW_TEXT_COLOR));
		txView.setTypeface(typeface);
		txView.setPadding(0, paddingV, 0, paddingV);
		txView.setText(text);
		return txView;
	}

}
