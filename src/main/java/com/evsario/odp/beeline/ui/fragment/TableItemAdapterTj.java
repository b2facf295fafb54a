/*
 * Styles and reads a table for display. The setup overrides give all three paints the same size
 * and grey color, and pick a bold or normal face from the table's type code. getRows and getString
 * hide an optional title row and map columns 0 to 2 onto a row item's three columns.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.RowItem;
import com.evsario.ussdmenu.data.TableItem;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class TableItemAdapterTj extends BaseTableItemAdapter {

	/**
	 * Table type codes that the setup methods compare with mTable.getType().
	 */
	private static int TYPE_PRICE_BOLD = 0;
	private static int TYPE_PRICE_NORMAL = 1;
	private static int TYPE_TEXT_NORMAL = 2;
	private static int TYPE_TEXT_BOLD = 3;

	public TableItemAdapterTj(Context context, TableItem table) {
		super(context, table);
	}

	@Override
	protected void setupCurrency(Context context) {
		super.setupCurrency(context);

		mCurrencyPaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeNormal));
		mCurrencyPaint.setColor(Util.getColor(R.color.new_tj_grey_text));
		mCurrencyPaint.setTypeface(ODPApplication.normalTypeface);
	}

	@Override
	protected void setupDescription(Context context) {
		super.setupDescription(context);

		Typeface typeface;

		typeface = ODPApplication.normalTypeface;

		// Description is bold only for TYPE_PRICE_NORMAL; any other code, unknown ones included,
		// keeps the normal face.
		if (mTable.getType() == TYPE_PRICE_NORMAL) {
			typeface = ODPApplication.boldTypeface;
		}

		mDescriptionPaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeNormal));
		mDescriptionPaint.setColor(Util.getColor(R.color.new_tj_grey_text));
		mDescriptionPaint.setTypeface(typeface);
	}

	@Override
	protected void setupPrice(Context context) {
		super.setupPrice(context);

		Typeface typeface;

		typeface = ODPApplication.boldTypeface;

		// Price stays bold for every type except TYPE_TEXT_NORMAL.
		if (mTable.getType() == TYPE_TEXT_NORMAL) {
			typeface = ODPApplication.normalTypeface;
		}

		mPricePaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeNormal));
		mPricePaint.setColor(Util.getColor(R.color.new_tj_grey_text));
		mPricePaint.setTypeface(typeface);
	}

	@Override
	public int getRows() {
		// A title row is not counted as a data row: 5 items with the flag set give 4 rows.
		return mTable.isUseFirstRowAsTitle() ? mTable.getItemsCount() - 1 : mTable.getItemsCount();
	}

	@Override
	public String getString(int row, int column) {
		
		// Skips the title row so display row 0 reads item 1, which matches the count from getRows.
		row = mTable.isUseFirstRowAsTitle() ? row + 1 : row;
		
		CharSequence result = null;
		
		MenuItem item = mTable.getItemByPosition(row);
		if (item != null && item instanceof RowItem) {
			RowItem rItem = (RowItem)item;
			switch (column) {
				case 0:
					result = rItem.getColumn1();
					break;
				case 1:
					result = rItem.getColumn2();
					break;
				case 2:
					result = rItem.getColumn3();
					break;
			}
		}
		
		// A missing row, a non-row item or a column outside 0 to 2 leaves result null, and null or
		// empty text is returned as an empty string.
		return TextUtils.isEmpty(result) ? "" : result.toString();
	}
}
