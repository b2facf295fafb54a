/*
 * Renders each news row from the adapter's items, binding the title, the publication date, an
 * optional image and a new-item badge. Views are inflated once per row and cached in a ViewHolder
 * stored as the view's tag. Recycled rows therefore skip the lookups and the typeface setup.
 */
package com.evsario.odp.beeline.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ui.adapters.NewsAdapter;
import com.evsario.odp.beeline.ui.fragment.SmoothImageView;
import com.evsario.ussdmenu.data.NewsItem;

import tj.beeline.odp.R;

public class NewsListAdapterEx extends NewsAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.news_list_item_ex, parent, false);

            holder = new ViewHolder();

            holder.image = (SmoothImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.title);
            holder.text.setTypeface(ODPApplication.normalTypeface);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.date.setTypeface(ODPApplication.normalTypeface);
            holder.badge = (TextView) convertView.findViewById(R.id.badge);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // getItem comes from NewsAdapter, and the cast assumes every item is a NewsItem.
        NewsItem newsItem = (NewsItem) getItem(position);

        // Line breaks in the title become spaces, so the title renders as a single run of text.
        holder.text.setText(newsItem.getTitle().toString().replaceAll("\n", " "));
        holder.date.setText(newsItem.getFormatedPubdate());

        if (newsItem.hasImage()) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.loadImage(newsItem.getImage(), 4);
        } else {
            // INVISIBLE, unlike GONE, keeps the image's space, so rows without images keep their
            // text in the same position.
            holder.image.setVisibility(View.INVISIBLE);
        }

        if (newsItem.isNewPref()) {
            holder.badge.setVisibility(View.VISIBLE);
            // New items get a badge showing "1"; read items hide it on a reused row.
            holder.badge.setText("1");
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView date;
        public TextView text;
        public TextView badge;
        public SmoothImageView image;
    }

}
