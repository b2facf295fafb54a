/*
 * Shows progress while the application runs a manual sync and reports how it ended. startDownload
 * shows a spinning circle and either shows a no-network message or asks ODPApplication for a
 * manual sync. A receiver registered in onAttach and removed in onDetach listens for two actions.
 * SYNC_PROGRESS moves the horizontal bar and sets the info text. PRESYNC_COMPLETE with a
 * SyncResult stops the spin and shows success or a network error. Each onResume restarts the
 * spinner and broadcasts a two-step breadcrumb path.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.model.PathSegment;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class DownloadDataFragment extends Fragment {

	private ImageView mCircle;
	private TextView mMessage;
	private ViewGroup mProgressBar;
	private Animation mRotation;
	private ProgressBar mHorizontalProgress;
	private TextView mInfo;

	/**
	 * Registered through the activity, so onReceive runs on the main thread and can touch the
	 * views directly.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.evsario.odp.PRESYNC_COMPLETE".equals(intent.getAction())) {
				// A completion broadcast without a "result" extra is ignored, and the circle keeps
				// spinning.
				if (intent.hasExtra("result")) {
					hideDownload();
					SyncResult result = intent.getParcelableExtra("result");
					if (!result.hasError()) {
						showSuccess();
					} else {
						showLoadingError();
					}
				}
			} else if ("com.evsario.odp.SYNC_PROGRESS".equals(intent
					.getAction())) {
				// A progress broadcast without a value resets the bar to 0.
				mHorizontalProgress.setProgress(intent
						.getIntExtra("progress", 0));
				try {
					// The "title" extra is a string resource id, not text. An id that resolves to
					// no resource makes setText throw, and the catch then keeps the previous info
					// text.
					mInfo.setText(intent.getIntExtra("title", R.string.empty));
				} catch (Exception e) {
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_data_fragment, container,
				false);
		mMessage = (TextView) view.findViewById(R.id.message);
		// The message stays hidden and the spinner group takes no space until showDownloading
		// reveals them.
		mMessage.setVisibility(View.INVISIBLE);
		mMessage.setTypeface(ODPApplication.normalTypeface);
		mProgressBar = (ViewGroup) view.findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);
		mCircle = (ImageView) view.findViewById(R.id.circle);
		mHorizontalProgress = (ProgressBar) view
				.findViewById(R.id.horizontalProgress);
		mHorizontalProgress.setProgress(0);
		mInfo = (TextView) view.findViewById(R.id.info);
		mInfo.setTypeface(ODPApplication.normalTypeface);
		return view;
	}

	public void startDownload() {
		showDownloading();
		// The spinner appears first and is replaced by the error message when no network is
		// reported.
		if (!ODPApplication.isNetworkAvaiable()) {
			showNoNetworkError();
		} else {
			ODPApplication.requestManualSync();
		}
	}

	public void showDownloading() {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(R.string.progress_message);
		mProgressBar.setVisibility(View.VISIBLE);
		// A fresh animation is loaded on each call. With infinite repeats it turns until
		// hideDownload cancels it.
		mRotation = AnimationUtils
				.loadAnimation(getActivity(), R.anim.rotation);
		mRotation.setRepeatCount(Animation.INFINITE);
		mCircle.startAnimation(mRotation);
	}

	private void hideDownload() {
		// Does nothing when no animation is running. Clearing the field marks the spin as stopped.
		if (mRotation != null) {
			mRotation.cancel();
			mRotation = null;
		}
	}

	private void showLoadingError() {
		mProgressBar.setVisibility(View.GONE);
		mMessage.setText(R.string.network_error);
		mMessage.setVisibility(View.VISIBLE);
	}

	private void showNoNetworkError() {
		mProgressBar.setVisibility(View.GONE);
		mMessage.setText(R.string.network_not_available);
		mMessage.setVisibility(View.VISIBLE);
	}

	private void showSuccess() {
		// Success makes the progress group INVISIBLE, so it keeps its layout space. The error
		// paths use GONE and free it.
		mProgressBar.setVisibility(View.INVISIBLE);
		mMessage.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evsario.odp.PRESYNC_COMPLETE");
		filter.addAction("com.evsario.odp.SYNC_PROGRESS");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume restarts the spinner, even when a previous sync already ended.
		showDownloading();
		PathSegment act = new PathSegment(getString(R.string.app_settings),
				null);
		PathSegment data = new PathSegment(getString(R.string.downloading_data),
				null);
		// Breadcrumb of two segments: settings, then downloading data. Neither segment carries a
		// second value.
		Util.sendPathBroadcast(new PathSegment[] { act, data });
	}
}
