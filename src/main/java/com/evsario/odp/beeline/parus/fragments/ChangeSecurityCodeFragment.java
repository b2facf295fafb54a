/*
 * Shows a form for changing the subscriber's security code, with three password boxes, a save
 * button and an underlined cancel button. onCreateView inflates the layout, binds the views,
 * applies localized text and only then attaches click handlers, because both resetUItext and the
 * handlers read fields that initializeComponents fills. Save checks the input locally first, then
 * sends a ChangeMainCodeModel to ParusApi on an AsyncTask. A progress dialog stays up until the
 * response arrives, and on success the fragment is popped off the back stack.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.customcontrols.PasswordBox;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.ChangeMainCodeModel;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import tj.beeline.odp.R;

public class ChangeSecurityCodeFragment extends FragmentBase {

	private View rootView;
	private TextView currentPasswordLabel;
	private TextView newPasswordLabel;
	private TextView repeatPasswordLabel;
	private PasswordBox currentPassword;
	private PasswordBox newpassword;
	private PasswordBox repeatPassword;
	private Button submit;
	private Button cancel;
	/**
	 * These three fields are bound to the same layout ids as currentPassword, newpassword and
	 * repeatPassword, so both sets reference the same views; the submit handler reads its input
	 * through this second set.
	 */
	private PasswordBox currentPasswordBox;
	private PasswordBox newPasswordBox;
	private PasswordBox confirmedPasswordBox;

	public ChangeSecurityCodeFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.change_security_code_layout, container, false);
		setupOnTouchListener(rootView);

		// Must run before resetUItext and setEventHandlers, which dereference the views bound
		// here.
		initializeComponents();
		resetUItext();
		setEventHandlers();
		return rootView;
	}

	private void setEventHandlers() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentPassword = currentPasswordBox.getPasssword();
				String newPassword = newPasswordBox.getPasssword();
				String confirmedPassword = confirmedPasswordBox.getPasssword();
				// Captured as finals so the anonymous AsyncTask below can use them after onClick
				// returns.
				final Activity activity = getActivity();
				final ODPApplication application = (ODPApplication) getActivity().getApplication();
				final UILocalization localization = application.getUiLocalization();
				final Subscriber subscriber = application.getSubscriber();

				// Checks run in order and only the first failure is shown. For example, current
				// "1234", new "5678" and confirmation "5679" pass the first two checks and show
				// the mismatch message.
				if (currentPassword == null || currentPassword.length() == 0) {
					Toast.makeText(activity, localization.getSpecifyCurrentSecurityCode(), Toast.LENGTH_LONG).show();
				} else if (newPassword == null || newPassword.length() == 0) {
					Toast.makeText(activity, localization.getSpecifyNewSecurityCode(), Toast.LENGTH_LONG).show();
				} else if ((confirmedPassword == null || confirmedPassword.length() == 0) || !newPassword.equals(confirmedPassword)) {
					Toast.makeText(activity, localization.getConfirmedSCDonotMatchMessage(), Toast.LENGTH_LONG).show();
				} else {
					// Success, ready to send request to Parus
					final ChangeMainCodeModel model = new ChangeMainCodeModel();
					model.setConfirmedSecurityCode(confirmedPassword);
					model.setCurrentSecurityCode(currentPassword);
					model.setNewSecurityCode(newPassword);
					model.setSubscriberId(subscriber.getID());

					new AsyncTask<Void, Void, ApiResponse>() {
						Dialog dialog = null;

						// Runs on the UI thread before doInBackground; the dialog is kept in a
						// field so onPostExecute can dismiss that same instance.
						protected void onPreExecute() {
							dialog = application.getProgressDialog(activity);
							application.showProgressDialog(dialog, localization.getPleaseWaitMessage());
						};

						@Override
						protected ApiResponse doInBackground(Void... params) {
							ParusApi api = application.getApi();
							// The network call runs off the main thread; its ApiResponse is handed
							// to onPostExecute.
							return api.changeSecurityCode(model, application.getParusAppId());
						}

						protected void onPostExecute(ApiResponse result) {
							// Dismissed before any branching, so the dialog closes whatever the
							// outcome.
							application.dismissProgressDialog(dialog);
							// A null response, or a status other than "0" or "1", closes the
							// dialog and shows no message.
							if (result != null) {
								String status = result.getStatus();
								// ok
								if (status.equals("0")) {
									Toast.makeText(activity, localization.getPasswordChangeSuccededMessage(), Toast.LENGTH_LONG).show();
									// The task can finish after the fragment has been detached, so
									// isAdded is checked before getActivity is used; the pop
									// happens only when there is a back stack entry to pop.
									if (isAdded() && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
										getActivity().getSupportFragmentManager().popBackStack();
									}
								} else if (status.equals("1")) {
									String errorMessage = result.getMessage();
									// A blank server message is replaced with the key
									// "InternalError" before the lookup. The
									// "ConfirmedSCDonotMatchMessage" key uses the local
									// localization text, and any other key is resolved through
									// DataHelper.getErrorMessage.
									if (errorMessage == null || errorMessage.length() == 0) {
										errorMessage = "InternalError";
									}
									if (errorMessage.equals("ConfirmedSCDonotMatchMessage")) {
										Toast.makeText(activity, localization.getConfirmedSCDonotMatchMessage(), Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(activity, DataHelper.getErrorMessage(errorMessage, activity), Toast.LENGTH_LONG).show();
									}
								}
							}
						};

					}.execute();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves through the activity's own back handling rather than popping the
				// back stack directly.
				getActivity().onBackPressed();
			}
		});
	}

	private void initializeComponents() {
		Typeface normalFont = ODPApplication.normalTypeface;

		currentPasswordLabel = (TextView) rootView.findViewById(R.id.change_sc_current_password_label);
		currentPasswordLabel.setTypeface(normalFont);
		newPasswordLabel = (TextView) rootView.findViewById(R.id.change_sc_new_password_label);
		newPasswordLabel.setTypeface(normalFont);
		repeatPasswordLabel = (TextView) rootView.findViewById(R.id.change_sc_repeat_password_label);
		repeatPasswordLabel.setTypeface(normalFont);

		currentPassword = (PasswordBox) rootView.findViewById(R.id.change_sc_current_password);
		currentPassword.setTypeFace(normalFont);
		newpassword = (PasswordBox) rootView.findViewById(R.id.change_sc_new_password);
		newpassword.setTypeFace(normalFont);
		repeatPassword = (PasswordBox) rootView.findViewById(R.id.change_sc_repeat_password);
		repeatPassword.setTypeFace(normalFont);

		submit = (Button) rootView.findViewById(R.id.change_sc_submit);
		submit.setTypeface(normalFont);
		cancel = (Button) rootView.findViewById(R.id.change_sc_cancel);
		cancel.setTypeface(normalFont);
		// OR-ing the flag adds underlining and keeps the paint flags the button already has.
		cancel.setPaintFlags(cancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		currentPasswordBox = (PasswordBox) rootView.findViewById(R.id.change_sc_current_password);
		currentPasswordBox.setTypeFace(normalFont);
		newPasswordBox = (PasswordBox) rootView.findViewById(R.id.change_sc_new_password);
		newPasswordBox.setTypeFace(normalFont);
		confirmedPasswordBox = (PasswordBox) rootView.findViewById(R.id.change_sc_repeat_password);
		confirmedPasswordBox.setTypeFace(normalFont);
	}

	@Override
	public void resetUItext() {
		// The cast requires the host activity to be ODPMainScreen, which also receives the screen
		// title through setParusTitle.
		ODPMainScreen activity = (ODPMainScreen) getActivity();
		ODPApplication application = (ODPApplication) activity.getApplication();
		UILocalization localization = application.getUiLocalization();

		currentPasswordLabel.setText(localization.getSpecifyCurrentSecurityCode());
		newPasswordLabel.setText(localization.getSpecifyNewSecurityCode());
		repeatPasswordLabel.setText(localization.getConfirmNewSecurityCode());
		submit.setText(localization.getSave());
		cancel.setText(localization.getCancel());
		activity.setParusTitle(localization.getChangeMainCode());
	}
}
