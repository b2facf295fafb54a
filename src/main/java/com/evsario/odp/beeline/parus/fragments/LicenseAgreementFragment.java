package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.Calendar;
import java.util.Date;

import tj.beeline.odp.R;

/**
 * License acceptance screen. Accepting opens the shell screen; declining clears user data and
 * returns to login.
 */
public class LicenseAgreementFragment extends FragmentBase {

	public static final String ARG_SUBSCRIBER = "ARG_SUBSCRIBER";

	public LicenseAgreementFragment() {
		// Empty constructor required for fragment subclasses
	}

	private TextView title;
	private TextView agreementHeader;
	private TextView licenseText;
	private Button submitButton;
	private Button cancelButton;
	private Subscriber subscriber;
	private View rootView;

	public static LicenseAgreementFragment newInstance(Subscriber subscriber) {
		LicenseAgreementFragment fragment = new LicenseAgreementFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_SUBSCRIBER, subscriber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// getArguments() is used unchecked, so the fragment must be created through newInstance.
		subscriber = (Subscriber) getArguments().getSerializable(ARG_SUBSCRIBER);

		return inflater.inflate(R.layout.license_agreement_layout, container, false);
	}

	/**
	 * View setup waits until the items sources are initialized. Both branches run the same three
	 * steps in the same order.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {

		final View finalView = view;
		final Activity activity = getActivity();
		final ODPApplication application = (ODPApplication) activity.getApplication();

		if (!application.isItemsSourceInitialized()) {
			new AsyncTask<Void, Void, Void>() {
				private Dialog dialog = null;
				@Override
				protected void onPreExecute() {
					dialog = application.getProgressDialog(activity);
					application.showProgressDialog(dialog);
				}

				@Override
				protected Void doInBackground(Void... params) {

					// The sources and the saved language are loaded in the background, before
					// resetUItext reads any localized strings.
					application.initializeItemsSources();

					//loading saved language
					application.changeApplicationLanguage(ODPApplication.getSelectedLanguage());

					return null;
				}

				protected void onPostExecute(Void result) {
					if (dialog != null) {
						application.dismissProgressDialog(dialog);
					}
					initializeComponents(finalView);
					resetUItext();
					setEventHandlers();
				}
			}.execute();
		} else {
			initializeComponents(finalView);
			resetUItext();
			setEventHandlers();
		}
	}

	private void setData() {
		
	}

	private void initializeComponents(View view) {
		Activity activity = getActivity();
		ODPApplication parusApplication = (ODPApplication) activity.getApplication();

		if (!parusApplication.isItemsSourceInitialized()) {
		}

		Typeface normalTypeface = ODPApplication.normalTypeface;;

		title = (TextView) view.findViewById(R.id.license_agreement_title_text);
		title.setTypeface(normalTypeface);

		agreementHeader = (TextView) view.findViewById(R.id.license_agreement_header);
		agreementHeader.setTypeface(normalTypeface);

		licenseText = (TextView) view.findViewById(R.id.license_agreement_accept_license_text);
		licenseText.setTypeface(normalTypeface);

		submitButton = (Button) view.findViewById(R.id.license_agreement_submit);
		submitButton.setTypeface(normalTypeface);

		cancelButton = (Button) view.findViewById(R.id.license_agreement_cancel);
		cancelButton.setTypeface(normalTypeface);
		cancelButton.setPaintFlags(cancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// This rootView is an inner view looked up by id, not the inflated root. resetUItext hides
		// and shows it.
		rootView = view.findViewById(R.id.license_agreement_root_view);
	}

	private void setEventHandlers() {

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity activity = getActivity();
				final ODPApplication application = (ODPApplication) activity.getApplication();
				final UILocalization uiLocalization = application.getUiLocalization();
				final ParusApi api = application.getApi();
				new AsyncTask<Void, Void, ApiResponse>() {
					private Dialog dialog = null;
					@Override
					protected void onPreExecute() {
						dialog = application.getProgressDialog(activity);
						application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
					}

					@Override
					protected ApiResponse doInBackground(Void... params) {

						ParusApi api = application.getApi();
						return api.acceptLicense(subscriber.getID(), subscriber.getCTN(), application.getParusAppId());
					}

					protected void onPostExecute(ApiResponse result) {
						application.dismissProgressDialog(dialog);

						if (result != null) {
							String status = result.getStatus();
							if (status.equals("0")) {
							//succeeded
								application.setParusAppId(result.getMessage());
								// The acceptance date is the current time.
								Calendar date = Calendar.getInstance();
								date.setTime(new Date());
								subscriber.setLicenseAcceptedDate(date.getTime());
								subscriber.setLicenseAccepted(true);
								// save changes
								application.setSubscriber(subscriber);

								// Opens the shell screen with the update flag set. CLEAR_TOP
								// removes the activities above an existing ODPMainScreen.
								Intent intent = new Intent(activity, ODPMainScreen.class);
								intent.setAction("com.evsario.odp.parus.intent.SHELL_SCREEN");
								intent.putExtra(ShellFragment.ARG_UPDATE, true);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else if (status.equals("1")) {
								String errorMessage = result.getMessage();
								if (errorMessage == null || errorMessage.length() == 0) {
									throw new NullPointerException("bad image");
								}
								else {
									Toast.makeText(activity, uiLocalization.getInternalErrorMessage(), Toast.LENGTH_LONG).show();
								}
							}
						} else {
							// A null response, including a failed call, shows the internal error
							// toast.
							Toast.makeText(activity, uiLocalization.getInternalErrorMessage(), Toast.LENGTH_LONG).show();
						}
					};
				}.execute();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				ODPApplication parusApplication = (ODPApplication) getActivity().getApplication();
				// User data is cleared before the login screen is started.
				parusApplication.clearUserRelatedData();

				Intent intent = new Intent(activity, ODPMainScreen.class);
				intent.setAction("com.evsario.odp.parus.intent.LOGIN");
				startActivity(intent);
			}
		});
	}

	@Override
	public void resetUItext() {
		// The content stays hidden until the license text has been parsed. It is then shown and
		// the dialog is dismissed.
		rootView.setVisibility(View.GONE);

		final Activity activity = getActivity();
		final ODPApplication application = (ODPApplication) activity.getApplication();
		final UILocalization localization = application.getUiLocalization();

		new AsyncTask<Void, Void, Spanned>() {
			private Dialog dialog = null;
			@Override
			protected void onPreExecute() {
				dialog = application.getProgressDialog(activity);
				application.showProgressDialog(dialog, localization.getPleaseWaitMessage());
			}

			@Override
			protected Spanned doInBackground(Void... params) {
				// Parsing runs off the UI thread. The views are updated only in onPostExecute.
				return Html.fromHtml(localization.getLicenseText());
			}

			protected void onPostExecute(Spanned result) {
				rootView.setVisibility(View.VISIBLE);
				agreementHeader.setText(localization.getPleaseAccept());
				licenseText.setText(result);

				submitButton.setText(localization.getAcceptLicense());
				cancelButton.setText(localization.getDeclinetLicense());

				dialog.dismiss();
			};
		}.execute();
	}
}
