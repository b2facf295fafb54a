/*
 * Builds the styled cells and rows for table blocks. The table type, which comes from the menu
 * item, chooses typefaces and price alignment. The row type chooses text size and colour: title
 * rows use 18sp and the black text colour, normal rows 14sp and the grey one. getTableRow combines
 * a title, a price and a currency cell into one TableRow, and title rows get an extra empty fourth
 * cell.
 */
package com.evsario.odp.beeline.ui.view.card;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class TableBlockAdapterTj implements TableItemBlock.TableBlockAdapter {
    /**
     * Table type codes, compared against the item type given to the constructor.
     */
    private static int TYPE_PRICE_BOLD = 0;
    private static int TYPE_PRICE_NORMAL = 1;
    private static int TYPE_TEXT_NORMAL = 2;
    private static int TYPE_TEXT_BOLD = 3;
    
    
    /**
     * Row types, passed by TableItemBlock to pick size and colour.
     */
    public static final int ROW_TITLE = 1;
    public static final int ROW_NORMAL = 2;

    /**
     * Text sizes in sp, applied with COMPLEX_UNIT_SP.
     */
    public static final int ROW_TITLE_TEXT_SIZE = 18;
    public static final int ROW_NORMAL_TEXT_SIZE = 14;

    private Context context;

    private int tableType;
    
    /**
     * padding is the horizontal gap before the price and currency cells, in pixels from
     * R.dimen.margin. paddingV is 3dp above and below every cell.
     */
    int padding;
    int paddingV;

    public TableBlockAdapterTj(Context ctx, int tableType) {
        context = ctx;
        this.tableType = tableType; 
        padding = context.getResources().getDimensionPixelSize(R.dimen.margin);
        paddingV = ODPApplication.convertDipToPixels(3);
    }

    @Override
    public TextView getTitleView(int rowType) {
        // Titles are bold only in price-normal tables.
        Typeface typeface = ODPApplication.normalTypeface;
        if (tableType == TYPE_PRICE_NORMAL) {
            typeface = ODPApplication.boldTypeface;
        }
        TextView txView = new TextView(context);
        txView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(rowType));
        txView.setTextColor(Util.getColor(getTextColor(rowType)));
        txView.setTypeface(typeface);
        txView.setPadding(0, paddingV, 0, paddingV);
        return txView;
    }

    @Override
    public TextView getPriceView(int rowType) {
        // Prices are bold unless the table is text-normal.
        Typeface typeface = ODPApplication.boldTypeface;
        if (tableType == TYPE_TEXT_NORMAL) {
            typeface = ODPApplication.normalTypeface;
        }
        TextView txView = new TextView(context);
        txView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(rowType));
        txView.setTextColor(Util.getColor(getTextColor(rowType)));
        txView.setTypeface(typeface);
        txView.setPadding(padding, paddingV, 0, paddingV);
        // Zero width with weight 1 lets the price column take the row's leftover width.
        txView.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        // Price tables right-align the amount, and every other type left-aligns it.
        if (tableType == TYPE_PRICE_NORMAL || tableType == TYPE_PRICE_BOLD) {
            txView.setGravity(Gravity.RIGHT);
        } else {
            txView.setGravity(Gravity.LEFT);
        }
        return txView;
    }

    @Override
    public TextView getCurrencyView(int rowType) {
        TextView txView = new TextView(context);
        txView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(rowType));
        txView.setTextColor(Util.getColor(getTextColor(rowType)));
        txView.setTypeface(ODPApplication.normalTypeface);
        txView.setPadding(padding, paddingV, 0, paddingV);
        return txView;
    }

    @Override
    public TableRow getTableRow(int type, String[] rowStrings) {
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // The title cell spans 3 columns in normal rows and 4 in title rows.
        params.span = 3;
        if (type == ROW_TITLE) {
            params.span = 4;
        }            
        TextView txTitle = getTitleView(type);
        TextView txPrice = getPriceView(type);
        TextView txCurrency = getCurrencyView(type);
        // rowStrings must hold at least three entries, one for each cell, in the order title,
        // price, currency.
        txTitle.setText(rowStrings[0]);
        txPrice.setText(rowStrings[1]);
        txCurrency.setText(rowStrings[2]);
        TableRow tableRow = new TableRow(context);
        tableRow.setGravity(Gravity.CENTER_VERTICAL);
        tableRow.addView(txTitle, params);
        tableRow.addView(txPrice);
        tableRow.addView(txCurrency);
        if (type == ROW_TITLE) {
            // This empty cell at child index 3 is where TableItemBlock puts the expand or collapse
            // icon.
            tableRow.addView(new TextView(context)); 
        }
        return tableRow;
    }

    private int getTextSize(int rowType) {
        return rowType == ROW_TITLE ? ROW_TITLE_TEXT_SIZE : ROW_NORMAL_TEXT_SIZE;
    }

    private int getTextColor(int rowType) {
        // Returns a colour resource id, which Util.getColor resolves to a colour value.
        return rowType == ROW_TITLE ? R.color.new_tj_black_text : R.color.new_tj_grey_text;
    }

}
