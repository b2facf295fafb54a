/*
 * Shows languages as rows of text with a radio button and keeps at most one button checked.
 * selectedIndex holds the chosen position, and previousItem holds the view last shown as checked.
 * Checking a row's button calls onItemSelected, which checks the new row and unchecks the previous
 * one.
 */
package com.evsario.odp.beeline.parus.adapters;

import android.app.Activity;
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
import com.evsario.odp.beeline.parus.models.Language;

import java.util.List;

import tj.beeline.odp.R;

public class LanguageListAdapter extends ArrayAdapter<Language>  {

	private List<Language> Items;
	private int CONTENT_RESOURCE_ID;
	private Context context;
	private LayoutInflater layoutInflater;
	
	private View previousItem;
	/**
	 * A value of -1 means no language is chosen, so no row starts checked.
	 */
	private int selectedIndex = -1;
	
	private Typeface normalFont, boldFont;
	
	public LanguageListAdapter(Context context, int resource, List<Language> items) {
		super(context, resource, items);
		this.layoutInflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.context = context;
		this.Items = items;
		// Rows always inflate list_radio_button_item, whatever resource the caller passes.
		this.CONTENT_RESOURCE_ID = R.layout.list_radio_button_item;
		// The cast throws unless the context is an Activity.
		Activity activity = (Activity)context;
		ODPApplication appl =  (ODPApplication)activity.getApplication();
		this.normalFont = ODPApplication.normalTypeface;
    	this.boldFont = ODPApplication.boldTypeface;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		
		if (view == null) {
			// if convertView is null, create a view for the list item
			LayoutInflater inflater = layoutInflater;
			view = inflater.inflate(CONTENT_RESOURCE_ID, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView)view.findViewById(R.id.list_radio_button_item_text);
			holder.radioButton = (RadioButton)view.findViewById(R.id.list_radio_button_item_radio_button);			
			holder.textView.setTypeface(normalFont);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		// language object
		
		Language item = Items.get(position);
		holder.textView.setText(item.getName());
		
		// This runs while the previous binding's listener is still attached. That listener ignores
		// unchecked events, so this only resets a reused row.
		holder.radioButton.setChecked(false);
		
		final View rootView = view;
		holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					onItemSelected(rootView, position);
				}
			
			}
		});
		
		// Checking here fires the new listener, but onItemSelected returns at once because
		// selectedIndex already equals position.
		if (selectedIndex == position) {
			holder.radioButton.setChecked(true);
			previousItem = view;
		}
				
		return view;
	}
	
	public void onItemSelected(View view, int position) {
		// Selecting the current position again does nothing.
		if (selectedIndex != position)
			selectedIndex = position;
		else
			return;
		
		ViewHolder holder = (ViewHolder)view.getTag();
		
		if (holder != null) {
			holder.radioButton.setChecked(true);
		}
		
		// Unchecking the old row fires its listener with false, which is ignored, so this does not
		// call back into this method.
		if (previousItem != null) {
			holder = (ViewHolder)previousItem.getTag();
			
			if (holder != null) {
				holder.radioButton.setChecked(false);
			}
		}
		selectedIndex = position;
		previousItem = view;
	}
	
	private class ViewHolder {
		TextView textView;
		RadioButton radioButton;
		boolean isSelected;
	}

}
