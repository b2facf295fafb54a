/*
 * Confirmation screen for unregistering a bank card, built on BankCardDetailsBaseFragment, which
 * supplies the yes/no texts and the bankCard field. newInstance stores the card in the arguments,
 * and onCreateView lets the base build the view and then applies delete-specific texts.
 * onSubmitted calls ParusApi.deleteBankCard on an AsyncTask. On success it decodes the returned
 * value, updates the subscriber's cards and main card, and notifies the registered listener.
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
import com.evsario.odp.beeline.parus.helpers.Cryptography;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.UILocalization;

public class DeleteBankCardFragment extends BankCardDetailsBaseFragment {

	public void setOnDeleteBankCardListener(
			OnDeleteBankCardListener onDeleteBankCardListener) {
		this.mOnDeleteBankCardListener = onDeleteBankCardListener;
	}

	private static final String ARG_BANK_CARD = "ARG_BANK_CARD";
	/**
	 * Optional; when it is null a successful delete still updates the subscriber but nobody is
	 * notified.
	 */
	private DeleteBankCardFragment.OnDeleteBankCardListener mOnDeleteBankCardListener;

	/**
	 * Called only after the server reports status "0" with a non-empty value and the subscriber
	 * has been updated.
	 */
	public interface OnDeleteBankCardListener {
		public void OnDeleteBankCard();
	}

	public static DeleteBankCardFragment newInstance(BankCard _bankCard) {
		DeleteBankCardFragment fragment = new DeleteBankCardFragment();
		Bundle args = new Bundle();
		// putSerializable requires BankCard to be Serializable; the card is stored under
		// ARG_BANK_CARD in the fragment's arguments.
		args.putSerializable(ARG_BANK_CARD, _bankCard);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		resetUItext();
		return rootView;
	}

	@Override
	public void onSubmitted() {
		final Activity activity = getActivity();
		final ODPApplication application = (ODPApplication) getActivity().getApplication();
		final UILocalization uiLocalization = application.getUiLocalization();
		new AsyncTask<Void, Void, ApiResponse>() {
			Dialog dialog = null;

			protected void onPreExecute() {
				dialog = application.getProgressDialog(activity);
				application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
			};

			@Override
			protected ApiResponse doInBackground(Void... params) {
				ApiResponse resp = null;
				// Any exception from the API call is swallowed and leaves resp null, which
				// onPostExecute turns into the generic error toast.
				try {
					ParusApi api = application.getApi();
					resp = api.deleteBankCard(bankCard.getId(), application.getParusAppId());
				} catch (Exception ex) {
				}

				return resp;
			}

			protected void onPostExecute(ApiResponse result) {
				application.dismissProgressDialog(dialog);

				if (result != null) {
					String status = result.getStatus();
					if (status.equals("0")) {
						//success
						String encodedvalue = result.getValue();
						// A success status with a null or empty value leaves the subscriber
						// unchanged, shows no toast and does not call the listener.
						if (encodedvalue != null && encodedvalue.length() > 0) {
							// Decrypted with a key made of a fixed prefix joined to the Parus app
							// id, plus a fixed IV; the plaintext is passed to changeMainCard.
							String decodedvalue =
									Cryptography.decodeMessage(encodedvalue, "CARD_KEY_PLACEHOLDER" + application.getParusAppId(), "CARD_IV_PLACEHOLDER");

							// The card is removed before the main card is reassigned from the
							// decoded value.
							application.getSubscriber().removeBankCard(bankCard);
							application.getSubscriber().changeMainCard(decodedvalue);

							if (mOnDeleteBankCardListener != null) {
								mOnDeleteBankCardListener.OnDeleteBankCard();
							}
						}
					}
					else if (status.equals("1")) {
						Toast.makeText(activity, DataHelper.getErrorMessage(result.getMessage(), activity), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(activity, uiLocalization.getError(), Toast.LENGTH_LONG).show();
				}
			};
		}.execute();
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
		// The base texts are set first and then overwritten below with the unregister-specific
		// title, message and button labels.
		super.resetUItext();
		ODPApplication application = (ODPApplication) getActivity().getApplication();
		UILocalization localization = application.getUiLocalization();
		setTitleText(localization.getUnregisterCard());
		setYesButtonText(localization.getYes());
		setNoButtonText(localization.getNo());
		setMessage(localization.getUnregisterCardConfirmMessage());
	}



}
