/*
 * A leaf menu item holding a comma-separated list of image ids from its image attribute. It turns
 * each id into a sized URL through SyncAdapter, never matches a filter and returns no intent.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import com.evsario.odp.beeline.sync.SyncAdapter;

import java.util.ArrayList;

public class ImageItem extends MenuItem
{
	public static final String	XML_TAG				= "image";

	private static final String	XML_ATTR_IMAGE			= "image";

	private String[] images = null;

	@Override
	public Intent getIntent(Context context)
	{
		return null;
	}

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value)
	{
		super.parseAttribute(name, value);
        // Splits on commas only, with no trimming, e.g. "a,b,c" gives three ids.
        if (XML_ATTR_IMAGE.contentEquals(name)) images = value.toString().split(",");
	}

	@Override
	public boolean isLeap()
	{
		return true;
	}

	public int getCount()
	{
		return images != null? images.length : 0;
	}

	public String getItemUrl(int position, int width, int height) 
	{
		// Positions at or past the count give null instead of throwing.
		return images != null && images.length > position ? SyncAdapter.getImageUrl(images[position], width, height) : null;
	}

	public String getImageGuid(int position) 
	{
		return images != null && images.length > position ? images[position] : null;
	}

	protected void storeImages(ArrayList<String> to)
	{
		// Appends every id in order to the caller's list, or nothing when no image attribute was
		// parsed.
		if (images != null && images.length > 0) for (String i : images) to.add(i);		
	}

    @Override
    public boolean isMatch(CharSequence constraint) {
        return false;
    }
}
