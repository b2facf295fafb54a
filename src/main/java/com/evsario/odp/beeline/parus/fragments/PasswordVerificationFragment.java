/*
 * Lets a subscriber passed in the arguments enter a password, or ask for a temporary one by SMS,
 * for the CTN shown on screen. Each button starts an AsyncTask that shows a progress dialog, calls
 * ParusApi in the background, dismisses the dialog and reacts to the status "0" or "1" in the
 * response. A verified password starts ODPMainScreen with the subscriber. The action is the
 * license agreement when the license has not been accepted; otherwise the subscriber is stored in
 * the application and the shell screen is opened. onCreateView must call initializeComponents
 * before setEventHandlers, resetUItext and setData, since those all use the view fields it
 * assigns.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.customcontrols.PasswordBox;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.SubscriberStatus;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;

import tj.beeline.odp.R;

public class PasswordVerificationFragment extends FragmentBase {

	public static final String PASSWORD_VERIFICATION = "PASSWORD_VERIFICATION";
	public static final String ARG_SUBSCRIBER = "ARG_SUBSCRIBER";

	private View rootView;

	private Subscriber subscriber;

	// title labels
	private TextView confirmViaSmsLabel;
	private TextView registeringSubscriber;
	private TextView ctn;
	private TextView specifyPassword;

	// buttons
	private Button submitButton;
	private Button getPassButton;

	// edit boxes
	private PasswordBox passwordBox;

	public static PasswordVerificationFragment newInstance(
			Subscriber subscriber) {
		PasswordVerificationFragment fragment = new PasswordVerificationFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_SUBSCRIBER, subscriber);
		fragment.setArguments(args);

		return fragment;
	}

	public PasswordVerificationFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null subscriber only skips setData below. The click handlers still read subscriber
		// when they run.
		subscriber = (Subscriber) getArguments().getSerializable(ARG_SUBSCRIBER);
		rootView = inflater.inflate(R.layout.password_verification_layout,
				container, false);

		// initialize components
		initializeComponents();

		// set event handlers
		setEventHandlers();

		// call resetUItext function to localize ui
		resetUItext();

		// fill ui fields
		if (subscriber != null) {
			setData();
		}
		return rootView;
	}

	private void setEventHandlers() {
		// handle event from submit button
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// get entered password
				final String password = passwordBox.getPasssword();
				final Activity activity = getActivity();

				// define application for accessing application variables and
				// services
				final ODPApplication application = (ODPApplication) activity
						.getApplication();
				final UILocalization uiLocalization = application
						.getUiLocalization();

				// check whether entered password is blank
				if (password == null || password.length() == 0) {
					Toast.makeText(activity,
							uiLocalization.getPasswordRequired(),
							Toast.LENGTH_LONG).show();
				} else { // entered password is not empty - run async task to
							// verify password
					AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
						// define dialog for showing progress
						Dialog dialog = null;

						@Override
						protected void onPreExecute() {
							// show progress dialog to hold user's attention
							dialog = application.getProgressDialog(activity);
							application.showProgressDialog(dialog,
									uiLocalization.getPleaseWaitMessage());
						}

						@Override
						protected ApiResponse doInBackground(Void... params) {
							// get api
							ParusApi api = application.getApi();
							// The response comes straight from the API. Any null result is handled
							// in onPostExecute.
							ApiResponse response = api.verifyPassword(
									subscriber.getCTN(), password,
									application.getParusAppId());

							return response;
						}

						@Override
						protected void onPostExecute(ApiResponse response) {
							// dismiss progress dialog
							application.dismissProgressDialog(dialog);

							// process result of execution
							if (response != null) {
								String status = response.getStatus();
								if (status.equals("0")) { // status is OK - open
															// main screen
									// start main screen
									Intent intent = new Intent(activity,
											ODPMainScreen.class);
									intent.putExtra("SUBSCRIBER", subscriber);
									// On the license path the subscriber travels only as an intent
									// extra and is not yet stored in the application.
									if (!subscriber.getLicenseAccepted()) {
										intent.setAction("com.evsario.odp.parus.intent.LICENSE_AGREEMENT");
									} else {
										application.setSubscriber(subscriber);
										// CLEAR_TOP, together with the ARG_UPDATE extra, opens the
										// shell screen above a cleared stack and marks it for an
										// update.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra(
												ShellFragment.ARG_UPDATE, true);
										intent.setAction("com.evsario.odp.parus.intent.SHELL_SCREEN");
									}

									startActivity(intent);
								} else if (status.equals("1")) {
									String message = response.getMessage();
									// A status "1" without a message text falls back to the
									// generic internal-error text.
									if (message == null || message.length() == 0) {
										// show internal error
										Toast.makeText(activity,
												uiLocalization.getInternalErrorMessage(),
												Toast.LENGTH_LONG).show();
										return;
									}

									Toast.makeText(
											activity,
											DataHelper.getErrorMessage(message,
													activity), Toast.LENGTH_LONG).show();
								}
							} else {
								// A null response, which the API returns in some failure cases,
								// shows the internal-error toast.
								Toast.makeText(
										getActivity(),
										uiLocalization
												.getInternalErrorMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					};
					task.execute();
				}
			}
		});

		// handle event for button which requesting for new password via SMS
		getPassButton.setOnClickListener(new View.OnClickListener() {
			// These fields are set when the listener object is created inside setEventHandlers,
			// during onCreateView, and not at click time.
			ODPApplication application = (ODPApplication) getActivity()
					.getApplication();
			UILocalization localization = application.getUiLocalization();
			final Activity activity = getActivity();

			@Override
			public void onClick(View v) {
				AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
					Dialog dialog = null;

					@Override
					protected void onPreExecute() {
						// display progress dialog in order to hold user's
						// attention
						dialog = application.getProgressDialog(activity);
						application.showProgressDialog(dialog,
								localization.getPleaseWaitMessage());
					}

					@Override
					protected ApiResponse doInBackground(Void... params) {
						// get ParusApi from ODPApplication where ODPApplication
						// is application context of current context
						ParusApi api = application.getApi();
						// Requesting a temporary password needs only the CTN. The app id is not
						// sent, unlike in verifyPassword.
						return api.getTempPassword(subscriber.getCTN());
					}

					@Override
					protected void onPostExecute(ApiResponse response) {
						application.dismissProgressDialog(dialog);
						if (response != null) {
							String status = response.getStatus();
							String message = response.getMessage();
							if (status.equals("0")) {
								Toast.makeText(
										activity,
										localization
												.getPasswordSentViaSMSMessage(),
										Toast.LENGTH_LONG).show();
							} else if (status.equals("1")) {
								// A null message and "InternalError" give the same generic error.
								// "BadStatus" and "SubscriberNotFound" get their own handling, and
								// any other message shows nothing.
								if (message == null
										|| message.equals("InternalError")) {
									Toast.makeText(activity,
											localization
													.getInternalErrorMessage(),
											Toast.LENGTH_LONG).show();
								} else if (message.equals("BadStatus")) {
									// For "BadStatus" the response value holds a status id, which
									// is looked up in the application's status list to find its
									// display name.
									String statusId = response.getValue();
									ArrayList<SubscriberStatus> statuses = application
											.getSubscriberStatuses();
									if (statuses != null) {
										int count = statuses.size();
										for (int i = 0; i < count; ++i) {
											SubscriberStatus item = statuses
													.get(i);
											// Only entries with language id 1 are compared. The
											// first one whose id matches is shown and the method
											// returns, and if none match, no toast appears.
											if (item.getLangId() == 1) {
												if (item.getStatusId().equals(
														statusId)) {
													Toast.makeText(
															activity,
															item.getStatusName(),
															Toast.LENGTH_LONG)
															.show();
													return;
												}
											}
										}
									}
								} else if (message.equals("SubscriberNotFound")) {
									Toast.makeText(
											activity,
											localization
													.getSubscriberNotExistsMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							Toast.makeText(activity,
									localization.getInternalErrorMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				};

				task.execute();
			}
		});
	}

	private void initializeComponents() {

		// define typeface for controls
		Typeface normalFont = ODPApplication.normalTypeface;

		// Each label, the password box and both buttons get the shared normal typeface right after
		// lookup.
		this.confirmViaSmsLabel = (TextView) rootView
				.findViewById(R.id.password_verification_verify_label);
		this.confirmViaSmsLabel
				.setTypeface(normalFont);

		// registeringSubscriber label
		this.registeringSubscriber = (TextView) rootView
				.findViewById(R.id.password_verification_registering_label);
		this.registeringSubscriber.setTypeface(normalFont);

		// ctn label
		this.ctn = (TextView) rootView
				.findViewById(R.id.password_verification_ctn);
		this.ctn.setTypeface(normalFont);

		// specifyPasswordLabel label
		this.specifyPassword = (TextView) rootView
				.findViewById(R.id.password_verification_specify_passwrod);
		this.specifyPassword.setTypeface(normalFont);

		// edit boxes
		// entered password
		this.passwordBox = (PasswordBox) rootView
				.findViewById(R.id.password_verification_password);
		this.passwordBox.setTypeFace(normalFont);

		// buttons
		// get password button
		this.getPassButton = (Button) rootView
				.findViewById(R.id.password_verification_get_password_button);
		this.getPassButton.setTypeface(normalFont);

		// submit button
		this.submitButton = (Button) rootView
				.findViewById(R.id.password_verification_submit);
		this.submitButton.setTypeface(normalFont);
	}

	/**
	 * Only the CTN comes from the subscriber. The other labels are filled by resetUItext.
	 */
	private void setData() {
		this.ctn.setText(this.subscriber.getCTN());
	}

	@Override
	public void resetUItext() {
		// The cast requires the host activity to be ODPMainScreen, whose title is set to the
		// registration caption.
		ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
		ODPApplication application = (ODPApplication) mainScreen
				.getApplication();
		UILocalization localization = application.getUiLocalization();
		
		mainScreen.setParusTitle(localization.getRegisteringSubscriber());
		
		this.confirmViaSmsLabel.setText(localization
				.getConfirmMainCodeViaSMS());
		this.registeringSubscriber.setText(localization
				.getRegisteringSubscriber());
		this.specifyPassword.setText(localization
				.getSpecifyYourSecutiryMessage());
		this.getPassButton.setText(localization.getGetMainCode());
		this.submitButton.setText(localization.getOK());
	}
}
