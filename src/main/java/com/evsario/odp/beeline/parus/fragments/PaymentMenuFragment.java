/*
 * Shows a two-item payments menu, with one entry opening the one-time payment screen and one
 * opening the payment history search, and sets the main screen title. Views are found and given
 * their text in onViewCreated, before the click handlers that use them are attached. Both entries
 * navigate by starting ODPMainScreen with an action string and extras.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.models.UILocalization;

import tj.beeline.odp.R;

public class PaymentMenuFragment extends FragmentBase {
	/**
	 * Name of this menu, passed as the back-stack target when the history search is opened.
	 */
	public static final String PAYMENTS_MENU = "PAYMENTS_MENU";
	private View rootView;
	private TextView payMenuItem;
	private TextView historyMenuItem;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
   
	{

        rootView = inflater.inflate(R.layout.payments_menu_layout, container, false);
        return rootView;
    }
	 @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		 super.onViewCreated(view, savedInstanceState);
		 // Components must be found before setEventHandlers attaches listeners to them.
		 initializeComponents();
		 setEventHandlers();
		 updateMainTitle();
	}

	private void updateMainTitle()
	{
		ODPMainScreen mainScreen = (ODPMainScreen)getActivity();
		ODPApplication application = ((ODPApplication)mainScreen.getApplication());
	    UILocalization localization = application.getUiLocalization();
		mainScreen.setParusTitle(localization.getOneTimePayment());
	}
	private void setEventHandlers() 
	{
		payMenuItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Opens the payment screen and tells it the network is available.
				Intent intent = new Intent(getActivity(),ODPMainScreen.class);
				intent.setAction("com.evsario.odp.parus.intent.PAYMENT_PAY");
				intent.putExtra(PaymentPayFragment.ARG_IS_NETWORK_AVAILABLE, true);

                startActivity(intent);				
			}
		});
		
		historyMenuItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getActivity(),ODPMainScreen.class);
				intent.setAction("com.evsario.odp.parus.intent.PAYMENT_HISTORY_SEARCH");
				// Requests the full history search and names this menu as the screen to go back
				// to.
				intent.putExtra("SHOW_ALL", true);
				intent.putExtra("PAYMENT_SEARCH_BACK_STACK", PaymentMenuFragment.PAYMENTS_MENU);
                startActivity(intent);
			}
		});
	}

	/**
	 * Gives both entries localized text and the shared normal typeface; the activity's application
	 * must be an ODPApplication for the cast to succeed.
	 */
	private void initializeComponents() 
	{
		Typeface normalFont =  ODPApplication.normalTypeface;
		UILocalization localization = ((ODPApplication)getActivity().getApplication()).getUiLocalization();
		payMenuItem = (TextView)rootView.findViewById(R.id.payments_menu_pay);
		payMenuItem.setTypeface(normalFont);
		payMenuItem.setText(localization.getOneTimePayment());
		
		historyMenuItem = (TextView)rootView.findViewById(R.id.payments_menu_history);
		historyMenuItem.setTypeface(normalFont);
		historyMenuItem.setText(localization.getPaymentHistory());
	}

}
