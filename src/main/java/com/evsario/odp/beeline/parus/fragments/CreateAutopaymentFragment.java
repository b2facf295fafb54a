/*
 * Shows a form that either creates a new autopayment or edits one passed in as a serialized
 * argument, where a null argument means create mode. onCreateView builds the screen in a fixed
 * order: view lookup, localized texts, listeners, spinner adapters, default radio states, then
 * copying the existing payment into the controls. Because listeners are attached before radios are
 * checked, onCheckedChanged already swaps adapters and container visibility while the form is
 * being filled. The submit handler validates the input, writes it into the shared autoPayment
 * object and sends it to the API on a background task. Success updates the subscriber's in-memory
 * list and leaves the screen, while a failed edit restores the object from clonedAutopayment.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.adapters.SimpleTextAdapter;
import com.evsario.odp.beeline.parus.customcontrols.PhoneNumberPicker;
import com.evsario.odp.beeline.parus.customcontrols.Spinner;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.helpers.RadioButtonCheckHelper;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.AutoPaymentDetails;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;
import com.evsario.utils.ParseUtils;

import java.text.ParseException;
import java.util.ArrayList;

import tj.beeline.odp.R;

/**
 * Acts as its own listener for clicks on the target rows and for the checked state of the target
 * and schedule radios, so a single onCheckedChanged keeps each group exclusive by unchecking the
 * others.
 */
public class CreateAutopaymentFragment extends FragmentBase implements
		OnCheckedChangeListener, OnClickListener {

	/**
	 * Holds the fully qualified class name.
	 */
	public static final String TAG = CreateAutopaymentFragment.class.getName();
	/**
	 * Argument key under which newInstance stores the payment to edit; onCreateView reads it back
	 * with the same key.
	 */
	public static final String ARG_AUTO_PAYMENT = "ARG_AUTO_PAYMENT";

	// UI components
	private EditText amountEditText;
	private EditText nameEditText;
	private TextView targetLabel;
	private TextView ctnLabel;
	private TextView nameLabel;
	private TextView amountLabel;
	private TextView typeLabel;
	private TextView bythresholdLabel;
	private TextView byperiodLabel;
	private TextView targetPhoneText;
	private TextView targetEthernetLabel;

	private Button sumbitButton;
	private Button cancelButton;
	/**
	 * The four schedule radios are kept exclusive by onCheckedChanged, which unchecks the other
	 * three whenever one becomes checked; each has a matching root view below that is shown only
	 * while it is checked.
	 */
	private RadioButton monthly_radio;
	private RadioButton weekly_radio;
	private RadioButton periodical_radio;
	private RadioButton delayed_radio;
	private TextView monthlyLabel;
	private TextView weeklyLabel;
	private TextView periodicalTypeLabel;
	private TextView delayedTypeLabel;
	private TextView delayedLabel_1;
	private TextView delayedLabel_2;
	private TextView eache1l;
	private TextView day1;
	private TextView mondayLabel;
	private TextView tuesdayLabel;
	private TextView wednesdayLabel;
	private TextView thursdayLabel;
	private TextView fridayLabel;
	private TextView saturdayLabel;
	private TextView sundayLabel;
	private TextView periodicalLabel_1;
	private TextView periodicalLabel_2;
	/**
	 * Spinners for the monthly, periodical and delayed schedules; each is filled from the
	 * application's day list in setItemsSource, and the selected item's setting value becomes the
	 * details' pay type value on submit.
	 */
	private Spinner monthlySpinner;
	private Spinner delayedSpinner;
	private Spinner periodicalSpinner;
	/**
	 * The spinner inside this picker switches between phoneNumberPrefixes and ethernetPrefixes
	 * whenever the target radio changes.
	 */
	private PhoneNumberPicker phoneNumberPicker;
	private RadioButton target_phone_radio;
	private RadioButton target_ethernet_radio;
	private View target_first_choice;
	private View target_second_choice;

	private View type_first_choice;
	private View type_second_choice;
	private RadioButton bythreshold_radio; 
	private RadioButton byperiod_radio;
	
	private View rootView;
	/**
	 * The payment being edited, or a fresh one in create mode; the submit handler changes this
	 * object before the request is sent, so a failed edit has to be undone from clonedAutopayment.
	 */
	private AutoPayment autoPayment;
	/**
	 * Adapter over the mobile prefixes, built in setItemsSource and attached to the picker again
	 * whenever the phone target is checked.
	 */
	private SimpleTextAdapter phoneNumberPrefixes;

	/**
	 * Containers for each schedule's options; onCheckedChanged shows the one whose radio is
	 * checked and hides the rest.
	 */
	private View weeklyRootView;
	private View periodicalRootView;
	private View monthlyRootView;
	private View delayedRootView;

	/**
	 * True when a payment was passed in; it selects the submit text and title, update versus
	 * create on the API, and whether changes are rolled back on failure.
	 */
	private boolean isEditMode;

	/**
	 * Adapter over the home internet prefixes, attached to the picker when the ethernet target is
	 * checked.
	 */
	private SimpleTextAdapter ethernetPrefixes;

	/**
	 * Passing null gives create mode; a non-null payment is stored serialized in the arguments and
	 * opens the form for editing.
	 */
	public static CreateAutopaymentFragment newInstance(AutoPayment autoPayment) {

		CreateAutopaymentFragment fragment = new CreateAutopaymentFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_AUTO_PAYMENT, autoPayment);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.create_autopayment, container,
				false);

		setupOnTouchListener(rootView);

		Bundle args = getArguments();

		// getArguments is used without a null check, so the fragment has to be created through
		// newInstance.
		AutoPayment payment = (AutoPayment) args
				.getSerializable(ARG_AUTO_PAYMENT);
		isEditMode = payment != null;
		autoPayment = payment;
		if (autoPayment == null)
			autoPayment = new AutoPayment();

		// Order matters: views must exist before texts and listeners, listeners must be attached
		// before setInitialState and setData so that checking radios runs onCheckedChanged, and
		// setItemsSource must build the prefix and day adapters before onCheckedChanged or
		// setSelectedIndex read them.
		initializeComponents();

		// resetUItext reads isEditMode, so it has to run after isEditMode is assigned above.
		resetUItext();

		setEventHandlers();

		setItemsSource();

		// set initial state of radio buttons
		setInitialState();

		if (autoPayment != null) {
			// setData does nothing unless isEditMode is true, so a new payment keeps the defaults
			// from setInitialState.
			setData();
		}

		return rootView;
	}

	@Override
	public void onClick(View view) {
		if (view == target_first_choice) {
			target_phone_radio.setChecked(true);
		} else {
			target_ethernet_radio.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == target_ethernet_radio
				|| buttonView == target_phone_radio) {

			Activity activity = getActivity();
			ODPApplication application = (ODPApplication) activity
					.getApplication();
			UILocalization uiLocalization = application.getUiLocalization();

			if (isChecked) {
				if (buttonView == target_phone_radio) {
					// This local list shadows the field of the same name: the field adapter is
					// what gets attached to the picker, while the application's list only decides
					// whether the spinner is clickable.
					ArrayList<SettingItem> phoneNumberPrefixes = application
							.getMobilePhonePrefixes();
					phoneNumberPicker.getSpinner().getWidgetSpinner()
							.setAdapter(this.phoneNumberPrefixes);
					target_ethernet_radio.setChecked(false);
					ctnLabel.setText(uiLocalization.getCTN());
					// With zero or one prefix there is nothing to choose, so the spinner is made
					// unclickable and its icon hidden; with two or more it is enabled and the icon
					// shown.
					if (phoneNumberPrefixes.size() <= 1) {
						phoneNumberPicker.getSpinner().getWidgetSpinner()
								.setClickable(false);
						phoneNumberPicker.getSpinner().hideIcon();
					} else {
						phoneNumberPicker.getSpinner().getWidgetSpinner()
								.setClickable(true);
						phoneNumberPicker.getSpinner().showIcon();
					}
				} else {
					phoneNumberPicker.getSpinner().getWidgetSpinner()
							.setAdapter(ethernetPrefixes);
					target_phone_radio.setChecked(false);
					// The same label shows the login text instead of the CTN text for this target.
					ctnLabel.setText(uiLocalization.getLogin());
					ArrayList<SettingItem> ethernetPrefixes = application
							.getEthernetPrefixes();
					if (ethernetPrefixes.size() <= 1) {
						phoneNumberPicker.getSpinner().getWidgetSpinner()
								.setClickable(false);
						phoneNumberPicker.getSpinner().hideIcon();
					} else {
						phoneNumberPicker.getSpinner().getWidgetSpinner()
								.setClickable(true);
						phoneNumberPicker.getSpinner().showIcon();
					}
				}
			}
		} else if ((buttonView == monthly_radio
				|| buttonView == periodical_radio
				|| buttonView == weekly_radio || buttonView == delayed_radio)) {
			if (isChecked) {
				// Each branch shows exactly one schedule container and unchecks the other three
				// radios; setViewVisibility skips any container that was not found in the layout.
				if (buttonView == monthly_radio) {
					setViewVisibility(monthlyRootView, View.VISIBLE);
					setViewVisibility(weeklyRootView, View.GONE);
					setViewVisibility(periodicalRootView, View.GONE);
					setViewVisibility(delayedRootView, View.GONE);
					periodical_radio.setChecked(false);
					weekly_radio.setChecked(false);
					delayed_radio.setChecked(false);
				} else if (buttonView == periodical_radio) {
					setViewVisibility(monthlyRootView, View.GONE);
					setViewVisibility(weeklyRootView, View.GONE);
					setViewVisibility(delayedRootView, View.GONE);
					setViewVisibility(periodicalRootView, View.VISIBLE);
					monthly_radio.setChecked(false);
					weekly_radio.setChecked(false);
					delayed_radio.setChecked(false);
				} else if (buttonView == weekly_radio) {
					setViewVisibility(monthlyRootView, View.GONE);
					setViewVisibility(weeklyRootView, View.VISIBLE);
					setViewVisibility(periodicalRootView, View.GONE);
					setViewVisibility(delayedRootView, View.GONE);
					monthly_radio.setChecked(false);
					periodical_radio.setChecked(false);
					delayed_radio.setChecked(false);
				} else if (buttonView == delayed_radio) {
					setViewVisibility(delayedRootView, View.VISIBLE);
					setViewVisibility(monthlyRootView, View.GONE);
					setViewVisibility(weeklyRootView, View.GONE);
					setViewVisibility(periodicalRootView, View.GONE);
					monthly_radio.setChecked(false);
					weekly_radio.setChecked(false);
					periodical_radio.setChecked(false);
				}
			}
		}
	}


	/**
	 * Defaults for a new payment: by period with a monthly schedule. Because listeners are already
	 * attached, checking monthly_radio here also shows the monthly container and hides the others.
	 */
	private void setInitialState() {
		// initial states
		bythreshold_radio.setChecked(false);
		byperiod_radio.setChecked(true);
		monthly_radio.setChecked(true);
		weekly_radio.setChecked(false);
		periodical_radio.setChecked(false);
		delayed_radio.setChecked(false);
	}

	/**
	 * Null-tolerant wrapper so an absent container does not throw.
	 */
	private void setViewVisibility(View view, int viewVisibility) {
		if (view != null)
			view.setVisibility(viewVisibility);

	}

	/**
	 * Each day spinner gets its own adapter so their selections are independent. The picker starts
	 * on the mobile prefix adapter, which is what a new payment shows because setInitialState does
	 * not touch the target radios.
	 */
	private void setItemsSource() {
		ODPApplication app = (ODPApplication) getActivity().getApplication();

		SimpleTextAdapter monthlyPaymentAdapter = new SimpleTextAdapter(
				getActivity(), R.layout.simpliest_list_item, app.getDays());
		monthlySpinner.getWidgetSpinner().setAdapter(monthlyPaymentAdapter);

		SimpleTextAdapter periodicalPaymentAdapter = new SimpleTextAdapter(
				getActivity(), R.layout.simpliest_list_item, app.getDays());
		periodicalSpinner.getWidgetSpinner().setAdapter(
				periodicalPaymentAdapter);

		SimpleTextAdapter delayedPaymentAdapter = new SimpleTextAdapter(
				getActivity(), R.layout.simpliest_list_item, app.getDays());
		delayedSpinner.getWidgetSpinner().setAdapter(delayedPaymentAdapter);

		phoneNumberPrefixes = new SimpleTextAdapter(getActivity(),
				R.layout.simpliest_list_item, app.getMobilePhonePrefixes());

		ethernetPrefixes = new SimpleTextAdapter(getActivity(),
				R.layout.simpliest_list_item, app.getEthernetPrefixes());

		phoneNumberPicker.getSpinner().getWidgetSpinner()
				.setAdapter(phoneNumberPrefixes);
	}

	/**
	 * Copies an existing payment into the controls. The payment number is split by its leading
	 * characters: one starting with 800 selects the ethernet target and drops the first four
	 * characters, any other selects the phone target, drops the first five and looks up those five
	 * as a prefix.
	 */
	private void setData() {
		if (isEditMode) {
			// Double.toString shows whole amounts with a trailing .0, for example 150 becomes
			// 150.0.
			amountEditText.setText(Double.toString(autoPayment
					.getPaymentAmount()));
			nameEditText.setText(autoPayment.getName());
			String paymentNumber = autoPayment.getPaymentNumber();
			String CTN;
			if (paymentNumber.startsWith("800")) {
				target_ethernet_radio.setChecked(true);
				// For example 80012345 passes 2345 to the picker; no prefix item is selected on
				// this path.
				CTN = paymentNumber.substring(4);
				phoneNumberPicker.setPhoneNumber(CTN);
			} else {
				// Checking the phone radio first makes onCheckedChanged attach the mobile prefix
				// adapter, built from the same application list that the loop below searches, so
				// the index found matches the spinner's items.
				target_phone_radio.setChecked(true);
				// For example 1234567890 passes 67890 to the picker and looks up 12345 as the
				// prefix.
				CTN = paymentNumber.substring(5);
				phoneNumberPicker.setPhoneNumber(CTN);
				try {
					String prefix = paymentNumber.substring(0, 5);
					ODPApplication app = (ODPApplication) getActivity().getApplication();
					ArrayList<SettingItem> mobilePhonePrefixes = app.getMobilePhonePrefixes();
					// Selects the first prefix whose setting value equals the five characters;
					// with no match the spinner keeps its current item, and any exception in the
					// lookup is ignored.
					for (int i = 0;i < mobilePhonePrefixes.size(); i++) {
						SettingItem setting = mobilePhonePrefixes.get(i);
						if (setting.getSettingValue().equals(prefix)) {
							phoneNumberPicker.getSpinner().getWidgetSpinner().setSelection(i);
							break;
						}
					}
					
				} catch (Exception e) {
					
				}
			}

			AutoPaymentDetails details = autoPayment.getDetails();
			if (details != null) {
				int payType = details.getPayType();
				String payTypeValue = details.getPayTypeValue();
				// byperiod_radio is checked whenever details exist, then the pay type picks the
				// schedule radio and, for the spinner-based types, the day item matching
				// payTypeValue.
				byperiod_radio.setChecked(true);
				// 1 - monthly, 2 - weekly, 3 - periodical, 4 - delayed
				switch (payType) {
				case 1:
					monthly_radio.setChecked(true);
					setSelectedIndex(monthlySpinner, payTypeValue);
					break;
				case 3:
					periodical_radio.setChecked(true);
					setSelectedIndex(periodicalSpinner, payTypeValue);
					break;
				case 4:
					delayed_radio.setChecked(true);
					setSelectedIndex(delayedSpinner, payTypeValue);
					break;
				// Weekly has no spinner, so only its radio is restored.
				case 2:
					weekly_radio.setChecked(true);
					break;
				// Any other pay type falls back to monthly.
				default:
					monthly_radio.setChecked(true);
					setSelectedIndex(monthlySpinner, payTypeValue);
					break;
				}
			}
		}
	}

	private void setEventHandlers() {
		sumbitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation stops at the first failure with a localized toast, in this order:
				// phone number, name, amount present, amount not below the minimum, amount not
				// above the maximum, then a successful parse.
				final String amount = amountEditText.getText().toString();
				final String CTN = phoneNumberPicker.getPhoneNumber();
				final String name = nameEditText.getText().toString();
				final ODPApplication application = (ODPApplication) getActivity()
						.getApplication();
				final UILocalization localization = application
						.getUiLocalization();
				if (CTN == null || CTN.length() == 0) {
					Toast.makeText(
							getActivity(),
							localization.getPhoneNumberRequiredMessage(),
							Toast.LENGTH_LONG).show();
				} else if (name == null || name.length() == 0) {
					Toast.makeText(getActivity(),
							localization.getNameRequiredMessage(),
							Toast.LENGTH_LONG).show();
				} else {
					if (amount == null || amount.length() == 0) {
						Toast.makeText(getActivity(),
								localization.getAmountRequiredMessage(),
								Toast.LENGTH_LONG).show();
					} else {

						double actualAmount = ParseUtils
								.parseDouble(amount);
						int minAmount = application.getMinAmount();
						int maxAmount = application.getMaxAmount();
						// Both bounds are inclusive: with a minimum of 10 and a maximum of 1000,
						// 10 and 1000 pass while 9.5 is rejected with the minimum message followed
						// by 10.
						if (actualAmount < minAmount) {
							Toast.makeText(getActivity(),
									localization.getAmountMustBeGreaterMessage()
											+ " " + minAmount,
									Toast.LENGTH_LONG).show();
						} else if (actualAmount > maxAmount) {
							Toast.makeText(getActivity(),
									localization.getAmountMustBeLessMessage()
											+ " " + maxAmount,
									Toast.LENGTH_LONG).show();
						} else {
							double amountValue = 0;
							boolean isAmountParsed = false;
							try {
								amountValue = ParseUtils.parseDouble(amount);
								isAmountParsed = true;
							} catch (Exception e) {
							}

							if (!isAmountParsed) {
								Toast.makeText(getActivity(),
										"\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD \uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD",
										Toast.LENGTH_LONG).show();
							} else {
								// The snapshot must be taken before any setter below runs so
								// rollbackChanges can restore the values the form started with.
								if (isEditMode) {
									clonedAutopayment = autoPayment.clone();
								}
								// prepare and submit changes
								autoPayment.setName(name);
								autoPayment.setPaymentAmount(amountValue);
								final Subscriber subscriber = application
										.getSubscriber();
								autoPayment.setSubscriberID(subscriber.getID());
								// getPropertNumber supplies the stored number, separate from
								// getPhoneNumber, which was used only for the empty check above.
								autoPayment.setPaymentNumber(phoneNumberPicker.getPropertNumber());

								
								autoPayment.setSubscriberCTN(subscriber
										.getCTN());
								autoPayment.setCardNumber(subscriber
										.getBankCard());
								// Autopay type 0 is by threshold and 1 is by period; only by
								// period writes details, and existing details are reused so fields
								// not set here, such as the pay date, are kept on edit.
								if (bythreshold_radio.isChecked()) {
									autoPayment.setAutopayType(0);
								} else if (byperiod_radio.isChecked()) {
									autoPayment.setAutopayType(1);
									AutoPaymentDetails autopaymentDetails = autoPayment
											.getDetails();
									if (autopaymentDetails == null)
										autopaymentDetails = new AutoPaymentDetails();
									// The pay type codes match those read back in setData: 1
									// monthly, 3 periodical, 2 weekly, 4 delayed. The
									// spinner-based types store the selected SettingItem's setting
									// value; weekly sets no value here.
									if (monthly_radio.isChecked()) {
										autopaymentDetails
												.setPayType(1);
										autopaymentDetails
												.setPayTypeValue(((SettingItem) monthlySpinner
														.getWidgetSpinner()
														.getSelectedItem())
														.getSettingValue());
									} else if (periodical_radio.isChecked()) {
										autopaymentDetails
												.setPayType(3);
										autopaymentDetails
												.setPayTypeValue(((SettingItem) periodicalSpinner
														.getWidgetSpinner()
														.getSelectedItem())
														.getSettingValue());
									} else if (weekly_radio.isChecked()) {
										autopaymentDetails
												.setPayType(2);
									} else if (delayed_radio.isChecked()) {
										autopaymentDetails
												.setPayType(4);
										autopaymentDetails
												.setPayTypeValue(((SettingItem) delayedSpinner
														.getWidgetSpinner()
														.getSelectedItem())
														.getSettingValue());
									}

									autoPayment
											.setDetails(autopaymentDetails);
								}

								final UILocalization uiLocalization = application
										.getUiLocalization();
								// onPreExecute and onPostExecute run on the UI thread around the
								// API call in doInBackground, so the dialog created first is the
								// one dismissed when the reply arrives.
								new AsyncTask<Void, Void, ApiResponse>() {

									Dialog dialog = null;

									@Override
									protected void onPreExecute() {
										dialog = application
												.getProgressDialog(getActivity());
										application.showProgressDialog(dialog,
												uiLocalization
														.getPleaseWaitMessage());
									}

									@Override
									protected ApiResponse doInBackground(
											Void... voids) {
										ParusApi api = application.getApi();
										// Edit mode updates the existing record and create mode
										// asks the server to create one; both send the
										// application's Parus app id.
										return isEditMode ? api
												.updateAutopayment(autoPayment,
														application
																.getParusAppId())
												: api.createAutopayment(
														autoPayment,
														application
																.getParusAppId());
									}

									@Override
									protected void onPostExecute(
											ApiResponse response) {
										application.dismissProgressDialog(dialog);
										// A null response or a status other than "0" and "1"
										// keeps the form open; in edit mode the snapshot is
										// restored.
										if (isEditMode && (response == null
												|| !("0".equals(response.getStatus()) || "1".equals(response.getStatus())))) {
											autoPayment.rollbackChanges(clonedAutopayment);
										}
										// Status 0 is success and 1 is a reported error; a null
										// reply ends here with only the dialog dismissed.
										if (response != null) {
											String action = response
													.getStatus();
											if (action.equals("0")) {
												// On create, the reply value carries the new id as a
												// decimal string and the reply message a date that
												// DataHelper.parse turns into the pay date; a date
												// that fails to parse is only printed.
												if (!isEditMode) {
													// get new auto payment id
													autoPayment
															.setId(Integer
																	.parseInt(response
																			.getValue()));													
													if (autoPayment.getDetails() != null)
														try {
															autoPayment
																	.getDetails()
																	.setPayDate(
																			DataHelper
																					.parse(response
																							.getMessage()));
														} catch (ParseException e) {
															e.printStackTrace();
														}
													// append this payment to
													// current autopayment list

													ArrayList<AutoPayment> autoPaymentArray = application
															.getSubscriber()
															.getAutoPayments();
													// The new payment is appended to the subscriber's
													// list, creating and attaching a list first if the
													// subscriber had none.
													if (autoPaymentArray == null) {
														autoPaymentArray = new ArrayList<AutoPayment>();
														subscriber.setAutoPayments(autoPaymentArray);
													}
													autoPaymentArray
															.add(autoPayment);
												} else {
													// On edit, the subscriber's stored entry is replaced
													// with the updated object.
													application
															.getSubscriber()
															.replaceAutoPaymentOnNew(
																	autoPayment);
												}

												// return to previous screen
												if(isEditMode) {
													getActivity().getSupportFragmentManager().popBackStack();
													getActivity().getSupportFragmentManager().popBackStack();
												} else {
													getActivity().getSupportFragmentManager().popBackStack();
													Intent intent = new Intent(getActivity(), ODPMainScreen.class);
													intent.setAction("com.evsario.odp.parus.intent.AUTOPAYMENT_LIST");
													intent.putExtra("MODE", 1);
													startActivity(intent);
												}
											} else if (action.equals("1")) {
												// Status 1 is excluded from the rollback above, so
												// this is where an edit rejected with status 1 is
												// undone.
												if (isEditMode) {
													autoPayment
															.rollbackChanges(clonedAutopayment);
												}

												String errorType = response
														.getMessage();
												// An empty or absent message is mapped to the
												// InternalError key before DataHelper turns it into
												// display text.
												if (errorType == null
														|| errorType.length() == 0)
													errorType = "InternalError";
												Toast.makeText(
														getActivity(),
														DataHelper
																.getErrorMessage(
																		errorType,
																		getActivity()),
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}

								}.execute();
							}
						}
					}
				}
			}
		});

		// Cancel behaves like the back key and leaves autoPayment as it was, since nothing is
		// written to it before submit.
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();

			}
		});

		// Tapping a schedule label checks its radio, which runs onCheckedChanged; the null checks
		// guard against radios not found in the layout.
		monthlyLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (monthly_radio != null) {
					monthly_radio.setChecked(true);
				}
			}
		});

		weeklyLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (weekly_radio != null) {
					weekly_radio.setChecked(true);
				}
			}
		});

		periodicalTypeLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (periodical_radio != null) {
					periodical_radio.setChecked(true);
				}
			}
		});

		delayedTypeLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (delayed_radio != null) {
					delayed_radio.setChecked(true);
				}
			}
		});

		// All target and schedule radios report to this fragment's onCheckedChanged, and both
		// target rows to its onClick.
		target_phone_radio.setOnCheckedChangeListener(this);
		target_ethernet_radio.setOnCheckedChangeListener(this);

		target_first_choice.setOnClickListener(this);
		target_second_choice.setOnClickListener(this);
		monthly_radio.setOnCheckedChangeListener(this);
		weekly_radio.setOnCheckedChangeListener(this);
		periodical_radio.setOnCheckedChangeListener(this);
		delayed_radio.setOnCheckedChangeListener(this);
	}

	/**
	 * Looks up every view once from rootView and gives the text views the application's normal
	 * typeface; later methods rely on these fields being set.
	 */
	private void initializeComponents() {
		Typeface typeface = ODPApplication.normalTypeface;
		targetLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_target_label);
		targetLabel.setTypeface(typeface);

		targetPhoneText = (TextView) rootView
				.findViewById(R.id.create_autopayment_target_phone_text);
		targetPhoneText.setTypeface(typeface);

		targetEthernetLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_target_ethernet_label);
		targetEthernetLabel.setTypeface(typeface);

		ctnLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_ctn_label);
		ctnLabel.setTypeface(typeface);

		nameLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_name_label);
		nameLabel.setTypeface(typeface);

		nameEditText = (EditText) rootView
				.findViewById(R.id.create_autopayment_name);
		nameEditText.setTypeface(typeface);

		amountLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_amount_label);
		amountLabel.setTypeface(typeface);

		amountEditText = (EditText) rootView
				.findViewById(R.id.create_autopayment_amount_et);
		amountEditText.setTypeface(typeface);

		typeLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_type_label);
		typeLabel.setTypeface(typeface);

		bythresholdLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_bythreshold_label);
		bythresholdLabel.setTypeface(typeface);

		byperiodLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_byperiod_label);
		byperiodLabel.setTypeface(typeface);

		monthlyLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_monthly_label);
		monthlyLabel.setTypeface(typeface);

		eache1l = (TextView) rootView
				.findViewById(R.id.create_autopayment_eache1);
		eache1l.setTypeface(typeface);

		day1 = (TextView) rootView.findViewById(R.id.create_autopayment_day1);
		day1.setTypeface(typeface);

		weeklyLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_weekly_label);
		weeklyLabel.setTypeface(typeface);

		mondayLabel = (TextView) rootView.findViewById(R.id.monday_label);
		mondayLabel.setTypeface(typeface);

		tuesdayLabel = (TextView) rootView.findViewById(R.id.tuesday_label);
		tuesdayLabel.setTypeface(typeface);

		wednesdayLabel = (TextView) rootView.findViewById(R.id.wednesday_label);
		wednesdayLabel.setTypeface(typeface);

		thursdayLabel = (TextView) rootView.findViewById(R.id.thursday_label);
		thursdayLabel.setTypeface(typeface);

		fridayLabel = (TextView) rootView.findViewById(R.id.friday_label);
		fridayLabel.setTypeface(typeface);

		saturdayLabel = (TextView) rootView.findViewById(R.id.saturday_label);
		saturdayLabel.setTypeface(typeface);

		sundayLabel = (TextView) rootView.findViewById(R.id.sunday_label);
		sundayLabel.setTypeface(typeface);

		periodicalTypeLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_periodical_type_label);
		periodicalTypeLabel.setTypeface(typeface);

		periodicalLabel_1 = (TextView) rootView
				.findViewById(R.id.create_autopayment_periodical_label_1);
		periodicalLabel_1.setTypeface(typeface);

		periodicalLabel_2 = (TextView) rootView
				.findViewById(R.id.create_autopayment_periodical_label_2);
		periodicalLabel_2.setTypeface(typeface);

		delayedTypeLabel = (TextView) rootView
				.findViewById(R.id.create_autopayment_delayed_type_label);
		delayedTypeLabel.setTypeface(typeface);

		delayedLabel_1 = (TextView) rootView
				.findViewById(R.id.create_autopayment_delayed_label_1);
		delayedLabel_1.setTypeface(typeface);

		delayedLabel_2 = (TextView) rootView
				.findViewById(R.id.create_autopayment_delayed_label_2);
		delayedLabel_2.setTypeface(typeface);

		sumbitButton = (Button) rootView
				.findViewById(R.id.create_autopayment_submit);
		sumbitButton.setTypeface(typeface);

		cancelButton = (Button) rootView
				.findViewById(R.id.create_autopayment_cancel);
		cancelButton.setTypeface(typeface);
		// Adds underlining to the cancel button while keeping its other paint flags.
		cancelButton.setPaintFlags(cancelButton.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		monthly_radio = (RadioButton) rootView
				.findViewById(R.id.create_autopayment_monthly_radio);
		periodical_radio = (RadioButton) rootView
				.findViewById(R.id.create_autopayment_periodical_radio);
		weekly_radio = (RadioButton) rootView
				.findViewById(R.id.create_autopayment_weekly_radio);
		delayed_radio = (RadioButton) rootView
				.findViewById(R.id.create_autopayment_delayed_radio);

		monthlySpinner = (Spinner) rootView
				.findViewById(R.id.create_autopayment_monthly_spinner);
		periodicalSpinner = (Spinner) rootView
				.findViewById(R.id.create_autopayment_periodical_spinner);
		delayedSpinner = (Spinner) rootView
				.findViewById(R.id.create_autopayment_delayed_spinner);
		phoneNumberPicker = (PhoneNumberPicker) rootView
				.findViewById(R.id.create_autopayment_phone_number_picker);
		phoneNumberPicker.setTypeface(typeface);

		// initiate new radio button helper
		ArrayList<View> firstChoiceViews = new ArrayList<View>();

		target_first_choice = rootView
				.findViewById(R.id.create_autopayment_target_first_choice);
		target_phone_radio = (RadioButton) rootView
				.findViewById(R.id.create_autopayment_target_phone_radio);
		target_second_choice = rootView
				.findViewById(R.id.create_autopayment_target_second_choice);
		target_ethernet_radio = (RadioButton) rootView
				.findViewById(R.id.create_autopayment_target_ethernet_radio);
		
		ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
		
		type_first_choice = rootView
				.findViewById(R.id.create_autopayment_type_first_choice);
		firstChoiceViews.add(type_first_choice);
		
		bythreshold_radio = (RadioButton) rootView.findViewById(R.id.create_autopayment_bythreshold_radio);
		radioButtons.add(bythreshold_radio);
		
		
		type_second_choice = rootView
				.findViewById(R.id.create_autopayment_type_second_choice);
		firstChoiceViews.add(type_second_choice);
		byperiod_radio = (RadioButton) rootView.findViewById(R.id.create_autopayment_byperiod_radio);
		radioButtons.add(byperiod_radio);

		View autopaymentTypeRelativeLayout = rootView.findViewById(R.id.create_autopayment_byperiod_options);
		
		
		// The helper receives the type rows, their radios, byperiod_radio and the by-period
		// options layout; the created object is not kept in a field.
		new RadioButtonCheckHelper(
				firstChoiceViews, radioButtons, byperiod_radio, autopaymentTypeRelativeLayout);
		
		weeklyRootView = rootView
				.findViewById(R.id.create_autopayment_weeklyRootView);
		periodicalRootView = rootView
				.findViewById(R.id.create_autopayment_periodicalRootView);
		monthlyRootView = rootView
				.findViewById(R.id.create_autopayment_montlyRootView);
		delayedRootView = rootView
				.findViewById(R.id.create_autopayment_delayedRootView);

	}

	/**
	 * Selects the first adapter item whose setting value equals value; a null or unknown value, an
	 * absent adapter, or any exception leaves the current selection unchanged.
	 */
	private void setSelectedIndex(Spinner spinner, String value) {
		try {
			SimpleTextAdapter adapter = (SimpleTextAdapter) spinner
					.getWidgetSpinner().getAdapter();
			if (adapter != null) {
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					SettingItem settingItem = adapter.getItem(i);
					if (settingItem.getSettingValue().equals(value)) {
						spinner.getWidgetSpinner().setSelection(i);
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills every label from the current UILocalization; it depends on isEditMode for the submit
	 * text and title, and casts the activity to ODPMainScreen, so the fragment has to be hosted
	 * there.
	 */
	@Override
	public void resetUItext() {

		ODPApplication application = (ODPApplication) getActivity()
				.getApplication();
		UILocalization uiLocalization = application.getUiLocalization();
		targetLabel.setText(uiLocalization.getPaymentTarget());
		targetPhoneText.setText(uiLocalization.getMobile());
		targetEthernetLabel.setText(uiLocalization.getHomeInternet());
		ctnLabel.setText(uiLocalization.getCTN());
		nameLabel.setText(uiLocalization.getName());
		amountLabel.setText(uiLocalization.getAmount());
		typeLabel.setText(uiLocalization.getType());
		bythresholdLabel.setText(uiLocalization.getByThreeshold());
		byperiodLabel.setText(uiLocalization.getByPeriod());
		monthlyLabel.setText(uiLocalization.getMonthlyAutopayment());
		eache1l.setText(uiLocalization.getMonthlyAutopaymentEach());
		day1.setText(uiLocalization.getMonthlyAutopaymentDate());
		weeklyLabel.setText(uiLocalization.getWeeklyAutopayment());
		mondayLabel.setText(uiLocalization.getMondayShortName());
		tuesdayLabel.setText(uiLocalization.getTuesdayShortName());
		wednesdayLabel.setText(uiLocalization.getWednesdayShortName());
		thursdayLabel.setText(uiLocalization.getThursdayShortName());
		fridayLabel.setText(uiLocalization.getFridayShortName());
		saturdayLabel.setText(uiLocalization.getSaturdayShortName());
		sundayLabel.setText(uiLocalization.getSundayShortName());
		periodicalTypeLabel.setText(uiLocalization.getPeriodalAutopayment());
		periodicalLabel_1.setText(uiLocalization
				.getPeriodicalAutopaymentEach());
		periodicalLabel_2.setText(uiLocalization
				.getPeriodicalAutopaymentDays());
		delayedTypeLabel.setText(uiLocalization.getDelayedAutopayment());
		delayedLabel_1.setText(uiLocalization.getDelayedAutopaymentTo());
		// delayedLabel_2 reuses the periodical days text.
		delayedLabel_2.setText(uiLocalization.getPeriodicalAutopaymentDays());
		if (!isEditMode)
			sumbitButton.setText(uiLocalization.getCreate());
		else
			sumbitButton.setText(uiLocalization.getSubmit());
		cancelButton.setText(uiLocalization.getCancel());
		ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
		if (isEditMode) {
			mainScreen.setParusTitle(uiLocalization.getEditAutopayment());
		} else {
			mainScreen.setParusTitle(uiLocalization.getCreatingNewAutopayment());
		}

	}
	/**
	 * Snapshot of autoPayment taken on each edit-mode submit and passed to rollbackChanges when
	 * the server does not confirm; it stays null in create mode.
	 */
	private AutoPayment clonedAutopayment = null;
}
