/*
 * Shows a single news item, chosen by the guid saved under SELECTED_ITEM, by asking UIHelper to
 * fill the offer and content layouts. It renders on resume and again whenever ACTION_NEWS_LOADED
 * arrives while resumed. The receiver hands off through mHandler and is unregistered in onPause.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.ussdmenu.data.NewsItem;

import tj.beeline.odp.R;

public class NewsItemFragment extends Fragment {
	private static final String TAG = NewsItemFragment.class.getName();
	public static final String SELECTED_ITEM = "news_item_guid";

	private LinearLayout mContent;
	private LinearLayout mOffer;
    private String selectedItemGUID = null;


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			update();
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ODPApplication.ACTION_NEWS_LOADED.equals(intent.getAction())) {
				mHandler.sendEmptyMessage(0);
			}
		}
	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.news_item_fragment, container, false);

        mContent = (LinearLayout) root.findViewById(R.id.content);
        mOffer = (LinearLayout) root.findViewById(R.id.offer);

        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments, so a recreated fragment keeps its
            // item. On first creation, the arguments must be set or getArguments() returns null.
            selectedItemGUID = savedInstanceState.getString(SELECTED_ITEM);
        } else {
            selectedItemGUID = getArguments().getString(SELECTED_ITEM);
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The guid is saved so it survives recreation. The loaded item itself is not saved.
        outState.putString(SELECTED_ITEM, selectedItemGUID);
    }

    @Override
	public void onResume() {
		super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ODPApplication.ACTION_NEWS_LOADED);
        getActivity().registerReceiver(mReceiver, filter);

        update();
	}

    private void update() {
        // If the news is not loaded or the guid is not found, nothing is drawn and the current
        // views stay as they are. A later ACTION_NEWS_LOADED broadcast retries.
        if (ODPApplication.getInstance().getNews() != null) {
            NewsItem item = ODPApplication.getInstance().getNews()
                    .findItem(selectedItemGUID);
            if (item != null) {
                showNewsItem(item);
            }
        }
    }

	/**
	 * This is a protected hook, so subclasses can add behaviour after the item has been rendered.
	 */
	protected void showNewsItem(NewsItem item) {
        UIHelper.getInstance().showNewsItem(item, mOffer, mContent, getActivity().getLayoutInflater());
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}

}
