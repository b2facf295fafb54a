/*
 * Loads one page of a category. getRequestUrl appends the method name and the id, platform and
 * language parameters, joined by "!!". parseData stores a parsed Category in the inherited
 * currentCategory field. That is the field ContentItemLoader.loadInBackground searches for items
 * by id.
 */
package com.evsario.odp.entertainment;

import android.content.Context;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;

import tj.beeline.odp.R;

public class CategoryLoader extends ContentLoader {
	private int id;
	private int iconSize;
	private int page;
	private int limit;
	private int bgsize;

	public CategoryLoader(Context context, int id, int iconSize, int page, int limit, int bgSize) {
		super(context);
		
		this.id = id;
		this.iconSize = iconSize;
		this.page = page;
		this.limit = limit;
		this.bgsize = bgSize;
	}
	
	@Override
	protected String getRequestUrl() {
		StringBuilder requestBody = new StringBuilder(ODPApplication.getInstance().getBaseEntertainmentUrl());
		
		requestBody.append(getContext().getString(R.string.entertainment_method_name));
		requestBody.append("%3C%3Eid=").append(id);
		requestBody.append("!!platform=").append(ODPApplication.getPlatform());
		requestBody.append("!!lang=").append(ODPApplication.getSelectedLanguage());
		
		// A zero or negative iconSize, page, limit or bgSize leaves that parameter out of the URL.
		if(iconSize > 0) {
			requestBody.append("!!iconsize=").append(iconSize);
		}

		if(page > 0) {
			requestBody.append("!!page=").append(page);
		}
		
		if(limit > 0) {
			requestBody.append("!!limit=").append(limit);
		}
		
		if(bgsize > 0) {
			requestBody.append("!!bgsize=").append(bgsize);
		}
		
		// When the test_data boolean resource is true, every request carries test=1.
		if(getContext().getResources().getBoolean(R.bool.test_data)) {
			requestBody.append("!!test=1");
		}
		
		L.e(requestBody.toString());
		
		return requestBody.toString();
	}
	
	@Override
	protected BaseItem parseData(byte[] buffer) {
		BaseItem item = super.parseData(buffer);
		
		// A result that is not a Category is returned but not stored, so the previous
		// currentCategory remains.
		if(item != null && item instanceof Category) {
			currentCategory = (Category) item;
		}
		
		return item;
	}
}
