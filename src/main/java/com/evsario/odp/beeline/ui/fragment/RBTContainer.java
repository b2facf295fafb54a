/*
 * Shows a horizontally paging carousel of items from a Category, plays an item's audio sample on
 * request and offers to buy the item by SMS after a confirmation dialog. getView builds the pager
 * and RBTAdapter creates each page. A page's play button calls startPlay, which sets the state and
 * starts StartPlayThread to prepare a MediaPlayer off the UI thread. The worker and player
 * callbacks never update views; they post LOADING, PLAYING and STOP messages to mHandler, which
 * changes the played page's button. mCurrentState, mPlayer and mStartThread are shared between
 * threads, and the object's lock guards installing and releasing the player.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Category;
import com.evsario.odp.entertainment.ContentCard;
import com.evsario.odp.entertainment.Music;
import com.evsario.ui.widget.InfiniteCirclePageIndicator;
import com.evsario.ui.widget.InfinitePagerAdapter;
import com.evsario.ui.widget.InfiniteViewPager;
import com.evsario.ussdmenu.data.RBTFeed;

import tj.beeline.odp.R;

public class RBTContainer {
	
	public static final String TAG = RBTContainer.class.getName();
    /**
     * These codes serve both as states held in mCurrentState and as message codes sent to
     * mHandler; this code only ever sets mCurrentState to STOP or PLAYING, so LOADING acts only as
     * a message.
     */
    protected static final int STOP = 2;
    protected static final int LOADING = 3;
    protected static final int PLAYING = 6;
    
	protected ViewGroup mRoot;
 		
    protected RBTFeed mFeed;
    protected Category mHot;

    protected RBTAdapter mAdapter;
	protected InfiniteViewPager mPager;
	
	protected MediaPlayer mPlayer;
	protected StartPlayThread mStartThread;
	protected @SuppressLint("HandlerLeak") Handler mHandler;
	/**
	 * Written by the UI thread, by player callbacks and by StartPlayThread, which reads it under
	 * the lock before installing its player.
	 */
	protected int mCurrentState = STOP;

	/**
	 * The page whose play button shows loading or pause; set by a LOADING message and cleared by
	 * STOP.
	 */
	protected View mPlayedItem;
	protected Animation mDownloadRotation;
	protected Context context;
	protected ViewGroup container;
	
	/**
	 * When true each page fills the pager's width; otherwise a page takes 95% of it, so the next
	 * page shows at the edge.
	 */
	protected boolean itemsFullWidth = false;
	
	public RBTContainer(Context context, RBTFeed feed, ViewGroup container) {
		this.context = context;
		this.container = container;
		mFeed = feed;

		itemsFullWidth = context.getResources().getBoolean(R.bool.rbt_full_width);

		// getHandler is overridable, so a subclass's version supplies the handler here; the
		// Handler binds to the looper of the thread running this constructor.
		mHandler = getHandler();
	}
	

	public void setItems(Category items) {
		// Compares by reference, so passing the same Category again does nothing even if its
		// contents changed. When LOG_HOME is on, each item's name is logged as viewed.
		if (mHot != items) {
			mHot = items;
			// Null until getView has run.
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			if (ODPApplication.LOG_HOME) {
				int N = mHot.getItemsCount();
				for (int i = 0; i < N; i++) {
					LogDB.rbtView(mHot.getItem(i).getName());
				}
			}
		}
	}

	/**
	 * Each call inflates a new root and replaces mPager and mAdapter, so a pager from an earlier
	 * call no longer gets data change notices.
	 */
	public View getView() {
		
		mRoot = (ViewGroup)getInflater(context).inflate(R.layout.rbt_pager, container, false);

		TextView title = (TextView)mRoot.findViewById(R.id.title);
		title.setTypeface(ODPApplication.boldTypeface);
		// The title is hidden when there is no feed or its title is empty.
		if (mFeed != null && !TextUtils.isEmpty(mFeed.getTitle())) {
			title.setText(mFeed.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}

		mPager = (InfiniteViewPager)mRoot.findViewById(R.id.pager);
		
		mAdapter = new RBTAdapter();
		mPager.setAdapter(new InfinitePagerAdapter(mAdapter));
		
		InfiniteCirclePageIndicator indicator = (InfiniteCirclePageIndicator)mRoot.findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		indicator.setSnap(true);
		indicator.setRadius(ODPApplication.convertDipToPixels(4));
		indicator.setPageColor(0xa0000000);
		indicator.setFillColor(0xffcccccc);
		indicator.setStrokeWidth(ODPApplication.convertDipToPixels(1));
		indicator.setStrokeColor(0xffffffff);

		return mRoot;
	}
	
	public ViewPager getPager() {
		return mPager;
	}
	
	/**
	 * Only ContentCard items get a dialog; for any other item the call does nothing. The message
	 * carries the item's name and price, and OK sends the purchase SMS.
	 */
	protected void showBuyDialog(final int position) {
		
		final BaseItem item = mHot.getItem(position);
		if (item instanceof ContentCard) {
			Dialog d = new AlertDialog.Builder(context)
			.setTitle(R.string.dialog_title_rbt)
			.setMessage(context.getResources().getString(R.string.dialog_message_rbt, item.getName(), ((ContentCard)item).getPrice()))
			.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					sendSMSMessage(item);
				}
			})
			.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setCancelable(true)
			.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					})
			.create();
			d.show();
			UIHelper.getInstance().setDialogTypeface(d);
		}
	}
	
	/**
	 * Sends nothing unless hasSMS() is true for the card.
	 */
	private void sendSMSMessage(BaseItem item) {
		
		if (item instanceof ContentCard && ((ContentCard)item).hasSMS()) {
			ContentCard card = (ContentCard)item;
			UIHelper.getInstance().sendSms(context, card.getSMSNumber(), card.getSMSText());
		}		
	}
	
	protected static LayoutInflater getInflater(Context context) {
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Acts only from STOP, so a call while a sample is loading or playing is ignored. The state
	 * becomes PLAYING before the thread starts because StartPlayThread gives up unless it sees
	 * PLAYING.
	 */
	private void startPlay(View itemToPlay) {
		switch (mCurrentState) {
		case STOP:
			mCurrentState = PLAYING;
			// A previous worker still alive is interrupted and waited for, so it has finished
			// before a new one starts.
			if (mStartThread != null && mStartThread.isAlive()) {
				try {
					mStartThread.interrupt();
					mStartThread.join();
					mStartThread = null;
				} catch(Exception e) {
				}
			}
			// The LOADING message carries the page view so the handler can mark that page's
			// button; it is queued after the STOP from an earlier stopPlay, so the old page is
			// reset first.
			mHandler.sendMessage(mHandler.obtainMessage(LOADING, itemToPlay));
			mStartThread = new StartPlayThread();
			mStartThread.start();
			break;
		default:
			break;
		}
	}
	
	public boolean isPlaying() {
		// True from the moment startPlay runs until stopPlay, including while the sample is still
		// being prepared.
		return mCurrentState == PLAYING || mCurrentState == LOADING;
	}
	
	
	/**
	 * Called from the UI thread, from the worker thread on failure, and from player callbacks. It
	 * always ends in STOP and queues a STOP message, even when no player exists. It holds the lock
	 * that StartPlayThread takes to install its player.
	 */
	public synchronized void stopPlay() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (Exception e1) {}
			try {
				mPlayer.release();
			} catch (Exception e2) {}
			mPlayer = null;

		}
		mCurrentState = STOP;
		mHandler.sendEmptyMessage(STOP);
	}
	
	@SuppressLint("HandlerLeak")
	protected Handler getHandler() {
		// Runs on the looper this Handler was created with, where all playback view changes
		// happen. Exceptions are logged rather than thrown, for example when a page view lacks an
		// expected child.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {	
					switch (msg.what) {
					case LOADING:
						mPlayedItem = (View)msg.obj;
						if (mPlayedItem != null) {
							ImageButton play = (ImageButton)mPlayedItem.findViewById(R.id.play);
							play.setBackgroundResource(R.drawable.btn_rbt_play_bg);
							// Tagging the button with PLAYING marks it as the active one;
							// mPlayClickListener reads this tag to choose between stopping and
							// starting.
							play.setTag(R.id.play, PLAYING);
							startRotation();
						}
						break;
					case PLAYING:
						if (mPlayedItem != null) {
							ImageButton play = (ImageButton)mPlayedItem.findViewById(R.id.play);
							// The icon switches to pause once the player reports it is prepared.
							play.setImageResource(R.drawable.ic_rbt_pause);
							play.setBackgroundResource(R.drawable.btn_rbt_pause_bg);
							stopRotation();
						}
						break;
					case STOP:
						if (mPlayedItem != null) {
							stopRotation();
							ImageButton play = (ImageButton)mPlayedItem.findViewById(R.id.play);
							play.setImageResource(R.drawable.ic_rbt_play);
							play.setBackgroundResource(R.drawable.btn_rbt_play_bg);
							// Clearing the tag lets the next click on this button start playback
							// again.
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

			private void startRotation() {

				// Runs only when no rotation exists, so a second LOADING before a STOP starts no
				// extra animation. It shows the spinning download view and blanks the play icon
				// while loading.
				if (mDownloadRotation == null) {
					mDownloadRotation = AnimationUtils.loadAnimation(context, R.anim.rotation_slow);				
					mDownloadRotation.setRepeatCount(Animation.INFINITE);
					View download = mPlayedItem.findViewById(R.id.download);
					download.setVisibility(View.VISIBLE);
					download.startAnimation(mDownloadRotation);
					ImageButton play = (ImageButton)mPlayedItem.findViewById(R.id.play);
					play.setImageResource(0);
					play.setVisibility(View.VISIBLE);
					

				}
			}

			private void stopRotation() {
				// Does nothing when no rotation runs; otherwise it cancels the rotation and hides
				// the download view of mPlayedItem, which must still be set.
				if (mDownloadRotation != null) {
					mDownloadRotation.cancel();
					mDownloadRotation = null;
					View view = mPlayedItem.findViewById(R.id.download);
					view.clearAnimation();
					view.setVisibility(View.GONE);
				}
			}

		};
	}

	protected View.OnClickListener mPlayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The button's tag under the rbt_item layout id holds its page view, set in
			// instantiateItem.
			View clicked = (View)v.getTag(R.layout.rbt_item);
			// stopPlay runs first, but its STOP message is only queued, so the clicked button's
			// PLAYING tag is still there when checked below. A click on the active button
			// therefore only stops it; a click on another stops the current sample and starts the
			// new one.
			stopPlay();
			final ImageButton play = (ImageButton)clicked.findViewById(R.id.play);
			if (play.getTag(R.id.play) == null) {
				startPlay(clicked);
			}
		}
	};
	
	protected class RBTAdapter extends PagerAdapter {
		
		public RBTAdapter() {
		}
		
		@Override
		public int getCount() {
			// With no items set, the pager has no pages.
			return mHot != null ? getMaxItemsCount() : 0;
		}

		/**
		 * A positive feed count caps the page count, and zero or less, or no feed, means no cap. For
		 * example, 12 items with a feed count of 5 give 5 pages.
		 */
		private int getMaxItemsCount() {
			int count = mHot.getItemsCount();
			if (mFeed != null && mFeed.getFeedItemsCount() > 0) {
				count = Math.min(mFeed.getFeedItemsCount(), count);
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Each page object is the root view returned by instantiateItem, so removing the
	        // object removes the page.
	        container.removeView((View)object);
	    }
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = getInflater(context);
			final BaseItem item = mHot.getItem(position);
			View view = inflater.inflate(R.layout.rbt_item, container, false);

			TextView title = (TextView)view.findViewById(R.id.title);
			title.setTypeface(ODPApplication.boldTypeface);
			title.setText(item.getName());

			TextView artist = (TextView)view.findViewById(R.id.artist);
			artist.setTypeface(ODPApplication.normalTypeface);
			artist.setText(item.getDescription());

			ImageButton play = (ImageButton)view.findViewById(R.id.play);
			// One tag gives the click listener its page view; the other, the active marker, is
			// cleared so a new page starts idle.
			play.setTag(R.layout.rbt_item, view);
			play.setTag(R.id.play, null);
			play.setImageResource(R.drawable.ic_rbt_play);
			play.setBackgroundResource(R.drawable.btn_rbt_play_bg);
			play.setOnClickListener(mPlayClickListener);
			
			// The buy dialog listener is stored as the page's tag rather than set as its click
			// listener.
			view.setTag(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBuyDialog(position);
				}
			});
			
			container.addView(view);
			
			return view;
		}
		
		@Override
		public float getPageWidth(int position) {
			// For example, 0.95 leaves 5% of the pager's width for the next page.
			return itemsFullWidth ? 1.0f : 0.95f;
		}
	}

	/**
	 * Runs off the UI thread because prepare() blocks while the source loads. It plays the pager's
	 * current item when the thread runs. A playback stopped, or a thread replaced, before the player
	 * is installed does not start, and a player that stopPlay has already released no longer stops a
	 * later playback.
	 */
	private class StartPlayThread extends Thread {
		@Override
		public void run() {
			// The player is created before taking the lock and installed only if playback is still
			// wanted.
			final MediaPlayer player = new MediaPlayer();
			synchronized (RBTContainer.this) {
				if (mCurrentState != PLAYING || isInterrupted()) {
					player.release();
					return;
				}
				mPlayer = player;
			}

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				
				BaseItem item = mHot.getItem(mPager.getRealCurrentItem());
				if (item instanceof Music && ((Music)item).hasSample()) {
                	String sample = ((Music)item).getSample();
					// An http or https sample is streamed by URI; any other string is opened as a
					// path in the app's assets.
					if (sample.startsWith("http://") || sample.startsWith("https://")) {
						mPlayer.setDataSource(context, Uri.parse(sample));
						
					} else {
						
						AssetFileDescriptor afd = context.getResources().getAssets().openFd(sample);
						mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					}
					
					// Completion and error both call the unguarded stopPlay, which releases
					// whichever player is installed at that moment.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopPlay();
						}
					});
					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							stopPlay();
							// Returning true marks the error as handled, so the player does not
							// also call its completion listener.
							return true;
						}
					});
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Posts PLAYING so the handler shows the pause look; the state field
							// is already PLAYING.
							mHandler.sendEmptyMessage(PLAYING);
						}
					});
					// prepare blocks this worker until the source is ready, and start follows on
					// the same thread.
					mPlayer.prepare();
					mPlayer.start();			
				} else {
					// An item with no sample has nothing to play.
					stopPlay(player);
				}
			} catch(Exception e) {
				e.printStackTrace();
				// Any failure, such as an unreachable URL or a missing asset, ends here and stops
				// playback only through the guarded stopPlay.
				stopPlay(player);
			}
		}
	}

	private synchronized void stopPlay(MediaPlayer player) {
		// The identity check is what guards: if a second tap has installed player B, a failing
		// player A leaves B playing.
		if (mPlayer == player) {
			stopPlay();
		}
	}
}
