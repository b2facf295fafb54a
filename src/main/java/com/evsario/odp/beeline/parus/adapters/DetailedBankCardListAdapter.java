/*
 * Binds bank cards to detailed rows showing the masked number, expiry month and year, bank name
 * and balance. The main card's number, expiry and bank name are shown in bold. Rows are recycled
 * through a holder kept in the view tag. setItems swaps the list that getCount and getView read.
 * The stored selected index is not read by getView.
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

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import tj.beeline.odp.R;

//Детальный адаптер к списку банковских карт
public class DetailedBankCardListAdapter extends ArrayAdapter<BankCard> implements Serializable {

	/**
	 * After setItems, this list can differ from the one ArrayAdapter received in the constructor.
	 */
	private List<BankCard> Items;
	private int CONTENT_RESOURCE_ID;
	private Context context;
	private LayoutInflater layoutInflater;
	private Typeface normalFont, boldFont;
	private DateFormat fmt;
    private int selectedIndex;
	
	
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Replaces the list getView and getCount read.
	 */
	public void setItems(List<BankCard> items) {
		// Nothing notifies observers here, so the list redraws only when the caller triggers it.
		Items = items;
	}

	@Override
	public int getCount() {
		return Items.size();
	}
	
	
	
	public DetailedBankCardListAdapter(Context context, int resource, List<BankCard> items, int _mode) {
		super(context, resource, items);
		this.layoutInflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.context = context;
		this.normalFont = ODPApplication.normalTypeface;
		this.boldFont = ODPApplication.boldTypeface;
		this.Items = items;
		this.CONTENT_RESOURCE_ID = resource;
		// The pattern prints a two-digit month, a slash and a four-digit year, formatted in the
		// default locale.
		this.fmt = new SimpleDateFormat("MM/yyyy");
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
			holder.cardNumber = (TextView)view.findViewById(R.id.bank_card_item_cardNumber);
			holder.expireDate = (TextView)view.findViewById(R.id.bank_card_item_expireDate);
			holder.bankName = (TextView)view.findViewById(R.id.bank_card_item_bankName);
			holder.balance = (TextView)view.findViewById(R.id.bank_card_item_balance);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		item = Items.get(position);

		// Both branches set the typeface because a reused view may still hold bold text from a
		// main card. The balance field keeps its layout font.
		if(item.getIsMainCard()){
			holder.cardNumber.setTypeface(boldFont);
			holder.expireDate.setTypeface(boldFont);
			holder.bankName.setTypeface(boldFont);
		}
		else
		{
			holder.cardNumber.setTypeface(normalFont);
			holder.expireDate.setTypeface(normalFont);
			holder.bankName.setTypeface(normalFont);
		}
		
		holder.cardNumber.setText(DataHelper.hideBankCard(item.getCardNumber()));
		holder.expireDate.setText(fmt.format(item.getExpirationDate()));
		holder.bankName.setText(item.getBankName());
		holder.balance.setText(item.getBalance());
		return view;		
	}

	public class ViewHolder {
		TextView cardNumber;
		TextView expireDate;
		TextView bankName;
		TextView balance;		
	}

}
