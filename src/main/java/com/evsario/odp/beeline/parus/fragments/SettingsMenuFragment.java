/*
 * Shows the service settings menu and carries out the status changes it offers. onCreateView only
 * inflates the layout. onViewCreated then finds and labels the items, attaches the click handlers
 * and sets the screen title. Subscriber details, change security code and change language start
 * ODPMainScreen with an action string. Pause/restart and unsubscribe first show a confirm dialog,
 * whose Yes button calls changeSubscriberStatus with "P", "3" or "9". changeSubscriberStatus sends
 * the request on an AsyncTask. On status "0" it either clears user data and opens login, or stores
 * the new status and relabels the pause item.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.helpers.DialogHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import tj.beeline.odp.R;

public class SettingsMenuFragment extends FragmentBase{

	private View rootView;
	private TextView subscriberDetailsMenuItem;
	private TextView pauseServiceMenuItem;
	private TextView changeSCMenuItem;
	private TextView changeLanguageMenuItem;
	private TextView unsubscribeMenuItem;
	
	public static final String SETTINGS_MENU = "SETTINGS_MENU";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_menu_layout, container,false);			
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// rootView was assigned in onCreateView, so the views can be looked up here.
		initializeComponents();
		setEventHandlers();
		// Casts the host activity to ODPMainScreen, so this fragment must be hosted by that
		// activity.
		updateMainTitle();
	}

	private void setEventHandlers() {
	
		subscriberDetailsMenuItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ODPMainScreen.class);		
				intent.setAction("com.evsario.odp.parus.intent.SUBSCRIBER_DETAILS");
				startActivity(intent);
			}
		});
		
		pauseServiceMenuItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				final Activity activity = getActivity(); 
				ODPApplication application  = (ODPApplication)activity.getApplication();
				final UILocalization uiLocalization = application.getUiLocalization();
				Subscriber subscriber = application.getSubscriber();
								
				// The status is read from the shared Subscriber at click time and must not be
				// null. After a successful change, the next click offers the opposite action.
				if(!subscriber.getStatusID().equals("P"))
				{
					DialogInterface.OnClickListener yesButtonEvent = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The confirm dialog closes before the request starts, because
							// changeSubscriberStatus shows its own progress dialog.
							dialog.dismiss();
							changeSubscriberStatus("P");			
						}
					};
					
					Dialog dialog = DialogHelper.getConfirmDialog(activity, 
							uiLocalization.getPauseService(), 
							uiLocalization.getPauseServiceConfirmMessage() + "?", 
							uiLocalization.getYes(), 
							uiLocalization.getCancel(), 
							yesButtonEvent);
					dialog.show();
					
				}else{			
					
					DialogInterface.OnClickListener yesButtonEvent = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// "3" is the status sent to restart, the same value onPostExecute
							// checks to show the success dialog.
							changeSubscriberStatus("3");			
						}
					};
					
					Dialog dialog = DialogHelper.getConfirmDialog(activity, 
							uiLocalization.getRestartService(), 
							uiLocalization.getRestartServiceConfirmMessage() + "?", 
							uiLocalization.getYes(), 
							uiLocalization.getCancel(), 
							yesButtonEvent);
					dialog.show();					
				}
			}			
		});
		
		changeSCMenuItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ODPMainScreen.class);		
				intent.setAction("com.evsario.odp.parus.intent.CHANGE_SECURITY_CODE");
				startActivity(intent);		
			}
		});
		
		changeLanguageMenuItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ODPMainScreen.class);		
				intent.setAction("com.evsario.odp.parus.intent.LANGUAGE_LIST");
				startActivity(intent);
			}
		});
		
		unsubscribeMenuItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final Activity activity = getActivity(); 
				ODPApplication application  = (ODPApplication)activity.getApplication();
				UILocalization uiLocalization = application.getUiLocalization();
				
				DialogInterface.OnClickListener yesButtonEvent = new DialogInterface.OnClickListener() {
					
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.dismiss();
	    				// "9" is the status onPostExecute treats as unsubscribe, which leads to
	    				// the login screen.
	    				changeSubscriberStatus("9");
	    			}    			
	        	};
	        	
	        	Dialog dialog = DialogHelper.getConfirmDialog(activity,
	    				uiLocalization.getDeregisterFromService(),
	    				uiLocalization.getUnsubscribeConfirmMessage(),
	    				uiLocalization.getYes(),
	    				uiLocalization.getCancel(),
	    				yesButtonEvent);
	    		dialog.show();																			
			}			
		});
	}
	
	private void updateMainTitle() {
		ODPMainScreen mainScreen = (ODPMainScreen)getActivity();
		ODPApplication application = (ODPApplication)mainScreen.getApplication();
		UILocalization uiLocalization = application.getUiLocalization();
		mainScreen.setParusTitle(uiLocalization.getManageServices());		
	}
	
	private void initializeComponents() {
		Typeface normalFont = ODPApplication.normalTypeface;
		
		ODPApplication application = (ODPApplication)getActivity().getApplication();
		UILocalization uiLocalization = application.getUiLocalization();
		Subscriber subscriber = application.getSubscriber();
		
		subscriberDetailsMenuItem = (TextView)rootView.findViewById(R.id.settings_menu_subscriber_details);
		subscriberDetailsMenuItem.setTypeface(normalFont);
		subscriberDetailsMenuItem.setText(uiLocalization.getSubscriberDetails());
		
		pauseServiceMenuItem = (TextView)rootView.findViewById(R.id.settings_menu_pause);
		pauseServiceMenuItem.setTypeface(normalFont);
		// The label is chosen when the view is created, with the same "P" test used by the
		// click handler. A later confirmed status change relabels it.
		if(!subscriber.getStatusID().equals("P")){
			pauseServiceMenuItem.setText(uiLocalization.getPauseService());
		}else{
			pauseServiceMenuItem.setText(uiLocalization.getRestartService());
		}
		
		changeSCMenuItem = (TextView)rootView.findViewById(R.id.settings_menu_change_sc);
		changeSCMenuItem.setTypeface(normalFont);
		changeSCMenuItem.setText(uiLocalization.getChangeMainCode());
		
		changeLanguageMenuItem = (TextView)rootView.findViewById(R.id.settings_menu_change_language);
		changeLanguageMenuItem.setTypeface(normalFont);
		changeLanguageMenuItem.setText(uiLocalization.getChangeLanguage());
		
		unsubscribeMenuItem = (TextView)rootView.findViewById(R.id.settings_menu_unsubscribe);
		unsubscribeMenuItem.setTypeface(normalFont);
		unsubscribeMenuItem.setText(uiLocalization.getDeregisterFromService());
	}
		
	private void changeSubscriberStatus(final String status) {
		// Activity, application, API and subscriber are captured on the UI thread before the task
		// starts, and both the background work and the callbacks use these references.
		final Activity activity = getActivity(); 
		final ODPApplication application  = (ODPApplication)activity.getApplication();
		final UILocalization uiLocalization = application.getUiLocalization();
		final ParusApi api = application.getApi();
		final Subscriber subscriber = application.getSubscriber();
		
		new AsyncTask<Void, Void, ApiResponse>(){

			Dialog dialog = null;
			
			@Override
			protected void onPreExecute(){				    		
	    		dialog = application.getProgressDialog(activity);	    		
	    		application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());	    		
	    	}
			
			@Override
			protected ApiResponse doInBackground(Void... params) {
				// The response is passed straight to onPostExecute, which treats null as a
				// failure.
				return api.changeSubscriberStatus(subscriber.getID(), status, application.getParusAppId());				
			}
						
			@Override
			protected void onPostExecute(ApiResponse apiResponse){
				application.dismissProgressDialog(dialog);				
				// A null response or any status other than "0" leaves the stored status and the
				// labels unchanged and shows no message.
				if(apiResponse != null && apiResponse.getStatus().equals("0")){	//0-status changed
					if(status.equals("9")){	//unsubscribe from ODP							
						Intent intent = new Intent(activity, ODPMainScreen.class);	
						intent.setAction("com.evsario.odp.parus.intent.LOGIN");
						
						// User data is cleared and the menu button hidden, if the main screen has
						// one, before the login screen is started.
						application.clearUserRelatedData();						
						ODPMainScreen mainScreen = (ODPMainScreen)activity;
						View parusMenuButton = mainScreen.getparusMenuButton();
						if(parusMenuButton != null){
							parusMenuButton.setVisibility(View.GONE);
						}						
						activity.startActivity(intent);						
					}else{							
						// Updates the shared Subscriber, so the pause item's click test sees the
						// new value. For example, after "P" succeeds the label becomes restart,
						// and the next confirm sends "3".
						application.getSubscriber().setStatusID(status);
						pauseServiceMenuItem.setText(status.equals("P") ? uiLocalization.getRestartService() : uiLocalization.getPauseService());
						
						if(status.equals("P")){	//pause ODP									
							// Reuses the task's dialog field, which previously held the progress
							// dialog dismissed above, for the paused notice. Its title comes from
							// a string resource.
							dialog = DialogHelper.getDialog(activity,  getString(R.string.parus_test), application.getUiLocalization().getYouArePausedMessage()+".");
							dialog.show();						
						}else if(status.equals("3")){
							//Restart ODP
							Dialog dialog = DialogHelper.getDialog(activity, "", uiLocalization.getOperationSucceded());
							dialog.show();														
						}														
					}
				}
			}
		}.execute();		
	}
}
