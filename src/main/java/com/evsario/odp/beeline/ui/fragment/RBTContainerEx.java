/*
 * Extends the carousel with previous and next arrows and a separator under the title, and replaces
 * the spinning download view with a frame animation on the play button. Playback, the worker
 * thread and the state field are inherited. The subclass changes only the pager view, the
 * handler's view updates and how pages are built.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.ui.widget.InfinitePagerAdapter;
import com.evsario.ui.widget.InfiniteViewPager;
import com.evsario.ussdmenu.data.RBTFeed;

import tj.beeline.odp.R;

public class RBTContainerEx extends RBTContainer {

	protected ImageView imgPrev;
	protected ImageView imgNext;


	public RBTContainerEx(Context context, RBTFeed feed, ViewGroup container) {
		super(context, feed, container);
	}


	@Override
	public View getView() {

		// Same layout as the base class; the separator under the title follows the title's
		// visibility.
		mRoot = (ViewGroup)getInflater(context).inflate(R.layout.rbt_pager, container, false);

		TextView title = (TextView)mRoot.findViewById(R.id.title);
		title.setTypeface(ODPApplication.boldTypeface);
		if (mFeed != null && !TextUtils.isEmpty(mFeed.getTitle())) {
			title.setText(mFeed.getTitle());
			title.setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.title_line_separator).setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
			mRoot.findViewById(R.id.title_line_separator).setVisibility(View.GONE);
		}

		mPager = (InfiniteViewPager)mRoot.findViewById(R.id.pager);

		mAdapter = new RBTAdapterEx();
		mPager.setAdapter(new InfinitePagerAdapter(mAdapter));

		imgPrev = (ImageView)mRoot.findViewById(R.id.img_prev);
		imgNext = (ImageView)mRoot.findViewById(R.id.img_next);

		imgPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPager != null) {
					// Each arrow moves one page with a smooth scroll; the null check makes a tap
					// do nothing if no pager is set.
					mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
				}
			}
		});

		imgNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPager != null) {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
				}
			}
		});

		return mRoot;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		// The base constructor obtains this handler through the override, so every playback
		// message lands here and not in the base handler.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case LOADING:
							mPlayedItem = (View)msg.obj;
							if (mPlayedItem != null) {
								ImageButton play = (ImageButton)mPlayedItem.findViewById(R.id.play);
								// During loading the frame animation is the button's background;
								// the PLAYING and STOP messages each replace that background.
								play.setBackgroundResource(R.drawable.play_animation);
								AnimationDrawable frameAnimation = (AnimationDrawable) play.getBackground();
								frameAnimation.start();
								// The same active marker that the inherited click listener reads
								// to toggle playback.
								play.setTag(R.id.play, PLAYING);
							}
							break;
						case PLAYING:
							if (mPlayedItem != null) {
								ImageButton play = (ImageButton)mPlayedItem.findViewById(R.id.play);
								play.setBackgroundResource(R.drawable.btn_rbt_pause_bg);
							}
							break;
						case STOP:
							if (mPlayedItem != null) {
								ImageButton play = (ImageButton)mPlayedItem.findViewById(R.id.play);
								play.setBackgroundResource(R.drawable.btn_rbt_play_bg);
								// Clearing the marker lets the next tap on this button start
								// playback again.
								play.setTag(R.id.play, null);
								mPlayedItem = null;
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}

		};
	}

	protected class RBTAdapterEx extends RBTAdapter {

		protected RBTAdapterEx() {
			super();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = getInflater(context);
			// position is used directly as the index into the item list.
			final BaseItem item = mHot.getItem(position);
			View view = inflater.inflate(R.layout.rbt_item, container, false);

			SpannableStringBuilder sb = new SpannableStringBuilder(item.getName());
			ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.new_tj_orange_text));
			sb.setSpan(fcs, 0, item.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			UnderlineSpan underlineSpan = new UnderlineSpan();
			sb.setSpan(underlineSpan, 0, item.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			TextView title = (TextView)view.findViewById(R.id.title);
			title.setTypeface(ODPApplication.boldTypeface);
			// The title is underlined through the paint flag.
			title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			title.setText(item.getName());

			TextView artist = (TextView)view.findViewById(R.id.artist);
			artist.setTypeface(ODPApplication.normalTypeface);
			artist.setText(item.getDescription());

			ImageButton play = (ImageButton)view.findViewById(R.id.play);
			play.setTag(R.layout.rbt_item, view);
			play.setTag(R.id.play, null);
			// Only the background is set; the button's image comes from the layout.
			play.setBackgroundResource(R.drawable.btn_rbt_play_bg);
			play.setOnClickListener(mPlayClickListener);

 			// Here a tap on the page opens the buy dialog directly, whereas the base adapter
 			// stores this listener as the page's tag.
 			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBuyDialog(position);
				}
			});

			container.addView(view);

			return view;
		}
	}
}
