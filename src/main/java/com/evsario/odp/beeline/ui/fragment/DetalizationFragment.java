/*
 * Runs a two-step account detalization flow inside one fragment: it first loads a license text and
 * shows a password form, then, once the password is accepted, shows a parameters form whose order
 * starts a detalization request. Every network step is a loader keyed by an id; each returns a raw
 * XML string to onLoadFinished, which hides the progress view, passes the string to a per-step
 * handler that parses it with SettingsData, and then destroys that loader. mStateForm records
 * which form is visible, is saved with the instance state, and decides on view creation whether to
 * fetch the license again or go straight to the parameters form. While the fragment is resumed, an
 * SMS receiver fills the password field from matching incoming messages, and a successful order
 * pops the fragment off the back stack through a weakly bound Handler.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.cabinet.CheckPasswordLoader;
import com.evsario.odp.cabinet.DetalizationLoader;
import com.evsario.odp.cabinet.SendPasswordLoader;
import com.evsario.odp.cabinet.SettingsData;
import com.evsario.odp.cabinet.SettingsLoader;
import com.evsario.ui.widget.iCheckBox;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * Implementing LoaderCallbacks<String> means each loader started here reports back through
 * onCreateLoader and onLoadFinished, and both switch on the same id constants.
 */
@SuppressLint("HandlerLeak")
public class DetalizationFragment extends Fragment implements LoaderManager.LoaderCallbacks<String> {

	private final static String TAG = DetalizationFragment.class.getName();
	/**
	 * Loader ids; each must stay distinct because the id alone selects both the loader built and
	 * the handler that parses its result.
	 */
	private static final int LOADER_GET_LICENSE = 1;
	private static final int LOADER_REQUEST_PASSWORD = 2;
	private static final int LOADER_CHECK_PASSWORD = 3;
	private static final int LOADER_DETALIZATION = 4;
	/**
	 * Form states, the only part of the screen persisted across recreation, under FORM_STATE.
	 */
	private static final int STATE_ENTER_PASSWORD = 1;
	private static final int STATE_ORDER_DETALIZATION = 2;
	/**
	 * Pattern used for the displayed date; the request in requestAccountDetails formats the same
	 * millis with an identical literal pattern.
	 */
	private static final String DATE_FORMAT = "dd.MM.yyyy";

	/**
	 * Starting in the password state makes a fresh fragment fetch the license text before showing
	 * anything.
	 */
	private int mStateForm = STATE_ENTER_PASSWORD;
	protected ViewGroup mLoginForm;
	protected ViewGroup mDetailsForm;
	protected TextView mLicense;
	protected EditText mPassword;
	protected Button mRequestPassword;
	protected Button mRequestAccountDetails;
	protected TextView mParamDate;
	protected TextView mParamDateTitle;
	protected TextView mParamDateValue;
	protected TextView mParamPeriod;
	protected iCheckBox mParamPeriodDay;
	protected iCheckBox mParamPeriodWeek;
	protected iCheckBox mParamPeriodMonth;
	protected TextView mParamEmail;
	protected EditText mParamEmailValue;
	protected TextView mParamFormat;
	protected iCheckBox mParamFormatPDF;
	protected iCheckBox mParamFormatExcel;
	protected Button mOrder;

	/**
	 * Epoch millis of the chosen end date; both the date label and the request's "edate" are
	 * derived from it.
	 */
	private long mSelectedDate;

	/**
	 * Only message code MyHandler acts on.
	 */
	private static int WHAT = 1;
	/**
	 * Stays null until a detalization succeeds, which is why onDestroy checks it before clearing
	 * messages.
	 */
	private Handler handler;
	private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private final String FORM_STATE = "FORM_STATE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the password state when the key is absent.
		if (savedInstanceState != null) {
			mStateForm = savedInstanceState.getInt(FORM_STATE, STATE_ENTER_PASSWORD);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.account_details_fragment, container, false);
		// Touch listeners go on the container's grandparent and on the inflated tree so a tap
		// outside an EditText hides the keyboard; this needs a non-null container with at least
		// two ancestor levels.
		setupOnTouchListener((View)container.getParent().getParent());
		setupOnTouchListener(v);
		mLoginForm = (ViewGroup) v.findViewById(R.id.license_form);
		mDetailsForm = (ViewGroup) v.findViewById(R.id.params_form);
		mProgress = (ViewGroup) v.findViewById(R.id.progress);
		mCircle = (ImageView) v.findViewById(R.id.circle);

		mLicense = (TextView) v.findViewById(R.id.license);
		mLicense.setTypeface(ODPApplication.normalTypeface);
		TextView progressMessage = (TextView) v.findViewById(R.id.progressMessage);
		progressMessage.setTypeface(ODPApplication.normalTypeface);


		mPassword = (EditText) v.findViewById(R.id.password);
		mPassword.setTypeface(ODPApplication.normalTypeface);
        mPassword.addTextChangedListener(passwordTextWatcher);
		mPassword.setOnFocusChangeListener(editTextOnFocusChange);

		mRequestPassword = (Button) v.findViewById(R.id.request_password);
		// Wraps the button's existing label in an underline covering its whole length.
		SpannableString s = new SpannableString(mRequestPassword.getText());
		s.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		mRequestPassword.setText(s);
		mRequestPassword.setTypeface(ODPApplication.boldTypeface);
		mRequestPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DetalizationFragment.this.requestPassword();

			}
		});

		mRequestAccountDetails = (Button) v.findViewById(R.id.request_details);
		mRequestAccountDetails.setTypeface(ODPApplication.boldTypeface);
		// The check button starts enabled only when the field already holds text;
		// passwordTextWatcher keeps it in sync afterwards.
		mRequestAccountDetails.setEnabled(!TextUtils.isEmpty(mPassword.getText()));
		mRequestAccountDetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.hideKeyboard(mPassword);
				DetalizationFragment.this.checkPassword();
			}
		});

		mParamDate = (TextView) v.findViewById(R.id.param_date);
		mParamDate.setTypeface(ODPApplication.normalTypeface);

		mParamDateTitle = (TextView) v.findViewById(R.id.param_date_title);
		mParamDateTitle.setTypeface(ODPApplication.normalTypeface);

		mParamDateValue = (TextView) v.findViewById(R.id.param_date_value);
		mParamDateValue.setTypeface(ODPApplication.boldTypeface);
		mParamDateValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker always opens on today's date, not on the previously selected one.
				int year = Calendar.getInstance().get(Calendar.YEAR);
				int month = Calendar.getInstance().get(Calendar.MONTH);
				int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Only year, month and day are replaced, so the stored millis keep the
						// current time of day.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						mSelectedDate = cal.getTimeInMillis();
						updateSelectedDate();
					}
				}, year, month, day);
				// The dialog is its own positive-button listener, so DatePickerDialog's built-in
				// handling reports the chosen date to onDateSet.
				dpd.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok_button), dpd);
				// Cancelling only closes the picker; mSelectedDate is left as it was.
				dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							dialog.dismiss();
						}
					}
				});
				dpd.show();
			}
		});
		// Every view creation resets the date to now, since the selected date is not part of the
		// saved state.
		mSelectedDate = Calendar.getInstance().getTimeInMillis();
		updateSelectedDate();

		mParamPeriod = (TextView) v.findViewById(R.id.param_period);
		mParamPeriod.setTypeface(ODPApplication.normalTypeface);

		mParamPeriodDay = (iCheckBox) v.findViewById(R.id.period_day);
		mParamPeriodDay.setTypeface(ODPApplication.normalTypeface);
		// Defaults: a one-day period and PDF format.
		mParamPeriodDay.setChecked(true);

		mParamPeriodWeek = (iCheckBox) v.findViewById(R.id.period_week);
		mParamPeriodWeek.setTypeface(ODPApplication.normalTypeface);

		mParamPeriodMonth = (iCheckBox) v.findViewById(R.id.period_month);
		mParamPeriodMonth.setTypeface(ODPApplication.normalTypeface);

		mParamEmail = (TextView) v.findViewById(R.id.param_email);
		mParamEmail.setTypeface(ODPApplication.normalTypeface);

		mParamEmailValue = (EditText) v.findViewById(R.id.param_email_value);
		mParamEmailValue.setTypeface(ODPApplication.normalTypeface);
		mParamEmailValue.addTextChangedListener(emailTextWatcher);

		mParamFormat = (TextView) v.findViewById(R.id.param_format);
		mParamFormat.setTypeface(ODPApplication.normalTypeface);

		mParamFormatPDF = (iCheckBox) v.findViewById(R.id.format_pdf);
		mParamFormatPDF.setTypeface(ODPApplication.normalTypeface);
		mParamFormatPDF.setChecked(true);

		mParamFormatExcel = (iCheckBox) v.findViewById(R.id.format_excel);
		mParamFormatExcel.setTypeface(ODPApplication.normalTypeface);

		mOrder = (Button) v.findViewById(R.id.order);
		mOrder.setTypeface(ODPApplication.boldTypeface);
		mOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only emptiness is checked here; any non-empty text goes on to the confirmation
				// dialog.
				if (TextUtils.isEmpty(mParamEmailValue.getText())) {
					showInvalidEmail();
				} else {
					showConfirmation();
				}
			}
		});
		mOrder.setEnabled(true);

		// In the password state the login form appears only after the license loader returns;
		// otherwise the parameters form is shown at once.
		if (mStateForm == STATE_ENTER_PASSWORD) {
			requestLicense();
		} else {
			showParamsForm();
		}
		return v;
	}


	private void updateSelectedDate() {
		// Locale.US keeps the digits ASCII; output is two-digit day, two-digit month and
		// four-digit year joined by dots.
		DateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		mParamDateValue.setText(df.format(mSelectedDate));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(mSmsReceiver);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the form state is saved; password, email and chosen date are not restored.
		outState.putInt(FORM_STATE, mStateForm);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTitle();
		// Title broadcast aside, the navigation button and the SMS receiver are set up only when
		// the host is ODPMainScreen.
		if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
			Intent intent = new Intent(getActivity(), ODPMainScreen.class);
			intent.setAction("com.evsario.odp.intent.SHOW_HOME");
			// A boolean resource decides whether the custom up button pointing at the home action
			// is installed.
			if (getResources().getBoolean(R.bool.up_from_card)) {
				((ODPMainScreen) getActivity()).setCustomNavigationButton(intent, R.drawable.ic_ab_up);
			}
			// Registered here and unregistered in onPause, so SMS messages are read only while the
			// fragment is resumed.
			getActivity().registerReceiver(mSmsReceiver, new IntentFilter(ACTION_SMS_RECEIVED));
		}
	}

	@Override
	public void onDestroy() {
		// Drops a pending pop-back-stack message so it cannot run after the fragment is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Sets the title as soon as the fragment attaches; updateTitle on each resume also
		// broadcasts it to the main screen.
		activity.setTitle(activity.getText(R.string.button_account_details));
	}

	private void updateTitle() {
		// Needs an attached activity; it is called only from onResume.
		getActivity().sendBroadcast(
				ODPMainScreen.getSetTitleIntent(getResources().getString(R.string.button_account_details),
						ODPMainScreen.TAB_SUBSCRIBE));
	}

	protected void requestLicense() {
		// restartLoader discards any loader with this id, so each call issues a fresh request; the
		// license loader takes no arguments.
		getLoaderManager().restartLoader(LOADER_GET_LICENSE, new Bundle(), this);
	}

	private TextWatcher passwordTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field rather than s; both hold the same text, so clearing the password
			// also disables the check button.
			mRequestAccountDetails.setEnabled(!TextUtils.isEmpty(mPassword.getText()));
		}
	};


    private TextWatcher emailTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to the email field re-enables the order button.
            mOrder.setEnabled(true);
        }
    };

	private void requestPassword() {
		showProgress();
		Bundle args = new Bundle();
		// The fragment must be created with arguments holding "msisdn"; it is sent to the loaders
		// as "ctn".
		args.putString("ctn", getArguments().getString("msisdn"));
		getLoaderManager().restartLoader(LOADER_REQUEST_PASSWORD, args, this);

	}
	private void showConfirmation() {
		// Only the positive button starts the detalization request; cancel and back just close the
		// dialog.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_confirm_title)
				.setMessage(R.string.detalization_request)
				.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestAccountDetails();
						dialog.dismiss();
					}
				})
				.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	private void EmailEmptyInfo() {
		new AlertDialog.Builder(getActivity()).setMessage(R.string.error_email).setPositiveButton(
				R.string.ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		}).create().show();
	}
	private void ErrorPasswordInfo() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.error_psw)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }
    private void showInvalidEmail() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.eampty_email)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }
	protected void checkPassword() {
		showProgress();
		Bundle args = new Bundle();
		args.putString("ctn", getArguments().getString("msisdn"));
		// The typed password travels as "pass"; onCreateLoader adds the application-level password
		// separately.
		args.putString("pass", mPassword.getText().toString());
		getLoaderManager().restartLoader(LOADER_CHECK_PASSWORD, args, this);
	}

	private void showAuthirizationFailed(com.evsario.odp.cabinet.Error error) {
		// Codes 8, 15 and 17 select fixed string resources and any other code shows the server's
		// own message; for example code 15 displays the enter_email text.
		String s = error.getCode() == 8 ? getString(R.string.service_unavailable) : 
			error.getCode() == 15 ? getString(R.string.enter_email) :
				error.getCode() == 17 ? getString(R.string.error_email) : 
				error.getMessage();
		// Disables the password check button while the failure dialog is shown.
		mRequestAccountDetails.setEnabled(false);
		new AlertDialog.Builder(getActivity()).setMessage(s)
				.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showNoConnectionMessage() {
		new AlertDialog.Builder(getActivity()).setMessage(R.string.network_not_available).setPositiveButton(
				R.string.ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// An unrecognised id leaves this null, so no loader is created for it.
		Loader loader = null;
		switch (id) {
		case LOADER_GET_LICENSE:
			loader = getLicenseLoader();
			break;
		case LOADER_REQUEST_PASSWORD:
			loader = new SendPasswordLoader(getActivity(), args.getString("ctn"), ODPApplication.getPassword());
			break;
		case LOADER_CHECK_PASSWORD:
			loader = new CheckPasswordLoader(getActivity(), args.getString("ctn"), ODPApplication.getPassword(), args.getString("pass"));
			break;
		case LOADER_DETALIZATION:
			// Here "pass" carries ODPApplication.getPassword() put by requestAccountDetails, not
			// the text typed into the password field.
			loader = new DetalizationLoader(getActivity(), args.getString("ctn"), args.getString("pass"), args.getInt("dayCount"), 
					args.getString("edate"), args.getString("format"), args.getString("email"));
			break;
		default:
			break;
		}
		return loader;
	}

	/**
	 * Protected so a subclass can load a different settings key for the license text.
	 */
	protected Loader getLicenseLoader() {
		return new SettingsLoader(getActivity(), "license_det");
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		Log.d(TAG, String.format("Loader finished: %d with data: %s", loader.getId(), data));
		// hideProgress hides both forms as well, so each result handler below must show a form
		// again.
		hideProgress();
		switch (loader.getId()) {
		case LOADER_GET_LICENSE:
			licenseRequestFinished(data);
			// Destroying the finished loader keeps its result from being delivered a second time.
			getLoaderManager().destroyLoader(LOADER_GET_LICENSE);
			break;
		case LOADER_REQUEST_PASSWORD:
			passwordRequestFinished(data);
			getLoaderManager().destroyLoader(LOADER_REQUEST_PASSWORD);
			break;
		case LOADER_CHECK_PASSWORD:
			checkPasswordFinished(data);
			getLoaderManager().destroyLoader(LOADER_CHECK_PASSWORD);
			break;
		case LOADER_DETALIZATION:
			requestDetalizaionFinished(data);
			getLoaderManager().destroyLoader(LOADER_DETALIZATION);
			break;
		default:
			break;
		}
	}

	private void requestAccountDetails() {
		showProgress();
		Bundle args = new Bundle();
		args.putString("ctn", getArguments().getString("msisdn"));
		args.putString("pass", ODPApplication.getPassword());		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mSelectedDate);
		// Formatted with the default locale, unlike the displayed date.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		args.putString("edate", df.format(c.getTimeInMillis()));
		// Period maps to days: day gives 1, week 7, month 30; the first checked box in that order
		// wins, and 1 remains if none is checked.
		int dayCount = 1;
		if (mParamPeriodDay.isChecked()) {
			dayCount = 1;
		} else if (mParamPeriodWeek.isChecked()) {
			dayCount = 7;
		} else if (mParamPeriodMonth.isChecked()) {
			dayCount = 30;
		}
		args.putInt("dayCount", dayCount);
		String format = "";
		// Anything other than a checked PDF box, including nothing checked, sends "excel".
		if (mParamFormatPDF.isChecked()) {
			format = "pdf";
		} else {
			format = "excel";
		}
		args.putString("format", format);
		// Sends an empty string for a blank field, though the order button already blocks that
		// case.
		args.putString("email", TextUtils.isEmpty(mParamEmailValue.getText())?"":mParamEmailValue.getText().toString());
		getLoaderManager().restartLoader(LOADER_DETALIZATION, args, this);
	}

	protected void showLoginForm() {
		// Recording the state here is what makes a recreated fragment return to the login form.
		mStateForm = STATE_ENTER_PASSWORD;
		mLoginForm.setVisibility(View.VISIBLE);
		mDetailsForm.setVisibility(View.GONE);
	}

	private void showParamsForm() {
		mStateForm = STATE_ORDER_DETALIZATION;
		mLoginForm.setVisibility(View.GONE);
		mDetailsForm.setVisibility(View.VISIBLE);
	}

	protected void licenseRequestFinished(String data) {
		L.e("licence data: " + data);
		// Empty data or a parse failure leaves the layout's own license text; the login form is
		// shown either way.
		if (!TextUtils.isEmpty(data)) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				// The string is turned back into bytes with the default charset; a null encoding
				// lets the parser detect it.
				xpp.setInput(new ByteArrayInputStream(data.getBytes()), null);
				SettingsData settings = new SettingsData(xpp);
				mLicense.setText(settings.licenseDet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showLoginForm();
	}

	private void passwordRequestFinished(String data) {
		Log.d(TAG, "password request finished: " + data);
		boolean success = false;
		// The failed-login counter is reset whenever the request completes, whatever its result.
		ODPApplication.setFailedLoginCount(0);
		// The login form is restored before the result dialog, since hideProgress left both forms
		// hidden.
		showLoginForm();
		if (!TextUtils.isEmpty(data)) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new ByteArrayInputStream(data.getBytes()), null);
				SettingsData result = new SettingsData(xpp);
				success = result.isSuccess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The result dialog is skipped if the fragment has already detached.
		if (getActivity() != null) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.password_request_result_title).setMessage(
					success ? R.string.password_request_result_success : R.string.password_request_result_error)
					.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	private void checkPasswordFinished(String data) {
		L.e("check password data: " + data);
		ODPApplication.setFailedLoginCount(0);
		if (!TextUtils.isEmpty(data)) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new ByteArrayInputStream(data.getBytes()), null);
				SettingsData result = new SettingsData(xpp);
                // On success the parameters form opens; on rejection the field is cleared, which
                // disables the check button through the watcher, and the login form stays.
                if (result.isSuccess()) {
                    showParamsForm();
                } else {
                    ErrorPasswordInfo();
                    mPassword.setText("");
                    showLoginForm();
                }
			} catch (Exception e) {
				// A parse failure is reported the same way as empty data: as a missing connection.
				e.printStackTrace();
				showLoginForm();
				showNoConnectionMessage();
			}
		} else {
			showLoginForm();
			showNoConnectionMessage();
		}
	}

	private void requestDetalizaionFinished(String data) {
		ODPApplication.setFailedLoginCount(0);
		// The parameters form is shown first, so after a failure the user stays on it to retry.
		showParamsForm();
		if (!TextUtils.isEmpty(data)) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new ByteArrayInputStream(data.getBytes()), null);
				SettingsData result = new SettingsData(xpp);
				if (!result.isSuccess()) {
					showAuthirizationFailed(result.error);
				} else {
					// On success the response's error object may still carry a message for the
					// user, shown before the fragment leaves.
					showResult(result.error);
					handler = new MyHandler(this);
					// The message is handled after this callback returns, so the fragment pops off
					// the back stack right after the result dialog is shown.
					handler.sendEmptyMessage(WHAT);

				}
			} catch (Exception e) {
				e.printStackTrace();
				showNoConnectionMessage();
			}				
			} else {
			showNoConnectionMessage();
		}
	}

	private void showResult(com.evsario.odp.cabinet.Error error) {
		// A dialog appears only when there is a non-empty message; otherwise the success is
		// silent.
		if (error != null && !TextUtils.isEmpty(error.getMessage())) {
			new AlertDialog.Builder(getActivity()).setMessage(error.getMessage())
					.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).create().show();
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	/**
	 * Both forms are hidden, and a new infinitely repeating rotation is loaded on every call and
	 * started on the circle image.
	 */
	protected void showProgress() {
		mLoginForm.setVisibility(View.GONE);
		mDetailsForm.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
		mRotation.setRepeatCount(Animation.INFINITE);
		mCircle.startAnimation(mRotation);

	}

	protected void hideProgress() {
		mLoginForm.setVisibility(View.GONE);
		mDetailsForm.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
		// Cancelling and clearing the animation lets a later showProgress start a fresh one.
		if (mRotation != null) {
			mRotation.cancel();
			mRotation = null;
		}
	}
	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_SMS_RECEIVED)) {
				try {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// The "pdus" extra holds the raw parts of the message; each is decoded and
						// searched separately.
						Object[] pdusObj = (Object[]) bundle.get("pdus");
						// Example: a body containing "Login :992 Password :x7Q" matches, and group
						// 2 yields "x7Q".
						final Pattern pattern = Pattern.compile("Login\\s+:(\\d+)\\s+Password\\s+:(\\S+)");						
						for (Object aPdusObj : pdusObj) {
							SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
							String message = currentMessage.getDisplayMessageBody();
							final Matcher matcher = pattern.matcher(message);
							if (matcher.find()) {
								// The fill is posted to the view's queue; return stops after the
								// first matching part, so later parts are ignored.
								mPassword.post(new Runnable() {
									public void run() {
										mPassword.setText(matcher.group(2));
									}
								});
								return;
							}
						}
					}
				} catch (Throwable ignore) {
				}
			}
		}
	};

	private Animation mRotation;
	private ViewGroup mProgress;
	private ImageView mCircle;
	/**
	 * Static nested class, so it holds no implicit fragment reference; the weak reference lets the
	 * fragment be collected, and a message arriving after that is ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<DetalizationFragment> wrActivity;

		public MyHandler(DetalizationFragment activity) {
			this.wrActivity = new WeakReference<DetalizationFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DetalizationFragment activity = wrActivity.get();

			if (activity != null) {
				if (msg.what == WHAT) {
					// Removes the top back stack entry.
					activity.getFragmentManager().popBackStack();
				}
			}
		}
	}
	/**
	 * Hides the soft keyboard for the window of the currently focused view; a null activity,
	 * missing focus or token, or any exception leaves it unchanged.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if (activity != null) {
			try {
				InputMethodManager inputMethodManager =
						(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null
						&& activity.getCurrentFocus() != null
						&& activity.getCurrentFocus().getWindowToken() != null) {

					inputMethodManager.hideSoftInputFromWindow(
							activity.getCurrentFocus().getWindowToken(), 0);
				}
			} catch (Exception e) {
			}
		}
	}
	private View.OnFocusChangeListener editTextOnFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Leaving the password field hides the keyboard.
			if (!hasFocus) {
				hideSoftKeyboard(getActivity());
			}
		}
	};
	/**
	 * Walks the whole view tree recursively: every view that is not an EditText gets a touch
	 * listener that hides the keyboard, replacing any touch listener it had.
	 */
	public void setupOnTouchListener(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					try {
						hideSoftKeyboard(getActivity());
					} catch (Exception e) {
					}
					// Returning false does not consume the touch, so clicks and scrolling still
					// reach the view.
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupOnTouchListener(innerView);
			}
		}
	}
}
