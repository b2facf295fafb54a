/*
 * Builds the home screen from the loaded operator's feed list and keeps it moving while the user
 * is idle. onCreateView inflates the layout and calls update, which shows either a status panel
 * with a manual sync button (no operator) or a rebuilt list of tiles, pagers, media and RBT
 * containers ending with one block of cross links. Two handlers share one idle timer: SCROLL_DELAY
 * after the last touch or resume, the list starts scrolling slowly up and down and a random
 * registered pager starts flipping, and both wait while the RBT container plays. onResume
 * registers a broadcast receiver and a sync listener and starts the timer; onPause undoes both,
 * stops playback and saves the scroll offset that showRoot restores.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.accounts.Account;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CrossLinks;
import com.evsario.ussdmenu.data.GroupFeed;
import com.evsario.ussdmenu.data.LinkToCommand;
import com.evsario.ussdmenu.data.MediaFeed;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.NewsFeed;
import com.evsario.ussdmenu.data.RBTFeed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tj.beeline.odp.R;

public class BaseHomeFragment extends Fragment {

	/**
	 * Preference key for the list's vertical offset, written in onPause and read back in showRoot.
	 */
	private static final String PREF_SCROLL_Y = "home_scroll_y";
	/**
	 * Idle time in ms (15 s) before auto-scrolling and page flipping start again after a touch or
	 * resume.
	 */
	private static final int SCROLL_DELAY = 15 * 1000;
	private static final int MESSAGE_SCROLL = 1001;
	private static final int MESSAGE_SWITCH = 1002;

	/**
	 * Set in onCreateView from the device's scaled touch slop; the touch listener compares finger
	 * movement in pixels against it.
	 */
	protected float mTouchSlop = 0.0f;

	protected SwipeRefreshLayout mSwipeRefresh;
	protected ScrollView mListScroller;
	protected ViewGroup mList;
	protected View mEmpty;
	protected ViewGroup mRoot;
	protected Animation mRotation;
	/**
	 * Stays null until showFlatLine meets an RBTFeed; while it reports playing, both handlers
	 * postpone their work.
	 */
	protected RBTContainer mRBT;
	/**
	 * Opaque handle from addStatusChangeListener in onResume, handed back to
	 * removeStatusChangeListener in onPause.
	 */
	protected Object mContentProviderHandler;
	protected List<TileContainer> mTileContainers = new ArrayList<TileContainer>();
	/**
	 * Created in onCreateView before update runs, because update calls clear on it.
	 */
	protected SwitchHandler mSwitchHandler;

	// Slowly scrolls the list back and forth while the user is idle
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// Pixels moved per 80 ms tick; its sign flips at either end so the list bounces. At the
		// bottom (scrollY + scroller height >= list height) dy becomes -1 and the list climbs
		// until scrollY is 0, then it is +1 again.
		private int dy = 1;

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MESSAGE_SCROLL) {
				// scheduleScroll clears both handlers' pending messages and restarts the 15 s wait
				// instead of moving.
				if (mRBT != null && mRBT.isPlaying()) {
					scheduleScroll();
					return;
				} else {
					mListScroller.scrollBy(0, dy);
					if (mListScroller.getScrollY() + mListScroller.getHeight() >= mList.getHeight() ||
							mListScroller.getScrollY() == 0) {
						dy = -dy;
					}
				}
				// Removing first keeps at most one tick queued even if another was posted
				// meanwhile.
				removeMessages(MESSAGE_SCROLL);
				sendEmptyMessageDelayed(MESSAGE_SCROLL, 80);
			}
		};
	};
	protected StatusObserver mSyncStatusObserver = new StatusObserver();

	// Flips a random pager to a neighbouring page at random intervals
	protected class SwitchHandler extends Handler {

		/**
		 * Weak references keep this handler from holding pagers of removed views; a cleared entry
		 * is skipped for that round.
		 */
		private ArrayList<WeakReference<ViewPager>> pagers = new ArrayList<WeakReference<ViewPager>>();
		private Random random = new Random();

		public SwitchHandler() {
		}

		public void addPager(ViewPager pager) {
			pagers.add(new WeakReference<ViewPager>(pager));
		}

		public void handleMessage(android.os.Message msg) {
			// With no pagers registered nothing is rescheduled, so flipping resumes only through
			// scheduleScroll.
			if (msg.what == MESSAGE_SWITCH && pagers.size() > 0) {
				if (mRBT != null && mRBT.isPlaying()) {
					scheduleScroll();
					return;
				} else {
					WeakReference<ViewPager> ref = pagers.get(random.nextInt(pagers.size()));
					ViewPager pager = ref.get();
					if (pager != null) {
						int direction = getRandomDirection() ? 1 : -1;
						// At either end the direction is forced inward: with 3 pages and page 2
						// showing, direction becomes -1 and page 1 is shown.
						if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
							direction = -1;
						} else if (pager.getCurrentItem() == 0) {
							direction = 1;
						}
						pager.setCurrentItem(pager.getCurrentItem() + direction);
					}
					removeMessages(MESSAGE_SWITCH);
					// Next flip comes SWITCH_DELAY plus up to SWITCH_DELAY times a float in [0,1),
					// so between 5 and 10 s later.
					sendEmptyMessageDelayed(MESSAGE_SWITCH, SWITCH_DELAY + getRandomDelay());
				}
			}
		};

		private boolean getRandomDirection() {
			return random.nextBoolean();
		}

		private long getRandomDelay() {
			return (long) (SWITCH_DELAY * random.nextFloat());
		}

		/**
		 * Called from update before the list is rebuilt, so pagers of discarded views are dropped.
		 */
		private void clear() {
			pagers.clear();
		}
	}

	/**
	 * Base interval in ms between page flips.
	 */
	private static final long SWITCH_DELAY = 5 * 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = (ViewGroup) inflater.inflate(R.layout.home_fragment, container, false);
		mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

		mListScroller = (ScrollView) mRoot.findViewById(R.id.list_scroller);
		// Kept hidden until update shows it with smoothShow.
		mListScroller.setVisibility(View.GONE);

		mList = (ViewGroup) mRoot.findViewById(R.id.list);
		mEmpty = mRoot.findViewById(android.R.id.empty);

		logPageView();

		mSwitchHandler = new SwitchHandler();

		// Needs mSwitchHandler already created, since update clears it.
		update();

		return mRoot;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Operator-loaded and sync-complete both rebuild the whole screen; news only refreshes
			// existing news views; the funtone action only refills an already shown RBT container.
			if (ODPApplication.ACTION_OPERATOR_LOADED.equals(intent.getAction())) {
				update();
			} else if (ODPApplication.ACTION_NEWS_LOADED.equals(intent.getAction())) {
				updateNews();
			} else if ("com.evsario.odp.SYNC_COMPLETE".equals(intent.getAction())) {
				update();
			} else if (ODPApplication.ACTION_FUNTONE_LOADED.equals(intent.getAction())) {
				if (mRBT != null) {
					mRBT.setItems(ODPApplication.getRTBHotList());
				}
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts are handled only while resumed.
		getActivity().unregisterReceiver(mReceiver);
		if (mRBT != null) {
			mRBT.stopPlay();
		}

		// Cancels pending ticks and flips so nothing moves views while paused.
		endScroll();

		ContentResolver.removeStatusChangeListener(mContentProviderHandler);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		// Saved offset is restored by showRoot on the next rebuild.
		editor.putInt(PREF_SCROLL_Y, mListScroller.getScrollY());
		editor.apply();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter f = new IntentFilter();
		f.addAction(ODPApplication.ACTION_OPERATOR_LOADED);
		f.addAction("com.evsario.odp.SYNC_COMPLETE");
		f.addAction(ODPApplication.ACTION_NEWS_LOADED);
		f.addAction(ODPApplication.ACTION_FUNTONE_LOADED);
		getActivity().registerReceiver(mReceiver, f);

		updateMainTitle();
		logPageView();
		// Starts the idle countdown that drives both handlers.
		scheduleScroll();
		if (getActivity() != null
				&& getActivity() instanceof ODPMainScreen) {
			((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
		}

		// Listens for changes in active syncs; the handle is kept for removal in onPause.
		mContentProviderHandler = ContentResolver.addStatusChangeListener(
				ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, mSyncStatusObserver);
	}

	/**
	 * Stops both animations and forgets old pagers before any views are replaced, then picks the
	 * status panel or the feed list depending on whether an operator is loaded.
	 */
	protected void update() {
		endScroll();
		mSwitchHandler.clear();
		hideAll();
		if (ODPApplication.getInstance().getOperator() == null) {
			showEmptyData();
		} else {
			showRoot();
			updateMainTitle();
		}
	}

	private void hideAll() {
		mListScroller.setVisibility(View.GONE);
	}

	public void updateMainTitle() {
		getActivity().setTitle(null);
	}

	@SuppressLint("NewApi")
	private void showEmptyData() {
		updateMainTitle();
		// Layout transitions exist from API 11; removing it first lets removeAllViews clear the
		// list without animating, then a fresh one is installed, with CHANGING enabled from API
		// 16.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mList.setLayoutTransition(null);
		}
		mList.removeAllViews();

		TextView message = (TextView) mEmpty.findViewById(R.id.message);
		message.setTypeface(ODPApplication.normalTypeface);

		Button update = (Button) mEmpty.findViewById(R.id.update);
		update.setTypeface(ODPApplication.boldTypeface);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ODPApplication.requestManualSync();
			}
		});

		// The manual sync button is hidden when there is no network.
		if (!ODPApplication.isNetworkAvaiable()) {
			update.setVisibility(View.GONE);
		}

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mList.setLayoutTransition(new LayoutTransition());
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				mList.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
			}
		}

		Account account = ODPApplication.getCurrentAccount();
		if (account != null) {
			// Any exception from the sync check is ignored and the panel keeps its default
			// message.
			try {
				boolean isSyncing = ContentResolver.isSyncActive(account, getString(R.string.content_authority));
				if (isSyncing) {
					showSyncing();
				}
			} catch (Exception e) {
			}
		}

		// Resets the offset so the list starts at the top when it is shown again.
		mListScroller.scrollTo(0, 0);
		mListScroller.setVisibility(View.GONE);
		smoothShow(mEmpty);
	}

	@SuppressLint("NewApi")
	private void showRoot() {
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mList.setLayoutTransition(null);
		}
		mList.removeAllViews();

		showFlatLine();

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mList.setLayoutTransition(new LayoutTransition());
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				mList.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
			}
		}
		// Restores the saved offset 200 ms later rather than at once, after the newly added
		// children have had time to be measured; ScrollView clamps scrollTo to its content height.
		final int scrollY = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PREF_SCROLL_Y, 0);
		mListScroller.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListScroller.scrollTo(0, scrollY);
			}
		}, 200);

		mEmpty.setVisibility(View.GONE);
		smoothShow(mListScroller);
	}

	/**
	 * Walks the operator's feeds in order and appends one view per item to mList. A GroupFeed with
	 * state 0 and more than one item becomes a paged TileContainer, e.g. 3 items give one pager,
	 * while a single item or another state expands into separate tiles in the order
	 * rotateGroupItems returns. Media and RBT feeds become pager containers, and every pager is
	 * registered with mSwitchHandler; cross links come last through addLinks.
	 */
	protected void showFlatLine() {
		List<MenuItem> list = ODPApplication.getInstance().getOperator().getFeeds();
		mTileContainers.clear();
		for (MenuItem item : list) {
			if (item instanceof GroupFeed) {
				GroupFeed group = ((GroupFeed) item);
				if (group.getState() == 0 && group.getItemsCount() > 1) {
					final TileContainer tc = new TileContainer(getActivity(), group, mList);
					mList.addView(tc.getView());
					mSwitchHandler.addPager(tc.getPager());
				} else {
					final List<CardItem> cards = UIHelper.getInstance().rotateGroupItems(group);
					for (CardItem card : cards) {
						UIHelper.getInstance().addTile(getActivity(), card, mList);
						if (ODPApplication.LOG_HOME) {
							LogDB.lentaView(card.getGAPath());
						}
					}
				}
			} else if (item instanceof NewsFeed) {
				UIHelper.getInstance().addNewsFeed(getActivity(), mList, (NewsFeed) item);
			} else if (item instanceof MediaFeed) {
				final MediaContainer mc = new MediaContainer(getActivity(), getLoaderManager(), (MediaFeed) item, mList);
				mList.addView(mc.getView());
				mSwitchHandler.addPager(mc.getPager());
			} else if (item instanceof RBTFeed) {
				// If several RBTFeeds are present, mRBT ends up pointing at the last one.
				mRBT = new RBTContainer(getActivity(), (RBTFeed) item, mList);
				mRBT.setItems(ODPApplication.getRTBHotList());
				mList.addView(mRBT.getView());
				mSwitchHandler.addPager(mRBT.getPager());
			}
		}
		addLinks(list);
	}

	private void updateNews() {
		UIHelper.getInstance().updateNews(mList);
	}

	/**
	 * Uses only the first CrossLinks item because of the break: a header link from its title, then
	 * one link per non-null entry.
	 */
	protected void addLinks(List<MenuItem> list) {
		for (MenuItem item : list) {
			if (item instanceof CrossLinks) {
				LinearLayout linksContainer = new LinearLayout(getActivity());
				linksContainer.setOrientation(LinearLayout.VERTICAL);

				UIHelper.getInstance().addLink(getActivity(), linksContainer, item.getTitle(), null, 0, true);

				int NC = ((CrossLinks) item).getItemsCount();
				for (int j = 0; j < NC; j++) {
					LinkToCommand link = ((LinkToCommand) ((CrossLinks) item).getItemByPosition(j));
					if (link != null) {
						UIHelper.getInstance().addLink(getActivity(), linksContainer, link.getTitle(), link.getLinkText(), link.getSourceId(), false);
					}
				}
				mList.addView(linksContainer);
				break;
			}
		}
	}

	private void smoothShow(View view) {
		view.setVisibility(View.VISIBLE);
		// Fades the whole root, not just the given view, from transparent to opaque over 300 ms.
		ObjectAnimator.ofFloat(mRoot, "alpha", 0.f, 1.f).setDuration(300).start();
	}

	protected static void logPageView() {
		if (ODPApplication.getInstance().getOperator() != null) {
			LogDB.pageView(ODPApplication.getInstance().getOperator().getGAPath());
		}
	}

	/**
	 * Restarts the idle countdown: any pending tick or flip is dropped, so each call pushes both
	 * starts 15 s into the future.
	 */
	private void scheduleScroll() {
		endScroll();
		mHandler.sendEmptyMessageDelayed(MESSAGE_SCROLL, SCROLL_DELAY);
		mSwitchHandler.sendEmptyMessageDelayed(MESSAGE_SWITCH, SCROLL_DELAY);
	}

	private void endScroll() {
		mHandler.removeMessages(MESSAGE_SCROLL);
		mSwitchHandler.removeMessages(MESSAGE_SWITCH);
	}

	/**
	 * Switches the status panel into its loading state; the rotation starts only when mRotation is
	 * null, and a repeat count of -1 repeats it indefinitely.
	 */
	protected void showSyncing() {
		if (mEmpty != null) {
			((TextView) mEmpty.findViewById(R.id.message)).setText(R.string.loading);
			((Button) mEmpty.findViewById(R.id.update)).setVisibility(View.GONE);
			ImageView circle = ((ImageView) mEmpty.findViewById(R.id.circle));
			circle.setVisibility(View.VISIBLE);

			if (mRotation == null && getActivity() != null) {
				mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
				mRotation.setRepeatCount(-1);
				circle.startAnimation(mRotation);
			}
		}
	}

	/**
	 * Cancels and drops the rotation so a later showSyncing can start a new one.
	 */
	protected void showNoSyncing() {
		if (mEmpty != null) {
			((TextView) mEmpty.findViewById(R.id.message)).setText(R.string.data_not_available);
			((Button) mEmpty.findViewById(R.id.update)).setVisibility(View.VISIBLE);
			ImageView circle = ((ImageView) mEmpty.findViewById(R.id.circle));
			if (mRotation != null) {
				mRotation.cancel();
				mRotation = null;
			}
			circle.clearAnimation();
			circle.setVisibility(View.GONE);
		}
	}

	/**
	 * Sync status callbacks may arrive off the main thread, so the panel change is posted through
	 * runOnUiThread.
	 */
	private class StatusObserver implements SyncStatusObserver {
		public void onStatusChanged(int which) {
			Account account = ODPApplication.getCurrentAccount();
			if (account == null) {
				return;
			}
			boolean isSyncing = ContentResolver.isSyncActive(account, getString(R.string.content_authority));
			updateRefresh(isSyncing);
		}

		private void updateRefresh(final boolean isSyncing) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isSyncing) {
						showSyncing();
					} else {
						showNoSyncing();
					}
				}
			});
		}
	};

	/**
	 * Every touch restarts the idle timer; returning false lets the event continue to the touched
	 * view.
	 */
	protected View.OnTouchListener fragmentTouchListener = new View.OnTouchListener() {

		private float downX = 10f;
		private float downY = 10f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			scheduleScroll();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Once movement passes mTouchSlop on either axis, the stored down position is
				// replaced by the mTouchSlop value itself.
				if ((Math.abs(downX - event.getX()) > mTouchSlop || Math.abs(downY - event.getY()) > mTouchSlop)) {
					downX = mTouchSlop;
					downY = mTouchSlop;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if ((Math.abs(downX - event.getX()) > mTouchSlop || Math.abs(downY - event.getY()) > mTouchSlop)) {
					downX = mTouchSlop;
					downY = mTouchSlop;
				}
			}
			return false;
		}

		// Depth-first search for a child under a global point whose tag is an OnClickListener; it
		// descends into the first containing ViewGroup without such a tag and returns that result,
		// even null, without trying later siblings.
		private View findTargetView(View parent, float x, float y) {
			if (parent instanceof ViewGroup) {
				Rect r = new Rect();
				for (int N = ((ViewGroup) parent).getChildCount(), i = 0; i < N; i++) {
					final View childAt = ((ViewGroup) parent).getChildAt(i);
					if (childAt.getGlobalVisibleRect(r)) {
						if (r.contains((int) x, (int) y)) {
							if (childAt.getTag() != null && childAt.getTag() instanceof View.OnClickListener) {
								return childAt;
							} else if (childAt instanceof ViewGroup) {
								return findTargetView(childAt, x, y);
							}
						}
					}
				}
			}
			return null;
		}

	};
}
