/*
 * Restyles the table paints of the base adapter. Each override lets the base class set up its
 * paint first. It then applies text sizes from dimension resources, the bold typeface for currency
 * and price, and a gray color for descriptions.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Context;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.TableItem;

import tj.beeline.odp.R;

public class TableItemAdapter extends BaseTableItemAdapter {
	
	public TableItemAdapter(Context context, TableItem table) {
		super(context, table);
	}


	@Override
	protected void setupCurrency(Context context) {
		super.setupCurrency(context);
		
		mCurrencyPaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeNormal));
		mCurrencyPaint.setTypeface(ODPApplication.boldTypeface);		
	}
	
	@Override
	protected void setupDescription(Context context) {
		super.setupDescription(context);

		mDescriptionPaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeNormal));
		mDescriptionPaint.setColor(context.getResources().getColor(R.color.gray_text));
	}
	
	@Override
	protected void setupPrice(Context context) {
		super.setupPrice(context);
		
		// Price uses textSizeMedium, while currency and description use textSizeNormal.
		mPricePaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeMedium));
		mPricePaint.setTypeface(ODPApplication.boldTypeface);
	}
}
