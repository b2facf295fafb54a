/*
 * Shows the current subscriber's status, phone number, registration date and type, with labels
 * taken from the localization. onCreateView inflates the layout, looks up the views and fills them
 * in one pass, so the subscriber must already be stored in the application when the view is
 * created. resetUItext can run again later to refresh the text.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.SubscriberStatus;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tj.beeline.odp.R;

public class SubscriberDetailsFragment extends FragmentBase {
	private View rootView;
	private TextView header;
	private TextView statusLabel;
	private TextView status;
	private TextView ctnLabel;
	private TextView ctn;
	private TextView registrationDateLabel;
	private TextView registrationDate;
	private TextView typaLabel;
	private TextView type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.subscriber_details_layout, container, false);
		// initializeComponents must run before resetUItext, which writes into the fields it sets.
		initializeComponents();
		resetUItext();
		return rootView;
	}
	
	private void initializeComponents() {
		Typeface normalFont = ODPApplication.normalTypeface;
		
		header = (TextView)rootView.findViewById(R.id.subscriber_details_header);
		header.setTypeface(normalFont);
		
		statusLabel= (TextView)rootView.findViewById(R.id.subscriber_details_status_label);
		statusLabel.setTypeface(normalFont);
		
		status= (TextView)rootView.findViewById(R.id.subscriber_details_status);
		status.setTypeface(normalFont);
		
		ctnLabel = (TextView)rootView.findViewById(R.id.subscriber_details_ctn_label);
		ctnLabel.setTypeface(normalFont);
		
		ctn = (TextView)rootView.findViewById(R.id.subscriber_details_ctn);
		ctn.setTypeface(normalFont);
		
		registrationDateLabel = (TextView)rootView.findViewById(R.id.subscriber_details_registration_date_label);
		registrationDateLabel.setTypeface(normalFont);
		
		registrationDate = (TextView)rootView.findViewById(R.id.subscriber_details_registration_date);
		registrationDate.setTypeface(normalFont);
		
		typaLabel = (TextView)rootView.findViewById(R.id.subscriber_details_type_label);
		typaLabel.setTypeface(normalFont);
		
		type= (TextView)rootView.findViewById(R.id.subscriber_details_type);
		type.setTypeface(normalFont);
	}

	@Override
	public void resetUItext() {
		ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
        ODPApplication parusApplication = (ODPApplication) mainScreen.getApplication();
        UILocalization uiLocalization = parusApplication.getUiLocalization();
        statusLabel.setText(uiLocalization.getStatus());
        
        Subscriber subscriber = parusApplication.getSubscriber();
        ArrayList<SubscriberStatus> subscriberStatuses = parusApplication.getSubscriberStatuses();
    	// The status name is taken from the first entry whose language id matches the app's
    	// current language and whose status id equals the subscriber's. With no statuses or no
    	// match, the status view keeps its layout text.
    	if(subscriberStatuses != null){
    		int subscriberStatusCount = subscriberStatuses.size();
    		for(int i = 0; i < subscriberStatusCount; i++){
    			SubscriberStatus subscriberStatus = subscriberStatuses.get(i);
    			if(subscriberStatus.getLangId() == ODPApplication.getInstance().getParusLangId()){
    				if(subscriberStatus.getStatusId().equals(subscriber.getStatusID())){
    					status.setText(subscriberStatus.getStatusName());
    					break;
    				}
    			}
    		}
    	}

        ctnLabel.setText(uiLocalization.getCTN());
        ctn.setText(subscriber.getCTN());
        // The pattern gives a two-digit day, month, four-digit year and 24-hour time, formatted in
        // the device's default locale and time zone.
        SimpleDateFormat sdf =new SimpleDateFormat("dd.MM.yyyy HH:mm");
        registrationDateLabel.setText(uiLocalization.getSubscriberRegisteredDate());
        registrationDate.setText(sdf.format(subscriber.getRegDate()));
        
        typaLabel.setText(uiLocalization.getType());
        // The type is always shown as the fixed text "Prepaid", whatever the subscriber data
        // holds.
        type.setText("Prepaid");
        header.setText(uiLocalization.getSubscriberDetails());
        mainScreen.setParusTitle(getString(R.string.parus_test));
	}
}
