/*
 * Base for fragments that render one CardItem, looked up by numeric id in the loaded operator
 * menu. The id comes from the saved state or, on first creation, from the EXTRA_KEY_ID argument.
 * It is saved again so a recreated fragment shows the same card. update resolves the id and hands
 * the item to the subclass's showCard. It runs once when the view is created and again on each
 * operator-loaded broadcast while the fragment is resumed.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.ussdmenu.data.CardItem;

import tj.beeline.odp.R;

public abstract class BaseCardItemFragment extends Fragment{
	public final static String EXTRA_KEY_ID="card_id";
	protected LinearLayout mCommandGroups,mLinks,mList,mContent;
	protected int currentItemId;
	protected ScrollView mListScroller;
	protected View mRoot;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot =inflater.inflate(R.layout.carditem_fragment, container, false);
		mListScroller=(ScrollView)mRoot.findViewById(R.id.list_scroller);
		mList=(LinearLayout)mRoot.findViewById(R.id.list);
		// Saved state takes priority over arguments, so on first creation the arguments must carry
		// EXTRA_KEY_ID.
		if(savedInstanceState != null)
			currentItemId=savedInstanceState.getInt(EXTRA_KEY_ID);
		else
		currentItemId=getArguments().getInt(EXTRA_KEY_ID);
		// Errors from the first render are swallowed so the view is still returned; the
		// operator-loaded receiver can render the card later.
		try{
			update();
		}catch(Exception e){}
		return mRoot;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is only active while the
		// fragment is resumed.
		getActivity().unregisterReceiver(mReceiver);
		hideKeyboard();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter f=new IntentFilter();
		f.addAction(ODPApplication.ACTION_OPERATOR_LOADED);
		getActivity().registerReceiver(mReceiver, f);
	}
	private BroadcastReceiver mReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(ODPApplication.ACTION_OPERATOR_LOADED.equals(intent.getAction())){
				update();
			}

		}

	};
	protected void update(){
		// An id of zero or below, or an operator that is not loaded yet, renders nothing. The
		// found item is cast to CardItem, so the id must refer to a card.
		if(currentItemId>0 && ODPApplication.getInstance().getOperator()!=null){
			CardItem ci=(CardItem)ODPApplication.getInstance().getOperator().findById(currentItemId);
			if(ci!=null)
				showCard(ci);
		}
	}
	protected ViewGroup getTextGroup(){
		// Inflated against mList only for its layout parameters and not attached; the caller adds
		// it.
		return (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.text_group, mList,false);
	}
	protected View.OnClickListener getContactsListener(){
		// Returns null when the host activity is not ODPMainScreen.
		return getActivity() instanceof ODPMainScreen?((ODPMainScreen)getActivity()).contactsListener:null;
	}
	public abstract void showCard(CardItem ci);
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_KEY_ID, currentItemId);
	}
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	// Uses mList's window token, so it needs the view to have been created.
	imm.hideSoftInputFromWindow(mList.getWindowToken(), 0);
	}
}
