/*
 * Inflates add_new_bank_card_layout, fills the month and year spinners from the application's
 * lists and labels every view from UILocalization. On submit, three checks run in order: the
 * number is not empty, ParusHelper.IsValidBankCard accepts it, and the picked month has not ended.
 * The first check that fails shows a toast and stops. A card that passes is sent through
 * ParusApi.addNewBankCard on an AsyncTask behind the app's progress dialog. Status "0" then
 * reopens ODPMainScreen on its shell screen with ShellFragment.ARG_UPDATE set.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.adapters.SimpleTextAdapter;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.helpers.ParusHelper;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.Calendar;
import java.util.Date;

import tj.beeline.odp.R;

/**
 * Screen for adding a bank card to the subscriber: the card number and its expiry month and year
 * are checked locally as on the sign-up screen, then sent to the Parus API. On success the Parus
 * home reloads the cards.
 */
public class AddNewBankCardFragment extends FragmentBase {

	private View rootView;
	private TextView cardNumberLabel;
	private TextView expirationLabel;
	private TextView monthLabel;
	private TextView yearLabel;
	private EditText cardNumberEt;
	private Spinner monthSpinner;
	private Spinner yearSpinner;
	private Button submit;
	private Button cancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.add_new_bank_card_layout, container, false);
		// Hooks every non-text view of the freshly inflated tree, so touching anywhere outside the
		// card number field hides the keyboard.
		setupOnTouchListener(rootView);

		// The order is needed: resetUItext and setEventHandlers use the view fields that
		// initializeComponents looks up, and would throw NullPointerException if called before it.
		initializeComponents();
		resetUItext();
		setEventHandlers();
		return rootView;
	}

	private void setEventHandlers() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity activity = getActivity();
				final ODPApplication application = (ODPApplication) activity.getApplication();
				final UILocalization localization = application.getUiLocalization();
				final Subscriber subscriber = application.getSubscriber();
				String cardNumber = cardNumberEt.getText().toString();

				Calendar expirationDate = Calendar.getInstance();
				// Both spinners hold SettingItem entries whose setting values are parsed as
				// integers. The month value is 1-based, hence the -1 below, and a non-numeric
				// value would throw NumberFormatException inside this click.
				SettingItem month = (SettingItem) monthSpinner.getSelectedItem();
				SettingItem year = (SettingItem) yearSpinner.getSelectedItem();
				expirationDate.set(Calendar.YEAR, Integer.parseInt(year.getSettingValue()));
				// months in java are from 0 to 11
				expirationDate.set(Calendar.MONTH, Integer.parseInt(month.getSettingValue()) - 1);
				// Only the day is reset; the time of day from Calendar.getInstance is kept in the
				// stored expiry.
				expirationDate.set(Calendar.DAY_OF_MONTH, 1);
				// the card stays valid until the first day of the following month
				Calendar validUntil = (Calendar) expirationDate.clone();
				// Calendar.add carries into the year. For month 12, setValue 12 becomes Calendar
				// month 11, and adding one month moves validUntil to the first of January of the
				// next year.
				validUntil.add(Calendar.MONTH, 1);

				if (cardNumber.length() == 0) {
					Toast.makeText(activity, localization.getCardNumberRequiredMessage(), Toast.LENGTH_LONG).show();
				} else if (!ParusHelper.IsValidBankCard(cardNumber)) {
					Toast.makeText(activity, localization.getInvalidСardNumber(), Toast.LENGTH_LONG).show();
				} else if (!validUntil.getTime().after(new Date())) {
					Toast.makeText(activity, localization.getInvalidExpirationDateMesage(), Toast.LENGTH_LONG).show();
				} else {
					final BankCard bankCard = new BankCard();
					bankCard.setCardNumber(cardNumber);
					// The date sent is the first of the chosen month, not validUntil.
					bankCard.setExpirationDate(expirationDate.getTime());
					bankCard.setSubscriberId(subscriber.getID());

					// onPreExecute and onPostExecute run on the UI thread, and doInBackground runs
					// off it. The final activity, application and localization are captured, so
					// they are the ones used when the reply arrives.
					new AsyncTask<Void, Void, ApiResponse>() {
						Dialog dialog = null;

						protected void onPreExecute() {
							// The dialog is kept in the task's field so onPostExecute dismisses
							// the same dialog it showed.
							dialog = application.getProgressDialog(activity);
							application.showProgressDialog(dialog, localization.getPleaseWaitMessage());
						};

						@Override
						protected ApiResponse doInBackground(Void... params) {
							ParusApi api = application.getApi();
							return api.addNewBankCard(bankCard, application.getParusAppId());
						}

						protected void onPostExecute(ApiResponse result) {
							application.dismissProgressDialog(dialog);
							// A null reply gets the generic error text. Any status other than "0"
							// has its message turned into display text by
							// DataHelper.getErrorMessage.
							if (result == null) {
								Toast.makeText(activity, localization.getError(), Toast.LENGTH_LONG).show();
							} else if (result.getStatus().equals("0")) {
								Toast.makeText(activity, localization.getOperationSucceded(), Toast.LENGTH_LONG).show();
								Intent intent = new Intent(activity, ODPMainScreen.class);
								// FLAG_ACTIVITY_CLEAR_TOP returns to an existing ODPMainScreen and
								// drops the activities above it instead of stacking a new one. The
								// action and the ARG_UPDATE extra tell it which screen to show and
								// to refresh.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setAction("com.evsario.odp.parus.intent.SHELL_SCREEN");
								intent.putExtra(ShellFragment.ARG_UPDATE, true);
								activity.startActivity(intent);
							} else {
								Toast.makeText(activity, DataHelper.getErrorMessage(result.getMessage(), activity), Toast.LENGTH_LONG).show();
							}
						};

					}.execute();
				}
			}
		});

		// Cancel behaves exactly like the system back button.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	private void initializeComponents() {
		// A single static typeface is applied to every label, the field and both buttons.
		Typeface normalFont = ODPApplication.normalTypeface;
		ODPApplication application = (ODPApplication) getActivity().getApplication();

		cardNumberLabel = (TextView) rootView.findViewById(R.id.add_card_number_label);
		cardNumberLabel.setTypeface(normalFont);
		expirationLabel = (TextView) rootView.findViewById(R.id.add_card_expiration_label);
		expirationLabel.setTypeface(normalFont);
		monthLabel = (TextView) rootView.findViewById(R.id.add_card_month_label);
		monthLabel.setTypeface(normalFont);
		yearLabel = (TextView) rootView.findViewById(R.id.add_card_year_label);
		yearLabel.setTypeface(normalFont);

		cardNumberEt = (EditText) rootView.findViewById(R.id.add_card_number);
		cardNumberEt.setTypeface(normalFont);

		monthSpinner = (Spinner) rootView.findViewById(R.id.add_card_month_spinner);
		// The adapters get application.getMonthes() and getYears(). Their items must be
		// SettingItem, because the submit handler casts the selection to it.
		monthSpinner.setAdapter(new SimpleTextAdapter(getActivity(), R.layout.simpliest_list_item, application.getMonthes()));
		yearSpinner = (Spinner) rootView.findViewById(R.id.add_card_year_spinner);
		yearSpinner.setAdapter(new SimpleTextAdapter(getActivity(), R.layout.simpliest_list_item, application.getYears()));

		submit = (Button) rootView.findViewById(R.id.add_card_submit);
		submit.setTypeface(normalFont);
		cancel = (Button) rootView.findViewById(R.id.add_card_cancel);
		cancel.setTypeface(normalFont);
		// ORs the underline flag into the existing paint flags, keeping the others, so the cancel
		// button is drawn underlined.
		cancel.setPaintFlags(cancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void resetUItext() {
		// The host is cast to ODPMainScreen to call setParusTitle, so this fragment can only run
		// inside that activity.
		ODPMainScreen activity = (ODPMainScreen) getActivity();
		ODPApplication application = (ODPApplication) activity.getApplication();
		UILocalization localization = application.getUiLocalization();

		cardNumberLabel.setText(localization.getBankCardNumber());
		expirationLabel.setText(localization.getBankCardExpirationDate());
		monthLabel.setText(localization.getMonth());
		yearLabel.setText(localization.getYear());
		submit.setText(localization.getSave());
		cancel.setText(localization.getCancel());
		activity.setParusTitle(localization.getAddNewBankCard());
	}
}
