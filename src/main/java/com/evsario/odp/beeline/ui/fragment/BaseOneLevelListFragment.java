/*
 * Shows the cards and cross-link block of one operator menu node, whose id comes from the
 * arguments or saved state. update rebuilds the list on each resume and whenever the
 * operator-loaded broadcast arrives, then scrolls to the top and fades the view in.
 * updateMainTitle sends the node's title to the main screen by broadcast, and the receiver is
 * registered only between onResume and onPause.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CrossLinks;
import com.evsario.ussdmenu.data.LinkToCommand;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.utils.Util;

import java.util.List;

import tj.beeline.odp.R;

public class BaseOneLevelListFragment extends Fragment {
    
    /**
     * The same key is used in the arguments bundle and the saved-state bundle.
     */
    public static final String ARG_ID = "item_id";
    protected int mParentId;
    protected ScrollView mScroller;
    protected View mRoot;
    protected ViewGroup mList;
    
    public BaseOneLevelListFragment(){
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mRoot = inflater.inflate(R.layout.one_level_list_fragment, container, false);
    	mList = (ViewGroup)mRoot.findViewById(android.R.id.list);
    	mScroller = (ScrollView)mRoot.findViewById(R.id.scroller);
    	// Saved state wins, though onSaveInstanceState writes the argument's value, so both
    	// normally hold the same id; a missing arguments bundle would throw here.
    	if (savedInstanceState != null) mParentId = savedInstanceState.getInt(ARG_ID);
    	else mParentId = getArguments().getInt(ARG_ID);
    	return mRoot;
    }
    
    protected void update() {
    	// The transition is removed while the views are rebuilt so each removal and addition does
    	// not animate, then restored afterwards; the CHANGING type needs API 16.
    	if (Build.VERSION.SDK_INT >= 11) mList.setLayoutTransition(null);
    	mList.removeAllViews();
    	if (ODPApplication.getInstance().getOperator() != null) {
	    	ParentItem item = (ParentItem)ODPApplication.getInstance().getOperator().findById(mParentId);
			if (item != null) {
				List<CardItem> items = item.getCards();
				for (CardItem card : items) {
					UIHelper.getInstance().addShortCard(getActivity(), card, mList);
				}
				addLinks(item);
				// Broadcasts the shown node's id as the current path.
				Util.sendPathBroadcast(item.getId());
			}
    	}
		if (Build.VERSION.SDK_INT >= 11) {
			mList.setLayoutTransition(new LayoutTransition());
			if (Build.VERSION.SDK_INT >= 16) mList.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
		}
		// Resets to the top because the list content was replaced.
		mScroller.scrollTo(0, 0);
		smoothShow(mScroller);
    }
    
    /**
     * Only the first CrossLinks child is used: a header link with its title, then one link per
     * child, each cast to LinkToCommand.
     */
    protected void addLinks(ParentItem parent) {
    	CrossLinks links = null;
    	int N = parent.getItemsCount();
    	for (int i = 0; i < N; i++) {
    		MenuItem item = parent.getItemByPosition(i);
			if (item instanceof CrossLinks) {
				links = (CrossLinks)item;
				break;
			}
    	}
		if (links != null) {
			LinearLayout linksContainer = new LinearLayout(getActivity());
			linksContainer.setOrientation(LinearLayout.VERTICAL);
			UIHelper.getInstance().addLink(getActivity(), linksContainer, links.getTitle(), null, 0, true);
			int NC = links.getItemsCount();
			LinkToCommand link;
			for (int i = 0; i < NC; i++) {
				link = (LinkToCommand)links.getItemByPosition(i);
				if (link != null) UIHelper.getInstance().addLink(getActivity(), linksContainer, link.getTitle(), link.getLinkText(), link.getSourceId(), false);
			}
			mList.addView(linksContainer);
		}
    }
    
    protected void smoothShow(View v) {
		v.setVisibility(View.VISIBLE);
		// Fades the fragment root from 0 to 1 alpha over 300 ms, not the view passed in, which is
		// only made visible.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mRoot, "alpha", 0, 1);
		anim.setDuration(300);
		anim.start();
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	getActivity().unregisterReceiver(mReceiver);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	IntentFilter f = new IntentFilter();
    	f.addAction(ODPApplication.ACTION_OPERATOR_LOADED);
    	getActivity().registerReceiver(mReceiver, f);
    	update();
    	updateMainTitle();
    	// The navigation button is restored only when the host is ODPMainScreen.
    	if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
    		((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
    	}
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ODPApplication.ACTION_OPERATOR_LOADED.equals(intent.getAction())) {
				update();
			}
		}
	};
    
    public void updateMainTitle() {
    	// Stays empty when the operator or node is missing, and the title broadcast is still sent,
    	// clearing the previous title.
    	String title = "";
    	if (ODPApplication.getInstance().getOperator() != null) {
	    	ParentItem item = (ParentItem)ODPApplication.getInstance().getOperator().findById(mParentId);
			if (item != null) {
				title = item.getTitle().toString();
			}
    	}
    	getActivity().sendBroadcast(ODPMainScreen.getSetTitleIntent(title, ODPMainScreen.TAB_OFFLINE_MENU));
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id from the arguments rather than mParentId.
		outState.putInt(ARG_ID, getArguments().getInt(ARG_ID));
	}
}
