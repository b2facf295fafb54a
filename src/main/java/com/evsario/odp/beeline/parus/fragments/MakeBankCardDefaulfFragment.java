/*
 * Shows a yes/no confirmation for the inherited bankCard and, once the user confirms, asks the
 * Parus API to make that card the subscriber's default, then refreshes two card lists on screen.
 * The two list adapters reach the fragment as Serializable arguments and are read back in
 * onCreateView, so onSubmitted relies on onCreateView having run first. The network call and the
 * local main-card change both run in an AsyncTask's background step. The adapters are then
 * reloaded from the shared application subscriber in onPostExecute, on the UI thread.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.adapters.DetailedBankCardListAdapter;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;

public class MakeBankCardDefaulfFragment extends BankCardDetailsBaseFragment {

	public static final String ARG_ADDITIONAL_ADAPTER = "ARG_ADDITIONAL_ADAPTER ";
	public static final String ARG_DEFAULT_ADAPTER = "ARG_DEFAULT_ADAPTER ";

	private DetailedBankCardListAdapter additionalCardsAddapter;
	private DetailedBankCardListAdapter defaultCardsAdapter;

	/**
	 * Stores the card and both adapters in the arguments Bundle, and onCreateView reads the
	 * adapters back under the same constant keys, so the keys used here and there must stay
	 * identical.
	 */
	public static MakeBankCardDefaulfFragment newInstance(BankCard _bankCard,
			DetailedBankCardListAdapter additionalCardsAddapter,
			DetailedBankCardListAdapter defaultCardAddapter) {
		MakeBankCardDefaulfFragment fragment = new MakeBankCardDefaulfFragment();
		Bundle args = new Bundle();
		args.putSerializable("ARG_BANK_CARD", _bankCard);
		args.putSerializable(ARG_ADDITIONAL_ADAPTER , additionalCardsAddapter);
		args.putSerializable(ARG_DEFAULT_ADAPTER , defaultCardAddapter);
		fragment.setArguments(args);

		return fragment;
	}

	public MakeBankCardDefaulfFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		// The adapters are kept in fields because the task's onPostExecute refreshes them after
		// the confirmation, long after this method has returned.
		additionalCardsAddapter = (DetailedBankCardListAdapter) getArguments()
				.getSerializable(ARG_ADDITIONAL_ADAPTER);
		defaultCardsAdapter = (DetailedBankCardListAdapter) getArguments()
				.getSerializable(ARG_DEFAULT_ADAPTER);

		// Runs after the base view is built, so the localized title, message and button captions
		// written here replace whatever the base class set.
		resetUItext();

		return rootView;
	}

	@Override
	public void onSubmitted() {

		// execute async task to set current card of odpApp subscriber as
		// default
		final BankCard card = bankCard;
		// Captured now so that onPostExecute still has the activity to show toasts, since that
		// callback runs later on the UI thread.
		final Activity activity = getActivity();

		final ODPApplication application = (ODPApplication) getActivity()
				.getApplication();
		final UILocalization localization = application.getUiLocalization();
		AsyncTask<Void, Void, ApiResponse> getBankCardDetailsTask = new AsyncTask<Void, Void, ApiResponse>() {
			Dialog dialog = null;

			@Override
			protected void onPreExecute() {
				dialog = application.getProgressDialog(getActivity());
				application.showProgressDialog(dialog,
						localization.getPleaseWaitMessage());
			}

			@Override
			protected ApiResponse doInBackground(Void... params) {
				// get api
				ParusApi api = application.getApi();
				ApiResponse response = null;
				// If makeBankCardDefault throws, or returns null so that getStatus throws, the
				// catch prints the trace and null is returned, which onPostExecute ignores without
				// any message.
				try {
					// make bank card default
					response = api.makeBankCardDefault(card.getId(),
							application.getParusAppId());
					// The local subscriber's main card changes only when the server reports status
					// "0", so the in-memory state follows the server.
					if (response.getStatus().equals("0")) {
						application.getSubscriber().changeMainCard(
								card.getCardNumber());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			@Override
			protected void onPostExecute(ApiResponse response) {
				application.dismissProgressDialog(dialog);

				if (response != null) {
					String status = response.getStatus();
					if (status.equals("0")) {
						Toast.makeText(activity,
								localization.getOperationSucceded(),
								Toast.LENGTH_LONG).show();

						// This is the same subscriber that was changed in the background step, so
						// the lists below already reflect the new default card.
						ODPApplication currentApplication = ODPApplication
								.getInstance();
						Subscriber subscriber = currentApplication
								.getSubscriber();

						// refresh default cards
						ArrayList<BankCard> bankCards = subscriber
								.getDefaultBankCard();
						// A null list is swapped for an empty one so the adapter is cleared
						// instead of keeping its old items.
						if (bankCards == null) {
							bankCards = new ArrayList<BankCard>();
						}
						defaultCardsAdapter.setItems(bankCards);
						defaultCardsAdapter.notifyDataSetChanged();

						// refresh additional cards
						bankCards = subscriber.getAdditionalBankCards();
						if (bankCards == null) {
							bankCards = new ArrayList<BankCard>();
						}
						additionalCardsAddapter.setItems(bankCards);
						additionalCardsAddapter.notifyDataSetChanged();
					} else if (status.equals("1")) {
						String message = response.getMessage();
						Toast.makeText(activity,
								DataHelper.getErrorMessage(message, activity),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		getBankCardDetailsTask.execute();
	}

	@Override
	public void setTitleText(String value) {
		super.setTitleText(value);
	}

	@Override
	public void setMessage(String value) {
		super.setMessage(value);
	}

	@Override
	public void setNoButtonText(String value) {
		super.setNoButtonText(value);
	}

	@Override
	public void setYesButtonText(String value) {
		super.setYesButtonText(value);
	}

	@Override
	public void enableConfirmButtons(boolean value) {
		super.enableConfirmButtons(value);
	}

	@Override
	public void resetUItext() {
		super.resetUItext();

		ODPApplication application = (ODPApplication) getActivity()
				.getApplication();
		UILocalization localization = application.getUiLocalization();

		setTitleText(localization.getChooseDefaultBankCard());
		setYesButtonText(localization.getYes());
		setNoButtonText(localization.getNo());
		// The "?" is appended in code, so the localized string itself is stored without a question
		// mark.
		setMessage(localization.getConfirmToMakeCardDefaultMessage() + "?");
	}
}
