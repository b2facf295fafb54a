/*
 * Shows one entertainment node, either a category as a tappable list or a single content card,
 * inside a swipe-to-refresh layout. The inherited what and id fields pick the branch in
 * onViewCreated. The load callbacks then call showCategory or showCard, and each fills one of two
 * containers and empties the other. The path string comes from saved state or arguments, is saved
 * again in onSaveInstanceState, and is broadcast as a breadcrumb segment. Resume and pause change
 * the host screen's search controls as a pair.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Category;
import com.evsario.odp.entertainment.ContentCard;
import com.evsario.odp.entertainment.Music;
import com.evsario.odp.model.PathSegment;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class EntertainmentFragment extends BaseEntertainmentFragment {

    /**
     * These keys are shared with the intents built below, so the next screen receives the path
     * under the same ARG_PATH extra.
     */
    public static String ARG_PATH = "ARG_PATH";
    public static String ARG_IN_PAGER = "ARG_IN_PAGER";
    public static String ARG_IS_CURRENT = "ARG_IS_CURRENT";

    /**
     * Breadcrumb text for this screen. It is read from saved state first and otherwise from
     * arguments, so the arguments must carry ARG_PATH on first creation.
     */
    protected String path;

    /**
     * Its spinner is switched on when a category load starts and off in onLoadFinished.
     */
    protected SwipeRefreshLayout refreshLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state is checked first; on a first creation getArguments() must be non-null, or
        // this line throws.
        path = savedInstanceState != null ? savedInstanceState.getString(ARG_PATH) : getArguments().getString(ARG_PATH);
        // Publishes a one-segment breadcrumb whose intent uses the SHOW_ENTERTAINMENT action with
        // this path as its extra.
        Util.sendPathBroadcast(new PathSegment[]{new PathSegment(path,
                new Intent("com.evsario.odp.intent.SHOW_ENTERTAINMENT").putExtra(ARG_PATH, path))});
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    /**
     * Holds the single content-card view. showCategory empties it and showCard fills it, so only
     * one of the two containers has children at a time.
     */
    protected ViewGroup cardContent;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both views must be found before any load starts, because loadCategory and onLoadFinished
        // use the refresh layout.
        cardContent = (ViewGroup)view.findViewById(R.id.card_content);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        
        // Reads path again in the same order as onCreateView, since this callback gets the same
        // saved state.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString(ARG_PATH);
        } else {
            path = getArguments().getString(ARG_PATH);
            L.e("odp: btj: onViewCreated(): in ARG_IN_PAGER: " + getArguments().getBoolean(ARG_IN_PAGER, false));
        }
        
        // 1 opens a category, 2 opens a single content card
        switch (what) {
        case 1:
            loadCategory(id);
            // Pull-to-refresh reloads the same category id, and loadCategory turns the spinner
            // back on.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadCategory(id);
				}
			});
            break;
        case 2:
            loadCard(id);
            // A single card has nothing to refresh, so the swipe gesture is turned off.
            refreshLayout.setEnabled(false);
            break;

        default:
            break;
        }
    }

	/**
	 * Starts the spinner after the inherited load begins. Only onLoadFinished stops it, so every
	 * load has to end there.
	 */
	@Override
	protected void loadCategory(int id) {
		super.loadCategory(id);
		refreshLayout.setRefreshing(true);
	}
	
	@Override
	public void onLoadFinished(Loader<BaseItem> loader, BaseItem item) {
		// Stops the spinner for both category and card loads.
		super.onLoadFinished(loader, item);
		refreshLayout.setRefreshing(false);
	}

	@Override
    protected void showCategory(final Category category) {
        content.setVisibility(View.VISIBLE);
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        // Both containers are cleared, so a card shown earlier does not stay above the list.
        content.removeAllViews();
        cardContent.removeAllViews();
        
        currentItem = category;
        
        // Each item becomes one row. A category with zero items leaves the list empty but is still
        // logged and broadcast.
        int N = category.getItemsCount();
        for (int i = 0; i < N; i++) {
            final BaseItem item = category.getItem(i);
            // Each child keeps its server id. The pager finds the start page by this id and the
            // click passes it on to the loaders.
            
            View v = inflater.inflate(R.layout.list_item, content, false);

            TextView title = (TextView)v.findViewById(android.R.id.text1);
            title.setText(item.getName());
            title.setTypeface(ODPApplication.boldTypeface);

            TextView description = (TextView)v.findViewById(android.R.id.text2);
            // A null or empty description hides the second line instead of leaving a blank gap.
            if (!TextUtils.isEmpty(item.getDescription())) {
                description.setText(item.getDescription());
                description.setTypeface(ODPApplication.normalTypeface);
            } else {
                description.setVisibility(View.GONE);
            }
            
            // The hot badge may be absent from the row layout, so its view is checked for null
            // before use.
            if (item.isHighLight() && v.findViewById(R.id.hot) != null) {
                v.findViewById(R.id.hot).setVisibility(View.VISIBLE);
            }

            FrameLayout layout = (FrameLayout)v.findViewById(R.id.image_frame);

            AsyncImageView icon = (AsyncImageView)v.findViewById(android.R.id.icon);
           
            // The placeholder is set first, so the row shows a folder or card icon until
            // ImageLoader replaces it. It stays for good when the item has no icon.
            icon.setImageResource(item instanceof Category ? R.drawable.ic_placeholder_folder : R.drawable.ic_placeholder_card);

            if (item.hasIcon()) {
                ImageLoader.getInstance().displayImage(item.getIcon(), icon,
                        AsyncImageView.DISPLAY_IMAGE_OPTIONS);
            }
            
            v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Categories of three or more items open a swipeable pager that starts at the
					// tapped item's id, and smaller ones open the item directly. For example, a
					// 5-item category replaces R.id.main with the pager, while a 2-item category
					// sends an intent with what 2 and the card's id.
					if (category.getItemsCount() >= 3) {
						Fragment fragment = EntertainmentsPagerFragment.newInstance(category, item.getId());
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						// The back-stack entry lets Back return to this list.
						ft.addToBackStack(null);
						ft.replace(R.id.main, fragment);
						ft.commit();
					} else {
						// Sends the item to the main screen's SHOW_ENTERTAINMENT action. The what
						// extra follows the same 1/2 convention as onViewCreated, and the current
						// path is passed on.
						Intent intent = new Intent(getActivity(), ODPMainScreen.class);
						intent.setAction("com.evsario.odp.intent.SHOW_ENTERTAINMENT");
						intent.putExtra("what", item instanceof Category ? 1 : 2);
						intent.putExtra("id", item.getId());
						intent.putExtra(ARG_PATH, path);
						getActivity().startActivity(intent);
					}
				}
			});

            content.addView(v);
        }
        
        content.startLayoutAnimation();
        // Logs the category view and then broadcasts the breadcrumb again once the rows exist.
        LogDB.contentGroupView(category.getName());
        Util.sendPathBroadcast(new PathSegment[]{new PathSegment(path,
                new Intent("com.evsario.odp.intent.SHOW_ENTERTAINMENT").putExtra(ARG_PATH, path))});
    }
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps path across recreation; both view callbacks read it from here before falling back
        // to the arguments.
        outState.putString(ARG_PATH, path);
    }

    @Override
    protected void showCard(final ContentCard card) {
        content.setVisibility(View.VISIBLE);
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        // Clearing the list container hides any category rows, and the card container's old card
        // is replaced below.
        content.removeAllViews();
        currentItem = card;
        
        cardContent.removeAllViews();
        
        View root = inflater.inflate(R.layout.content_card, cardContent, false);
        
        final View emptyViewMargin = root.findViewById(R.id.margin_view_for_empty_image);
        
        ViewGroup card_content = (ViewGroup)root.findViewById(R.id.card);
        ViewGroup card_commands = (ViewGroup)root.findViewById(R.id.commands);
        
        boolean inCardPager = false;
        // Being a page of the card pager decides whether the spacer margin replaces a failed
        // image.
        if (getParentFragment() != null && getParentFragment() instanceof EntertainmentsPagerFragment) {
        	inCardPager = true;
        }
        
        final boolean shouldShowEmptyViewMargin = inCardPager;
        
        final AsyncImageView icon = (AsyncImageView)root.findViewById(R.id.icon);
        // A failed, cancelled or null-bitmap load hides the image view. The spacer takes its place
        // only when the card is inside a card pager.
        SimpleImageLoadingListener errorImageListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                icon.setVisibility(View.GONE);
                if (shouldShowEmptyViewMargin)
                	emptyViewMargin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                icon.setVisibility(View.GONE);
                if (shouldShowEmptyViewMargin)
                	emptyViewMargin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    icon.setVisibility(View.GONE);
                    if (shouldShowEmptyViewMargin)
                    	emptyViewMargin.setVisibility(View.VISIBLE);
                }

            }
        };
        
        // With no background URL the spacer is shown whether or not this is a pager, unlike the
        // failure cases above.
        if (card.hasBackground()) {
            ImageLoader.getInstance().displayImage(card.getBackground(), icon, AsyncImageView.DISPLAY_IMAGE_OPTIONS, errorImageListener);
        } else {
        	emptyViewMargin.setVisibility(View.VISIBLE);
        	icon.setVisibility(View.GONE);
        }

        TextView title = (TextView)root.findViewById(R.id.title);
        title.setTypeface(ODPApplication.boldTypeface);
        // Adds the underline flag to the existing paint flags rather than replacing them.
        title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        title.setText(card.getName());

        TextView description = (TextView)root.findViewById(R.id.description);
        description.setTypeface(ODPApplication.boldTypeface);
        description.setText(card.getDescription());
        
        // mPlayButton is assigned for every card, so loading, play and stop act on it once any
        // card has been shown. For cards without a sample it is only hidden.
        mPlayButton = (ViewGroup)root.findViewById(R.id.play_button);
        if (card instanceof Music && ((Music)card).hasSample()) {
            mPlayButton.findViewById(R.id.play).setOnClickListener(mPlayButtonClickListener);
            stopPlay();
        } else {
            mPlayButton.setVisibility(View.GONE);
        }
        
        if (card.hasScreenShots()) {
            // Screenshots and order buttons go into the card's own sub-containers before the card
            // root is attached.
            UIHelper.getInstance().addContentScreenShoots(getActivity(), card, card_content);
        }
        
        UIHelper.getInstance().addContentOrderButtons(getActivity(), card, card_commands);

        cardContent.addView(root);

        cardContent.startLayoutAnimation();
        LogDB.contentCardView(card.getName());
    }
    
    @Override
    protected void loading() {
        // The button is null until showCard has run, so the playback state methods do nothing
        // before then.
        if (mPlayButton != null) {
            // A loading animation is taken from resources and started. It plays until play or stop
            // replaces the background.
            AnimationDrawable animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.play_animation);
            mPlayButton.findViewById(R.id.play).setBackgroundDrawable(animationDrawable);
            animationDrawable.start();
        }
        
    }
    
    @Override
    protected void play() {
        if (mPlayButton != null) {
            // While playing, the button shows the pause image.
            mPlayButton.findViewById(R.id.play).setBackgroundResource(R.drawable.btn_rbt_pause_bg);
        }
    }
    
    @Override
    public void stop() {
        if (mPlayButton != null) {
            // When stopped, the button shows the play image again.
            mPlayButton.findViewById(R.id.play).setBackgroundResource(R.drawable.btn_rbt_play_bg);
        }
    }
    
    @Override
    protected void startRotation() {
    }

    @Override
    protected void stopRotation() {
    }

	@Override
	protected void updateMainTitle() {
		// Replaces the breadcrumb with a single title segment that has an empty intent.
		String title = getResources().getString(R.string.navigation_entertainment);
		Util.sendPathBroadcast(new PathSegment[]{new PathSegment(title, new Intent())});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Skipped under a news pager or outside ODPMainScreen. Otherwise search is hidden and
		// locked while this screen is visible.
		if ((getParentFragment() == null || !(getParentFragment() instanceof NewsPagerFragment)) && 
				(getActivity() != null && getActivity() instanceof ODPMainScreen)) {
			ODPMainScreen odpMainScreen = (ODPMainScreen) getActivity();
			
			odpMainScreen.setShareClickListener(null);
			odpMainScreen.setSearchIconVisibility(View.GONE);
			odpMainScreen.setLockStateSearch(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the player on leaving, and any exception from release is ignored so the rest of
		// onPause still runs.
		if (player != null) {
			try {
				player.release();
			} catch (Exception ignored) {}
		}
		
		// Uses the same condition as onResume, so search is restored only where onResume changed
		// it.
		if ((getParentFragment() == null || !(getParentFragment() instanceof NewsPagerFragment)) && 
				(getActivity() != null && getActivity() instanceof ODPMainScreen)) {
			ODPMainScreen odpMainScreen = (ODPMainScreen) getActivity();
			
			odpMainScreen.setShareClickListener(null);
			odpMainScreen.setSearchIconVisibility(View.VISIBLE);
			odpMainScreen.setLockStateSearch(false);
		}
	}

}
