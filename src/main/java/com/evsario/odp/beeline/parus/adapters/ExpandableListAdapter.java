/*
 * Feeds a two-level menu in which headers come from a list and each header's children come from a
 * map keyed by that header item. Group rows show a bold title with an up or down arrow and a
 * background that depends on whether the group is expanded. Child rows use a bottom-corner
 * background for the last child and a flat one otherwise. A single selected child is tracked in a
 * SelectionChangeHelper. A views table indexed [group][child] keeps the last view bound for each
 * child, so onSelectionChanged can clear the old highlight before setting the new one.
 */
package com.evsario.odp.beeline.parus.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.helpers.SelectionChangeHelper;
import com.evsario.odp.beeline.parus.models.ParusMenuItem;

import java.util.HashMap;
import java.util.List;

import tj.beeline.odp.R;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<ParusMenuItem> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<ParusMenuItem, List<ParusMenuItem>> _listDataChild;
	private LayoutInflater _inflater;
	private Typeface normalFont, boldFont;
	private ViewHolder previousSelectedItem;
	
	

	public ExpandableListAdapter(Context context, List<ParusMenuItem> listDataHeader, HashMap<ParusMenuItem, List<ParusMenuItem>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this._inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The table is sized once from the current header and child counts. Children added to the
		// lists later have no slot, and indexing them throws ArrayIndexOutOfBoundsException.
		this.views = new View[this._listDataHeader.size()][];
	    	    
	    int count = this._listDataHeader.size();
	    
	    for (int i = 0; i < count; i++) {
	    	View[] items = new View[this.getChildrenCount(i)];
	    	views[i] = items;
		}
	    
	    this.normalFont = ODPApplication.normalTypeface;
    	this.boldFont = ODPApplication.boldTypeface;
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Group 1, child 2 maps to 2 × 3 = 6.
		return (groupPosition + 1) * (childPosition + 1);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = ((ParusMenuItem)getGroup(groupPosition)).getMenuContent();
		if (convertView == null) {
			// The view is inflated with a null parent, so it is not attached and its root layout
			// params are not resolved against the list.
			convertView = _inflater.inflate(R.layout.menu_group_layout, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.menu_group_header);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.expand_image);
			convertView.setTag(viewHolder);
			// The root of menu_group_layout must be a RelativeLayout for this cast. Its bottom
			// padding is changed below.
			viewHolder.rootView = (RelativeLayout)convertView;
		}
		
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();

		viewHolder.textView.setTypeface(boldFont);
		viewHolder.textView.setText(headerTitle);
		
		
		Resources resources = _context.getResources();
		
		if(isExpanded){
			//TODO: getDrawable is deprecated - replace proposal: getDrawable(int id, Theme theme)
			viewHolder.imageView.setImageDrawable(resources.getDrawable(R.drawable.up_arrow));
			// Expanded groups drop the one_dp bottom padding that the collapsed branch sets. Both
			// branches set it because group views are reused across states.
			viewHolder.rootView.setPadding(0, 0, 0, 0);
			viewHolder.textView.setBackgroundDrawable(resources.getDrawable(R.drawable.group_list_selector_expanded));
		}
		else
		{
			viewHolder.imageView.setImageDrawable(resources.getDrawable(R.drawable.down_arrow));
			viewHolder.rootView.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.one_dp));
			
			viewHolder.textView.setBackgroundDrawable(resources.getDrawable(R.drawable.group_list_selector_collapsed));
		}
		
		return convertView;
	}
	
	

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String childText = ((ParusMenuItem)getChild(groupPosition, childPosition)).getMenuContent();
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.simple_list_item_parus, null);
			ViewHolder vHolder =  new ViewHolder();
			vHolder.textView = (TextView)convertView.findViewById(R.id.row_item_text);
			vHolder.aboverDivider = convertView.findViewById(R.id.above_divider);
			vHolder.belowDivider = convertView.findViewById(R.id.below_divider);
			// This is stored only at inflation; the binding below uses the isLastChild parameter
			// instead.
			vHolder.isLastChild = isLastChild; 
			convertView.setTag(vHolder);
		}
		
		// The entry is overwritten each time this child is bound, and a reused view can end up
		// under several entries.
		views[groupPosition][childPosition] = convertView;
		
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();

		// The highlight is cleared first so a reused view does not keep another child's selection.
		// It is set again below only if the helper holds this child.
		viewHolder.textView.setSelected(false);
		
		if(isLastChild){
			viewHolder.belowDivider.setVisibility(View.VISIBLE);
			viewHolder.textView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.bottom_corner_border));
		}
		else
		{
			viewHolder.textView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.flat_border));
			// Hides the lower divider that a view last used as a last child may still show.
			if(viewHolder.belowDivider.getVisibility() == View.VISIBLE) viewHolder.belowDivider.setVisibility(View.GONE);
		}
		
		final boolean isSelected = selectionChangeHelper.getIsSelected(groupPosition, childPosition);
		if (isSelected) {
			viewHolder.textView.setSelected(true);
		}

		viewHolder.textView.setTypeface(normalFont);
		viewHolder.textView.setText(childText);

		return convertView;
	}

	
	
	/**
	 * Holds the one selected group and child position, read by getChildView and updated by
	 * onSelectionChanged.
	 */
	private SelectionChangeHelper selectionChangeHelper = new SelectionChangeHelper();
	private View[][] views;
	
	/**
	 * Takes the clicked child's view and positions. It returns early when the view has no holder
	 * or the child is already selected, so a repeated click changes nothing.
	 */
	public void onSelectionChanged(ExpandableListView parent, View view, int group, int position) {
		
		ViewHolder viewHolder = (ViewHolder)view.getTag();
				
		final boolean isSelected = selectionChangeHelper.getIsSelected(group, position);
		
		if (viewHolder == null || isSelected) return;

			
		// Fills the slot when the clicked view was never recorded through getChildView.
		if (views[group][position] == null) {
			views[group][position] = view;
		}
			
		// unselect the previously selected item, if its view is still known
		if(selectionChangeHelper.hasValidItem()){
			// The old position is read before setSelectedItem below. Reversing that order would
			// look up the new item and leave the old highlight on.
			View lastView = views[selectionChangeHelper.getGroupPosition()][selectionChangeHelper.getChildPosition()];
				
			if (lastView != null) {
				ViewHolder lastViewHolder = (ViewHolder)lastView.getTag();
							
				if (lastViewHolder != null) {
					deselectItem(lastViewHolder);
				}
			}
		}
			
		selectItem(viewHolder);
		// Recorded so that getChildView highlights this child again when it is rebound.
		selectionChangeHelper.setSelectedItem(group, position);
			
	}
	
	private void deselectItem(ViewHolder viewHolder){
		viewHolder.textView.setSelected(false);
	}
	
	private void selectItem(ViewHolder viewHolder){
		viewHolder.textView.setSelected(true);
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	

	private class ViewHolder{
		TextView textView;
		ImageView imageView;
		boolean isLastChild;
		View aboverDivider, belowDivider;
		RelativeLayout rootView;
	}
}
