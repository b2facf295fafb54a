/*
 * Renders a TableItem as a table of three-column rows built by TableBlockAdapterTj. When the item
 * uses its first row as a title, that row is drawn in the block header as a title row and skipped
 * in the body, and the header can toggle the body's visibility. In that case getTitle returns an
 * empty string, so an enclosing group with this as first block hides its own header. Otherwise
 * every row goes into the body with a separator line before each.
 */
package com.evsario.odp.beeline.ui.view.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ui.listener.CollapsableViewClickListener;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.RowItem;
import com.evsario.ussdmenu.data.TableItem;

import tj.beeline.odp.R;

public class TableItemBlock extends CardBlock {
    /**
     * Cell and row factories, keyed by the row type constants of TableBlockAdapterTj.
     */
    public interface TableBlockAdapter {
        public TextView getTitleView(int rowType);
        public TextView getPriceView(int rowType);
        public TextView getCurrencyView(int rowType);
        public TableRow getTableRow(int rowType, String[] rowStrings);
    }

    private TableBlockAdapter adapter;
    private static final int SEPARATOR = R.drawable.separator_line;
    private static final int SEPARATOR_MARGIN = R.drawable.separator_line_margin;
    
    public TableItemBlock(Context ctx, MenuItem menuItem) {
        super(ctx, menuItem);
        // The item's type selects the adapter's typefaces and price alignment.
        adapter = new TableBlockAdapterTj(context, menuItem.getType());
    }

    protected int getLayoutId() {
        return R.layout.table_block_item;
    }

    @Override
    public View getView() {
        // The body table gets side margins of margin_double on the left and right.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_double);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        TableItem tableItem = (TableItem) menuItem;
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup cardBlockView = (ViewGroup) inflater.inflate(getLayoutId(), null);
        ViewGroup container = (ViewGroup) cardBlockView.findViewById(R.id.list);
        TableLayout table = new TableLayout(context);
        if (tableItem.isUseFirstRowAsTitle()) {
            // Same meaning as in CardGroupBlock: 0 expanded, 2 no toggle, any other value
            // collapsed.
            int collapseState = menuItem.getCollapsed();
            // Requires the table to have at least one row whenever the first row is used as title.
            RowItem rowItem = (RowItem) tableItem.getItemByPosition(0);
            TableRow tableRow = adapter.getTableRow(TableBlockAdapterTj.ROW_TITLE, getRowStrings(rowItem));
            ViewGroup titleView = (ViewGroup) cardBlockView.findViewById(R.id.title_parent);
            titleView.setVisibility(View.VISIBLE);
            TableLayout titleTable = new TableLayout(context);
            titleTable.addView(tableRow);
            // A table whose only row is the title gets no toggle, since there is no body to hide.
            if (tableItem.getItemsCount() > 1 && collapseState != 2) {
                container.setVisibility(collapseState == 0 ? View.VISIBLE : View.GONE);

                // Child 3 is the empty trailing cell the adapter adds only to title rows, and it
                // serves as the icon holder.
                final TextView txTitle = (TextView) tableRow.getChildAt(3);
                txTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, collapseState == 0 ? R.drawable.ic_collapse : R.drawable.ic_expand, 0);

                // The whole header is clickable, not just the icon cell.
                titleView.setOnClickListener(new CollapsableViewClickListener(txTitle, container));
            }
            // The first two columns stretch, while the price and icon columns keep their natural
            // width.
            titleTable.setShrinkAllColumns(true);
            titleTable.setColumnStretchable(0, true);
            titleTable.setColumnStretchable(1, true);
            titleTable.setColumnStretchable(2, false);
            titleTable.setColumnStretchable(3, false);
            titleView.addView(titleTable);
            // Added before the table, so the margin separator sits between the header and the
            // body.
            addSeparatorTo(container, SEPARATOR_MARGIN);
        }
        for (int i = 0; i < tableItem.getItemsCount(); i++) {
            // Row 0 is skipped when it is already shown as the header.
            if (!tableItem.isUseFirstRowAsTitle() || i != 0) {
                // Separators appear only in tables without a title row. Three rows give separator,
                // row, separator, row, separator, row. With a title row, rows 1 and 2 follow the
                // single margin separator back to back.
                if (i < tableItem.getItemsCount() && !tableItem.isUseFirstRowAsTitle()) {
                    addSeparatorTo(table, SEPARATOR);
                }
                RowItem rowItem = (RowItem) tableItem.getItemByPosition(i);
                TableRow tableRow = adapter.getTableRow(TableBlockAdapterTj.ROW_NORMAL, getRowStrings(rowItem));
                table.addView(tableRow);            
            }
        }
        
        // Body rows have only three columns, so only columns 0 to 2 are configured here.
        table.setShrinkAllColumns(true);
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        table.setColumnStretchable(2, false);
        
        container.addView(table, params);
        
        return cardBlockView;
    }

    @Override
    public String getTitle() {
        TableItem tableItem = (TableItem) menuItem;
        String title;
        // An empty title makes CardGroupBlock hide the group header, and skip the group entirely
        // when the collapse state is 1.
        if (tableItem.isUseFirstRowAsTitle()) {
            title = "";
        } else {
            title = super.getTitle();
        }
        return title;
    }

    
    private TableItem getItem() {
        return (TableItem) menuItem;
    }

    private String[] getRowStrings(RowItem rowItem) {
        // Each column is converted with toString, so all three columns of every row must be
        // non-null.
        String[] rowStrings = 
            {rowItem.getColumn1().toString(),
             rowItem.getColumn2().toString(),
             rowItem.getColumn3().toString()};
        return rowStrings;
    }

    public void addSeparatorTo(ViewGroup parent, int separatorId) {
        // Adds a full-width line one dip high, drawn with the given separator drawable.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ODPApplication.convertDipToPixels(1));
        ImageView separator = new ImageView(context);
        separator.setImageResource(separatorId);
        parent.addView(separator, params);
    }

}
