/*
 * Builds a swipeable strip of card tiles with a details panel below it. The constructor fixes the
 * card list. getView inflates the layout and wires up the pager, indicator, table and buttons, so
 * it must run before anything else touches those views. Tapping a tile image toggles the panel:
 * expanding fills the description, table and buttons from the card at the pager's real position,
 * while any page scroll collapses it. The panel's expanded state lives in its view tag as a
 * Boolean.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ui.widget.InfiniteCirclePageIndicator;
import com.evsario.ui.widget.InfinitePagerAdapter;
import com.evsario.ui.widget.InfiniteViewPager;
import com.evsario.ui.widget.TableView;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.GroupFeed;
import com.evsario.ussdmenu.data.ShortDescriptionItem;
import com.evsario.ussdmenu.data.TableItem;

import java.util.List;

import tj.beeline.odp.R;

public class TileContainer {
	@SuppressWarnings("unused")
	private static final String TAG = TileContainer.class.getName();
	
	private InfiniteViewPager mPager;
	private CardsAdapter mAdapter;
	private TextView description;
	private TextView tableTitle;
	private Button button1;
	private Button button2;
	private TableView table;
	private ViewGroup additional;
	/**
	 * Cards in display order; both the page adapter and cardSelected index into this list.
	 */
	private List<CardItem> items;
	private Context context;
	private ViewGroup container;
	
	public TileContainer(Context context, GroupFeed group, ViewGroup container) {
		this.context = context;
		this.container = container;

		items = UIHelper.getInstance().rotateGroupItems(group);
		
		// When LOG_HOME is on, every card in the list is logged as viewed once, here at
		// construction, not each time a page is shown.
		if (ODPApplication.LOG_HOME) {
			for (CardItem item : items) {
				LogDB.lentaView(item.getGAPath());
			}
		}
	}
	
	public View getView() {
		View result = getInflater(context).inflate(R.layout.tiles_pager, container, false);
		
		mPager = (InfiniteViewPager) result.findViewById(R.id.pager);
		// Keeps up to five pages on each side of the current one alive.
		mPager.setOffscreenPageLimit(5);
		mAdapter = new CardsAdapter();
		// CardsAdapter is wrapped in InfinitePagerAdapter before being set, so the pager never
		// talks to it directly.
		mPager.setAdapter(new InfinitePagerAdapter(mAdapter));
		InfiniteCirclePageIndicator indicator = (InfiniteCirclePageIndicator) result.findViewById(R.id.indicator);
		indicator.setSnap(true);
		indicator.setViewPager(mPager);
		indicator.setRadius(ODPApplication.convertDipToPixels(4));
		indicator.setPageColor(0xa0000000);
		indicator.setFillColor(0xffcccccc);
		indicator.setStrokeWidth(ODPApplication.convertDipToPixels(1));
		indicator.setStrokeColor(0xffffffff);
		// Any scroll movement, even a partial drag, collapses the details panel, so it is closed
		// before another card comes into view.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				collapseAdditionals();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		description = (TextView) result.findViewById(R.id.description);
		description.setTypeface(ODPApplication.normalTypeface);
		tableTitle = (TextView) result.findViewById(R.id.table_title);
		tableTitle.setTypeface(ODPApplication.boldTypeface);
		table = (TableView) result.findViewById(R.id.table);
		// Five density-independent pixels, converted to pixels for the current screen.
		table.setCellPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
		button1 = (Button) result.findViewById(R.id.button1);
		button1.setTypeface(ODPApplication.boldTypeface);
		button1.setOnClickListener(UIHelper.getInstance().addServiceButtonClickListener);
		button1.setText(context.getResources().getString(R.string.button_add));
		button2 = (Button) result.findViewById(R.id.button2);
		button2.setTypeface(ODPApplication.normalTypeface);
		button2.setPaintFlags(button2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		button2.setText(context.getResources().getString(R.string.button_more));
		// The intent comes from the tag that cardSelected sets; before the first expansion there
		// is no tag, and a click does nothing.
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					TileContainer.this.context.startActivity((Intent) v.getTag());
				}
			}
		});
		additional = (ViewGroup) result.findViewById(R.id.additional);
		// The image click listener unboxes this tag, so it must be set before any tile is tapped.
		additional.setTag(Boolean.valueOf(false));
		
		return result; 
	}
	
	
	@SuppressLint("NewApi")
	private void expandAdditionals() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			additional.setLayoutTransition(null);
		}

		int childCount = additional.getChildCount();
		for (int i = 0; i < childCount; i++) {
			additional.getChildAt(i).setVisibility(View.VISIBLE);
		}
		
		additional.setTag(Boolean.valueOf(true));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			additional.setLayoutTransition(new LayoutTransition());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				additional.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
			}
		}
		
		cardSelected();
		
		UIHelper.getInstance().ensureVisible(additional, 500);
	}
	
	public ViewPager getPager() {
		return mPager;
	}
	
	@SuppressLint("NewApi")
	private void cardSelected() {
		// Indexes items directly with getRealCurrentItem, so that value must stay within the
		// list's range.
		CardItem item = items.get(mPager.getRealCurrentItem());
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			additional.setLayoutTransition(null);
		}

		
		// A card without a short description hides the description, table title and table
		// together. With one, each part is shown only when its text or table is present.
		if (item.hasShortDescription()) {
			ShortDescriptionItem sdi = item.getShortDescription();
			
			if (TextUtils.isEmpty(sdi.getDescription())) {
				description.setVisibility(View.GONE);
			} else {
				description.setVisibility(View.VISIBLE);
				description.setText(sdi.getDescription());
			}
			
			if (sdi.hasTable()) {
				table.setVisibility(View.VISIBLE);
				
				TableItem ti = sdi.getTable();
				
				if (TextUtils.isEmpty(ti.getTitle())) {
					tableTitle.setVisibility(View.GONE);
				} else {
					tableTitle.setVisibility(View.VISIBLE);
					tableTitle.setText(ti.getTitle());
				}
				
				// A new TableItemAdapter is built on every expansion.
				table.setAdapter(new TableItemAdapter(context, ti));
			} else {
				tableTitle.setVisibility(View.GONE);
				table.setVisibility(View.GONE);
			}
		} else {
			description.setVisibility(View.GONE);
			tableTitle.setVisibility(View.GONE);
			table.setVisibility(View.GONE);
		}
		
		CommandGroupItem cgi = UIHelper.getInstance().getFirstCommandGroup(item);
		// The add button is hidden when there is no command group, when its title is empty, or
		// when a command needs parameters.
		if (cgi == null || TextUtils.isEmpty(cgi.getCommandTitle()) || cgi.hasCommandWithParameters()) {
			button1.setTag(null);
			button1.setVisibility(View.GONE);
		} else {
			// The second setTag overwrites the first, so the tag ends up holding the command group
			// for the shared add-service listener.
			button1.setTag(item);
			button1.setTag(cgi);
			button1.setText(cgi.getCommandTitle());
			button1.setVisibility(View.VISIBLE);
		}
		
		Intent intent = new Intent(context, ODPMainScreen.class);
		intent.setAction(Intent.ACTION_VIEW);
		// The card id becomes the intent's data; for example, id 42 gives the data URI "42".
		// button2 starts this intent when clicked.
		intent.setData(Uri.parse(Integer.toString(item.getId())));
		button2.setTag(intent);
	}
	
	/**
	 * Hides every child of the panel and marks it collapsed. It is called on each scroll callback,
	 * so it must stay cheap.
	 */
	private void collapseAdditionals() {
		int childCount = additional.getChildCount();
		for (int i = 0; i < childCount; i++) {
			additional.getChildAt(i).setVisibility(View.GONE);
		}
		additional.setTag(Boolean.valueOf(false));
	}
	
	private static LayoutInflater getInflater(Context context) {
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Inflates one small tile per card with its promo title and image. Views are added to and
	 * removed from the container directly, and each view serves as its own key.
	 */
	private class CardsAdapter extends PagerAdapter {

		public CardsAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = getInflater(context);
			CardItem item = items.get(position);
			View result = inflater.inflate(R.layout.tile_small, container, false);
			TextView title = (TextView) result.findViewById(R.id.title);
			title.setTypeface(ODPApplication.normalTypeface);
			title.setText(item.getPromotitle());
			AsyncImageView image = (AsyncImageView) result.findViewById(R.id.image);
			if (item.hasImage()) {
				// Image width is capped at 800 pixels: a 1080-pixel screen requests 800, and a
				// 720-pixel screen requests 720.
				int width = Math.min(ODPApplication.getScreenWidth(), 800);
				image.loadImage(item.getImage().toString(), width, 0);
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Boolean tag decides the direction: true means expanded, so the click
					// collapses the panel; false expands it and refills it.
					if ((Boolean) additional.getTag()) {
						collapseAdditionals();
					} else {
						expandAdditionals();
					}
				}
			});
			container.addView(result);

			return result;
		}
	}
	
}
