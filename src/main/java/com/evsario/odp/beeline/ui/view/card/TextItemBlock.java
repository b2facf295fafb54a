/*
 * Builds the card view for a text menu item. The item's type picks one of three layouts and sets
 * the fonts: type 2 gets italics and type 1 gets a bold description. The title is always hidden.
 * Web addresses and email addresses in the description become links. An icon is shown only when
 * its cached file decodes to a bitmap. The block counts as valid only when the item has a
 * description.
 */
package com.evsario.odp.beeline.ui.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.MenuItem;

import tj.beeline.odp.R;

public class TextItemBlock extends CardBlock {

	public TextItemBlock(Context context, MenuItem menuItem) {
		super(context, menuItem);
	}

	@Override
	protected int getLayoutId() {
		int layoutId;
		// type 1 is a highlighted block, type 2 a remark
		switch (menuItem.getType()) {
		// Any type other than 1 or 2, including 0 and negative values, falls back to the normal
		// layout.
		default:
			layoutId = R.layout.text_block_normal;
			break;
		case 1:
			layoutId = R.layout.text_block_highlight;
			break;
		case 2:
			layoutId = R.layout.text_block_remark;
			break;
		}
		return layoutId;
	}

	@Override
	public View getView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated with no parent, so the caller must attach the returned view itself.
		View cardBlockView = inflater.inflate(getLayoutId(), null);

		TextView title = (TextView) cardBlockView.findViewById(R.id.title);
		title.setTypeface(ODPApplication.boldTypeface);
		// The title is styled but never shown; the remark branch below still changes its typeface.
		title.setVisibility(View.GONE);

		TextView description = (TextView) cardBlockView.findViewById(R.id.description);
		description.setTypeface(ODPApplication.normalTypeface);

		if (menuItem.getType() == 2) {
			title.setTypeface(ODPApplication.boldTypeface, Typeface.BOLD_ITALIC);
			description.setTypeface(ODPApplication.normalTypeface, Typeface.ITALIC);
		} else if (menuItem.getType() == 1) {
			description.setTypeface(ODPApplication.boldTypeface);
		}

		CharSequence text = menuItem.getDescription();
		// An empty or null description hides the view instead of leaving a blank line.
		if (TextUtils.isEmpty(text)) {
			description.setVisibility(View.GONE);
		} else {
			description.setText(text);
			// Links are added after setText, because Linkify scans the text already in the view.
			Linkify.addLinks(description, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		}

		ImageView image = (ImageView) cardBlockView.findViewById(R.id.icon);
		// The icon starts hidden and is shown only when both the cache lookup and the decode
		// succeed; a missing file or undecodable bytes leave it hidden.
		image.setVisibility(View.GONE);

		byte[] file = FileCache.getPermanentFile(FileCache.getIconKey(menuItem.getIcon()));
		if (file != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
				image.setVisibility(View.VISIBLE);
			}
		}
		return cardBlockView;
	}

	@Override
	public boolean isContentValid() {
		return !TextUtils.isEmpty(menuItem.getDescription());
	}


}
