/*
 * Shows SettingItem values as single lines of text. getView handles the closed view and
 * getDropDownView handles the open list, and both use the same layout and binding. The layout's
 * root must itself be a TextView, because the inflated view is cast straight to one. The font is
 * set only when a view is first inflated, and recycled views keep it.
 */
package com.evsario.odp.beeline.parus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.models.SettingItem;

import java.util.List;

public class SimpleTextAdapter extends ArrayAdapter<SettingItem> {

    int CONTENT_RESOURCE_ID;
    Context context;
    LayoutInflater layoutInflater;
    Typeface normalFont;

    List<SettingItem> Items;

    /**
     * Holds the row's TextView. Here that is the inflated root view itself.
     */
    private class ViewHolder{
        TextView textView;
    }
    public SimpleTextAdapter(Context context, int resource,List<SettingItem> Items) {
        super(context, resource, Items);

        this.layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.context = context;
        // Casting requires the context to be an Activity. Any other Context throws
        // ClassCastException here.
        Activity activity = (Activity) this.context;
        normalFont  = ODPApplication.normalTypeface ;

        this.Items = Items;
        this.CONTENT_RESOURCE_ID = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView == null) {
            convertView = layoutInflater.inflate(CONTENT_RESOURCE_ID, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView;
            // Set only at inflation. Every view this adapter binds was inflated here, so recycled
            // views already have the font.
            holder.textView.setTypeface(normalFont);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The position indexes the list given to the constructor, so it must be below that list's
        // size.
        SettingItem item = Items.get((position));
        String value = item.getSettingValue();

        holder.textView.setText(value);
        return convertView;

    }

    /**
     * Builds the rows of the open list the same way getView builds the closed view, so both show
     * the same text and font.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if(convertView == null) {
            convertView = layoutInflater.inflate(CONTENT_RESOURCE_ID, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView;
            holder.textView.setTypeface(normalFont);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        SettingItem item = Items.get(position);
        String value = item.getSettingValue();

        holder.textView.setText(value);
        return convertView;
    }
}
