/*
 * Shows the news list held by the application singleton in a ListView. The adapter gets fresh data
 * on resume and again whenever an ACTION_NEWS_LOADED broadcast arrives while the fragment is
 * resumed. The receiver is registered in onResume and removed in onPause. A tap opens
 * ODPMainScreen with the SHOW_NEWS action and the item's guid. Subclasses can swap in a different
 * adapter through initAdapter.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.beeline.ui.adapters.NewsAdapter;
import com.evsario.odp.model.PathSegment;
import com.evsario.ussdmenu.data.NewsItem;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

@SuppressLint("HandlerLeak")
public class NewsAndActioinsFragment extends Fragment {
    public static final int FILTER_NONE = 0;
    public static final int FILTER_NEWS = 1;
    public static final int FILTER_OFFERS = 2;

    protected NewsAdapter mNewsAdapter;

    private ListView news;

    /**
     * The handler is created with no looper argument, so it runs on the thread that built the
     * fragment. The receiver hands its work to it through a message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mNewsAdapter.setData(ODPApplication.getInstance().getNews());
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.news_layout, container, false);
        news = (ListView) root.findViewById(R.id.news);
        // initAdapter must run before setAdapter, because subclasses override it to supply their
        // own adapter.
        initAdapter();
        news.setAdapter(mNewsAdapter);
        news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are cast to NewsItem. A null item starts nothing.
                NewsItem newsItem = (NewsItem) mNewsAdapter.getItem(position);
                if (newsItem != null) {
                    Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                    intent.setAction("com.evsario.odp.intent.SHOW_NEWS");
                    intent.putExtra("news_guid", newsItem.getGuid());
                    getActivity().startActivity(intent);
                }
            }
        });

        TextView empty = (TextView) root.findViewById(android.R.id.empty);
        empty.setTypeface(ODPApplication.normalTypeface);
        // The empty text view is shown whenever the adapter has no rows.
        news.setEmptyView(empty);

        return root;
    }

    protected void initAdapter() {
        mNewsAdapter = new NewsAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data is set before the receiver is registered, and any load that finishes after
        // registration triggers a new setData through the handler.
        mNewsAdapter.setData(ODPApplication.getInstance().getNews());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ODPApplication.ACTION_NEWS_LOADED);
        getActivity().registerReceiver(mReceiver, filter);
        update();
        // Sends a one-segment path, the news title with no target, as a broadcast.
        Util.sendPathBroadcast(new PathSegment[]{new PathSegment(getString(R.string.navigation_news), null)});
    }

    private void update() {
        showNewsList();
        logViewMainList();
    }

    private void showNewsList() {
        news.setVisibility(View.VISIBLE);
        updateNewsAndOffersTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * The up button Intent opens the news list, since it has no guid. It is installed only when
     * the up_from_card resource is true, and the activity title becomes the item's title.
     */
    public void updateCurrentNewsItemTitle(String title) {
        Intent intent = new Intent(getActivity(), ODPMainScreen.class);
        intent.setAction("com.evsario.odp.intent.SHOW_NEWS");
        if (getResources().getBoolean(R.bool.up_from_card)) {
            ((ODPMainScreen) getActivity()).setCustomNavigationButton(intent, R.drawable.ic_ab_up);
        }
        getActivity().setTitle(title);
    }

    public void updateNewsAndOffersTitle() {
        ((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
        getActivity().setTitle(R.string.navigation_news);
    }

    private void logViewMainList() {
        // Logs one page view for the list root on each resume.
        LogDB.pageView("news:/");
    }

    private class ViewHolder {
        public SmoothImageView image;
        public TextView date;
        public TextView text;
    }

}
