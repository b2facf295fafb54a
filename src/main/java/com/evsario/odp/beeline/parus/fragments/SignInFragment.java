/*
 * Shows a sign-in screen that reads a phone number and password, sends them to the API on a
 * background task, and routes the user by the status in the response. When the view is created, it
 * either loads the application's item sources in the background behind a progress dialog, or goes
 * straight to filling texts, phone prefixes and click listeners. initializeComponents must run
 * before resetUItext, setItemsSource and setEventHandlers, because those use the widget fields it
 * assigns. While the fragment is resumed, an SMS receiver copies the number and password from any
 * matching message into the fields. On a successful sign-in, the subscriber payload is decoded,
 * the subscriber, app id and credentials are stored on ODPApplication, and ODPMainScreen is
 * started with a verification or shell action.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.adapters.SimpleTextAdapter;
import com.evsario.odp.beeline.parus.customcontrols.PasswordBox;
import com.evsario.odp.beeline.parus.customcontrols.PhoneNumberPicker;
import com.evsario.odp.beeline.parus.helpers.Cryptography;
import com.evsario.odp.beeline.parus.helpers.DialogHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.helpers.ParusLocalDBHelper;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.SubscriberStatus;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tj.beeline.odp.R;

public class SignInFragment extends FragmentBase{

	//Firmal widgets
	private Button signButton;
	private Button registerButton;
	private Button forgotSecurityCode;
	private PhoneNumberPicker phoneNumberPicker;
	private PasswordBox passwordBox;
	private TextView ctnLabel;
	private TextView passwordLabel;
	
	/**
	 * Holds the inflated layout at first; initializeComponents then replaces it with the
	 * sign_root_view child, and the later visibility changes act on whichever view was assigned
	 * last.
	 */
	private View rootView;
	
	//Data members	
	private SimpleTextAdapter prefixesAdapter;
	
	/**
	 * Compared with each received intent's action and also used to build the IntentFilter in
	 * onResume.
	 */
	protected static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	//Fills login and password from an incoming SMS
	protected BroadcastReceiver mSmsReceiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(ACTION_SMS_RECEIVED))
			{
				try
				{
					Bundle bundle = intent.getExtras();
					if (bundle != null)
					{
						// The "pdus" extra holds one byte array per message part, and each part is
						// parsed on its own, so text split across parts is not matched.
						Object[] pdusObj = (Object[]) bundle.get("pdus");
						
						// For a body such as "Login: 992000111 Password: ab12", group 1 is
						// "992000111" and group 2 is "ab12"; the login must be digits only, while
						// the password is any run of non-whitespace.
						Pattern pattern = Pattern.compile("Login:\\s+(\\d+)\\s+Password:\\s+(\\S+)");
						for (Object aPdusObj : pdusObj) 
						{
							SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
							String message = currentMessage.getDisplayMessageBody();
							final Matcher matcher = pattern.matcher(message);
							if(matcher.find())
							{
								// The matcher is final so the queued Runnable can read its groups
								// after onReceive returns; both fields are set in one step on the
								// password box's message queue.
								passwordBox.post(new Runnable()
								{
									
									@Override
									public void run()
									{
										phoneNumberPicker.setPropertNumber(matcher.group(1));
										passwordBox.setText(matcher.group(2));
										
									}
								});
								// Only the first matching part is used; any later parts are
								// ignored.
								break;
							}
						}
					}
				}
				catch(Throwable t)
				{
					
				}
			}
		}
	}; 
	
	public static final String SIGN_IN = "SIGN_IN";
	
	private ParusLocalDBHelper dbHelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.signin, container, false);
		
		setupOnTouchListener(rootView);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		initializeComponents(view);		
		final Activity activity = this.getActivity();		
		final ODPApplication application = (ODPApplication) this.getActivity().getApplication();
		final View finalView = view;
		
		if(!application.isItemsSourceInitialized())
		{
			// The root stays hidden until the background load finishes, so the widgets are not
			// shown before their texts and adapters are set.
			rootView.setVisibility(View.GONE);
			new AsyncTask<Void, Void, Void>()
			{
				Dialog dialog = null;
				@Override
				protected void onPreExecute()
				{
					dialog = application.getProgressDialog(activity);
					// The user cannot close the progress dialog with back or an outside touch and
					// must wait for the load to end.
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					application.showProgressDialog(dialog);
				}

				@Override
				protected Void doInBackground(Void... params) 
				{
					// Runs off the UI thread; the selected language is applied only after the item
					// sources have loaded.
					application.initializeItemsSources();
					application.changeApplicationLanguage(ODPApplication.getSelectedLanguage());
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result)
				{
					if(rootView != null)
					rootView.setVisibility(View.VISIBLE);
					if(dialog != null)
					application.dismissProgressDialog(dialog);
					
					// The widgets are bound again from the same view before their texts, adapter
					// and listeners are set; this also reassigns rootView.
					initializeComponents(finalView);
					resetUItext();
					setItemsSource();
					setEventHandlers();
					updateMainTitle();
				}
				
			}.execute();
			
		}
		else
		{
			if(rootView.getVisibility() == View.GONE)
			rootView.setVisibility(View.VISIBLE);
			resetUItext();
			setItemsSource();
			setEventHandlers();
			updateMainTitle();
		}
		
		// Checked right away, so on the background-load path this dialog can appear while the
		// progress dialog is still up.
		if(activity.getIntent().getBooleanExtra("UNSUBSCRIBED", false))
		{
			Dialog dialog = DialogHelper.getDialog(activity, getString(R.string.parus_test), ((ODPApplication)activity.getApplication()).getUiLocalization().getYouAreUnsubscribedMessage() + ".");
			dialog.show();
		}
		
	}
	
		
	@Override
	public void onPause()
	{
		// Pairs with the registration in onResume, so the receiver is active only between resume
		// and pause.
		this.getActivity().unregisterReceiver(mSmsReceiver);
		super.onPause();
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		// Passing BROADCAST_SMS as the broadcast permission means only senders that hold that
		// permission reach this receiver.
		this.getActivity().registerReceiver(mSmsReceiver, new IntentFilter(ACTION_SMS_RECEIVED), android.Manifest.permission.BROADCAST_SMS, null);
	}
	
	//XML initialization
	private void initializeComponents(View view)
	{
		Typeface normalFont = ODPApplication.normalTypeface;		
		phoneNumberPicker = (PhoneNumberPicker) view.findViewById(R.id.signin_phone_number_picker);		
		phoneNumberPicker.setTypeface(normalFont);		
		//Sign in button
		signButton = (Button)view.findViewById(R.id.sing_in);
		signButton.setTypeface(normalFont);
		registerButton = (Button)view.findViewById(R.id.register_button);
		registerButton.setTypeface(normalFont);
		
		this.forgotSecurityCode = (Button)view.findViewById(R.id.signin_get_password);
		this.forgotSecurityCode.setTypeface(normalFont);
		// ORs the underline flag into the current paint flags, so any flags already set are kept.
		this.forgotSecurityCode.setPaintFlags(forgotSecurityCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		//Password box
		passwordBox = (PasswordBox)view.findViewById(R.id.signin_password);
		passwordBox.setTypeFace(normalFont);
		
		ctnLabel = (TextView)view.findViewById(R.id.sign_ctn_label);
		ctnLabel.setTypeface(normalFont);
		passwordLabel = (TextView)view.findViewById(R.id.sign_password_label);
		passwordLabel.setTypeface(normalFont);
		
		rootView = view.findViewById(R.id.sign_root_view);
	}
	
	//Setting values from application to widgets
	private void setItemsSource()
	{
		Activity activity = this.getActivity();
		ODPApplication parusApplication = (ODPApplication) activity.getApplication();		
		ArrayList<SettingItem> items = parusApplication.getMobilePhonePrefixes();		
		prefixesAdapter = new SimpleTextAdapter(activity, R.layout.simpliest_list_item, items);		
		phoneNumberPicker.getSpinner().getWidgetSpinner().setAdapter(prefixesAdapter);
		// Restores the login and password that signUser saved after the last successful sign-in.
		phoneNumberPicker.setPropertNumber(ODPApplication.getParusLogin());
		passwordBox.setText(ODPApplication.getParusPassword());
	}
	
	//Subscribing events
	private void setEventHandlers()
	{
		
		signButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				final String properNumber =  phoneNumberPicker.getPropertNumber();
				final Activity activity = SignInFragment.this.getActivity();
				final ODPApplication application = (ODPApplication) activity.getApplication();
				final UILocalization uiLocalization = application.getUiLocalization();
				
				// Checks the number first and then the password; each failure shows a toast and
				// returns before any network call.
				if(properNumber == null || properNumber.length() == 0)
				{
					Toast.makeText(activity, uiLocalization.getPhoneNumberRequiredMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				
				String password = passwordBox.getPasssword();
				
				if(password == null || password.length() == 0)
				{
					Toast.makeText(activity, uiLocalization.getPasswordRequired(), Toast.LENGTH_LONG).show();
					return;
				}
				
				// With no network, no request is made; a dialog instead offers to open the payment
				// screen.
				if(ODPApplication.isNetworkAvaiable())
				{
					final String finalPassword = password;
					new AsyncTask<Void, Void, ApiResponse>()
					{
						Dialog dialog = null;
						@Override
						protected void onPreExecute()
						{
							dialog = application.getProgressDialog(activity);
							application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
						}

						@Override
						protected ApiResponse doInBackground(Void... params) 
						{
							ParusApi api = application.getApi();
							// Only the API call runs in the background; all dialog and navigation
							// work happens in onPostExecute on the UI thread.
							return api.signIn(properNumber, finalPassword);
						}
						
						@Override
						protected void onPostExecute(ApiResponse response)
						{
							application.dismissProgressDialog(dialog);
							// A null response is reported as an invalid login attempt; otherwise
							// signUser interprets the status.
							if(response != null)															
								signUser(response);
							else
							{
								String message = uiLocalization.getInvalidLoginAttemptMessage();
								Dialog dialog = DialogHelper.getDialog(activity, "", message);
								dialog.show();
							}
						}
					}.execute();
				}
				else
				{
					new AlertDialog.Builder(SignInFragment.this.getActivity())
					.setMessage(R.string.network_not_available)				
					.setPositiveButton(uiLocalization.getPayInternet(), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Intent intent = new Intent(SignInFragment.this.getActivity(), ODPMainScreen.class);
	    				    intent.setAction("com.evsario.odp.parus.intent.PAYMENT_PAY");
	    				    // Tells the payment screen that it was opened while the network was
	    				    // unavailable.
	    				    intent.putExtra(PaymentPayFragment.ARG_IS_NETWORK_AVAILABLE, false);
	    				    startActivity(intent);							
						}
					})
					.setNegativeButton(uiLocalization.getCancel(), new DialogInterface.OnClickListener()
					{						
						@Override
						public void onClick(DialogInterface d, int which) 
						{
							d.dismiss();							
						}
					}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener()
					{						
						@Override
						public void onCancel(DialogInterface d) 
						{
							d.dismiss();
						}
					})
					.create().show();	
				}
			}
		});
		
		registerButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{				
				Activity activity = SignInFragment.this.getActivity();
				Intent intent = new Intent(activity, ODPMainScreen.class);
				intent.setAction("com.evsario.odp.parus.intent.REGISTER");
				String phoneNumber = phoneNumberPicker.getPhoneNumber();
				intent.putExtra("CTN", phoneNumber);
				// The selected prefix index is added only when the adapter exists, an item is
				// selected and its position is non-negative; the register screen then gets just
				// the CTN.
				if(prefixesAdapter != null)
				{
					SettingItem selectedItem = (SettingItem) phoneNumberPicker.getSpinner().getWidgetSpinner().getSelectedItem();
					if(selectedItem != null)
					{
						int position = prefixesAdapter.getPosition(selectedItem);
						if(position >= 0)
							intent.putExtra("SELECTED_INDEX", position);
					}
				}
				startActivity(intent);
			}
		});
		
		forgotSecurityCode.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				final String properNumber =  phoneNumberPicker.getPropertNumber();
				final Activity activity = SignInFragment.this.getActivity();
				final ODPApplication application = (ODPApplication) activity.getApplication();
				final UILocalization uiLocalization = application.getUiLocalization();
				
				if(properNumber == null || properNumber.length() == 0)
				{
					Toast.makeText(activity, uiLocalization.getPhoneNumberRequiredMessage(), Toast.LENGTH_LONG).show();					
					return;
				}
				new AsyncTask<Void, Void, ApiResponse>()
				{
					Dialog dialog = null;
					@Override
					protected void onPreExecute()
					{
						dialog = application.getProgressDialog(activity);
						application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
					}

					@Override
					protected ApiResponse doInBackground(Void... params) 
					{
						ParusApi api = application.getApi();
						return api.getNewPassword(properNumber);
					}
					
					@Override
					protected void onPostExecute(ApiResponse response)
					{
						application.dismissProgressDialog(dialog);
						if(response != null)											
						{
							String status = response.getStatus();
							String message = response.getMessage();
							// Status "0" confirms an SMS was sent, "1" is split by message, and
							// "2" shows the server's message as is; any other status shows
							// nothing.
							if(status.equals("0"))
							{
								Toast.makeText(activity, uiLocalization.getPasswordSentViaSMSMessage(), Toast.LENGTH_LONG).show();
							}
							else if(status.equals("1"))
							{
								if(message == null || message.equals("InternalError"))
								{
									Toast.makeText(activity, uiLocalization.getInternalErrorMessage(), Toast.LENGTH_LONG).show();
								}
								else if(message.equals("BadStatus"))
								{
									// For BadStatus, the value holds a status id, which is looked
									// up among the application's statuses with language id 1; the
									// first match's name is shown, and if there is no match
									// nothing is shown.
									String statusId = response.getValue();
									ArrayList<SubscriberStatus> subscriberStatuses = application.getSubscriberStatuses();
									if(subscriberStatuses != null)
									{
										int count = subscriberStatuses.size();
										for(int i = 0; i < count; i++)
										{
											SubscriberStatus item = subscriberStatuses.get(i);
											if(item.getLangId() == 1 && item.getStatusId().equals(statusId))
											{
												Toast.makeText(activity, item.getStatusName(), Toast.LENGTH_LONG).show();
												break;
											}														
										}
									}
								}
								else if(message.equalsIgnoreCase("SubscriberNotFound") || message.equalsIgnoreCase("UserNotFound"))
								{
									Toast.makeText(activity, uiLocalization.getSubscriberNotExistsMessage(), Toast.LENGTH_LONG).show();
								}
								else
								{
									Toast.makeText(activity, uiLocalization.getInternalErrorMessage(), Toast.LENGTH_LONG).show();
								}
							}
							else if(status.equals("2"))
							{
								Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(activity, uiLocalization.getInternalErrorMessage(), Toast.LENGTH_LONG).show();
						}							
					}
					
				}.execute();
			}
		});
	}
	
	//Signing user with given apiResponse
	private void signUser(ApiResponse response)
	{
		Activity activity = getActivity();
		
		String status = response.getStatus();
		
		ODPApplication application = (ODPApplication) activity.getApplication();
		UILocalization uiLocalization = application.getUiLocalization();
		
		
		String enryptedSubscriber = response.getValue();	
		
		Subscriber subscriber = null;
		
		if(status == null)
		{
			Toast.makeText(activity, uiLocalization.getInternalErrorMessage(), Toast.LENGTH_LONG).show();
		}
		else if(status.equals("0") || status.equals("2"))
		{
			// When the value is null, subscriber stays null and the navigation below still runs
			// with it.
			if(enryptedSubscriber != null)
			{
				// The decryption key is a fixed prefix joined with getParusAppId(), so the app id
				// is set to this fixed value before decoding; response.getMessage() replaces it
				// afterwards in both branches.
				application.setParusAppId("APP_ID_PLACEHOLDER");
				String stringedSubscriber = Cryptography.decodeMessage(enryptedSubscriber, "C_KEY_PLACEHOLDER" + application.getParusAppId(), "IV_PLACEHOLDER");
				try
				{
					// If the decoded text is not valid subscriber JSON, an internal-error dialog
					// is shown and the method returns before any navigation or saved credentials.
					subscriber = Subscriber.createFromJsonObject(new JSONObject(stringedSubscriber)); 
				}
				catch(Exception e)
				{
					Dialog dialog = DialogHelper.getDialog(activity, "", uiLocalization.getInternalErrorMessage());
					dialog.show();
					return;
				}
			}
			try
			{
				
				if(status.equals("2"))
				{
					application.setParusAppId(response.getMessage());
					Intent intent = new Intent(this.getActivity(), ODPMainScreen.class);
					intent.setAction("com.evsario.odp.parus.intent.PASSWORD_VERIFICATION");
					intent.putExtra("SUBSCRIBER", subscriber);
					startActivity(intent);					
				}
				else
				{					
					application.setSubscriber(subscriber);
					application.setParusAppId(response.getMessage());
					Intent intent = new Intent(this.getActivity(), ODPMainScreen.class);
					// CLEAR_TOP removes activities above an existing ODPMainScreen, and the shell
					// is told to refresh through ARG_UPDATE.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction("com.evsario.odp.parus.intent.SHELL_SCREEN");
					intent.putExtra(ShellFragment.ARG_UPDATE, true);
					startActivity(intent);
				}				
			
				// The credentials are saved after either activity start; any exception in this
				// block shows an invalid-login dialog instead, and the credentials are not saved.
				ODPApplication.setParusLogin(phoneNumberPicker.getPropertNumber());
				ODPApplication.setParusPassword(passwordBox.getPasssword());
			}
			catch(Exception e)
			{
				Dialog dialog = DialogHelper.getDialog(this.getActivity(), uiLocalization.getError(), uiLocalization.getInvalidLoginAttemptMessage());
				dialog.show();
			}			
		}
		else if(status.equalsIgnoreCase("P"))
		{
			Dialog dialog = DialogHelper.getDialog(this.getActivity(), uiLocalization.getError(), uiLocalization.getYouArePausedMessage());
			dialog.show();					
		}
		else if(status.equalsIgnoreCase("T"))
		{
			Dialog dialog = DialogHelper.getDialog(this.getActivity(), uiLocalization.getError(), uiLocalization.getAccountBlocked());
			dialog.show();					
		}
		else if(status.equalsIgnoreCase("3"))
		{
			Dialog dialog = DialogHelper.getDialog(this.getActivity(), uiLocalization.getError(), uiLocalization.getInvalidLoginAttemptMessage());
			dialog.show();
		}
		else if(status.equals("1"))
		{
			Dialog dialog = DialogHelper.getDialog(this.getActivity(), uiLocalization.getError(), "Ошибка. Статус абнента: 1");
			dialog.show();
		}
		else
		{
			// Any other status, including one that is empty, falls back to the invalid-login
			// message.
			Dialog dialog = DialogHelper.getDialog(this.getActivity(), uiLocalization.getError(), uiLocalization.getInvalidLoginAttemptMessage());
			dialog.show();
		}
		
    }
	
	

	@Override
	public void resetUItext()
	{
		Activity activity = this.getActivity();
		ODPApplication application = (ODPApplication) activity.getApplication();
		UILocalization uiLocalization = application.getUiLocalization();
		
		// The null checks let this run before initializeComponents has bound the widgets.
		if(uiLocalization != null)
		{
			if(signButton != null)
				signButton.setText(uiLocalization.getSignIn());
			if(registerButton != null)
				registerButton.setText(uiLocalization.getRegister());
			if(ctnLabel != null)
			{
				ctnLabel.setText(uiLocalization.getCTN());
			}
			if(passwordLabel != null)
			{
				passwordLabel.setText(uiLocalization.getPassword());
			}
			if(forgotSecurityCode != null)
			{
				forgotSecurityCode.setText(uiLocalization.getForgotYourPassword());
			}
		}
		// Also sets the title directly on the host, which must be an ODPMainScreen for this cast
		// to succeed.
		ODPMainScreen mainScreen = (ODPMainScreen) this.getActivity();
		mainScreen.setParusTitle(uiLocalization.getSignInUser());
		
	}
	
	/**
	 * Sends the sign-in title as a PARUS_SET_TITLE broadcast with a "title" extra, so a receiver
	 * of that action can also update its title alongside the direct call in resetUItext.
	 */
	private void updateMainTitle()
	{
		Activity activity = getActivity();
		Intent intent = new Intent();
		intent.setAction("com.evsario.odp.PARUS_SET_TITLE");
		ODPApplication application = (ODPApplication) activity.getApplication();
		intent.putExtra("title", application.getUiLocalization().getSignInUser());
		activity.sendBroadcast(intent);
	}
}
