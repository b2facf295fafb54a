/*
 * Concrete table block that passes its context and row adapter up to AbsTableBlockView and always
 * reports a valid state.
 */
package com.evsario.odp.beeline.ui.view.table;

import android.content.Context;
import android.view.View;

public class TableUserCore extends AbsTableBlockView {

    public TableUserCore(Context context, TableBlockAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public boolean isValidState() {
        return true;
    }

}
