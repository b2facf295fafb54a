/*
 * Shows the same news list, but backed by NewsListAdapterEx, which is installed through the
 * initAdapter hook.
 */
package com.evsario.odp.beeline.ui.fragment;

import com.evsario.odp.beeline.ui.adapter.NewsListAdapterEx;

public class NewsAndActioinsFragmentEx extends NewsAndActioinsFragment {
    @Override
    protected void initAdapter() {
        mNewsAdapter = new NewsListAdapterEx();
    }
}
