/*
 * Renders autopayment rows in three columns: name, amount and status. An item flagged as header
 * shows localized column titles in bold, and other items show their own values in the normal font.
 * Row views are recycled through a holder kept in the view tag. Every bind resets fonts, the name
 * underline and the top divider, so a reused row keeps no styling from its previous position.
 * Position 0 is reported as disabled.
 */
package com.evsario.odp.beeline.parus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.List;

import tj.beeline.odp.R;

public class AutopaymentListAdapter extends ArrayAdapter<AutoPayment> {
	
	/**
	 * This is the same list given to the super constructor, and getView reads it by position.
	 */
	private List<AutoPayment> autopayments;
	private int resourceId;
	private Context _context;
	private LayoutInflater layoutInflater;
	private ODPApplication application;
	private Typeface normalFont, boldFont;
	
	public class AutopaymentLisstViewHolder{
		public TextView name;
		public TextView status;
		public TextView amount;
		public View divider;
	}

	public AutopaymentListAdapter(Context context, int textViewResourceId, List<AutoPayment> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
		this._context = context;
		this.autopayments = objects;
		this.layoutInflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// The cast requires an Activity; any other context type throws ClassCastException here.
		Activity activity = (Activity)context;
		this.application =  (ODPApplication)activity.getApplication();
		this.normalFont = ODPApplication.normalTypeface;
    	this.boldFont = ODPApplication.boldTypeface;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			LayoutInflater viewInflater = layoutInflater;
			view = viewInflater.inflate(resourceId, parent, false);
			AutopaymentLisstViewHolder holder = new AutopaymentLisstViewHolder();
			holder.name = (TextView)view.findViewById(R.id.autopayment_list_item_Name);
			holder.amount = (TextView)view.findViewById(R.id.autopayment_list_item_amount);
			holder.status = (TextView)view.findViewById(R.id.autopayment_list_item_status);
			holder.divider = view.findViewById(R.id.above_divider);
			view.setTag(holder);
		}
		// Views passed back for reuse already carry the holder set in the inflation branch.
		AutopaymentLisstViewHolder viewHolder = (AutopaymentLisstViewHolder)view.getTag();
		AutoPayment autopayment = autopayments.get(position);
		// Only the first row shows the divider above it. Both branches set visibility because a
		// reused view keeps the state its last row left.
		if(position > 0){
			viewHolder.divider.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		
		UILocalization localizer = application.getUiLocalization();
		if(autopayment.getIsHeader()){
			viewHolder.name.setText(localizer.getName());
			viewHolder.amount.setText(localizer.getAmount());
			viewHolder.status.setText(localizer.getStatus());
			viewHolder.name.setTypeface(boldFont);
			viewHolder.amount.setTypeface(boldFont);
			viewHolder.status.setTypeface(boldFont);
			// The header clears the underline bit with AND-NOT and data rows set it with OR, so a
			// reused view switches correctly in either direction.
			viewHolder.name.setPaintFlags(viewHolder.name.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
		}
		else
		{
			viewHolder.name.setText(autopayment.getName());
			// Double.toString prints 150 as "150.0" and ten million as "1.0E7".
			viewHolder.amount.setText(Double.toString(autopayment.getPaymentAmount()));
			viewHolder.status.setText(DataHelper.GetAutopaymentStatus(autopayment.getStatusID(), localizer));
			viewHolder.name.setTypeface(normalFont);
			viewHolder.amount.setTypeface(normalFont);
			viewHolder.status.setTypeface(normalFont);
			viewHolder.name.setPaintFlags(viewHolder.name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		return view;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	 * Position 0 is disabled whether or not that item is the header. Because areAllItemsEnabled
	 * returns false, the list asks this method for each row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return position == 0 ? false : true;
	}

}
