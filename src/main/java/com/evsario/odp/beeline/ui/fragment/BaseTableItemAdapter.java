/*
 * Feeds a TableView three columns of text taken from a TableItem's RowItem rows: description,
 * price and currency. Each column has its own TextPaint, built once in the constructor from the
 * app typefaces and dimension resources, and getTextPaint picks one by column. The price text is
 * bold when the table is highlighted and right-aligned when it is a price table; every other cell
 * is left-aligned.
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

public class BaseTableItemAdapter implements TableView.TableViewAdapter {

    /**
     * Returned for null or empty cells so the table never receives null.
     */
    protected static final String EMPTY = "";

    /**
     * Column indexes that getString, getTextPaint and getAlign switch on.
     */
    protected static final int COL_DESCRIPTION = 0;
    protected static final int COL_PRICE = 1;
    protected static final int COL_CURRENCY = 2;

    /**
     * Fixed column count reported by getColumns whatever the rows hold.
     */
    protected static final int COLUMNS = 3;

    protected TextPaint mDescriptionPaint;
    protected TextPaint mPricePaint;
    protected TextPaint mCurrencyPaint;
    protected TableItem mTable;

    /**
     * mTable must be set before setupPrice, which reads isHighLight.
     */
    public BaseTableItemAdapter(Context context, TableItem table) {
        mTable = table;
        setupDescription(context);
        setupPrice(context);
        setupCurrency(context);
    }


    protected void setupCurrency(Context context) {
        this.mCurrencyPaint = new TextPaint();
        this.mCurrencyPaint.setTypeface(ODPApplication.normalTypeface);
        this.mCurrencyPaint.setTextAlign(Paint.Align.LEFT);
        this.mCurrencyPaint.setAntiAlias(true);
        this.mCurrencyPaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeMedium));
    }

    protected void setupDescription(Context context) {
        this.mDescriptionPaint = new TextPaint();
        this.mDescriptionPaint.setTypeface(ODPApplication.normalTypeface);
        this.mDescriptionPaint.setTextAlign(Paint.Align.LEFT);
        this.mDescriptionPaint.setAntiAlias(true);
        this.mDescriptionPaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeNormal));
    }

    protected void setupPrice(Context context) {
        this.mPricePaint = new TextPaint();
        this.mPricePaint.setTypeface(mTable.isHighLight() ? ODPApplication.boldTypeface : ODPApplication.normalTypeface);
        this.mPricePaint.setAntiAlias(true);
        this.mPricePaint.setTextAlign(Paint.Align.LEFT);
        this.mPricePaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeLarge));
    }

    /**
     * One table row per item in the TableItem.
     */
    @Override
    public int getRows() {
        return mTable.getItemsCount();
    }

    @Override
    public int getColumns() {
        return COLUMNS;
    }

    /**
     * Each item is cast to RowItem, so every item in the table must be one; an unknown column
     * leaves text null and returns EMPTY.
     */
    @Override
    public String getString(int row, int column) {
        CharSequence text = null;
        switch (column) {
            case COL_DESCRIPTION:
                text = ((RowItem) mTable.getItemByPosition(row)).getColumn1();
                break;
            case COL_PRICE:
                text = ((RowItem) mTable.getItemByPosition(row)).getColumn2();
                break;
            case COL_CURRENCY:
                text = ((RowItem) mTable.getItemByPosition(row)).getColumn3();
                break;
        }
        return TextUtils.isEmpty(text) ? EMPTY : text.toString();
    }

    @Override
    public TextPaint getTextPaint(int row, int column) {
        TextPaint paint;
        switch (column) {
            case COL_DESCRIPTION:
                paint = this.mDescriptionPaint;
                break;
            case COL_PRICE:
                paint = this.mPricePaint;
                break;
            case COL_CURRENCY:
                paint = this.mCurrencyPaint;
                break;
            // Unknown columns fall back to the description paint.
            default:
                paint = this.mDescriptionPaint;
                break;
        }
        return paint;
    }

    @Override
    public Paint.Align getAlign(int row, int column) {
        Paint.Align align;
        switch (column) {
            case COL_PRICE:
                // In a price table the price column aligns right, otherwise left; the description
                // and currency columns always align left.
                align = mTable.isPrice() ? Paint.Align.RIGHT : Paint.Align.LEFT;
                break;
            default:
                align = Paint.Align.LEFT;
                break;
        }
        return align;
    }

}
