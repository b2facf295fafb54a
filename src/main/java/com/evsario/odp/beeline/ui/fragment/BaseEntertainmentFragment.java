/*
 * Loads an entertainment category or content card by id and shows it; a card may also play a music
 * sample. onCreateView reads the requested kind and id from saved state or arguments.
 * onViewCreated passes them to loadCategory or loadCard, which restart a loader. onCreateLoader
 * shows the spinner and builds the matching loader, and onLoadFinished draws the result into
 * content or shows an error with a retry button. currentItem holds the last loaded item and drives
 * retry, saved state, the title and the play button. Playback prepares a MediaPlayer on a worker
 * thread and routes button updates through mHandler.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Category;
import com.evsario.odp.entertainment.CategoryLoader;
import com.evsario.odp.entertainment.ContentCard;
import com.evsario.odp.entertainment.ContentItemLoader;
import com.evsario.odp.entertainment.ContentLoader;
import com.evsario.odp.entertainment.Music;
import com.evsario.odp.entertainment.ParentItem;
import com.evsario.ui.widget.AsyncImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tj.beeline.odp.R;

public class BaseEntertainmentFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<BaseItem> {

	private static final String TAG = BaseEntertainmentFragment.class.getName();

	/**
	 * These keys are used in the fragment arguments, in saved state, in loader args and in the
	 * intent extras sent when a row is tapped.
	 */
	public static final String EXTRA_WHAT = "what";
	public static final String EXTRA_ID = "id";

	/**
	 * These are the values of what. onViewCreated has no case for any other value, so it loads
	 * nothing.
	 */
	public static final int SHOW_CATEGORY = 1;
	public static final int SHOW_CARD = 2;

	/**
	 * These keys are used only in loader args. loadCategory and loadCard never put EXTRA_PAGE or
	 * EXTRA_LIMIT, so onCreateLoader reads 0 for both.
	 */
	private static final String EXTRA_ICONSIZE = "iconsize";
	private static final String EXTRA_PAGE = "page";
	private static final String EXTRA_LIMIT = "limit";
	private static final String EXTRA_BGSIZE = "bgsize";

	/**
	 * Category and card loads use separate loader ids, so restarting one replaces only the earlier
	 * load of that same kind.
	 */
	private static final int CATEGORY_LOADER = 1;
	private static final int CONTENT_CARD_LOADER = 2;

	private StickyListHeadersListView list;
	protected LinearLayout content;
	private LinearLayout empty;
	private FrameLayout progressBar;
	private ImageView circle;
	private TextView progressMessage;

	private Animation rotation;

	/**
	 * This is null until the first load finishes, and showCategory or showCard sets it. The play
	 * click casts it to Music, so that click is only wired up while a Music card is shown.
	 */
	protected BaseItem currentItem = null;

	/**
	 * These hold the requested kind and id. Later loads do not update them; once an item loads,
	 * currentItem takes over.
	 */
	protected int what;
	protected int id;

	private ImageButton mDownload;
	protected ViewGroup mPlayButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.entertaiment_layout, container,
				false);

		list = (StickyListHeadersListView) root.findViewById(android.R.id.list);
		content = (LinearLayout) root.findViewById(R.id.content);

		empty = (LinearLayout) root.findViewById(R.id.empty);

		progressBar = (FrameLayout) root.findViewById(R.id.progressBar);
		circle = (ImageView) root.findViewById(R.id.circle);

		progressMessage = (TextView) root.findViewById(R.id.progressMessage);
		progressMessage.setTypeface(ODPApplication.normalTypeface);

		// This is the page spinner; it repeats until its view is hidden.
		rotation = AnimationUtils
				.loadAnimation(getActivity(), R.anim.rotation);
		rotation.setRepeatCount(Animation.INFINITE);

		mDownload = (ImageButton) root.findViewById(R.id.download);

		// Retry button: it reloads whatever was last shown, or the item first asked for if nothing
		// loaded yet.
		mDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentItem != null) {
					if (currentItem instanceof ContentCard) {
						loadCard(currentItem.getId());
					} else {
						loadCategory(currentItem.getId());
					}
				} else if (what == SHOW_CARD) {
					loadCard(id);
				} else {
					loadCategory(id);
				}
			}
		});

		// Saved state wins over arguments. If nothing had loaded before the save, the requested
		// kind and id were written instead.
		if (savedInstanceState != null) {
			// A missing key falls back to SHOW_CATEGORY and id 0.
			what = savedInstanceState.getInt(EXTRA_WHAT, SHOW_CATEGORY);
			id = savedInstanceState.getInt(EXTRA_ID, 0);
		} else {
			// A fresh fragment must be created with arguments; getInt is called on the returned
			// Bundle directly.
			what = getArguments().getInt(EXTRA_WHAT, SHOW_CATEGORY);
			id = getArguments().getInt(EXTRA_ID, 0);
		}

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Loading starts here, after onCreateView, because onCreateLoader calls showProgress,
		// which needs the views found above.
		switch (what) {
			case SHOW_CATEGORY :
				loadCategory(id);
				break;
			case SHOW_CARD :
				loadCard(id);
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (currentItem != null) {
			// Once an item has loaded, the kind is recovered from the item's type, not from the
			// original arguments.
			outState.putInt(EXTRA_WHAT, currentItem instanceof ContentCard ? SHOW_CARD
					: SHOW_CATEGORY);

			outState.putInt(EXTRA_ID, currentItem.getId());
		} else {
			outState.putInt(EXTRA_WHAT, what);
			outState.putInt(EXTRA_ID, id);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing the player on pause stops a sample from playing on after the screen is left.
		stopPlay();
	}

	@Override
	public void onResume() {
		super.onResume();

		updateMainTitle();
		// The navigation button is reset only when the host activity is ODPMainScreen.
		if (getActivity() != null
				&& getActivity() instanceof ODPMainScreen) {
			((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
		}
	}

	/**
	 * Category icons and backgrounds are both requested at 64 dp converted to pixels.
	 * restartLoader replaces any running category load and calls onCreateLoader again.
	 */
	protected void loadCategory(int id) {

		int size = ODPApplication.convertDipToPixels(64);

		Bundle args = new Bundle();
		args.putInt(EXTRA_ID, id);
		args.putInt(EXTRA_ICONSIZE, size);
		args.putInt(EXTRA_BGSIZE, size);

		getLoaderManager().restartLoader(CATEGORY_LOADER, args, this);

	}

	/**
	 * A card asks for images as wide as the screen; on a 1080 px wide display both sizes are 1080.
	 */
	protected void loadCard(int id) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_ID, id);
		args.putInt(EXTRA_ICONSIZE, getResources().getDisplayMetrics().widthPixels);
		args.putInt(EXTRA_BGSIZE, getResources().getDisplayMetrics().widthPixels);

		getLoaderManager().restartLoader(CONTENT_CARD_LOADER, args, this);
	}

	/**
	 * Clears content and rebuilds it. A header comes first, but only when the parent has a
	 * non-empty description; then one row is added per item. Tapping a row does not load in place:
	 * it starts ODPMainScreen with the item's kind and id.
	 */
	protected void showCategory(Category category) {

		content.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		content.removeAllViews();

		currentItem = category;

		ParentItem parent = category.getParent();
		if (parent != null && !TextUtils.isEmpty(parent.getDescription())) {
			View view = inflater.inflate(R.layout.folder_description, content, false);
			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.setText(parent.getDescription());
			tv.setTypeface(ODPApplication.normalTypeface);
			content.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		TextView title;
		AsyncImageView icon;
		TextView description;
		View v;
		int N = category.getItemsCount();
		// With zero items the loop adds nothing, leaving only the optional header.
		for (int i = 0; i < N; i++) {
			final BaseItem item = category.getItem(i);

			v = inflater.inflate(R.layout.list_item, content, false);

			title = (TextView) v.findViewById(android.R.id.text1);
			title.setText(item.getName());
			title.setTypeface(ODPApplication.normalTypeface);

			description = (TextView) v.findViewById(android.R.id.text2);

			if (!TextUtils.isEmpty(item.getDescription())) {
				description.setText(item.getDescription());
				description.setTypeface(ODPApplication.normalTypeface);
			} else {
				description.setVisibility(View.GONE);
			}

			// The hot badge is shown only if the row layout contains that view.
			if (item.isHighLight() && v.findViewById(R.id.hot) != null) {
				v.findViewById(R.id.hot).setVisibility(View.VISIBLE);
			}

			icon = (AsyncImageView) v.findViewById(android.R.id.icon);
			// The placeholder is set first, so the row shows a folder or card image until the
			// remote icon arrives, or for good if the item has none.
			icon.setImageResource(item instanceof Category
					? R.drawable.ic_placeholder_folder
					: R.drawable.ic_placeholder_card);
			if (item.hasIcon()) {
				ImageLoader.getInstance().displayImage(item.getIcon(), icon,
						AsyncImageView.DISPLAY_IMAGE_OPTIONS);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ODPMainScreen.class);
					intent.setAction("com.evsario.odp.intent.SHOW_ENTERTAINMENT");
					intent.putExtra(EXTRA_WHAT, item instanceof Category
							? SHOW_CATEGORY
							: SHOW_CARD);
					intent.putExtra(EXTRA_ID, item.getId());
					getActivity().startActivity(intent);

				}
			});
			content.addView(v);
		}
		content.startLayoutAnimation();

		LogDB.contentGroupView(category.getName());
	}

	/**
	 * Replaces content with one card view and makes the card currentItem.
	 */
	protected void showCard(ContentCard card) {
		content.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		content.removeAllViews();

		currentItem = card;

		View root = inflater.inflate(R.layout.content_card, content, false);

		ViewGroup card_content = (ViewGroup) root.findViewById(R.id.card);
		ViewGroup card_commands = (ViewGroup) root.findViewById(R.id.commands);

		AsyncImageView icon = (AsyncImageView) root.findViewById(R.id.icon);

		if (card.hasBackground()) {
			ImageLoader.getInstance().displayImage(card.getBackground(), icon,
					AsyncImageView.DISPLAY_IMAGE_OPTIONS);
		} else {
			icon.setVisibility(View.GONE);
		}

		TextView title = (TextView) root.findViewById(R.id.title);
		title.setTypeface(ODPApplication.boldTypeface);
		title.setText(card.getName());

		TextView description = (TextView) root.findViewById(R.id.description);
		description.setTypeface(ODPApplication.normalTypeface);
		description.setText(card.getDescription());

		// mPlayButton is reassigned for every card. Calling stopPlay here resets the state and
		// queues STOP, so the button starts with the play look.
		mPlayButton = (ViewGroup) root.findViewById(R.id.play_button);
		if (card instanceof Music && ((Music) card).hasSample()) {
			mPlayButton.findViewById(R.id.play).setOnClickListener(mPlayButtonClickListener);
			stopPlay();
		} else {
			mPlayButton.setVisibility(View.GONE);
		}

		// The screenshots go into the card area only when present; the order buttons are always
		// added.
		if (card.hasScreenShots()) {
			UIHelper.getInstance().addContentScreenShoots(getActivity(), card, card_content);
		}

		UIHelper.getInstance().addContentOrderButtons(getActivity(), card, card_commands);

		content.addView(root);
		content.startLayoutAnimation();

		LogDB.contentCardView(card.getName());
	}

	private void showProgress() {
		list.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		mDownload.setVisibility(View.GONE);
		// The spinner is started only if it has not started yet, so a reload does not restart it.
		if (!rotation.hasStarted()) {
			circle.startAnimation(rotation);
		}
		progressMessage.setText(R.string.loading);
	}

	private void hideProgress() {
		empty.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * A null or empty message falls back to the network error text. The retry button is made
	 * visible here and hidden again by showProgress.
	 */
	private void showErrorMessage(String message) {
		content.setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		mDownload.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(message)) {
			progressMessage.setText(R.string.network_error);
		} else {
			progressMessage.setText(message);
		}
	}

	@Override
	public Loader<BaseItem> onCreateLoader(int id, Bundle args) {
		final int ID = args.getInt(EXTRA_ID);
		final int ICONSIZE = args.getInt(EXTRA_ICONSIZE);
		// PAGE and LIMIT are 0 here, since neither load method puts them.
		final int PAGE = args.getInt(EXTRA_PAGE);
		final int LIMIT = args.getInt(EXTRA_LIMIT);
		final int BGSIZE = args.getInt(EXTRA_BGSIZE);

		// Every load or retry passes through here, so the spinner shows and any sample from the
		// previous card stops.
		showProgress();

		stopPlay();

		ContentLoader loader = null;

		// An unknown loader id leaves loader null.
		switch (id) {
			case CATEGORY_LOADER :
				loader = new CategoryLoader(
						getActivity(),
						ID,
						ICONSIZE,
						PAGE,
						LIMIT,
						BGSIZE);
				break;
			case CONTENT_CARD_LOADER :
				loader = new ContentItemLoader(
						getActivity(),
						ID,
						ICONSIZE,
						BGSIZE);
				break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<BaseItem> loader, BaseItem item) {

		// A null result counts as a failure. Any item that is not a Category is cast to
		// ContentCard.
		if (item != null) {
			hideProgress();

			if (item instanceof Category) {
				showCategory((Category) item);
			} else {
				showCard((ContentCard) item);
			}
			// This runs after show so the title reflects the new currentItem.
			updateMainTitle();
		} else {
			showErrorMessage(null);
		}

	}

	@Override
	public void onLoaderReset(Loader<BaseItem> loader) {
		showErrorMessage(null);
	}

	/**
	 * The section name is the default title. An item with a parent shows its own name, so a
	 * top-level category keeps the section title.
	 */
	protected void updateMainTitle() {
		String title = getResources().getString(R.string.navigation_entertainment);

		if (currentItem != null && currentItem.getParent() != null) {
			title = currentItem.getName();
		}
		getActivity().setTitle(title);
	}

	////////////////////////////////////////////////////////////////////////////
	////////////// MUSIC /////////////
	////////////////////////////////////////////////////////////////////////////

	protected MediaPlayer player;

	protected Animation mPlayRotation;

	/**
	 * This toggles playback. startPlay sets PLAYING before preparing, so a tap while the sample is
	 * still loading stops it.
	 */
	protected View.OnClickListener mPlayButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentState == PLAYING) {
				stopPlay();
			} else {
				startPlay((Music) currentItem);
			}
		}
	};

	/**
	 * These constants serve both as currentState values and as mHandler message codes. LOADING is
	 * only ever sent as a message and never stored.
	 */
	private static final int STOP = 2;
	private static final int LOADING = 3;
	private static final int PLAYING = 6;

	private int currentState = STOP;

	/**
	 * Button updates run on the handler's thread. Exceptions are caught and printed, so a failed
	 * view update does not crash the app.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case STOP :
						stop();
						break;
					case LOADING :
						loading();
						break;
					case PLAYING :
						play();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only acts from STOP. The state becomes PLAYING at once, so a second tap stops playback. The
	 * worker builds the player, then checks under the fragment lock that playback is still wanted
	 * and no player exists. If stopPlay ran first, or a player already exists, it releases the new
	 * one and quits. prepare() blocks the worker, not the caller. The prepared listener queues
	 * PLAYING. Completion, a player error or any exception ends in stopPlay.
	 */
	private void startPlay(final Music card) {
		switch (currentState) {
			case STOP :
				currentState = PLAYING;
				mHandler.sendEmptyMessage(LOADING);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final MediaPlayer mp = new MediaPlayer();
						synchronized (BaseEntertainmentFragment.this) {
							if (currentState != PLAYING || player != null) {
								mp.release();
								return;
							}
							player = mp;
						}
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						try {
							mp.setDataSource(getActivity(), Uri.parse(card.getSampleUrl()));

							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									stopPlay();
								}
							});
							mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									stopPlay();
									// Returning true marks the error as handled, so MediaPlayer
									// does not also call the completion listener.
									return true;
								}
							});
							mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									mHandler.sendEmptyMessage(PLAYING);
								}
							});

							mp.prepare();
							mp.start();
						} catch (Exception e) {
							e.printStackTrace();
							stopPlay();
						}
					}
				}).start();
				break;
		}
	}

	/**
	 * Can be called at any time and more than once. With no player it only sets STOP and queues
	 * the STOP update. Exceptions from stop or release are ignored, for example stop on a player
	 * still preparing. Clearing player lets the next startPlay worker pass its check.
	 */
	protected void stopPlay() {

		synchronized (this) {
			if (player != null) {
				try {
					player.stop();
				} catch (Exception e) {
					// nothing
				}
				try {
					player.release();
				} catch (Exception e) {
					// nothing
				}
				player = null;
			}
			currentState = STOP;
		}
		mHandler.sendEmptyMessage(STOP);
	}

	/**
	 * These three button updates do nothing before any card has set mPlayButton.
	 */
	protected void stop() {
		if (mPlayButton != null) {
			stopRotation();
			((ImageView) mPlayButton.findViewById(R.id.play)).setImageResource(R.drawable.ic_rbt_play);
			mPlayButton.findViewById(R.id.play).setBackgroundResource(R.drawable.btn_rbt_play_bg);
		}
	}

	protected void loading() {
		if (mPlayButton != null) {
			((ImageView) mPlayButton.findViewById(R.id.play)).setImageResource(0);
			mPlayButton.findViewById(R.id.play).setBackgroundResource(R.drawable.btn_rbt_play_bg);
			startRotation();
		}
	}

	protected void play() {
		if (mPlayButton != null) {
			stopRotation();
			((ImageView) mPlayButton.findViewById(R.id.play)).setImageResource(R.drawable.ic_rbt_pause);
			mPlayButton.findViewById(R.id.play).setBackgroundResource(R.drawable.btn_rbt_pause_bg);
		}
	}

	/**
	 * A non-null mPlayRotation means the spinner is running, so repeated LOADING messages do not
	 * stack animations. It relies on the callers' mPlayButton check.
	 */
	protected void startRotation() {
		if (mPlayRotation == null) {
			mPlayRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_slow);
			mPlayRotation.setRepeatCount(Animation.INFINITE);

			ImageView progress = (ImageView) mPlayButton.findViewById(R.id.progress);
			progress.setVisibility(View.VISIBLE);
			progress.startAnimation(mPlayRotation);
		}
	}

	/**
	 * This is a no-op when no spinner is running. Clearing mPlayRotation lets the next
	 * startRotation create it again.
	 */
	protected void stopRotation() {
		if (mPlayRotation != null) {
			ImageView progress = (ImageView) mPlayButton.findViewById(R.id.progress);
			progress.setVisibility(View.GONE);
			progress.clearAnimation();
			mPlayRotation.cancel();
			mPlayRotation = null;
		}
	}
}
