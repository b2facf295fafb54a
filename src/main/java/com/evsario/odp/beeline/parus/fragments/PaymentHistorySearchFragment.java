/*
 * Builds a payment history search form in which the user picks a preset period of 7, 30 or 60 days
 * or a custom date range, an optional amount range and a bank card, then submits. onCreateView
 * finds the views, wires the listeners, applies localized text and fills the card picker, in that
 * order. On submit the choices go into a PaymentHistoryViewModel, and an AsyncTask fetches the
 * history off the UI thread. A successful result is sent to ODPMainScreen as an intent carrying
 * the payments and the search bounds. The four period radio buttons are kept mutually exclusive by
 * hand, and the custom date fields are visible only while the custom radio is checked.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.adapters.BankCardListAdapter;
import com.evsario.odp.beeline.parus.customcontrols.Spinner;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.DatePickerHelper;
import com.evsario.odp.beeline.parus.helpers.DialogHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.PaymentHistoryViewModel;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;
import com.evsario.utils.ParseUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tj.beeline.odp.R;

public class PaymentHistorySearchFragment extends FragmentBase implements CompoundButton.OnCheckedChangeListener,View.OnClickListener
{
	public static final String PAYMENT_HISTORY_SEARCH_HOME = "PAYMENT_HISTORY_SEARCH_HOME";
	/**
	 * Argument key for the show-all flag; onCreateView reads it and the submit handler copies it
	 * into the view model.
	 */
	public static final String ARG_SHOW_ALL = "ARG_SHOW_ALL";
	private View rootView;
	private View fromDate;
	private View toDate;
	
	private View customDateLayout;
	
	private View firstChoice;
	private View seconChoice;
	private View thirdChoice;
	private View fourthChoice;
	
	private TextView toDateText;
	private TextView fromDateText;
	private TextView sevenDaysText;
	private TextView thirtyDaysText;
	private TextView sixtyDaysText;
	private TextView cutomDateText;
	private TextView choosePeriod2;
	private TextView choosePeriod1;
	private TextView fromDateLabel;
	private TextView toDateLabel;
	
	private TextView fromAmountLabel;
	private TextView toAmountLabel;
	private TextView amountLabel;
	private TextView chooseBcLabel;
	private EditText amountFrom;
	private EditText amountTo;
	/**
	 * Created on the first tap of either date field and then shared by both fields.
	 */
	private DatePickerHelper datePickerHelper;
	
	private Button submitButton;
	private Button cancelButton;
	
	private RadioButton sevenDaysRadio;
	private RadioButton thirtyDaysRadio;
	private RadioButton sixtyDaysRadio;
	private RadioButton customDaysRadio;
	
	/**
	 * Taken from the fragment arguments and passed through unchanged to the search request.
	 */
	private boolean showAll;
	
	private BankCardListAdapter bankCardListAdapter;
	private Spinner bankCardPicker;

	/**
	 * Stores showAll in the arguments bundle. onCreateView reads the bundle without a null check,
	 * so the fragment must be created through this method.
	 */
	public static PaymentHistorySearchFragment newInstance(boolean showAll) {
		PaymentHistorySearchFragment fragment = new PaymentHistorySearchFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_SHOW_ALL, showAll);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.payment_history_search, container, false);
        Bundle extras = getArguments();
        showAll = extras.getBoolean(ARG_SHOW_ALL);
        // Order matters here. Views must be found before listeners are attached, and
        // setItemsSource runs after resetUItext so its single-card label is not overwritten by the
        // generic choose-card text.
        initializeComponents();
        setEventHandlers();
        resetUItext();
        setItemsSource();
        return rootView;
    }
	
	/**
	 * Fills the card picker from the subscriber's cards held by the application. With exactly one
	 * card there is nothing to choose, so the spinner is made unclickable, its icon is hidden and
	 * the label switches to the card short-name text.
	 */
	private void setItemsSource(){
		Activity activity = getActivity();
		ODPApplication application = ((ODPApplication)getActivity().getApplication());
		Subscriber subscriber = application.getSubscriber();
		ArrayList<BankCard> bankCards = subscriber.getBankCards();
		bankCardListAdapter = new BankCardListAdapter(activity, R.layout.simpliest_list_item, 
				bankCards,true);
		bankCardPicker.getWidgetSpinner().setAdapter(bankCardListAdapter);
		if(bankCards.size() == 1){
			bankCardPicker.getWidgetSpinner().setClickable(false);
			bankCardPicker.hideIcon();
			UILocalization localization = application.getUiLocalization();
			chooseBcLabel.setText(localization.getBankCardShortName());
		}
	}
	
	/**
	 * Looks up every view from rootView and applies the shared normal typeface to the text views,
	 * edit fields and buttons; the radio buttons, choice rows and card picker keep their layout
	 * fonts.
	 */
	private void initializeComponents()
	{
		Typeface normalFont =  ODPApplication.normalTypeface;
		fromDate = rootView.findViewById(R.id.payment_history_from_date);
		toDate = rootView.findViewById(R.id.payment_history_to_date);
		
		fromDateText = (TextView)rootView.findViewById(R.id.payment_history_from_date_content);
		fromDateText.setTypeface(normalFont);
		toDateText = (TextView)rootView.findViewById(R.id.payment_history_to_date_content);
		toDateText.setTypeface(normalFont);
		
		submitButton = (Button)rootView.findViewById(R.id.payment_history_show_result);
		submitButton.setTypeface(normalFont);
		
		cancelButton = (Button)rootView.findViewById(R.id.payment_history_cancel);
		cancelButton.setTypeface(normalFont);
		
		sevenDaysText = (TextView)rootView.findViewById(R.id.payment_history_seven_days_text);
		sevenDaysText.setTypeface(normalFont);
		
		thirtyDaysText = (TextView)rootView.findViewById(R.id.payment_history_thirty_days_text);
		thirtyDaysText.setTypeface(normalFont);
		
		sixtyDaysText = (TextView)rootView.findViewById(R.id.payment_history_sixty_days_text);
		sixtyDaysText.setTypeface(normalFont);
		
		cutomDateText = (TextView)rootView.findViewById(R.id.payment_history_custom_text);
		cutomDateText.setTypeface(normalFont);
		
		choosePeriod1 = (TextView)rootView.findViewById(R.id.payment_history_choose_period_1);
		choosePeriod1.setTypeface(normalFont);
		
		choosePeriod2 = (TextView)rootView.findViewById(R.id.payment_history_choose_period_2);
		choosePeriod2.setTypeface(normalFont);
		
		fromDateLabel = (TextView)rootView.findViewById(R.id.payment_history_from_date_label);
		fromDateLabel.setTypeface(normalFont);
		
		toDateLabel = (TextView)rootView.findViewById(R.id.payment_history_to_date_label);
		toDateLabel.setTypeface(normalFont);
		
		fromAmountLabel = (TextView)rootView.findViewById(R.id.payment_history_search_amount_from);
		fromAmountLabel.setTypeface(normalFont);
		
		toAmountLabel = (TextView)rootView.findViewById(R.id.payment_history_search_amount_to);
		toAmountLabel.setTypeface(normalFont);
		
		amountFrom = (EditText)rootView.findViewById(R.id.payment_history_search_amount_from_ed);
		amountFrom.setTypeface(normalFont);
		
		amountTo = (EditText)rootView.findViewById(R.id.payment_history_search_amount_to_ed);
		amountTo.setTypeface(normalFont);
		
		amountLabel = (TextView)rootView.findViewById(R.id.payment_history_search_amount_label);
		amountLabel.setTypeface(normalFont);
		
		sevenDaysRadio = (RadioButton)rootView.findViewById(R.id.payment_history_seven_days_radio);
		thirtyDaysRadio = (RadioButton)rootView.findViewById(R.id.payment_history_thirty_days_radio);
		sixtyDaysRadio = (RadioButton)rootView.findViewById(R.id.payment_history_sixty_days_radio);
		customDaysRadio = (RadioButton)rootView.findViewById(R.id.payment_history_custom_radio);
		customDateLayout = rootView.findViewById(R.id.payment_history_custom_date);
		firstChoice = rootView.findViewById(R.id.payment_history_first_choice);
		seconChoice = rootView.findViewById(R.id.payment_history_second_choice);
		thirdChoice = rootView.findViewById(R.id.payment_history_third_choice);
		fourthChoice = rootView.findViewById(R.id.payment_history_fourth_choice);
		chooseBcLabel = (TextView)rootView.findViewById(R.id.payment_history_choose_bc);
		chooseBcLabel.setTypeface(normalFont);
		bankCardPicker = (Spinner)rootView.findViewById(R.id.payment_history_bank_card_picker);
	}
	
	private void setEventHandlers()
	{
		// Both date fields open the same lazily created picker, passing the target text view so
		// the picked date is shown on that field.
		fromDate.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				if(datePickerHelper == null)
				{
					datePickerHelper = new DatePickerHelper(getActivity());
				}
				datePickerHelper.showDialog(fromDateText);
				
			}
		});
		
		toDate.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(datePickerHelper == null)
				{
					datePickerHelper = new DatePickerHelper(getActivity());
				}
				datePickerHelper.showDialog(toDateText);
				
			}
		});
		
		// The four choice rows and the four radios all share this fragment's onClick and
		// onCheckedChanged handlers.
		firstChoice.setOnClickListener(this);
		seconChoice.setOnClickListener(this);
		thirdChoice.setOnClickListener(this);
		fourthChoice.setOnClickListener(this);
		sevenDaysRadio.setOnCheckedChangeListener(this);
		thirtyDaysRadio.setOnCheckedChangeListener(this);
		sixtyDaysRadio.setOnCheckedChangeListener(this);
		customDaysRadio.setOnCheckedChangeListener(this);
		
		submitButton.setOnClickListener 
		(
			new View.OnClickListener() 
			{
				
			@Override
			public void onClick(View v) 
			{
				// The defaults are selected day 1, which the custom period keeps, the
				// application's minimum and maximum amounts, and null dates that the branches
				// below fill.
				final PaymentHistoryViewModel viewModel = new PaymentHistoryViewModel();
				viewModel.setSelectedDay(1);
				Calendar calendar = Calendar.getInstance();
				viewModel.setShowAll(showAll);
				ODPApplication application = ((ODPApplication)getActivity().getApplication());
				viewModel.setFromAmount(application.getMinAmount());
				viewModel.setToAmount((double) application.getMaxAmount());
				
				// Each preset period runs from now back a fixed number of days. For example, with
				// seven days chosen and a submit on the 20th, toDate is the 20th at the current
				// time and fromDate is the 13th at the same time.
				if(sevenDaysRadio.isChecked())
				{
					viewModel.setSelectedDay(7);
					calendar.setTime(new Date());
					viewModel.setToDate(calendar.getTime());
					calendar.add(Calendar.DATE, -7);
					viewModel.setFromDate(calendar.getTime());
				}
				else if(thirtyDaysRadio.isChecked())
				{
					calendar.setTime(new Date());
					viewModel.setToDate(calendar.getTime());
					calendar.add(Calendar.DATE, -30);
					viewModel.setFromDate(calendar.getTime());
					viewModel.setSelectedDay(30);
				}
				else if(sixtyDaysRadio.isChecked())
				{
					viewModel.setSelectedDay(60);
					calendar.setTime(new Date());
					viewModel.setToDate(calendar.getTime());
					calendar.add(Calendar.DATE, -60);
					viewModel.setFromDate(calendar.getTime());
				}
				
				// Dates picked in the custom range apply only when the custom period is chosen
				if(customDaysRadio.isChecked() && toDateText.getTag() != null)
				{
					// A non-null tag is read as a Date. Tags are not cleared, so a date picked
					// earlier is ignored while a preset period is chosen.
					Date toDate = (Date)toDateText.getTag();
					viewModel.setToDate(toDate);
				}
				
				if(customDaysRadio.isChecked() && fromDateText.getTag() != null)
				{
					viewModel.setFromDate((Date)fromDateText.getTag());
				}
				
				// A preset period always sets both dates. The custom period sets them only when
				// both fields have a picked date; otherwise the else branch asks the user to
				// specify dates.
				if(viewModel.getFromDate() != null && viewModel.getToDate() != null)
				{
					
					// If the spinner has no selection, the card number and card id stay unset in
					// the view model.
					BankCard item = (BankCard)bankCardPicker.getWidgetSpinner().getSelectedItem();
					if(item != null)
					{
						viewModel.setSelectedBankCard(item.getCardNumber());
						viewModel.setCardId(item.getId());
					}
					Subscriber subscriber = application.getSubscriber();
					viewModel.setSubscriberId(subscriber.getID());
					
					// Only a positive parsed amount replaces the application default, so an empty
					// field or zero keeps the minimum or maximum limit.
					String fromAmount =amountFrom.getText().toString();
					if(fromAmount != null && fromAmount.length() >0)
					{
						double fromAmountDouble = ParseUtils.parseDouble(fromAmount);
						if(fromAmountDouble > 0)
							viewModel.setFromAmount(fromAmountDouble);
					}
					
					String toAmount = amountTo.getText().toString();
					if(toAmount != null && toAmount.length() >0)
					{
						double toAmountDouble = ParseUtils.parseDouble(toAmount);
						if(toAmountDouble > 0)
							viewModel.setToAmount(toAmountDouble);
					}
					// Runs the history request off the UI thread. The task's fields are
					// initialised on the UI thread when it is constructed, and they are reused in
					// onPreExecute and onPostExecute.
					new AsyncTask<Void, Void, ApiResponse>()
					{
						Dialog dialog = null;
						ODPApplication application = ((ODPApplication)getActivity().getApplication());
						UILocalization uiLocalization = application.getUiLocalization();
						
						@Override
						protected void onPreExecute() 
						{
							// The progress dialog is shown before the request and dismissed first
							// thing in onPostExecute, whatever the result.
							dialog = application.getProgressDialog(getActivity());
							application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
						}
						
						@Override
						protected ApiResponse doInBackground(Void... params) 
						{
							ParusApi api = application.getApi();
							// Network call that runs on a background thread, so it must not touch
							// views.
							return api.paymentHistory(viewModel,application.getParusAppId());
						};
						@Override
						protected void onPostExecute(ApiResponse result) 
						{
							application.dismissProgressDialog(dialog);
							// A null response shows the generic localized error. Status "0" means
							// success, and status "1" carries a server message that DataHelper
							// turns into the toast text.
							if(result != null)
							{
								String status = result.getStatus();
								
								if(status.equals("0"))
								{
									// On success, opens ODPMainScreen with the result action,
									// passing the parsed payments and the search bounds formatted
									// for display.
									ArrayList<Payment> payments = DataHelper.getPayments(result,application.getParusAppId());
									Intent intent = new Intent(getActivity(), ODPMainScreen.class);
									intent.setAction("com.evsario.odp.parus.intent.PAYMENT_HISTORY_RESULT");
									intent.putExtra("ARG_PAYMENT_RESULT_FROM_DATE", 
											ODPApplication.shortDate.format(viewModel.getFromDate()));
									intent.putExtra("ARG_PAYMENT_RESULT_TO_DATE", 
											ODPApplication.shortDate.format(viewModel.getToDate()));
									// Amounts are formatted with the shared number formatter, and
									// the currency suffix is stripped before they are passed on.
									intent.putExtra("ARG_PAYMENT_RESULT_FROM_AMOUNT", 
											ODPApplication.numberFormatter.format(viewModel.getFromAmount()).replace("руб.", ""));
									intent.putExtra("ARG_PAYMENT_RESULT_TO_AMOUNT", 
											ODPApplication.numberFormatter.format(viewModel.getToAmount()).replace("руб.", ""));
									intent.putExtra("ARG_PAYMENTS", payments);
									startActivity(intent);
								}
								else if(status.equals("1"))
								{
									Toast.makeText(getActivity(), DataHelper.getErrorMessage(result.getMessage(), getActivity()), Toast.LENGTH_LONG).show();
								}
							}
							else
							{
								Toast.makeText(getActivity(), uiLocalization.getError(), Toast.LENGTH_LONG).show();
							}
						};
					}.execute();
						
				}
				else
				{
					// Shown when a date is missing, which can only happen with the custom period.
					Dialog dialog = DialogHelper.getDialog(getActivity(), getString(R.string.parus_test),
							application.getUiLocalization().getSpecifyDates());
					dialog.show();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				 // Returns to the shell screen and asks it to update. FLAG_ACTIVITY_CLEAR_TOP
				 // drops any activities above an existing ODPMainScreen in the task instead of
				 // stacking a new one.
				 Intent intent = new Intent(getActivity(),ODPMainScreen.class);
				 intent.setAction("com.evsario.odp.parus.intent.SHELL_SCREEN");
				 intent.putExtra(ShellFragment.ARG_UPDATE, true);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
			}
		});
		
		// Checked after the listeners are attached, so onCheckedChanged runs and hides the custom
		// date layout, making seven days the starting period.
		sevenDaysRadio.setChecked(true);
	}
	
	private void setData()
	{
		
	}
	
	@Override
	public void resetUItext() {
		ODPMainScreen mainScreen = (ODPMainScreen)getActivity();
		ODPApplication application = ((ODPApplication)mainScreen.getApplication());
		UILocalization localization = application.getUiLocalization();
		
		fromAmountLabel.setText(localization.getAmountFrom() + ":");
		toAmountLabel.setText(localization.getAmountTo() + ":");
		sevenDaysText.setText(localization.getSevenDays());
		thirtyDaysText.setText(localization.getThirtyDays());
		sixtyDaysText.setText(localization.getSixtyDays());
		choosePeriod2.setText(localization.getChoosePeriod());
		choosePeriod1.setText(localization.getChoosePeriod());
		cutomDateText.setText(localization.getCustomDays());
		fromDateLabel.setText(localization.getDateFrom() + ":");
		toDateLabel.setText(localization.getDateTo() + ":");
		submitButton.setText(localization.getOK());
		cancelButton.setText(localization.getCancel());
		amountLabel.setText(localization.getAmount());
		chooseBcLabel.setText(localization.getChooseBankCard());
		mainScreen.setParusTitle(localization.getPaymentHistory());	
	}
	/**
	 * Checking any radio unchecks the other three and shows the custom date layout only for the
	 * custom radio. Each setChecked(false) re-enters this method with isChecked false, which acts
	 * only when the custom radio is cleared, so the calls do not loop.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// The radio buttons live in separate layouts, so exclusivity is kept by hand
		if(isChecked)
		{
			if(buttonView == sevenDaysRadio)
			{
				thirtyDaysRadio.setChecked(false);
				sixtyDaysRadio.setChecked(false);
				customDaysRadio.setChecked(false);
				setCustomDateLayoutVisibility(View.GONE);
			}
			else if (buttonView == thirtyDaysRadio)
			{
				sevenDaysRadio.setChecked(false);
				sixtyDaysRadio.setChecked(false);
				customDaysRadio.setChecked(false);
				setCustomDateLayoutVisibility(View.GONE);
			}
			else if(buttonView == sixtyDaysRadio)
			{
				sevenDaysRadio.setChecked(false);
				thirtyDaysRadio.setChecked(false);
				customDaysRadio.setChecked(false);
				setCustomDateLayoutVisibility(View.GONE);
			}
			else
			{
				sevenDaysRadio.setChecked(false);
				thirtyDaysRadio.setChecked(false);
				sixtyDaysRadio.setChecked(false);
				setCustomDateLayoutVisibility(View.VISIBLE);
				
			}
			
			
		}
		else
		{
			// Covers the custom radio being cleared, either by another radio being checked or
			// directly.
			if(buttonView == customDaysRadio)
			{
				setCustomDateLayoutVisibility(View.GONE);
			}
		}
	}
	/**
	 * Tapping a choice row checks its radio. Any view other than the first three rows is treated
	 * as the fourth, the only other view registered with this handler.
	 */
	@Override
	public void onClick(View v) 
	{
		if(v == firstChoice)
			sevenDaysRadio.setChecked(true);
		else if(v == seconChoice)
			thirtyDaysRadio.setChecked(true);
		else if(v == thirdChoice)
			sixtyDaysRadio.setChecked(true);
		else
			customDaysRadio.setChecked(true);
		
		
	}
	
	/**
	 * Hides or shows the second period label together with the custom date fields.
	 */
	private void setCustomDateLayoutVisibility(int visibility){
		choosePeriod2.setVisibility(visibility);
		customDateLayout.setVisibility(visibility);
	}

}
