/*
 * Holds one NewsItems list set by setData, which also tells the attached list view to redraw.
 * getView recycles row views. Typefaces are set only when a row is first inflated. Title, date and
 * image are set again on every call, because a recycled row still shows its previous item.
 */
package com.evsario.odp.beeline.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ui.fragment.SmoothImageView;
import com.evsario.ussdmenu.data.NewsItem;
import com.evsario.ussdmenu.data.NewsItems;

import tj.beeline.odp.R;

/**
 * News list rows: image, title and publication date of each NewsItem. A null list shows no rows.
 */
public class NewsAdapter extends BaseAdapter {

    private NewsItems mItems;

    public void setData(NewsItems items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item_ex, parent, false);
            ((TextView) convertView.findViewById(R.id.title)).setTypeface(ODPApplication.normalTypeface);
            ((TextView) convertView.findViewById(R.id.date)).setTypeface(ODPApplication.normalTypeface);
        }

        NewsItem newsItem = (NewsItem) getItem(position);

        ((TextView) convertView.findViewById(R.id.title)).setText(newsItem.getTitle());
        ((TextView) convertView.findViewById(R.id.date)).setText(newsItem.getFormatedPubdate());

        SmoothImageView image = (SmoothImageView) convertView.findViewById(R.id.image);
        // Visibility is set in both branches, so a recycled row never keeps the image state of the
        // item it showed before.
        if (newsItem.hasImage()) {
            image.setVisibility(View.VISIBLE);
            image.loadImage(newsItem.getImage(), View.INVISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so rows with and without an
            // image keep the same layout.
            image.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
