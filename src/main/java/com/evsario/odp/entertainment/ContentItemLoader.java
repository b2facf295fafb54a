/*
 * Loads one content card by id. loadInBackground first looks the id up in the inherited
 * currentCategory field, which category loads fill in. It calls the inherited loadInBackground
 * only when no cached item matches. The request URL uses the card path with the id, platform and
 * language, plus iconsize and bgsize only when they are positive.
 */
package com.evsario.odp.entertainment;

import android.content.Context;

import com.evsario.odp.beeline.ODPApplication;

import tj.beeline.odp.R;

public class ContentItemLoader extends ContentLoader {
	private int id;
	private int iconSize;
	private int bgsize;
	
	public ContentItemLoader(Context context, int id, int iconSize, int bgSize) {
		super(context);
		
		this.id = id;
		this.iconSize = iconSize;
		this.bgsize = bgSize;
	}
	
	@Override
	protected String getRequestUrl() {
		StringBuilder requestBody = new StringBuilder(ODPApplication.getInstance().getBaseEntertainmentUrl());
		
		requestBody.append("card%3C%3Eid=").append(id);
		requestBody.append("!!platform=").append(ODPApplication.getPlatform());
		requestBody.append("!!lang=").append(ODPApplication.getSelectedLanguage());   
		
		if(iconSize > 0) {
			requestBody.append("!!iconsize=").append(iconSize);
		}

		if(bgsize > 0) {
			requestBody.append("!!bgsize=").append(bgsize);
		}
		
		// When the test_data boolean resource is true, every request carries test=1.
		if(getContext().getResources().getBoolean(R.bool.test_data)) {
			requestBody.append("!!test=1");
		}
		
		return requestBody.toString();
	}
	
	@Override
	public BaseItem loadInBackground() {
		// A match from the cached category is returned as is, so no request is built for it.
		if(currentCategory != null) {
			BaseItem item = currentCategory.getItemById(id);
			
			if(item != null) {
				return item; 
			}
		}
		
		return super.loadInBackground();
	}
}
