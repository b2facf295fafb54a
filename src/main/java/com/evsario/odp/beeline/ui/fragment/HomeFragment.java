/*
 * Builds the home dashboard from the operator's dashboard list and refreshes parts of it from
 * broadcasts while the fragment is resumed. showFlatLine clears mList and adds a user informer
 * block. It then walks the dashboard items: group feeds become rotated tiles, and feed items are
 * resolved by source id to a menu entry, looked up first in the operator tree and then in the
 * static menu. Each resolved entry is drawn as a tile, group row, news block, RBT carousel or
 * cross-link list. Media and RBT feeds become pagers registered with mSwitchHandler. Group rows
 * open screens through mClickItemClickListener, and the receiver lives between onResume and
 * onPause.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.beeline.ui.view.UserInformerBlock;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CrossLinks;
import com.evsario.ussdmenu.data.FeedItem;
import com.evsario.ussdmenu.data.GroupFeed;
import com.evsario.ussdmenu.data.LinkToCommand;
import com.evsario.ussdmenu.data.MediaFeed;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.NewsFeed;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.ussdmenu.data.RBTFeed;
import com.evsario.ussdmenu.data.StaticMenu;
import com.evsario.ussdmenu.data.StaticMenuItem;
import com.evsario.utils.IconLoader;

import java.util.List;

import tj.beeline.odp.R;

public class HomeFragment extends BaseHomeFragment {

	/**
	 * A new block is created on each showFlatLine run, but only when the dashboard list is
	 * non-null, so the receiver has to check it for null.
	 */
	private UserInformerBlock userInformerBlock;
	
	@Override
	protected void showFlatLine() {
		if (ODPApplication.getInstance().getOperator() != null) {
			final List<MenuItem> items = ODPApplication.getInstance().getOperator().getDashboard();
			
			if (items != null) {
				userInformerBlock = new UserInformerBlock(getContext());
				
				// Clearing first lets repeated calls rebuild the dashboard from scratch instead of
				// appending duplicate rows.
				mList.removeAllViews();
				mList.addView(userInformerBlock.getView());
				
				userInformerBlock.refreshState();
				
				for (MenuItem item : items) {
					// This check and the FeedItem check below are separate ifs, so an item
					// matching both types would go through both.
					if (item instanceof GroupFeed) {
						// rotate items
						@SuppressWarnings("unchecked")
						final List<CardItem> rotated = UIHelper.getInstance().rotateGroupItems((GroupFeed)item);
						
						for (CardItem row : rotated) {
							UIHelper.getInstance().addTile(getActivity(), row, mList);
							
							if (ODPApplication.LOG_HOME) {
								LogDB.lentaView(row.getGAPath());
							}
						}
					}
					
					if (item instanceof FeedItem) {
						// Lookup order is the operator tree first, then a linear scan of the
						// static menu; target stays null if neither holds the source id.
						MenuItem target = ODPApplication.getInstance().getOperator().findById(((FeedItem)item).getSourceId());
						
						if (target == null) {
							// try to find in static menu
							final StaticMenu staticMenu = ODPApplication.getInstance().getOperator().getMenu();
							
							if (staticMenu != null) {
								for (int i = 0; i < staticMenu.getItemsCount(); i++) {
									target = staticMenu.getItemByPosition(i);
									
									if (target.getId() == ((FeedItem)item).getSourceId()) {
										break;
									}
									// Resetting on each miss makes target null when the scan ends
									// without a match, rather than leaving the last static item.
									target = null;
								}
							}
						}
						
						if (target != null) {
							if (target instanceof CardItem) {
								UIHelper.getInstance().addTile(getActivity(), (CardItem)target, mList);
								// The continue skips the CrossLinks handling below for card
								// targets.
								continue;
							} else if (target instanceof ParentItem && target.getId() != -2) {
								final View feedItem = UIHelper.getInstance().getInflater(getContext()).inflate(R.layout.feed_group_item, mList, false);
								
								feedItem.setTag(target.getId());
								feedItem.setOnClickListener(mClickItemClickListener);
								
								((TextView)feedItem.findViewById(R.id.title)).setTypeface(ODPApplication.boldTypeface);
								((TextView)feedItem.findViewById(R.id.title)).setText(target.getTitle());
								
								((AsyncImageView)feedItem.findViewById(R.id.icon_left)).setImageDrawable(getItemDrawable(target));
								
								mList.addView(feedItem);
							} else if (target.getId() == -2) {
								final View newsFeedItem = UIHelper.getInstance().getInflater(getContext()).inflate(R.layout.news_feed2, mList, false);
								
								final TextView header = ((TextView)newsFeedItem.findViewById(R.id.title)); 
								
								header.setTypeface(ODPApplication.boldTypeface);
								
								final StaticMenuItem newsMenuItem = getStaticMenuItem(-2);
								
								// The title falls back in order: the target's own title, then the
								// title of the static menu entry -2. If both are empty, the header
								// is hidden.
								if (!TextUtils.isEmpty(target.getTitle())) {
									header.setText(target.getTitle());
								} else if (newsMenuItem != null && !TextUtils.isEmpty(newsMenuItem.getTitle())) {
									header.setText(newsMenuItem.getTitle());
								} else {
									header.setVisibility(View.GONE);
								}
								
								UIHelper.getInstance().updateNews(newsFeedItem);
								
								mList.addView(newsFeedItem);
							} else if (target.getId() == -14) {
								final StaticMenuItem rbtMenuItem = getStaticMenuItem(-14);
								
								String title = null;
								
								if (!TextUtils.isEmpty(target.getTitle())) {
									title = target.getTitle().toString();
								} else if (rbtMenuItem != null && !TextUtils.isEmpty(rbtMenuItem.getTitle())) {
									title = rbtMenuItem.getTitle().toString();
								}
								
								// title is null when both sources are empty. mRBT is overwritten,
								// so only the last RBT container built on the dashboard stays
								// referenced.
								MenuItem newItem = new RBTFeed(title, 6, 0);
								
								mRBT = new RBTContainerEx(getActivity(), (RBTFeed)newItem, mList);
								
								mRBT.setItems(ODPApplication.getRTBHotList());
								
								mList.addView(mRBT.getView());
								
								mSwitchHandler.addPager(mRBT.getPager());
							}
							
							// This check is independent of the branches above, so a CrossLinks
							// target that is also a ParentItem would get both a group row and its
							// links. The header row uses the dashboard item's title, and each
							// non-null LinkToCommand child then adds a row carrying its source id.
							if (target instanceof CrossLinks) {
								UIHelper.getInstance().addLink(getActivity(), mList, item.getTitle(), null, 0, true);
								
								final int NC = ((CrossLinks)target).getItemsCount();
								
								for (int j = 0; j < NC; j++) {
									final LinkToCommand link = (LinkToCommand) ((CrossLinks)target).getItemByPosition(j);
									
									if (link != null) {
										UIHelper.getInstance().addLink(getActivity(), mList, link.getTitle(), link.getLinkText(), link.getSourceId(), false);
									}
								}
							}
						}
					} else if (item instanceof NewsFeed) {
						// news feeds are not shown on the dashboard
					} else if (item instanceof MediaFeed) {
						final MediaContainer mc = new MediaContainer(getActivity(), getLoaderManager(), (MediaFeed) item, mList);
						
						mList.addView(mc.getView());
						
						mSwitchHandler.addPager(mc.getPager());
					} else if (item instanceof RBTFeed) {
						mRBT = new RBTContainerEx(getActivity(), (RBTFeed) item, mList);
						
						mRBT.setItems(ODPApplication.getRTBHotList());
						
						mList.addView(mRBT.getView());
						
						mSwitchHandler.addPager(mRBT.getPager());
					}
				}
				
				// addLinks runs after every dashboard item is placed, so its rows follow the
				// dashboard content.
				addLinks(items);
			}
		}
	}
	
	protected Drawable getItemDrawable(MenuItem item) {
		return IconLoader.getDashboardIcon(item.getIcon());
	}
	
	@Override
	public void onResume () {
		super.onResume();
		
		if (getActivity() != null) {
			IntentFilter intentFilter = new IntentFilter();
			
			intentFilter.addAction("com.evsario.odp.intent.UPDATE_LOGIN_TAB");
			intentFilter.addAction(ODPApplication.ACTION_OPERATOR_LOADED);
			intentFilter.addAction("com.evsario.odp.PRESYNC_COMPLETE");
			
			// Registration here and unregistration in onPause are both gated on getActivity(),
			// which keeps them paired.
			getActivity().registerReceiver(receiver, intentFilter);
		}
	}
	
	@Override
	public void onPause () {
		super.onPause();
		
		if (getActivity() != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	/**
	 * The view tag is the menu id set in showFlatLine. Negative ids build a StaticMenuItem and
	 * start its intent. Other ids are looked up in the operator tree and open ODPMainScreen with
	 * SHOW_MENU and menu_id, and unknown ids do nothing. Taps are ignored until an operator is
	 * loaded.
	 */
	protected View.OnClickListener mClickItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ODPApplication.getInstance().getOperator() != null && v.getTag() != null) {
				final int screenId = (Integer)v.getTag();
				
				if (screenId < 0) {
					final StaticMenuItem item = new StaticMenuItem(screenId);
					
					final Intent intent = item.getIntent(getActivity());
					
					getActivity().startActivity(intent);
				} else {
					final MenuItem item = ODPApplication.getInstance().getOperator().findById(screenId);
					
					if (item != null) {
						final Intent intent = new Intent(getActivity(), ODPMainScreen.class);
						
						intent.setAction("com.evsario.odp.intent.SHOW_MENU");
						intent.putExtra("menu_id", item.getId());
						
						getActivity().startActivity(intent);
					}
				}
			}
		}
	};
	
	/**
	 * Each of the three actions registered in onResume triggers the same refresh. The cast assumes
	 * the host activity is ODPMainScreen.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (userInformerBlock != null) {
				userInformerBlock.refreshState();
			}
			
			if (getActivity() != null) {
				((ODPMainScreen)getActivity()).refreshMenu();	
			}
		}
	};
	
	/**
	 * Returns null when no operator or static menu is loaded. The cast assumes the static menu's
	 * findById yields a StaticMenuItem.
	 */
	protected StaticMenuItem getStaticMenuItem(int id) {
		return ODPApplication.getInstance().getOperator() != null && ODPApplication.getInstance().getOperator().getMenu() != null ?
				(StaticMenuItem)ODPApplication.getInstance().getOperator().getMenu().findById(id) : null;
	}
}
