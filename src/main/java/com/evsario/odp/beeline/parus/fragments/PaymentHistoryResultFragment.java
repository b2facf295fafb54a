/*
 * Shows the results of a payment history search: a list of payments plus a summary of the date and
 * amount ranges that were searched. newInstance packs the list and four range strings into the
 * fragment arguments. onCreateView reads the list back, finds the views, sets fonts and wires the
 * cancel button and row taps. onViewCreated then builds the range summaries from localized words.
 * resetUItext, called from both lifecycle methods, sets the cancel text, the dates label and the
 * screen title.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.adapters.PaymentHistoryAdapter;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;

import tj.beeline.odp.R;

public class PaymentHistoryResultFragment extends FragmentBase{

	/**
	 * These argument keys are shared by newInstance and the lifecycle methods, so changing one
	 * changes both the write and the read.
	 */
	public static final String ARG_PAYMENTS = "ARG_PAYMENTS";
	public static final String ARG_PAYMENT_RESULT_FROM_DATE = "ARG_PAYMENT_RESULT_FROM_DATE";
	public static final String ARG_PAYMENT_RESULT_TO_DATE = "ARG_PAYMENT_RESULT_TO_DATE";
	public static final String ARG_PAYMENT_RESULT_FROM_AMOUNT = "ARG_PAYMENT_RESULT_FROM_AMOUNT";
	public static final String ARG_PAYMENT_RESULT_TO_AMOUNT = "ARG_PAYMENT_RESULT_TO_AMOUNT";
	private View rootView;
	private LayoutInflater layoutInflater;
	private ListView listView; 
	private TextView dates;
	private TextView datesLabel;
	private TextView amounts;
	private TextView amountsLabel;
	private TableLayout tableLayout;
	private Button cancelButton;
	private PaymentHistoryAdapter adapter;
	/**
	 * Holds the list read back from the arguments; the row-tap handler indexes into it directly,
	 * so it must be the same list the adapter shows.
	 */
	ArrayList<Payment> payments;

    /**
     * Payments go into the Bundle as Serializable, so each Payment must be serializable; the four
     * range strings are stored as given and shown verbatim later.
     */
    public static PaymentHistoryResultFragment newInstance(ArrayList<Payment> _payments, String fromDate, String toDate, String fromAmount, String toAmount) {
    	PaymentHistoryResultFragment fragment = new PaymentHistoryResultFragment();
    
    	Bundle args = new Bundle();
    	args.putSerializable(PaymentHistoryResultFragment.ARG_PAYMENTS, _payments);
    	args.putString(PaymentHistoryResultFragment.ARG_PAYMENT_RESULT_FROM_DATE, fromDate);
    	args.putString(PaymentHistoryResultFragment.ARG_PAYMENT_RESULT_TO_DATE, toDate);
    	args.putString(PaymentHistoryResultFragment.ARG_PAYMENT_RESULT_FROM_AMOUNT, fromAmount);
    	args.putString(PaymentHistoryResultFragment.ARG_PAYMENT_RESULT_TO_AMOUNT, toAmount);
    	fragment.setArguments(args);
        return fragment;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
    	rootView = inflater.inflate(R.layout.payment_history_result, container, false);
    	// Unchecked cast; the result is null when no list was stored under ARG_PAYMENTS, and then
    	// no adapter is set below.
    	payments = (ArrayList<Payment>)getArguments().getSerializable(ARG_PAYMENTS);
    	listView = (ListView) rootView.findViewById(R.id.payment_history_result_list_view);
    	Typeface normalFont = ODPApplication.normalTypeface;
    	dates = (TextView)rootView.findViewById(R.id.payments_result_dates); 
    	dates.setTypeface(normalFont);
    	datesLabel = (TextView)rootView.findViewById(R.id.payments_result_dates_label);
    	datesLabel.setTypeface(normalFont);
    	amounts = (TextView)rootView.findViewById(R.id.payments_result_amount); 
    	amounts.setTypeface(normalFont);
    	amountsLabel = (TextView)rootView.findViewById(R.id.payments_result_amount_label);
    	amountsLabel.setTypeface(normalFont);
    	cancelButton = (Button)rootView.findViewById(R.id.cancel_action);
    	cancelButton.setTypeface(normalFont);
    	// Cancel returns to ODPMainScreen with the SHELL_SCREEN action and ARG_UPDATE set to true,
    	// clearing activities above it.
    	cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {      	
		    	Intent intent = new Intent(getActivity(), ODPMainScreen.class);
		        intent.setAction("com.evsario.odp.parus.intent.SHELL_SCREEN");
		        intent.putExtra(ShellFragment.ARG_UPDATE, true);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);	            
            }
    	});
    	if(payments != null){
    		adapter = new PaymentHistoryAdapter(getActivity(), R.layout.payment_history_list_item_layout, payments);
        	listView.setAdapter(adapter);
    	}
    	// Needs cancelButton and datesLabel found above; it casts the activity and sets the title,
    	// so the fragment must already be attached.
    	resetUItext();
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on position 0 opens nothing; any other position reads the payment at the
				// same index and sends it to the detail screen under ARG_PAYMENT.
				if(position != 0){
					Payment payment = payments.get(position);
					Intent intent = new Intent(getActivity(), ODPMainScreen.class); 
					intent.setAction("com.evsario.odp.parus.intent.PARUS_PAYMENT_DETAIL");
					intent.putExtra("ARG_PAYMENT", payment);
					startActivity(intent);
				}
			}
		});
    	return rootView;
	}
    
    
    /**
     * Runs after onCreateView, so the view fields used here are already set.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	Bundle bundle = this.getArguments();
    	ODPApplication application = (ODPApplication) getActivity().getApplication();
		UILocalization localization = application.getUiLocalization();
		cancelButton.setText(localization.getCancel());
    	if(bundle != null){
    		String fromDate = bundle.getString(PaymentHistoryResultFragment.ARG_PAYMENT_RESULT_FROM_DATE);
    		String toDate = bundle.getString(PaymentHistoryResultFragment.ARG_PAYMENT_RESULT_TO_DATE);
    		String fromAmount = bundle.getString(PaymentHistoryResultFragment.ARG_PAYMENT_RESULT_FROM_AMOUNT);
    		String toAmount = bundle.getString(PaymentHistoryResultFragment.ARG_PAYMENT_RESULT_TO_AMOUNT);
    		// With amount words "From" and "To", fromAmount "10" and toAmount "500", the text
    		// becomes "from 10 to 500"; a missing argument is shown as the word null by string
    		// concatenation.
    		amounts.setText(localization.getAmountFrom().toLowerCase() +" "+fromAmount  + " " +  localization.getAmountTo().toLowerCase()+ " "+toAmount);
    		dates.setText(localization.getDateFrom().toLowerCase() +" "+fromDate  + " " +  localization.getDateTo().toLowerCase()+ " "+toDate);
    		amountsLabel.setText(localization.getAmount());
    	}
    	resetUItext();
    }

	@Override
	public void resetUItext() {
		// Casts the host to ODPMainScreen, so this fragment throws ClassCastException inside any
		// other activity.
		ODPMainScreen mainScreen = ((ODPMainScreen)getActivity());
		ODPApplication application = (ODPApplication)mainScreen.getApplication();
		UILocalization localization = application.getUiLocalization();
		cancelButton.setText(localization.getCancel());
		// A colon is added after the localized word, giving for example "Payments:".
		datesLabel.setText(localization.getPayments() + ":");
		// The title is set on the activity rather than in this fragment's layout.
		mainScreen.setParusTitle(localization.getSearchResults());
	}
}
