/*
 * Shows a payment's receiver number and amount, asks for a security code and, if the server
 * accepts it, sends the payment. newInstance stores the Payment in the arguments bundle, and
 * onCreateView reads it back before setting up the views. Submit starts an AsyncTask that verifies
 * the code and performs the payment only when verification returns status "0". The task reports a
 * single outcome code back to the UI thread. Cancel pops the fragment back stack.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Dialog;
import android.content.Intent;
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
import com.evsario.odp.beeline.parus.helpers.DialogHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.Date;

import tj.beeline.odp.R;

public class SecurityCodeVerificationFragment extends FragmentBase {

	private View rootView;
	private TextView paymmentReceiverLabel;
	private TextView paymmentReceiver;
	private TextView amountLabel;
	private TextView amount;
	private TextView verifyCodeLabel;
	private PasswordBox passwordBox;
	private Button submitButton;
	private Button cancelButton;
	
	/**
	 * Read from the arguments bundle in onCreateView. setItemsSource and the payment request both
	 * use it, so it must be set before either runs.
	 */
	private Payment payment;
	
	/**
	 * Bundle key under which newInstance stores the Payment and onCreateView reads it back.
	 */
	public static final String ARG_PAYMENT = "ARG_PAYMENT";
	
	/**
	 * The Payment travels in the fragment arguments rather than a constructor field, so it is
	 * still present when the framework recreates the fragment.
	 */
	public static SecurityCodeVerificationFragment newInstance(Payment payment){
		SecurityCodeVerificationFragment fragment = new SecurityCodeVerificationFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PAYMENT, payment);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.security_verification_layout, container,false);
		// Requires a fragment built by newInstance: with no arguments, getArguments() returns null
		// and this line throws.
		this.payment = (Payment)getArguments().getSerializable(ARG_PAYMENT);
		
		// Order matters here: resetUItext, setItemsSource and setEventHandlers all use view fields
		// that initializeComponents assigns.
		initializeComponents();
		resetUItext();
		setItemsSource();
		setEventHandlers();
		
		return rootView;
	}
	
	 private void setItemsSource(){
		 paymmentReceiver.setText(payment.getPaymentNumber());
		 // Double.toString prints the plain Java form: an amount of 15.5 shows as "15.5" and 20
		 // shows as "20.0".
		 amount.setText(Double.toString(payment.getAmount()));
	 }
	 
	private void setEventHandlers() {
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();						
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String code = passwordBox.getPasssword();
				
				final ODPApplication application  = (ODPApplication)getActivity().getApplication();
				final UILocalization uiLocalization = application.getUiLocalization();
				
				// A null or empty code stops here with a localized toast, before any dialog
				// appears or any request is sent.
				if(code == null || code.length() == 0){
					Toast.makeText(getActivity(), uiLocalization.getPasswordRequired(), Toast.LENGTH_LONG).show();
					return;
				}
				
				// Both API calls run off the UI thread. The outcome reaches onProgressUpdate as
				// one code: 1 wrong code, 2 no response or other failure, 3 payment done, 4 temporarily blocked.
				new AsyncTask<Void, Integer, Void>() {
					
					// Held in a field so onPostExecute can dismiss it once doInBackground returns,
					// whatever outcome was published.
					Dialog dialog = null;
					
					@Override
					protected void onPreExecute(){
						dialog = application.getProgressDialog(getActivity());
						// The dialog cannot be dismissed by touch or back while the two requests
						// are running.
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						ParusApi api = application.getApi();
						// Verification is tied to both the app ID and the current subscriber's ID.
						ApiResponse response = api.verifySecurityCode(code, application.getParusAppId(), application.getSubscriber().getID());

						if(response != null){
							String status = response.getStatus();
							String message = response.getMessage();
							
							// A null status publishes no code, so the task ends with only the
							// progress dialog being dismissed.
							if(status != null){
								if(status.equals("0")){
									//security code verified successfully
									response = api.performPayment(payment, application.getParusAppId());
									
									// After a verified code, a null response or any status other
									// than "0" from performPayment maps to code 2.
									if(response != null ){
										if("0".equals(response.getStatus())){
											publishProgress(3); //payment performed							
										}else{
											publishProgress(2); //internal error
										}
									}else{
										publishProgress(2); //internal error
									}									
								}else if(status.equals("1")){
									// With status "1", a null message or
									// "WrongSecurityCodeMessage" gives 1,
									// "SecurityCodeTemporarilyBlocked" gives 4, and any other
									// message gives 2. For example, status "1" with message
									// "SecurityCodeTemporarilyBlocked" leads to
									// publishProgress(4).
									if(message != null && !message.equals("WrongSecurityCodeMessage")){
										if(message.equals("SecurityCodeTemporarilyBlocked")){
											publishProgress(4);//operation blocked
										}else{
											publishProgress(2); //internal error
										}						
									}else{
										publishProgress(1); //wrong security code
									}
								}else{
									publishProgress(2); //internal error
								}								
							}
						}else{
							publishProgress(2); //internal error
						}														
						return null;
					}
					
					@Override
					protected void onProgressUpdate(Integer... values) {
						super.onProgressUpdate(values);					
						if(values[0] == 1){
							Toast.makeText(getActivity(), uiLocalization.getWrongSecurityCodeMessage(), Toast.LENGTH_LONG).show();
						}else if(values[0] == 2){
							Dialog dialog = DialogHelper.getDialog(getActivity(), "", uiLocalization.getInternalErrorMessage());
							dialog.show();
						}else if(values[0] == 3){
							
							Toast.makeText(getActivity(), uiLocalization.getOperationSucceded(), Toast.LENGTH_LONG).show();
							
							Intent intent = new Intent(getActivity(), ODPMainScreen.class);					
							// CLEAR_TOP with the SHELL_SCREEN action brings back an existing
							// ODPMainScreen and removes the activities above it. The ARG_UPDATE
							// extra is passed as true.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setAction("com.evsario.odp.parus.intent.SHELL_SCREEN");
							intent.putExtra(ShellFragment.ARG_UPDATE, true);
							startActivity(intent);
								
						}else if(values[0] == 4){														
							Toast.makeText(getActivity(), "Your payment operations blocked temporarily.", Toast.LENGTH_LONG).show();
							
							Subscriber subscriber = application.getSubscriber();
							// Only the first blocked response records a time. Later blocks keep
							// the earlier date.
							if(subscriber.getLastFailedAttemptDate() == null){
								subscriber.setLastFailedAttemptDate(new Date());
							}
						}
					}
					
					@Override
					protected void onPostExecute(Void result) {
						// AsyncTask delivers queued progress before the result, so the outcome has
						// already been shown by the time the dialog closes.
						application.dismissProgressDialog(dialog);
					}
				}.execute();
				
			}
		});							
	}
	
	
	private void initializeComponents() {
		Typeface normalFont = ODPApplication.normalTypeface;
		
		paymmentReceiverLabel = (TextView)rootView.findViewById(R.id.security_code_verification_receiver_label);
		paymmentReceiverLabel.setTypeface(normalFont);
		
		paymmentReceiver = (TextView)rootView.findViewById(R.id.security_code_verification_receiver);
		paymmentReceiver.setTypeface(normalFont);
		
		amountLabel = (TextView)rootView.findViewById(R.id.security_code_verification_amount_label);
		amountLabel.setTypeface(normalFont);
		
		amount = (TextView)rootView.findViewById(R.id.security_code_verification_amount);
		amount.setTypeface(normalFont);
		
		verifyCodeLabel = (TextView)rootView.findViewById(R.id.security_verification_password_label);
		verifyCodeLabel.setTypeface(normalFont);
		
		passwordBox = (PasswordBox)rootView.findViewById(R.id.security_code_verification_password);
		passwordBox.setTypeFace(normalFont);
		
		submitButton = (Button)rootView.findViewById(R.id.security_code_verification_submit);
		submitButton.setTypeface(normalFont);
		
		cancelButton = (Button) rootView.findViewById(R.id.security_code_verification_cancel);
		cancelButton.setTypeface(normalFont);
		// The underline flag is OR-ed in so that the paint flags already set stay set.
		cancelButton.setPaintFlags(cancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Fills the labels from the application's current UILocalization. The receiver and amount
	 * values are set separately by setItemsSource.
	 */
	@Override
	public void resetUItext() {
		ODPApplication application = (ODPApplication)getActivity().getApplication();
		UILocalization uiLocalization = application.getUiLocalization();
		
		paymmentReceiverLabel.setText(uiLocalization.getPaymentReceiver());
		
		amountLabel = (TextView)rootView.findViewById(R.id.security_code_verification_amount_label);
		amountLabel.setText(uiLocalization.getAmount());
		
		verifyCodeLabel.setText(uiLocalization.getToProceedConfirmSCMessage());
		
		submitButton.setText(uiLocalization.getOK());
		cancelButton.setText(uiLocalization.getCancel());
		// OR-ing a flag that is already set leaves the paint flags unchanged.
		cancelButton.setPaintFlags(cancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

}
