/*
 * Shows a splash screen whose progress bar a Handler raises by 10 every 300 ms from attach onward.
 * The message that would push it past 100 opens the main screen with the SHOW_HOME action, so that
 * happens on the eleventh message, about 3.3 s after attach. Detach cancels pending messages so
 * nothing fires afterward.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;

import tj.beeline.odp.R;

public class SplashFragment extends Fragment {

	private static final String TAG = SplashFragment.class.getName();
	private ProgressBar mHorizontalProgress;
	private TextView mInfo;	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View root  = inflater.inflate(R.layout.splash_fragment, container, false);
    	mHorizontalProgress = (ProgressBar)root.findViewById(R.id.horizontalProgress);
    	mHorizontalProgress.setProgress(0);
    	mInfo = (TextView)root.findViewById(R.id.info);
    	mInfo.setTypeface(ODPApplication.normalTypeface);
    	return root;
    }   
   
    /**
     * Each message either advances the bar and schedules the next one, or starts the main screen
     * and ends the loop. Any exception is swallowed, and since no new message is sent, the loop
     * stops.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				int current = mHorizontalProgress.getProgress() + 10;
				if (current > 100) {					
					Intent intent = new Intent(getActivity(), ODPMainScreen.class);
					intent.setAction("com.evsario.odp.intent.SHOW_HOME");
					startActivity(intent);
				} else {
					mHorizontalProgress.setProgress(current);
					mHandler.sendEmptyMessageDelayed(0, 300);					
				}
			} catch (Exception ex) {
			}			
		}
    };    
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The first tick is delayed 300 ms, after onCreateView has normally created the progress
		// bar.
		mHandler.sendEmptyMessageDelayed(0, 300);
	}

	@Override	
	public void onDetach() {				
		// Removing pending messages stops the loop, so a detached fragment never starts the
		// activity.
		mHandler.removeMessages(0);
		super.onDetach();
	}
	
}
