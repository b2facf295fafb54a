/*
 * Lists SettingItem values, each beside a radio button, and keeps a single selection by position
 * in selectedIndex. getView binds the text, clears the button, attaches a listener that calls
 * onItemSelected when the button becomes checked, and re-checks the row whose position is
 * selected. onItemSelected checks the new row and unchecks the row view saved in previousItem,
 * then records both. No row starts out checked because selectedIndex starts at -1.
 */
package com.evsario.odp.beeline.parus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.models.SettingItem;

import java.util.List;

import tj.beeline.odp.R;

public class RadioButtonListAdapter extends ArrayAdapter<SettingItem> {

    private int CONTENT_RESOURCE_ID;
    private List<SettingItem> Items;
    private Context context;
    private LayoutInflater layoutInflater;
    private Typeface normalFont;
    private Typeface boldFont;

    /**
     * Row view that was last checked, kept so that the next selection can uncheck it.
     */
    private View previousItem;

    private int selectedIndex = -1;

    public RadioButtonListAdapter(Context context, int resource, List<SettingItem> Items) {
        super(context,resource, Items);
        this.layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.context = context;
        this.Items = Items;
        this.CONTENT_RESOURCE_ID = resource;
        this.normalFont = ODPApplication.normalTypeface;
        this.boldFont = ODPApplication.boldTypeface;
    }

    private class ViewHolder{
        TextView textView;
        RadioButton radioButton;
        boolean isSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;


        if(convertView == null) {
            convertView = layoutInflater.inflate(CONTENT_RESOURCE_ID, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.list_radio_button_item_text);
            holder.radioButton = (RadioButton)convertView.findViewById(R.id.list_radio_button_item_radio_button);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder)convertView.getTag();
        }

        SettingItem currentSetting = Items.get(position);

        holder.textView.setText(currentSetting.getSettingValue());

        // The listener from the row's earlier binding is still attached here, but it reacts only
        // to isChecked true, so this uncheck triggers nothing.
        holder.radioButton.setChecked(false);

        // Final copy so the anonymous listener can capture the row view.
        final View rootView = convertView;

        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    onItemSelected(rootView, position);
                }
            }
        });

        // The new listener is already attached, so this setChecked(true) calls onItemSelected. It
        // returns at once because selectedIndex already equals position.
        if(selectedIndex == position) {
            holder.radioButton.setChecked(true);
            previousItem = convertView;
        }

        return convertView;

    }

    public void onItemSelected(View v, int position) {

        // Makes a repeated check of the selected row do nothing, including the check that getView
        // makes itself.
        if(selectedIndex != position) {
            selectedIndex = position;


            ViewHolder currentHolder = (ViewHolder)v.getTag();

            if(currentHolder != null) {
                // When the user tapped the button it is already checked. CompoundButton notifies
                // listeners only on a change of state, so this does not call onItemSelected again.
                currentHolder.radioButton.setChecked(true);
            }

            if(previousItem != null) {
                ViewHolder previousHolder = (ViewHolder)previousItem.getTag();

                if(previousHolder != null) {
                    // Unchecking the old row calls its listener with false, which it ignores.
                    previousHolder.radioButton.setChecked(false);
                }

            }

            selectedIndex = position;
            previousItem = v;


        }

    }

    /**
     * Reads from the same list given to the constructor, so it matches what getView shows.
     */
    @Override
    public SettingItem getItem(int position) {
        return Items.get(position);
    }
}
