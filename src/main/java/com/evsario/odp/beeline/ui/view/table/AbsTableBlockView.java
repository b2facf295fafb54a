/*
 * Base for table card blocks. It holds the context, the adapter that builds the table views, and
 * the rows collected so far.
 */
package com.evsario.odp.beeline.ui.view.table;

import android.content.Context;
import android.widget.TableLayout;

import com.evsario.odp.beeline.ui.view.AbsCardBlock;

import java.util.ArrayList;

public abstract class AbsTableBlockView extends AbsCardBlock {

	protected TableLayout tableLayout;
	protected Context context;
	protected TableBlockAdapter adapter;
	protected ArrayList<String[]> items = new ArrayList<String[]>();

	public AbsTableBlockView(Context context, TableBlockAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	/**
	 * Each row array is stored as given and appended after the earlier rows.
	 */
	public void addRow(String[] items) {
		this.items.add(items);
	}

}
