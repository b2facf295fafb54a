/*
 * Shows one card as a full tile page. onCreateView looks the card up by the id in its arguments,
 * then fills the title, description and button labels. It stores an intent for the more button and
 * sets the image to toggle the panel of extra content. Layout changes are animated on newer
 * platform versions.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ussdmenu.data.CardItem;

import tj.beeline.odp.R;

public class TileFragment extends Fragment {
	/**
	 * Arguments key for the card id; TileAdapter stores it and onCreateView reads it.
	 */
	public static final String ARG_CARD = "card";
	@SuppressWarnings("unused")
	private static final String TAG = TileFragment.class.getName();
	
	public TileFragment() {
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must be set, or getArguments() returns null and getInt throws; a missing
		// ARG_CARD key reads as 0.
		CardItem item = (CardItem) ODPApplication.getInstance().getOperator().findById(getArguments().getInt(ARG_CARD));
		
		View result = inflater.inflate(R.layout.tile, container, false);
		TextView title = (TextView) result.findViewById(R.id.title);
		title.setTypeface(ODPApplication.normalTypeface);
		title.setText(item.getTitle());
		TextView description = (TextView) result.findViewById(R.id.description);
		description.setTypeface(ODPApplication.normalTypeface);
		description.setText(item.getDescription());
		Button button1 = (Button) result.findViewById(R.id.button1);
		button1.setTypeface(ODPApplication.boldTypeface);
		// Button labels are parsed as HTML, so markup in the string resources is rendered.
		button1.setText(Html.fromHtml(getResources().getString(R.string.button_add)));
		Button button2 = (Button) result.findViewById(R.id.button2);
		button2.setTypeface(ODPApplication.normalTypeface);
		button2.setText(Html.fromHtml(getResources().getString(R.string.button_more)));
		Intent intent = new Intent(getActivity(), ODPMainScreen.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Integer.toString(item.getId())));
		// The intent is kept in the button's tag for the shared static listener, with the card id
		// as its data URI.
		button2.setTag(intent);
		button2.setOnClickListener(TileFragment.tileButtonMoreClickListener);
		LinearLayout additional = (LinearLayout) result.findViewById(R.id.additional);
		// Here true means the next image click will show the children, which is the reverse of the
		// flag in TileContainer.
		additional.setTag(Boolean.valueOf(true));
		AsyncImageView image = (AsyncImageView) result.findViewById(R.id.image);
		if (item.hasImage()) {
			// Unlike TileContainer, the width requested is the full screen width, with no
			// 800-pixel cap.
			image.loadImage(item.getImage().toString(), ODPApplication.getScreenWidth(), 0);
		} else {
			image.setVisibility(View.GONE);
		}
		// The listener is attached even when the image is hidden, but a view set to GONE receives
		// no clicks.
		ExpandTile click = new ExpandTile(additional);
		image.setOnClickListener(click);
		
		// Animates the tile when the panel's children appear or vanish; CHANGING also animates
		// size changes from API 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((ViewGroup)result).setLayoutTransition(new LayoutTransition());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				((ViewGroup)result).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
			}
		}
		return result;
	}
	
	/**
	 * Toggles every child of the given layout between visible and gone, flipping the Boolean tag
	 * each time.
	 */
	private static class ExpandTile implements View.OnClickListener {
		private LinearLayout component;
		
		public ExpandTile(LinearLayout component) {
			this.component = component;
		}
		
		@Override
		public void onClick(View v) {
			if ((Boolean)component.getTag() == true) {
				int childCount = component.getChildCount();
				for (int i = 0; i < childCount; i++) {
					component.getChildAt(i).setVisibility(View.VISIBLE);
				}
				component.setTag(Boolean.valueOf(false));
			} else {
				int childCount = component.getChildCount();
				for (int i = 0; i < childCount; i++) {
					component.getChildAt(i).setVisibility(View.GONE);
				}
				component.setTag(Boolean.valueOf(true));
			}
			
		}		
	}
	
	/**
	 * Static and shared by all tiles. It starts the intent from the clicked view's tag using that
	 * view's context, and ignores views without a tag.
	 */
	private static View.OnClickListener tileButtonMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				v.getContext().startActivity((Intent) v.getTag());
			}
		}
	};
	
}
