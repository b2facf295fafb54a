/*
 * Builds the parts of a table block: the table container, one row view per row position and cell
 * array, and separator views.
 */
package com.evsario.odp.beeline.ui.view.table;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

public interface TableBlockAdapter {
	
	public TableLayout getTableLayout();
	
	public TableRow getTableRow(int pos, String[] itemRow);
	
	public View getSeparator();
	
}
