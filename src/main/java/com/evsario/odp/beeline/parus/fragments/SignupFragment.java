/*
 * Builds the subscriber registration form, fills its phone prefix, year and month pickers, checks
 * the entered phone number, bank card and expiry, and sends them to the sign-up API. onViewCreated
 * looks up the views and then starts a background load of the prefixes. When that load completes,
 * it fills all three pickers, applies localized text and any phone number passed in the arguments,
 * and shows the form. A valid submit builds pendingSubscriber, which the background sign-up call
 * reads. The response goes to signUp, which decodes the returned subscriber and opens the password
 * verification screen.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.adapters.SimpleTextAdapter;
import com.evsario.odp.beeline.parus.customcontrols.PhoneNumberPicker;
import com.evsario.odp.beeline.parus.helpers.Cryptography;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.DialogHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.helpers.ParusHelper;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import tj.beeline.odp.R;

public class SignupFragment extends FragmentBase {
	public static final String SIGN_UP = "SIGN_UP";
	
	/**
	 * Kept so the setup methods and the prefix task's completion can find views, and so the form
	 * can be made visible once its data is loaded.
	 */
	private View rootView;
	
	//TextViews
	private TextView ctnLabel;
	private TextView bankCardLabel;
	private TextView expirationLabel;
	private TextView monthLabel;
	private TextView yearLabel;
	private TextView titleLabel;
	
	// Spinners
	private Spinner monthSpinner;
	private Spinner yearSpinner;

	private PhoneNumberPicker phoneNumberPicker;
	private EditText bankCardEt;
	
	//Button
	private Button signup_submit;
	
	/**
	 * Built from the validated form in the click handler and read by the background sign-up task;
	 * each valid submit replaces it.
	 */
	private Subscriber pendingSubscriber;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.signup, container,false);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		// Order matters: the fields set by initializeComponents are used by the completion of the
		// task started in setItemsSource and by the click handler.
		initializeComponents();
		setItemsSource();
		setEventHandlers();
	}
	
	/**
	 * Looks up each view in rootView and gives the labels, phone picker, card field and button the
	 * app's normal typeface; the two spinners keep their own.
	 */
	private void initializeComponents(){
		Typeface normalFont = ODPApplication.normalTypeface;
		ctnLabel = (TextView)rootView.findViewById(R.id.signup_ctn_label);
		ctnLabel.setTypeface(normalFont);
		
		bankCardLabel = (TextView)rootView.findViewById(R.id.signup_bank_card_number_label);
		bankCardLabel.setTypeface(normalFont);
		 
		monthLabel = (TextView)rootView.findViewById(R.id.signup_month_label);
		monthLabel.setTypeface(normalFont);
		yearLabel = (TextView)rootView.findViewById(R.id.signup_year_label);
		yearLabel.setTypeface(normalFont);
		
		monthSpinner = (Spinner)rootView.findViewById(R.id.signup_month_spinner);
		yearSpinner = (Spinner)rootView.findViewById(R.id.signup_year_spinner);
		
		phoneNumberPicker = (PhoneNumberPicker)rootView.findViewById(R.id.signup_phone_number_picker);
		phoneNumberPicker.setTypeface(normalFont);
		
		signup_submit = (Button)rootView.findViewById(R.id.signup_button);
		signup_submit.setTypeface(normalFont);
		
		expirationLabel = (TextView)rootView.findViewById(R.id.signup_bank_card_expiration_label);
		expirationLabel.setTypeface(normalFont);
		
		bankCardEt = (EditText)rootView.findViewById(R.id.signup_bank_card_number);
		bankCardEt.setTypeface(normalFont);
	}
	
	/**
	 * Fetches the mobile prefixes off the UI thread behind a progress dialog, then binds prefixes,
	 * years and months to their spinners on the UI thread, so every picker stays empty until this
	 * task finishes.
	 */
	private void setItemsSource(){
		final Activity activity = getActivity();
		final ODPApplication parusApplication = (ODPApplication)activity.getApplication();
		new AsyncTask<Void, Void, ArrayList<SettingItem>>() {
			private Dialog dialog = null;
			@Override
			protected void onPreExecute() {
				dialog = parusApplication.getProgressDialog(activity);
				parusApplication.showProgressDialog(dialog);
			}

			@Override
			protected ArrayList<SettingItem> doInBackground(Void... params) {
				return parusApplication.getMobilePhonePrefixes();
			}

			@Override
			protected void onPostExecute(ArrayList<SettingItem> items) {
				SimpleTextAdapter adapter = new SimpleTextAdapter(activity,R.layout.simpliest_list_item,  items); 
				phoneNumberPicker.getSpinner().getWidgetSpinner().setAdapter(adapter);
				
				ArrayList<SettingItem> years = parusApplication.getYears();
				SimpleTextAdapter adapter1 = new SimpleTextAdapter(activity,R.layout.simpliest_list_item,  years); 
				yearSpinner.setAdapter(adapter1);
				
				ArrayList<SettingItem> monthes = parusApplication.getMonthes();
				SimpleTextAdapter adapter2 = new SimpleTextAdapter(activity,R.layout.simpliest_list_item,  monthes); 
				monthSpinner.setAdapter(adapter2);
				
				resetUItext();
				//import ctn & selected prefix index
				Bundle args = getArguments();
				// Arguments may carry a phone number under "CTN" and a prefix position under
				// "SELECTED_INDEX"; the prefix adapter is already set by this point, so the
				// selection applies to the loaded prefixes.
				if(args != null){
					if(phoneNumberPicker != null){
						String ctn = args.getString("CTN");
						if(ctn!= null && ctn.length() > 0){
							phoneNumberPicker.setPhoneNumber(ctn);
						}
						// Bundle.getInt returns 0 for a missing key, so without an index the first
						// prefix is selected; only a stored negative value skips the selection.
						int selectedIndex = args.getInt("SELECTED_INDEX");
						if(selectedIndex>=0){
							phoneNumberPicker.getSpinner().getWidgetSpinner().setSelection(selectedIndex);
						}
					}
				}
				
				// The form is shown and the dialog closed only after the pickers are filled and
				// the text is localized.
				if(rootView != null)
					rootView.setVisibility(View.VISIBLE);
				if(dialog != null)
					parusApplication.dismissProgressDialog(dialog);
			}
		}.execute();
	}
	
	/**
	 * Validation runs on the UI thread, and only a fully valid form starts the sign-up request.
	 */
	private void setEventHandlers() {
		if(signup_submit!= null){
			signup_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String bankCardNumber = bankCardEt.getText().toString();
					boolean isbankCardEmpty = bankCardNumber == null || bankCardNumber.length()==0;
					boolean isValidBankCard = ParusHelper.IsValidBankCard(bankCardNumber);   
					
					String ctn = phoneNumberPicker.getPhoneNumber();
					boolean isValidCTN = ctn!=null&& ctn.length()>0;
					
					// Stays false when either picker has no selection or a value fails to parse,
					// so in those cases the expiry message is shown.
					boolean isValidDate = false;
					Calendar expirationDate = null;
					
					SettingItem month = (SettingItem) monthSpinner.getSelectedItem();
					SettingItem year = (SettingItem) yearSpinner.getSelectedItem();
					if(month != null && year != null){
						try{
							expirationDate = Calendar.getInstance();
							expirationDate.set(Calendar.YEAR, Integer.parseInt(year.getSettingValue()));
							//months in java are from 0 to 11
							expirationDate.set(Calendar.MONTH, Integer.parseInt(month.getSettingValue())-1);
							//day of month is required
							expirationDate.set(Calendar.DAY_OF_MONTH, 1);
							
							Calendar currentDate = Calendar.getInstance();
							currentDate.setTime(new Date());
							// Multiplying the year by 12 and adding the month counts whole months,
							// so a card expiring in the current month passes. For example, month
							// index 2 against a current index of 3 in the same year Y gives Y*12+2
							// below Y*12+3, and the card is rejected.
							isValidDate = expirationDate.get(Calendar.YEAR) * 12 + expirationDate.get(Calendar.MONTH)
									>= currentDate.get(Calendar.YEAR) * 12 + currentDate.get(Calendar.MONTH);
						}catch(Exception ex){
							
						}
					}
					// Problems are reported one at a time in a fixed order: phone number, empty
					// card, invalid card, expiry. Each branch returns after its toast, so only the
					// first problem is shown.
					if(isbankCardEmpty ||!isValidBankCard||!isValidCTN|| !isValidDate){
						Activity activity = getActivity();
						ODPApplication parusApplication = (ODPApplication)activity.getApplication();
						UILocalization uiLocalization = parusApplication.getUiLocalization();
						if(!isValidCTN){
							Toast.makeText(activity,  uiLocalization.getPhoneNumberRequiredMessage(), Toast.LENGTH_LONG).show();
							phoneNumberPicker.setFocusOnEditText(activity);
							return;
						}
						if(isbankCardEmpty){
							Toast.makeText(activity,  uiLocalization.getCardNumberRequiredMessage(), Toast.LENGTH_LONG).show();
							// The soft keyboard is forced visible only when the card field
							// actually took focus.
							if(bankCardEt.requestFocus()){
								activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
							return;
						}
						if(!isValidBankCard){
							Toast.makeText(activity, uiLocalization.getInvalidСardNumber(), Toast.LENGTH_LONG).show();
							if(bankCardEt.requestFocus()){
								activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
							return;
						}
						if (!isValidDate){
							Toast.makeText(activity, uiLocalization.getInvalidExpirationDateMesage(), Toast.LENGTH_LONG).show();
							return;
						}
						return;
					}
					
					// Reached only when isValidDate is true, and that is set only after
					// expirationDate was filled, so getTime below never sees a null calendar.
					pendingSubscriber = new Subscriber();
		            pendingSubscriber.setBankCard(bankCardNumber);
		            pendingSubscriber.setExpirationDate(expirationDate.getTime());
		            // The stored number comes from getPropertNumber, not from the getPhoneNumber
		            // value checked above.
		            pendingSubscriber.setCTN(phoneNumberPicker.getPropertNumber());
		            pendingSubscriber.setLicenseAccepted(false);
		            
		            final Activity activity = getActivity();
		            final ODPApplication parusApplication = (ODPApplication)activity.getApplication();
					final ParusApi api = parusApplication.getApi();
					final UILocalization uiLocalization = parusApplication.getUiLocalization();
					
					// The request runs off the UI thread behind a please-wait dialog; any
					// exception from the API leaves the response null, which is reported with the
					// generic error toast.
					new AsyncTask<Void, Void, ApiResponse>() {
						
						private Dialog dialog = null;

						@Override
						protected void onPreExecute() {
							dialog = parusApplication.getProgressDialog(activity);
							parusApplication.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
						}

						@Override
						protected ApiResponse doInBackground(Void... params) {
							ApiResponse response = null;
							try {
								response = api.signUp(pendingSubscriber);
							} catch (Exception e) {
							}
							return response;
						}

						@Override
						protected void onPostExecute(ApiResponse response) {
				        	// The dialog is dismissed first, so it closes whichever branch runs,
				        	// including the one where signUp opens another screen.
				        	parusApplication.dismissProgressDialog(dialog);
				        	if(response != null){
				        		signUp(response);
				        	}else{
				        		Toast.makeText(activity, uiLocalization.getError(), Toast.LENGTH_LONG).show();
				        	}
						}
					}.execute();
					
				}
			});
		}
	}
	
	@Override
	public void resetUItext() {
		ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
        ODPApplication parusApplication = (ODPApplication) mainScreen.getApplication();
        UILocalization uiLocalization = parusApplication.getUiLocalization();
        ctnLabel.setText(uiLocalization.getCTN());
        bankCardLabel.setText(uiLocalization.getBankCardNumber());
        signup_submit.setText(uiLocalization.getRegister());
        expirationLabel.setText(uiLocalization.getBankCardExpirationDate());
        monthLabel.setText(uiLocalization.getMonth());
        yearLabel.setText(uiLocalization.getYear());
        
        mainScreen.setParusTitle(uiLocalization.getRegisteringSubscriber());
	}

	/**
	 * Status "0" or "2" takes the decode path, "1" shows DataHelper's message for the response
	 * message, and any other status shows the response value as the toast text.
	 */
	private void signUp(ApiResponse response ) {
		String responceStatus = response.getStatus();
		Activity activity = this.getActivity();
		if( responceStatus.equals("0")
				|| responceStatus.equals("2") ){
			ODPApplication parusApplication = (ODPApplication) activity.getApplication();
			UILocalization uiLocalization = parusApplication.getUiLocalization();
			String subscriberString = response.getValue();
			// The app id is set and read back before the key is built, so the decryption key is
			// the fixed prefix followed by that id, used with the fixed IV.
			parusApplication.setParusAppId("APP_ID_PLACEHOLDER");
			String appId = parusApplication.getParusAppId();
			String encryptKey = "ENCRYPTION_KEY_PLACEHOLDER" + appId;
			String iVector = "IV_PLACEHOLDER" ;
			
			subscriberString = Cryptography.decodeMessage(subscriberString, encryptKey, iVector);
			Subscriber subscriber = null;
			// If the decoded text is not a JSON object a Subscriber can be built from, an
			// internal-error dialog is shown, the app id is left as set above, and there is no
			// navigation.
			try {
				JSONObject object = new JSONObject(subscriberString);
				subscriber = Subscriber.createFromJsonObject(object);
			} catch (Exception e) {
				Dialog dialog = DialogHelper.getDialog( activity, "", uiLocalization.getInternalErrorMessage());
				dialog.show();
				return;
			}
		
			// The app id is replaced by the response message only after a successful parse.
			parusApplication.setParusAppId(response.getMessage());
			
			// Opens ODPMainScreen with the password verification action, passing the decoded
			// subscriber as the "SUBSCRIBER" extra.
			Intent passwordVerificationInent = new Intent(getActivity(), ODPMainScreen.class);
			passwordVerificationInent.setAction("com.evsario.odp.parus.intent.PASSWORD_VERIFICATION");
			passwordVerificationInent.putExtra("SUBSCRIBER", subscriber);
			startActivity(passwordVerificationInent);
	
		}else if( responceStatus.equals("1") ){
			Toast.makeText(activity, DataHelper.getErrorMessage(response.getMessage(), activity), Toast.LENGTH_LONG).show();
		}else { 
			Toast.makeText(activity, response.getValue(), Toast.LENGTH_LONG).show();
		} 
	}
}
