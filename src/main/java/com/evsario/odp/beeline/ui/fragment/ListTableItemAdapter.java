/*
 * Adapts a TableItem to TableView as a three-column grid of description, price and currency, with
 * one row per table item. The three paints are built once in the constructor and reused for every
 * cell, and the price paint is bold when the table is highlighted. Cell text comes from the
 * RowItem columns, with null or empty text returned as an empty string. Only the price column can
 * be right-aligned, and only when the table is a price table.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ui.widget.TableView;
import com.evsario.ussdmenu.data.RowItem;
import com.evsario.ussdmenu.data.TableItem;

import tj.beeline.odp.R;

public class ListTableItemAdapter implements TableView.TableViewAdapter {

	private static final int COLUMNS = 3;
	
	private static final int COL_DESCRIPTION = 0;
	private static final int COL_PRICE = 1;
	private static final int COL_CURRENCY = 2;
	
	private static final String EMPTY = "";
	
	private TextPaint mDescriptionPaint;
	private TextPaint mPricePaint;
	private TextPaint mCurrencyPaint;
	
	private TableItem mTable;
	
	public ListTableItemAdapter(Context context, TableItem table) {
		mTable = table;
		
		mDescriptionPaint = new TextPaint();
		mDescriptionPaint.setTypeface(ODPApplication.normalTypeface);
		mDescriptionPaint.setTextAlign(Paint.Align.LEFT);
		mDescriptionPaint.setAntiAlias(true);
		mDescriptionPaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeNormal));
		
		mPricePaint = new TextPaint();
		mPricePaint.setTypeface(mTable.isHighLight() ? ODPApplication.boldTypeface : ODPApplication.normalTypeface);
		mPricePaint.setAntiAlias(true);
		mPricePaint.setTextAlign(Paint.Align.LEFT);
		mPricePaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeNormal));

		mCurrencyPaint = new TextPaint();
		mCurrencyPaint.setTypeface(ODPApplication.normalTypeface);
		mCurrencyPaint.setTextAlign(Paint.Align.LEFT);
		mCurrencyPaint.setAntiAlias(true);
		mCurrencyPaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeNormal));
	}
	
	@Override
	public int getRows() {
		return mTable.getItemsCount();
	}

	@Override
	public int getColumns() {
		return COLUMNS;
	}

	/**
	 * Assumes every item in mTable is a RowItem. An unknown column leaves s null, which yields the
	 * empty string.
	 */
	@Override
	public String getString(int row, int column) {
		CharSequence s = null;

		switch (column) {
			case COL_DESCRIPTION:
				s = ((RowItem)mTable.getItemByPosition(row)).getColumn1();
				break;
			case COL_PRICE:
				s = ((RowItem)mTable.getItemByPosition(row)).getColumn2();
				break;
			case COL_CURRENCY:
				s = ((RowItem)mTable.getItemByPosition(row)).getColumn3();
				break;
		}
		
		// TextUtils.isEmpty treats null as empty, so toString is never called on null.
		return TextUtils.isEmpty(s) ? EMPTY : s.toString();
	}

	@Override
	public TextPaint getTextPaint(int row, int column) {
		TextPaint paint = null;
		switch(column) {
			case COL_DESCRIPTION:
				paint =  mDescriptionPaint;
				break;
			case COL_PRICE:
				paint =  mPricePaint;
				break;
			case COL_CURRENCY:
				paint = mCurrencyPaint;
				break;
			default:
				paint = mDescriptionPaint;
		}
		
		return paint;
	}

	@Override
	public Paint.Align getAlign(int row, int column) {
		Paint.Align align = Paint.Align.LEFT;
		
		switch(column){
			case COL_PRICE:
				// Example: in a price table, column 1 aligns right so amounts line up. Every other
				// column, and every column of a non-price table, aligns left.
				align = mTable.isPrice() ? Paint.Align.RIGHT : Paint.Align.LEFT;
				break;
			default:
				align = Paint.Align.LEFT;
				break;
		}
		
		return align;
	}
}
