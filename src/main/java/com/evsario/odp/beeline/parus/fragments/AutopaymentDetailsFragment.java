/*
 * Shows one autopayment's details and lets the user edit, delete, pause or reactivate it, or start
 * a payment from it. onCreateView reads the autopayment and a mode from the fragment arguments,
 * then finds the views, sets the localized labels, fills in the data and attaches the listeners,
 * in that order. Delete and pause/activate go through a confirm dialog and then an AsyncTask that
 * calls ParusApi off the main thread. On status "0" the task updates the Subscriber held by
 * ODPApplication and pops the back stack; on any other status, or no response, it shows a toast.
 * In delete or pause mode the regular buttons are hidden and the yes/no row is shown, and "Yes"
 * sends the request without a further dialog.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.DialogHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;

import tj.beeline.odp.R;

/**
 * The autopayment and mode come only from the argument Bundle, so create instances through
 * newInstance.
 */
public class AutopaymentDetailsFragment extends FragmentBase {

	public static final String TAG = AutopaymentDetailsFragment.class.getName();	
	private View rootView;
	/**
	 * These are the argument keys newInstance writes and onCreateView reads back.
	 */
	public static final String ARG_AUTO_PAYMENT = "ARG_AUTO_PAYMENT";
	public static final String ARG_PAYMENT_LIST_MODE = "ARG_PAYMENT_LIST_MODE";
	/**
	 * Only modes 2 and 3 get special handling in setData and in the Yes listener. Any other value,
	 * including this one, shows the plain details screen with the regular buttons.
	 */
	public static final int AUTOPAYMENT_JUST_DETAILS = 1;
	public static final int AUTOPAYMENT_DELETE_MODE = 2;
	public static final int AUTOPAYMENT_PAUSE_MODE = 3;
	
	/**
	 * Read once in onCreateView and shared by every listener and background task below. Its status
	 * ID of 2 is treated as "paused" throughout.
	 */
	private AutoPayment autoPayment;
	private TextView header;
	private TextView status;
	private TextView nextPayment;
	private TextView number;
	private TextView amount;
	private TextView type;
	
	private TextView nextPaymentLabel;
	private TextView numberLabel;
	private TextView amountLabel;
	private TextView typeLabel;
	private TextView statusLabel;
	
	private Button delete;
	private Button pause;
	private Button edit;
	private Button noButton;
	private Button yesButton;
	private Button perform;
	private View yesNoButtonsLayout;
	private View defaultButtonsLayout;
	/**
	 * Holds the last confirm dialog opened by the delete or pause button. The perform button uses
	 * its own local dialog instead.
	 */
	private Dialog dialog;
	private int mode;	

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @param autoPayment
	 *            the subscriber's autoPayment.
	 * @return A new instance of fragment AutopaymentDetailsFragment.
	 */
	public static AutopaymentDetailsFragment newInstance(AutoPayment autoPayment, int mode) {
		AutopaymentDetailsFragment fragment = new AutopaymentDetailsFragment();

		Bundle args = new Bundle();

		// putSerializable accepts only a Serializable, so AutoPayment must implement it.
		// onCreateView casts the value back.
		args.putSerializable(ARG_AUTO_PAYMENT, autoPayment);
		args.putInt(ARG_PAYMENT_LIST_MODE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.rootView = inflater.inflate(R.layout.autopayment_details,
				container, false);
		
		// getArguments() is dereferenced directly, so a fragment created without newInstance fails
		// here with a NullPointerException.
		mode = getArguments().getInt(ARG_PAYMENT_LIST_MODE);
		autoPayment = (AutoPayment) getArguments().getSerializable(ARG_AUTO_PAYMENT);
		
		// The order matters: the next three calls all use the view fields assigned here.
		// resetUItext runs before setData so that, in delete or pause mode, setData's confirmation
		// title replaces the details title that resetUItext sets.
		initializeComponents();
		resetUItext();
		setData();
		setEventListeners();

		return rootView;
	}
	
	private void setEventListeners() {
		//Edit button click
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            // Opens the main screen with the create-autopayment action and passes the current
	            // autopayment as the "AUTOPAYMENT" extra.
	            Intent mIntent = new Intent(getActivity(), ODPMainScreen.class);	            
	            mIntent.setAction("com.evsario.odp.parus.intent.CREATE_AUTOPAYMENT");
	            mIntent.putExtra("AUTOPAYMENT", autoPayment);
	            startActivity(mIntent);
			}
		});
		
		//Delete button listener
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ODPApplication application = (ODPApplication)getActivity().getApplication();
				final UILocalization localization = application.getUiLocalization();
				
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes the confirm dialog before the progress dialog opens, so the two
						// never show at the same time.
						dialog.dismiss();
						
						new AsyncTask<Void, Void, ApiResponse> (){
							
							Dialog progressdialog = null;
							// These fields are initialized when the AsyncTask is constructed,
							// which happens on the main thread inside the click. The activity is
							// attached at that point.
							ODPApplication application = (ODPApplication)getActivity().getApplication();
							UILocalization uiLocalization = application.getUiLocalization();							
							ParusApi api = application.getApi();

							@Override
							protected void onPreExecute () {
								progressdialog = application.getProgressDialog(getActivity());								
								application.showProgressDialog(progressdialog, uiLocalization.getPleaseWaitMessage());								
							}
							
							@Override
							protected ApiResponse doInBackground(Void... params) {
								ApiResponse response = null;
								
								try {
									// Any exception is printed and swallowed, so response stays
									// null. onPostExecute reports that case as a network error.
									response = api.deleteAutopayment(autoPayment.getId(), application.getParusAppId());
								} catch (Exception e) {
									e.printStackTrace();
								}
								return response;
							}
								
							@Override
							protected void onPostExecute (ApiResponse response) {
								application.dismissProgressDialog(progressdialog);
								// Status handling: null gives the network-error string; "1" shows
								// the server message mapped through DataHelper.getErrorMessage;
								// any other non-"0" status gives the generic "cannot be proceeded"
								// text.
								if(response == null){
									Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
								}else if(!response.getStatus().equals("0")){
									//Error occurred
									if(response.getStatus().equals("1")){
										Toast.makeText(getActivity(),
												DataHelper.getErrorMessage(response.getMessage(), getActivity()),
													Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(getActivity(), uiLocalization.getOperationCannotBeProceededMessage(), Toast.LENGTH_LONG).show();
									}
								}
								// This block handles only success. For a non-null response it
								// never overlaps the error branch above, because one requires "0"
								// and the other requires not "0".
								if(response != null){
									//Success
									if(response.getStatus().equals("0")){
										Subscriber subscriber = ((ODPApplication)getActivity().getApplication()).getSubscriber();
										if(subscriber != null){
											// Removes the autopayment from the subscriber held by
											// the application, so that cached list no longer
											// contains it.
											subscriber.removeAutopayment(autoPayment);
										}
										// The back stack is popped only when it has entries.
										// Otherwise the fragment stays on screen after a
										// successful delete.
										if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
											getActivity().getSupportFragmentManager().popBackStack();
				 		                }
									}
								}
							};
							
						}.execute();
					}
				};

				// The dialog is kept in the field. The Yes button's listener runs the AsyncTask
				// above; Cancel only closes the dialog.
				dialog = DialogHelper.getConfirmDialog(getActivity(), localization.getDeletingAutoPayment(), 
						localization.getAutopaymentDeleteConfirmationMessage(),
						localization.getYes(), localization.getCancel(), clickListener);
				dialog.show();										
			}
		});
		
		//Pause button listener
		pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ODPApplication application = (ODPApplication)AutopaymentDetailsFragment.this.getActivity().getApplication();
				final UILocalization localization = application.getUiLocalization();
				
				String title;
				String question;
				// Status 2 is treated as paused. For example, statusID 1 asks to pause, while
				// statusID 2 asks to activate. resetUItext labels the button with the same rule.
				if(!(autoPayment.getStatusID() == 2)){
					title = localization.getPutAutopaymentIntoPause();					
					question = localization.getPauseAutopaymentConfirmMessage();							
				}else{
					title = localization.getActivateAutoPayment();					
					question = localization.getActivateAutoPaymentConfirmMessage();							
				}				
				
				dialog = DialogHelper.getConfirmDialog(getActivity(), 
						title, question,
						localization.getYes(), localization.getCancel(),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						new AsyncTask<Void, Void, ApiResponse> (){
							
							Dialog progressdialog = null;							
							UILocalization uiLocalization = application.getUiLocalization();							
							ParusApi api = application.getApi();

							@Override
							protected void onPreExecute () {
								progressdialog = application.getProgressDialog(getActivity());								
								application.showProgressDialog(progressdialog, uiLocalization.getPleaseWaitMessage());								
							}
							
							@Override
							protected ApiResponse doInBackground(Void... params) {
								ApiResponse response = null;
								
								try {
									// The same status test is repeated in the background.
									// autoPayment is not modified between the click and this
									// point, so it picks the action the dialog offered.
									if(!(autoPayment.getStatusID() == 2)){
										response = api.pauseAutopayment(autoPayment.getId(), application.getParusAppId());
									}else{
										response = api.activateAutopayment(autoPayment.getId(), application.getParusAppId());
									}								
								} catch (Exception e) {
									e.printStackTrace();
								}

								return response;
							}
								
							@Override
							protected void onPostExecute (ApiResponse response) {
								application.dismissProgressDialog(progressdialog);
								if(response != null){
									//Success
									if(response.getStatus().equals("0")){
										Subscriber subscriber = application.getSubscriber();
										// Flips the cached status by id: pausing stores 2 and
										// activating stores 1, mirroring the request just sent.
										if(!(autoPayment.getStatusID() == 2)){
											subscriber.changeStatus(autoPayment.getId(), 2);
										}else{
											subscriber.changeStatus(autoPayment.getId(), 1);
										} 
										if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
											getActivity().getSupportFragmentManager().popBackStack();
				 		                }
									}else{
										//Error occurred
										if(response.getStatus().equals("1")){
											Toast.makeText(getActivity(),
													DataHelper.getErrorMessage(response.getMessage(), getActivity()),
														Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText(getActivity(), uiLocalization.getOperationCannotBeProceededMessage(), Toast.LENGTH_LONG).show();
										}
									}
								}else{
									// A null response means the request threw or returned nothing,
									// so it is reported as a network error.
									Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
								}
							};
						}.execute();
					}
				});
				dialog.show();
			}
		});
		
		//'Yes' button on 'delete' or 'pause' mode
		yesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	//Confirm delete or pause	
				if(mode == AUTOPAYMENT_DELETE_MODE || mode == AUTOPAYMENT_PAUSE_MODE){	      			
					ODPApplication application = (ODPApplication)AutopaymentDetailsFragment.this.getActivity().getApplication();
					final UILocalization localization = application.getUiLocalization();
		      			
					new AsyncTask<Void, Void, ApiResponse>() {									
						
						Dialog progressdialog = null;
						ODPApplication application = (ODPApplication)getActivity().getApplication();		
						UILocalization uiLocalization = application.getUiLocalization();							
						ParusApi api = application.getApi();

						@Override
						protected void onPreExecute () {
							progressdialog = application.getProgressDialog(getActivity());								
							application.showProgressDialog(progressdialog, uiLocalization.getPleaseWaitMessage());
						}								

						@Override
						protected ApiResponse doInBackground(Void... params) {
							ApiResponse response = null;
												
							try {
								// Pause mode always sends a pause request, unlike the pause
								// button, which chooses between pause and activate from the
								// status.
								if(mode == AUTOPAYMENT_PAUSE_MODE){
									response = api.pauseAutopayment(autoPayment.getId(), application.getParusAppId());
								}else{
									if(mode == AUTOPAYMENT_DELETE_MODE){
										response = api.deleteAutopayment(autoPayment.getId(), application.getParusAppId());
									}								
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return response;
						}
						@Override
						protected void onPostExecute (ApiResponse response) {
							application.dismissProgressDialog(progressdialog);
							if(response == null){
								Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
							}else if(!response.getStatus().equals("0")){
								//Error occurred
								if(response.getStatus().equals("1")){
									Toast.makeText(getActivity(),
											DataHelper.getErrorMessage(response.getMessage(), getActivity()),
												Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(getActivity(), uiLocalization.getOperationCannotBeProceededMessage(), Toast.LENGTH_LONG).show();
								}
							}
							if(response != null){
								//Success
								if(response.getStatus().equals("0")){
									if(mode == AUTOPAYMENT_PAUSE_MODE){
										// Marks the autopayment as paused (2) in the cached
										// subscriber. Removal in delete mode happens only when the
										// subscriber's list exists.
										application.getSubscriber().changeStatus(autoPayment.getId(), 2);
									}else{
										if(mode == AUTOPAYMENT_DELETE_MODE){
											ArrayList<AutoPayment> list = application.getSubscriber().getAutoPayments();
											if(list != null){
												application.getSubscriber().removeAutopayment(autoPayment);
											}															
										}								
									}

						 			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
						 				getActivity().getSupportFragmentManager().popBackStack();
					 		        }
								}
							}
						}												
					}.execute();									       		      		
				}
				
			}
		});
		
		//'No' button listener
		noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	// "No" makes no request; it only returns to the previous back-stack entry when
	        	// there is one.
	        	if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().getSupportFragmentManager().popBackStack();
 		        }				
			}
		});
		
		//Perform button listener
		perform.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ODPApplication application = (ODPApplication)getActivity().getApplication();		
				final UILocalization localization = application.getUiLocalization();	
				
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
			            // The payment is built from the autopayment's id, CTN, amount and number,
			            // plus the bank card stored on the cached subscriber. It is passed to the
			            // security-code verification screen, which takes over from here.
			            Subscriber subscriber = application.getSubscriber();			            
						Payment payment = new Payment();

						payment.setAutopayID(autoPayment.getId());
						payment.setPaymentCTN(autoPayment.getSubscriberCTN());
						payment.setPaymentBankCard(subscriber.getBankCard());
						payment.setAmount(autoPayment.getPaymentAmount());
						payment.setPaymentNumber(autoPayment.getPaymentNumber());							
							
			            Intent mIntent = new Intent(getActivity(), ODPMainScreen.class);
			            mIntent.setAction("com.evsario.odp.parus.intent.SECURITY_CODE_VERIFICATION");
			            mIntent.putExtra("PAYMENT", payment);
			            startActivity(mIntent);
						
					}
				};
				
				// The title comes from the parus_test string resource. The question is the
				// localized confirmation text with "?" appended.
				String title = getString(R.string.parus_test);
				String question = localization.getConfirmPerfomPaymentMessage() +"?";
				
				// This local dialog shadows the field, so the perform dialog is not stored on the
				// fragment.
				Dialog dialog = DialogHelper.getConfirmDialog(getActivity(),
						title,
						question,
						localization.getYes(), localization.getNo(), clickListener);
				dialog.show();
			}
		});		
	}
	
	private void setData(){
		if(autoPayment != null){
			number.setText(autoPayment.getPaymentNumber());
			// The amount is shown through Double.toString, so 150 shows as "150.0" with no
			// currency or rounding applied.
			amount.setText(Double.toString(autoPayment.getPaymentAmount()));
			
    		ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
    		ODPApplication application = (ODPApplication) mainScreen.getApplication();		
    		UILocalization localization = application.getUiLocalization();	
			// getDetails() must be non-null, because both the type and the next-payment date are
			// read from it.
			type.setText(DataHelper.getAutopyamentType(autoPayment.getDetails().getPayType(), localization));
			header.setText(autoPayment.getName());
			status.setText(DataHelper.GetAutopaymentStatus(autoPayment.getStatusID(), localization));
			// Formats the payment date with the shared shortDate formatter on ODPApplication.
			nextPayment.setText(ODPApplication.shortDate.format(autoPayment.getDetails().getPayDate()));
			
			// Delete mode hides the regular buttons, shows the yes/no row, and replaces the screen
			// title and the header. The autopayment name set a few lines above is overwritten with
			// the confirmation question.
			if(mode == AUTOPAYMENT_DELETE_MODE){
				disableButtons();
				if(yesNoButtonsLayout != null){
					yesNoButtonsLayout.setVisibility(View.VISIBLE);
				}
				mainScreen.setParusTitle(localization.getDeletingAutoPayment());
				header.setText(localization.getAutopaymentDeleteConfirmationMessage() + "?");
			}else{
				// Pause mode does the same with the pause texts. Calling disableButtons after the
				// layout changes instead of before makes no difference to the result.
				if(mode == AUTOPAYMENT_PAUSE_MODE){
					if(yesNoButtonsLayout != null){
						yesNoButtonsLayout.setVisibility(View.VISIBLE);
					}
					mainScreen.setParusTitle(localization.getPauseAutopayment());
					header.setText(localization.getPauseAutopaymentConfirmMessage() + "?");
					disableButtons();
				}
			}
		}
	}
	
	/**
	 * Finds the views and applies the normal typeface to them.
	 */
	private void initializeComponents() {		
		// Every label and button found below gets the same application-wide typeface.
		Typeface normalFont= ODPApplication.normalTypeface;
		
		nextPaymentLabel = (TextView) rootView.findViewById(R.id.autopayment_details_next_payment_label);
		nextPaymentLabel.setTypeface(normalFont);		
		
		nextPayment = (TextView) rootView.findViewById(R.id.autopayment_details_next_payment);
		nextPayment.setTypeface(normalFont);		
		
		numberLabel = (TextView) rootView.findViewById(R.id.autopayment_details_number_label);
		numberLabel.setTypeface(normalFont);
		
		number = (TextView) rootView.findViewById(R.id.autopayment_details_number);
		number.setTypeface(normalFont);
		
		amountLabel = (TextView) rootView.findViewById(R.id.autopayment_details_amount_label);
		amountLabel.setTypeface(normalFont);		
		
		amount = (TextView) rootView.findViewById(R.id.autopayment_details_amount);
		amount.setTypeface(normalFont);

		typeLabel = (TextView) rootView.findViewById(R.id.autopayment_details_type_label);
		typeLabel.setTypeface(normalFont);
				
		type = (TextView) rootView.findViewById(R.id.autopayment_details_type);
		type.setTypeface(normalFont);
		
		pause = (Button) rootView.findViewById(R.id.autopayment_details_pause);
		pause.setTypeface(normalFont);		
		
		edit = (Button) rootView.findViewById(R.id.autopayment_details_edit);
		edit.setTypeface(normalFont);
		
		header = (TextView) rootView.findViewById(R.id.autopayment_details_header);
		header.setTypeface(normalFont);
		
	    statusLabel = (TextView) rootView.findViewById(R.id.autopayment_details_status_label);
		statusLabel.setTypeface(normalFont);
		
		status = (TextView) rootView.findViewById(R.id.autopayment_details_status);
		status.setTypeface(normalFont);
		
		delete = (Button) rootView.findViewById(R.id.autopayment_details_delete);
		delete.setTypeface(normalFont);
		
		perform = (Button) rootView.findViewById(R.id.autopayment_details_perform);
		perform.setTypeface(normalFont);
		
		yesButton = (Button) rootView.findViewById(R.id.autopayment_details_yes_button);
		yesButton.setTypeface(normalFont);					
		
		noButton = (Button) rootView.findViewById(R.id.autopayment_details_cancel_button);
		noButton.setTypeface(normalFont);

		// The two button rows are kept as plain Views and are not styled. setData and
		// disableButtons check them for null before use.
		yesNoButtonsLayout = rootView.findViewById(R.id.autopayment_details_yes_no_buttons_layout);
		defaultButtonsLayout = rootView.findViewById(R.id.default_buttons_layout);
	}

	@Override
	public void resetUItext() {
		ODPApplication application = (ODPApplication) getActivity().getApplication();		
		final UILocalization localization = application.getUiLocalization();
		if((autoPayment != null) && isPhoneNumberIsEthernetLogin(autoPayment.getPaymentNumber())){
			numberLabel.setText(localization.getLogin());
		} else {
			numberLabel.setText(localization.getCTN());
		}
		amountLabel.setText(localization.getAmount());
		typeLabel.setText(localization.getType());
		
		// The pause button's text follows the same status rule as the pause listener: status 2
		// shows "activate", and any other status shows "pause".
		if(!(autoPayment.getStatusID() == 2)){
			pause.setText(localization.getPauseAutopayment());												
		}else{
			pause.setText(localization.getActivate());	
		}
		edit.setText(localization.getEditAutopayment());		
		final ODPMainScreen mainScreen = (ODPMainScreen) getActivity();		
		// Sets the details title, which setData later replaces in delete or pause mode.
		mainScreen.setParusTitle(localization.getAutopaymentDetails());
		delete.setText(localization.getDeleteAutopayment());
		perform.setText(localization.getPerformPayment());
		yesButton.setText(localization.getYes());	
		// ORs the underline flag into the existing paint flags, so the other flags are kept.
		yesButton.setPaintFlags(yesButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		noButton.setText(localization.getNo());
		statusLabel.setText(localization.getStatus());
		nextPaymentLabel.setText(localization.getNextPayment());
	}
	
	/**
	 * Returns true at the first ethernet prefix setting that the number starts with. If there are
	 * no prefixes, the loop does not run and the result is false.
	 */
	private boolean isPhoneNumberIsEthernetLogin(String phoneNumber){
		//Get ethernet prefixes
		ODPApplication application = ODPApplication.getInstance();
		
		for(SettingItem item : application.getEthernetPrefixes()){
			if(phoneNumber.startsWith(item.getSettingValue())){
				//ctn is ethernet login
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the hidden buttons and the default row take no space.
	 * Each null check lets the method run before initializeComponents has assigned the views.
	 */
	public void disableButtons(){
		if(edit != null){
			edit.setVisibility(View.GONE);
		}
		if(perform != null){
			perform.setVisibility(View.GONE);
		}						
		if(delete != null){
			delete.setVisibility(View.GONE);
		}
		if(pause != null){
			pause.setVisibility(View.GONE);
		}							
		if(defaultButtonsLayout != null){
			defaultButtonsLayout.setVisibility(View.GONE);
		}
	}
}
