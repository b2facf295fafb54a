/*
 * Lets the user change the account e-mail in two steps. The get-code button sends the typed
 * address to the "lkEmailCode" request, and the approve button sends the typed code with the same
 * address to "lkEmailCheck". Both requests are built with CipherUrlCreator, loaded asynchronously
 * through Ion and parsed by ErrorParser into an Error whose message is toasted and whose code 0
 * counts as success. A progress dialog created in onAttach covers the screen while a request runs.
 * After a confirmed check the new address is stored in the in-memory account and in UserAccount, a
 * target fragment is notified, and the screen is left with a back press.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.cabinet.Error;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.odp.model.PathSegment;
import com.evsario.utils.CipherUrlCreator;
import com.evsario.utils.ErrorParser;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class ChangeEmailFragment extends Fragment implements View.OnClickListener {
	/**
	 * Extra key under which sendResult passes a boolean to the target fragment's onActivityResult.
	 */
	public static final String KEY_EMAIL_SET = "ChangeEmailFragment.KEY_EMAIL_SET";
	public static final int REQUEST_CHANGE_EMAIL = 104;
	private EditText email;
	private EditText approvementCode;
	private Button btnGetCode;
	private Button btnApproveCode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The dialog is built here, before any view exists, because both request methods show it.
		// It is not cancelable, so the user cannot dismiss it while a request is pending; only the
		// request callbacks dismiss it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	private ProgressDialog progressDialog;

	public static Fragment newInstance() {
		return new ChangeEmailFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.change_email_layout, container, false);
		email = (EditText) mainLayout.findViewById(R.id.email);
		approvementCode = (EditText) mainLayout.findViewById(R.id.approvement_code);
		btnGetCode = (Button) mainLayout.findViewById(R.id.get_code);
		btnApproveCode = (Button) mainLayout.findViewById(R.id.approve);
		btnGetCode.setOnClickListener(this);
		btnApproveCode.setOnClickListener(this);

		TextView txTitleEmail = (TextView) mainLayout.findViewById(R.id.title_email);
		TextView txTitleApprove = (TextView) mainLayout.findViewById(R.id.title_approvement_code);
		TextView txTitleInfo = (TextView) mainLayout.findViewById(R.id.title_info);

		txTitleInfo.setTypeface(ODPApplication.boldTypeface);
		txTitleEmail.setTypeface(ODPApplication.normalTypeface);
		txTitleApprove.setTypeface(ODPApplication.normalTypeface);
		email.setTypeface(ODPApplication.boldTypeface);
		approvementCode.setTypeface(ODPApplication.boldTypeface);
		btnGetCode.setTypeface(ODPApplication.normalTypeface);
		btnApproveCode.setTypeface(ODPApplication.normalTypeface);

		// Pre-fills the field with the stored e-mail, so the user edits the current address
		// instead of typing it from scratch.
		email.setText(UserAccount.getEmail());
		email.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done action acts like pressing the matching button. Returning
				// false leaves the event unconsumed, so the default Done handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE){
					btnGetCode.performClick();
				}
				return false;
			}
		});
		approvementCode.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE){
					btnApproveCode.performClick();
				}
				return false;
			}
		});
		return mainLayout;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id because the fragment itself is the click listener for both
		// buttons.
		switch (v.getId()) {
			case R.id.get_code:
				UIHelper.hideKeyboard(email);
				getCode();
				break;
			case R.id.approve:
				UIHelper.hideKeyboard(approvementCode);
				approveCode();
				break;
		}
	}

	private void getCode() {
		// Without a network, only a toast is shown; no request is sent and no progress dialog
		// appears.
		if (!ODPApplication.isNetworkAvaiable()) {
			UIHelper.getInstance().toast(R.string.network_not_available);
		} else {
			progressDialog.show();
			// Adds the u, p, lang and EMail parameters to the "lkEmailCode" URL. The address is
			// read from the field at click time.
			Ion.with(ODPApplication.getInstance())
					.load(new CipherUrlCreator("lkEmailCode")
							.addParam("u", ODPApplication.getLogin())
							.addParam("p", ODPApplication.getPassword())
							.addParam("lang", ODPApplication.getSelectedLanguage())
							.addParam("EMail", email.getText().toString()).getUrl())
					.as(new ErrorParser()).withResponse().setCallback(new FutureCallback<Response<Error>>() {
				@Override
				public void onCompleted(Exception e, Response<Error> result) {
					// Dismissed first so that the dialog closes on every outcome, including
					// failures.
					progressDialog.dismiss();
					// A non-null exception means the request or its parsing failed, and only the
					// generic service-unavailable toast is shown.
					if (e != null) {
						e.printStackTrace();
						UIHelper.getInstance().toast(R.string.service_unavailable);
					} else {
						try {
							// The server message is toasted on both success and failure. Any
							// exception thrown here, for example from a null result, ends in the
							// same service-unavailable toast as a network error.
							Error error = result.getResult();
							UIHelper.getInstance().toast(error.getMessage());
							// On code 0 the e-mail field is disabled and greyed along with its
							// parent. This keeps the address fixed between requesting the code and
							// approving it.
							if (error.getCode() == 0) {
								email.setEnabled(false);
								email.setBackgroundColor(Util.getColor(R.color.new_tj_background_grey));
								((View) email.getParent()).setBackgroundColor(Util.getColor(R.color.new_tj_background_grey));
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							UIHelper.getInstance().toast(R.string.service_unavailable);
						}
					}
				}
			});
		}
	}

	private void approveCode() {
		// Two guards run in order, network first and then an empty code. Either one shows a toast
		// and sends nothing.
		if (!ODPApplication.isNetworkAvaiable()) {
			UIHelper.getInstance().toast(R.string.network_not_available);
		} else if (approvementCode.getText().toString().isEmpty()) {
			UIHelper.getInstance().toast(R.string.enter_approvement_code_message);
		} else {
			progressDialog.show();
			// Sends the same parameters as getCode plus the code. EMail is read again from the
			// field, which getCode disables after a successful send.
			Ion.with(ODPApplication.getInstance())
					.load(new CipherUrlCreator("lkEmailCheck")
							.addParam("u", ODPApplication.getLogin())
							.addParam("p", ODPApplication.getPassword())
							.addParam("lang", ODPApplication.getSelectedLanguage())
							.addParam("code", approvementCode.getText().toString())
							.addParam("EMail", email.getText().toString()).getUrl())
					.as(new ErrorParser()).withResponse().setCallback(new FutureCallback<Response<Error>>() {
				@Override
				public void onCompleted(Exception e, Response<Error> result) {
					progressDialog.dismiss();
					if (e != null) {
						e.printStackTrace();
						UIHelper.getInstance().toast(R.string.service_unavailable);
					} else {
						try {
							Error error = result.getResult();
							UIHelper.getInstance().toast(error.getMessage());
							if (error.getCode() == 0) {
								// The local account copy and UserAccount are updated, and the
								// target fragment notified, only when ODPApplication.sAccount and
								// its account exist. The back press below happens on any code 0.
								if (ODPApplication.sAccount != null && ODPApplication.sAccount.account != null) {
									ODPApplication.sAccount.account.setEmail(email.getText().toString());
									UserAccount.setEmail(email.getText().toString());
									sendResult(true);
								}
								getActivity().onBackPressed();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							UIHelper.getInstance().toast(R.string.service_unavailable);
						}
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On each resume, broadcasts a two-level path: the cabinet, with an intent that reopens
		// it, then this screen, whose segment carries no intent.
		PathSegment cabinet = new PathSegment(getString(R.string.navigation_cabinet),
				new Intent("com.evsario.odp.intent.SHOW_CABINET"));
		PathSegment changeEmail = new PathSegment(getString(R.string.change_email), null);
		Util.sendPathBroadcast(new PathSegment[]{cabinet, changeEmail});
	}

	private void sendResult(boolean result) {
		// With no target fragment set, nothing is sent. Otherwise the target gets its own request
		// code, RESULT_OK and the KEY_EMAIL_SET extra.
		if (getTargetFragment() != null) {
			Intent intent = new Intent();
			intent.putExtra(KEY_EMAIL_SET, result);
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		}
	}
}
