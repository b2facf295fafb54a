/*
 * Loads the "hot" entertainment category, building its request URL from app-wide settings plus
 * optional image sizes, and publishes a parsed Category to the shared currentCategory.
 */
package com.evsario.odp.entertainment;

import android.content.Context;

import com.evsario.odp.beeline.ODPApplication;

import tj.beeline.odp.R;

public class HotLoader extends ContentLoader {
    private int iconSize, bgsize;

	public HotLoader(Context context, int iconSize, int bgsize) {
		super(context);
        this.iconSize = iconSize;
        this.bgsize = bgsize;
	}

    @Override
	protected String getRequestUrl() {
		StringBuilder request = new StringBuilder(ODPApplication.getInstance().getBaseEntertainmentUrl());
		request.append("hot");
		// Parameters are joined with "!!" rather than "&"; iconSize 48 and bgsize 0 give
		// ...hot!!platform=..!!lang=..!!iconsize=48, with bgsize left out because only positive
		// sizes are sent.
		request.append("!!platform=").append(ODPApplication.getPlatform());
		request.append("!!lang=").append(ODPApplication.getSelectedLanguage());
        if (iconSize > 0)
            request.append("!!iconsize=").append(iconSize);
        if (bgsize > 0)
            request.append("!!bgsize=").append(bgsize);
		if (getContext().getResources().getBoolean(R.bool.test_data))
			request.append("!!test=1");
		return request.toString();
	}

    @Override
    protected BaseItem parseData(byte[] data) {
        BaseItem result = super.parseData(data);
        if (result != null && result instanceof Category)
            currentCategory = (Category) result;
        return result;
    }
}
