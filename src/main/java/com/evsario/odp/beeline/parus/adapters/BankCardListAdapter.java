/*
 * Adapts bank cards for a spinner-style view and shows each card number masked by
 * DataHelper.hideBankCard. When addAll is true, a synthetic first entry shows the localized "all"
 * label. Every card position then shifts by one against the list, and getItem returns null for
 * that first entry. getView and getDropDownView bind the same way, and each row layout must itself
 * be a TextView.
 */
package com.evsario.odp.beeline.parus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.models.BankCard;

import java.util.List;

public class BankCardListAdapter extends ArrayAdapter<BankCard>  {

	List<BankCard> Items;
	int CONTENT_RESOURCE_ID;
	Context context;
	LayoutInflater layoutInflater;
	Typeface normalFont;
	private boolean mAddAll;
	
	public BankCardListAdapter(Context context, int resource, List<BankCard> items, boolean addAll) {
		// The list is not passed to super, so ArrayAdapter's own storage stays empty. getCount,
		// getItem and both view methods read Items directly.
		super(context, resource);
		mAddAll = addAll;
		this.layoutInflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.context = context;
		this.normalFont = ODPApplication.normalTypeface;
		this.Items = items;
		CONTENT_RESOURCE_ID = resource;		
	}
	
	@Override
	public int getCount() {
		// With addAll set and 3 cards the count is 4: position 0 is the label, and positions 1 to
		// 3 map to cards 0 to 2.
		return mAddAll ? Items.size() + 1: Items.size();
	}
	
	@Override
	public BankCard getItem(int position) {
		// With addAll set, callers must handle a null item at position 0.
		return mAddAll ? (position == 0 ? null : Items.get(position - 1)) : Items.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		ViewHolder holder;
		BankCard item;
		
		if (view == null) {
			// if convertView is null, create a view for the list item
			LayoutInflater inflater = layoutInflater;
			view = inflater.inflate(CONTENT_RESOURCE_ID, parent, false);
			holder = new ViewHolder();
			// The root of the inflated resource must be a TextView, or this cast throws.
			holder.textView = (TextView)view;
			holder.textView.setTypeface(normalFont);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		if (mAddAll) {
			if (position == 0) {
				holder.textView.setText(ODPApplication.getInstance().getUiLocalization().getAll());
			} else {
				item = Items.get(position - 1);
				String _number = DataHelper.hideBankCard(item.getCardNumber());
				holder.textView.setText(_number);
			}
		} else {
			item = Items.get(position);
			String _number = DataHelper.hideBankCard(item.getCardNumber());
			holder.textView.setText(_number);
		}
		
		return view;		
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		BankCard item;
		
		if (view == null) {
			// if convertView is null, create a view for the list item
			LayoutInflater inflater = layoutInflater;
			view = inflater.inflate(CONTENT_RESOURCE_ID, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView)view;
			holder.textView.setTypeface(normalFont);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		if (mAddAll) {
			if (position == 0) {
				holder.textView.setText(ODPApplication.getInstance().getUiLocalization().getAll());
			} else {
				item = Items.get(position - 1);
				String _number = DataHelper.hideBankCard(item.getCardNumber());
				holder.textView.setText(_number);
			}
		} else {
			item = Items.get(position);
			String _number = DataHelper.hideBankCard(item.getCardNumber());
			holder.textView.setText(_number);
		}
		
		return view;		
	}

	private class ViewHolder {
		TextView textView;
	}
}
