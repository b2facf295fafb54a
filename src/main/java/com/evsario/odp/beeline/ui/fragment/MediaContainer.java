/*
 * Shows a paged carousel of content cards that HotLoader loads in the background into the Category
 * held in mHot. The constructor starts the loader, getView inflates the pager and its controls,
 * and onLoadFinished stores the data, refreshes the adapter and hides the block when nothing
 * loaded. Each page carries a listener in its tag that toggles the additional panel. Expanding the
 * panel fills button1 with an order or add action for the current card and button2 with an intent
 * to the entertainment screen, and any page scroll collapses it. The Boolean tag on additional
 * records whether the panel is expanded.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Category;
import com.evsario.odp.entertainment.ContentCard;
import com.evsario.odp.entertainment.HotLoader;
import com.evsario.odp.entertainment.Music;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ui.widget.InfiniteCirclePageIndicator;
import com.evsario.ui.widget.InfinitePagerAdapter;
import com.evsario.ui.widget.InfiniteViewPager;
import com.evsario.ussdmenu.data.MediaFeed;

import tj.beeline.odp.R;

public class MediaContainer implements LoaderManager.LoaderCallbacks<BaseItem> {

	private ViewGroup mRoot;
	private MediaFeed mFeed;
	private Context context;
	private ViewGroup container;
	private InfiniteViewPager mPager;
	private MediaAdapter mAdapter;
	private Category mHot;
	private ViewGroup additional;
	private Button button1;
	private Button button2;

	public MediaContainer(Context context, LoaderManager lm, MediaFeed feed, ViewGroup container) {
		this.context = context;
		this.container = container;
		this.mFeed = feed;
		// The string resource id serves as the loader id. Data may arrive before or after getView,
		// which is why onLoadFinished null-checks mAdapter and mRoot.
		lm.initLoader(R.string.navigation_entertainment, new Bundle(), this);
	}
	
	/**
	 * Creates mPager, the buttons and additional, which the card actions depend on. Each call
	 * inflates a new view and replaces these fields.
	 */
	public View getView () {
		mRoot = (ViewGroup)getInflater(context).inflate(R.layout.media_pager, container, false);

		TextView viewTitle = (TextView) mRoot.findViewById(R.id.title);
		viewTitle.setTypeface(ODPApplication.boldTypeface);

		if (mFeed != null) {
			if (TextUtils.isEmpty(mFeed.getTitle())) {
				viewTitle.setVisibility(View.GONE);
			}else {
				viewTitle.setText(mFeed.getTitle());	
			}
		}
		
		mPager = (InfiniteViewPager) mRoot.findViewById(R.id.pager);
		mAdapter = new MediaAdapter();
		// The InfinitePagerAdapter wrapper makes the pager wrap around; cardSelected uses
		// getRealCurrentItem to map back to an index in mHot.
		mPager.setAdapter(new InfinitePagerAdapter(mAdapter));
		mPager.setOffscreenPageLimit(10);
		
		final InfiniteCirclePageIndicator indicator = (InfiniteCirclePageIndicator) mRoot.findViewById(R.id.indicator);
		
		indicator.setSnap(true);
		indicator.setViewPager(mPager);
		indicator.setRadius(ODPApplication.convertDipToPixels(4));
		indicator.setPageColor(0xa0000000);
		indicator.setFillColor(0xffcccccc);
		indicator.setStrokeWidth(ODPApplication.convertDipToPixels(1));
		indicator.setStrokeColor(0xffffffff);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) { }
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any scroll, even a partial drag, collapses the panel so its buttons don't linger
				// over a different card.
				collapseAdditionals();
			}
			
			@Override
			public void onPageSelected(int position) {
				// NOOP
			}
		});
		
		button1 = (Button)mRoot.findViewById(R.id.button1);
		button1.setTypeface(ODPApplication.boldTypeface);
		button1.setText(R.string.button_add);
		
		button2 = (Button)mRoot.findViewById(R.id.button2);
		button2.setTypeface(ODPApplication.normalTypeface);
		button2.setPaintFlags(button2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		button2.setText(R.string.button_more);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					// The tag is the Intent set by cardSelected. It is null until a card is first
					// expanded, and then the tap does nothing.
					context.startActivity((Intent)v.getTag());
				}
			}
		});
		
		additional = (ViewGroup)mRoot.findViewById(R.id.additional);
		// FALSE marks the panel as collapsed; the page toggle listener reads this tag to choose
		// between expand and collapse.
		additional.setTag(Boolean.FALSE);
		
		return mRoot;
	}

	@SuppressLint("NewApi")
	private void expandAdditionals () {
		// The layout transition is removed while children are shown and cardSelected runs, and a
		// fresh LayoutTransition is installed afterwards, so these changes happen without
		// animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			additional.setLayoutTransition(null);
		}
		
		for (int i = 0, N = additional.getChildCount(); i < N; i++) {
			additional.getChildAt(i).setVisibility(View.VISIBLE);
		}
		
		additional.setTag(Boolean.TRUE);
		
		cardSelected();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			additional.setLayoutTransition(new LayoutTransition());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				additional.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);	
			}
		}
		
		UIHelper.getInstance().ensureVisible(additional, 300L);
	}
	
	@SuppressLint("NewApi")
	private void cardSelected () {
		// Requires mHot to be loaded. The card is the one currently shown, found through its real
		// index in the wrapped pager.
		final BaseItem card = mHot.getItem(mPager.getRealCurrentItem());
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			additional.setLayoutTransition(null);
		}
		
		// button1 is hidden unless the card offers an action. The order of checks gives USSD
		// priority, then SMS, URL and call; for example, a card with both SMS and URL gets the SMS
		// action.
		button1.setVisibility(View.GONE);
		
		if (card instanceof ContentCard) {
			final ContentCard cc = (ContentCard)card;
			
			// The title and price are stored as tags keyed by resource ids, next to the action tag
			// under R.layout.command, for the shared UIHelper listeners to read.
			button1.setTag(R.id.title, cc.getName());
			button1.setTag(R.id.price, cc.getPrice());
			
			if (cc.hasUSSD()) {
				button1.setVisibility(View.VISIBLE);
				button1.setTag(R.layout.command, ContentClickAction.USSD(cc.getUSSD()));
			} else if (cc.hasSMS()) {
				button1.setVisibility(View.VISIBLE);
				button1.setTag(R.layout.command, ContentClickAction.SMS(cc.getSMSNumber(), cc.getSMSText()));
			} else if (cc.hasUrl()) {
				button1.setVisibility(View.VISIBLE);
				button1.setTag(R.layout.command, ContentClickAction.LINK(cc.getUrl()));				
			} else if (cc.hasCall()) {
				button1.setVisibility(View.VISIBLE);
				button1.setTag(R.layout.command, ContentClickAction.PHONE(cc.getCallNumber()));
			}
			
			if (cc instanceof Music) {
				button1.setText(R.string.button_add);
				button1.setOnClickListener(UIHelper.getInstance().contentMusicClickListener);
			} else {
				button1.setText(R.string.content_order);
				button1.setOnClickListener(UIHelper.getInstance().contentClickListener);
			}
		}
		
		final Intent intent = new Intent(context, ODPMainScreen.class);
		
		intent.setAction("com.evsario.odp.intent.SHOW_ENTERTAINMENT");
		// what is 1 for a Category card and 2 for any other card; it is sent to ODPMainScreen
		// together with the card id.
		intent.putExtra("what", card instanceof Category ? 1 : 2);
		intent.putExtra("id", card.getId());
		
		button2.setTag(intent);
	}
	
	private void collapseAdditionals () {
		for (int i = 0, N = additional.getChildCount(); i < N; i++) {
			additional.getChildAt(i).setVisibility(View.GONE);
		}
		
		additional.setTag(Boolean.FALSE);
	}
	
	private static LayoutInflater getInflater (Context context) {
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ViewPager getPager () {
		return mPager;
	}
	
	private class MediaAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// There are no pages until the loader has delivered a Category.
			return mHot != null ? getMaxItemsCount() : 0;
		}
		
		/**
		 * Caps the page count at five and, when the feed declares a count, at that count as well.
		 * Example: 8 loaded items with a feed count of 3 give 3 pages; with a feed count of 0 they
		 * give 5.
		 */
		private int getMaxItemsCount() {
			int count = Math.min(mHot.getItemsCount(), 5);
			
			if (mFeed.getFeedItemsCount() > 0) {
				count = Math.min(mFeed.getFeedItemsCount(), count);
			}
			
			return count;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page is keyed by its own root view, which instantiateItem returns.
			return view == obj;
		}
		
		@Override
		public void destroyItem (ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final LayoutInflater inflater = getInflater(context);
			
			final BaseItem card = mHot.getItem(position);
			
			final View content = inflater.inflate(R.layout.media_item, container, false);
			
			TextView title = (TextView) content.findViewById(R.id.title);
			title.setTypeface(ODPApplication.boldTypeface);
			title.setText(card.getName());
			
			TextView text = (TextView) content.findViewById(R.id.description);
			text.setTypeface(ODPApplication.normalTypeface);
			text.setText(card.getDescription());
			
			AsyncImageView img = (AsyncImageView) content.findViewById(R.id.image);
			
			if (card.hasIcon()) {
				final int dimen = ODPApplication.convertDipToPixels(80);
				
				img.loadImage(card.getIcon(), dimen, dimen);
			}
			
			// The toggle listener is stored as the page's tag, not installed as its click
			// listener.
			content.setTag(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((Boolean)additional.getTag()) {
						collapseAdditionals();
					} else {
						expandAdditionals();
					}
				}
			});
			
			container.addView(content);
			
			return content;
		}
	}

	@Override
	public Loader<BaseItem> onCreateLoader(int id, Bundle args) {
		final int dimen = ODPApplication.convertDipToPixels(64);
		return new HotLoader(context, dimen, dimen);
	}

	@Override
	public void onLoadFinished(Loader<BaseItem> loader, BaseItem data) {
		// The cast assumes the loader returns a Category. A null result leaves getCount at zero
		// and hides the block.
		mHot = (Category)data;
		
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		if (mRoot != null) {
			if (mHot != null && mHot.getItemsCount() > 0) {
				mRoot.setVisibility(View.VISIBLE);
				
				if (ODPApplication.LOG_HOME) {
					// Logs every loaded item, not just the five or fewer that are paged, as a
					// group view or a card view by type.
					for (int i = 0, N = mHot.getItemsCount(); i < N; i++) {
						BaseItem item = mHot.getItem(i);
						
						if (item instanceof Category) {
							LogDB.contentGroupView(item.getName());
						} else {
							LogDB.contentCardView(item.getName());
						}
					}
				}
				
			} else {
				mRoot.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<BaseItem> loader) {
		// Clearing the data drops getCount to zero, so the pager shows no pages.
		mHot = null;
		mAdapter.notifyDataSetChanged();
	}
}
