/*
 * Shows a list of cards grouped under sticky headers, one header per parent menu item, with a
 * footer of cross-links taken from a parent item. The adapter's row views and updateMainTitle are
 * left to subclasses, while this class keeps the adapter data, the title and the footer in step
 * with the operator data. While the fragment is resumed, a broadcast receiver handles two actions.
 * A filter action scrolls to the first card of a named group, and an operator-loaded action looks
 * up mParentId again and reloads cards, title and links. Click listeners open a menu by id, ask
 * for a confirmation or open a refill URL.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ui.widget.TableView;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CrossLinks;
import com.evsario.ussdmenu.data.LinkToCommand;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tj.beeline.odp.R;

public abstract class BaseTwoLevelListFragment extends Fragment {

	protected LinearLayout mLinks; // links footer view
	
	protected StickyListHeadersListView mList;
	protected BaseCardAdapter mAdapter;
	
	/**
	 * Id of the parent menu item whose cards are shown. It is looked up again in the operator data
	 * whenever that data reloads.
	 */
	protected int mParentId;
	
	/**
	 * Registered in onResume and unregistered in onPause, so it only reacts while the fragment is
	 * resumed.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_FILTER.equalsIgnoreCase(intent.getAction())) {
				scrollToGroup(intent.getCharSequenceExtra(EXTRA_FILTER));
			}
			else if (ODPApplication.ACTION_OPERATOR_LOADED.equalsIgnoreCase(intent.getAction())){
				// Operator data may not be loaded yet. The cast below expects the id to name a
				// ParentItem.
				if (ODPApplication.getInstance().getOperator() != null) {
					ParentItem parent = (ParentItem) ODPApplication.getInstance().getOperator().findById(mParentId);
					if (parent != null) {
						//restore UI as on Create View
						if (mAdapter != null) {
							mAdapter.setData(parent.getCards());
						}
						updateMainTitle();
						
						addLinks(parent);
					}
				}
			}
		}
	};
	
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The menu id is kept as an Integer tag on the row's text1 view. A missing view or
				// tag throws, and the exception is only logged.
				int id = (Integer) v.findViewById(android.R.id.text1).getTag();
				Intent intent = new Intent(getActivity(), ODPMainScreen.class);
				intent.setAction("com.evsario.odp.intent.SHOW_MENU");
				intent.putExtra("menu_id", id);
				getActivity().startActivity(intent);
			}
			catch(Exception ee) {
				L.e(Log.getStackTraceString(ee));
			}
		}
	};
	
	protected static class ViewHolder {
		AsyncImageView icon;
		TextView text1;
		TextView text2;
		Button button1;
		Button button2;
		TableView table;
	}
	
	private View.OnClickListener mActivateBalanceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {							
				UIHelper.getInstance().showConfirmation(getActivity(), v);
			}
			catch(Exception ee) {
				L.e(Log.getStackTraceString(ee));
			}
		}
	};
	
	private View.OnClickListener mActivateCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds {url, path}. A view with no tag is ignored.
			String[] urlAndPath = (String[]) v.getTag();
			if (urlAndPath != null) {
				UIHelper.getInstance().openRefillUrl(getActivity(), urlAndPath[0], urlAndPath[1]);
			}
		}
	};
	
	/**
	 * Cards carry their group as their parent item, so the parent gives both the header id and the
	 * header title.
	 */
	protected abstract class BaseCardAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		
		protected LayoutInflater mInflater;
		private List<CardItem> mCards;
		
		public BaseCardAdapter(Context c, List<CardItem> cards) {
			mInflater = getActivity().getLayoutInflater();
			mCards = cards;
		}
		
		public void setData(List<CardItem> cards) {
			// Only a different list reference triggers a refresh. The list is invalidated before
			// the swap and told of the change after it.
			if (mCards != cards) {
				notifyDataSetInvalidated();
				mCards = cards;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return mCards.size();
		}
		
		/**
		 * Linear search by group title. For example, cards with parents A, A, B and name B give 2;
		 * an unknown name or a null list gives 0, the top.
		 */
		public int getFirstCardForGroup(CharSequence groupName) {
			if (mCards != null) {
				for (int i=0, N = mCards.size(); i < N; i++) {
					CardItem card = mCards.get(i);
					if (card.getParent().getTitle().equals(groupName)) {
						return i;
					}
				}
			}
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			// Positions past the end yield null (or id 0 below) instead of throwing.
			return position < mCards.size() ? mCards.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			return position < mCards.size() ? mCards.get(position).getId() : 0;
		}
		
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.group_item, parent, false);
				((TextView)convertView.findViewById(android.R.id.text1)).setTypeface(ODPApplication.normalTypeface);
			}
			
			MenuItem item = ((CardItem)getItem(position)).getParent(); 
			
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setText(item.getTitle());
			return convertView;
		}
		
		@Override
		public long getHeaderId(int position) {
			// Because the header id is the parent's id, consecutive cards with the same parent
			// share one sticky header.
			return mCards.get(position).getParent().getId();
		}
	}
	
	public abstract void updateMainTitle();
	
	public int getParentId() {
		return mParentId;
	}
	
	protected void addLinks(ParentItem parent) {
		// The footer layout is created and attached to the list once; later calls reuse it.
		if (mLinks == null && mList != null) {
		   mLinks = new LinearLayout(getActivity());
		   mLinks.setOrientation(LinearLayout.VERTICAL);
		   mList.addFooterView(mLinks);
		}
		// Clearing first keeps repeated calls, such as after an operator reload, from stacking
		// duplicate links.
		if (mList != null)
			mLinks.removeAllViews();
		
		// only the first cross-links group is shown
		for (int i=0, N = parent.getItemsCount(); i<N; i++) {
			MenuItem item = parent.getItemByPosition(i);
			if (item instanceof CrossLinks) {
				// A title row for the group with no link target comes first, then one row per
				// LinkToCommand, skipping null entries.
				UIHelper.getInstance().addLink(getActivity(), mLinks, item.getTitle() , null, 0, true);
				
				int NC = ((CrossLinks) item).getItemsCount();
				for(int j=0; j<NC;j++) {
					LinkToCommand link = (LinkToCommand) ((CrossLinks) item).getItemByPosition(j);
					if (link != null) {
						UIHelper.getInstance().addLink(getActivity(), mLinks, link.getTitle() , link.getLinkText(), link.getSourceId(), false);
					}
				}
				break;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the id from the fragment arguments into the saved state.
		outState.putInt(ARG_ID, getArguments().getInt(ARG_ID));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// getActivity() is null once the fragment is detached, so the check runs before the cast.
		if (getActivity() != null && getActivity() instanceof ODPMainScreen)
			((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
		updateMainTitle();
		IntentFilter f = new IntentFilter();
		f.addAction(ACTION_FILTER);
		f.addAction(ODPApplication.ACTION_OPERATOR_LOADED);
		// Paired with the unregister call in onPause. This keeps exactly one registration per
		// resume.
		getActivity().registerReceiver(mReceiver, f);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	protected void scrollToGroup(CharSequence groupName) {
		int position = mAdapter.getFirstCardForGroup(groupName);
		// Offset 0 puts the group's first card at the top edge of the list.
		mList.setSelectionFromTop(position, 0);
	}
	
	public static final String ARG_ID = "item_id";
	
	public static final String ACTION_FILTER = "com.evsario.odp.intents.ACTION_FILTER";
	public static final String EXTRA_FILTER = "filter";
	
	
}
