/*
 * Shows the subscriber's current tariff plan and a list of tariff plans they can switch to. Each
 * resume restarts a loader with the stored login and password and shows a spinning progress view.
 * When the load finishes, the XML reply is parsed into SubscriberData, which fills the
 * current-tariff label and adds one row per service that is a TP and is not on. Tapping a row's
 * title opens its menu card in ODPMainScreen. Tapping its side button asks for confirmation, runs
 * ManageServiceTask, and reloads the data when the task ends, provided the fragment is still
 * added.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.cabinet.InfoRequestLoader;
import com.evsario.odp.cabinet.ManageServiceTask;
import com.evsario.odp.cabinet.Service;
import com.evsario.odp.cabinet.Services;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.odp.model.ServiceParams;
import com.evsario.ui.widget.Switch;
import com.evsario.ussdmenu.data.CardItem;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public class ChangeTarifFragment extends Fragment implements
LoaderManager.LoaderCallbacks<String>{

	private static final String TAG = ChangeTarifFragment.class.getName();
	
	private ViewGroup mData;
	private ViewGroup mProgress;
	private ImageView mCircle;
	
	
	private LinearLayout mContent;

	private TextView mTarifTitle;
	private TextView mTarifValue;
	
	private LinearLayout mTarrifs;
	
	private Animation mRotation;

	private static final int LOADER_MAIN_DATA 	= 1;
	
	/**
	 * True only while restoreChanges calls setChecked on a Switch; false at all other times.
	 */
	private boolean mSelfChange = false;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.change_tarif_fragment, container,false);
		mData 			= (ViewGroup) root.findViewById(R.id.data);
		mProgress 		= (ViewGroup) root.findViewById(R.id.progress);
		mCircle 		= (ImageView) root.findViewById(R.id.circle);
		TextView progressMessage = (TextView)root.findViewById(R.id.progressMessage);
		progressMessage.setTypeface(ODPApplication.normalTypeface);
		
		mContent = (LinearLayout) root.findViewById(R.id.content);
		
		// enableTransitionType exists only from API 16, so older platforms skip it; the call
		// expects the content layout to already carry a LayoutTransition.
		if(Build.VERSION.SDK_INT >= 16){
			mContent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
		}
		
		mTarifTitle = (TextView) root.findViewById(R.id.current_title);
		mTarifTitle.setTypeface(ODPApplication.normalTypeface);
		
		mTarifValue = (TextView) root.findViewById(R.id.current_tarif);
		mTarifValue.setTypeface(ODPApplication.normalTypeface);
		// Looks up the menu card by the plan's on B-number and falls back to its SOC. If there is
		// no tag, no operator or no match, the tap does nothing; tarifInfo shows a dialog in that
		// case instead.
		mTarifValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CardItem cm = null;
				if (v.getTag() != null) {
					Service tp = (Service) v.getTag();
					if (ODPApplication.getInstance().getOperator() != null) {
						cm = ODPApplication.getInstance().getOperator()
								.findByBNumber(tp.getBNOn());
						if (cm == null){
							cm = ODPApplication.getInstance().getOperator()
									.findBySOC(tp.getSOC());							
						}
					}
				}
				if (cm != null) {
					Intent intent = new Intent(getActivity(),
							ODPMainScreen.class);
					intent.setAction("com.evsario.odp.intent.SHOW_MENU");
					intent.putExtra("menu_id", cm.getId());
					getActivity()
							.startActivity(intent);
				}
			}
		});
		
		
		mTarrifs = (LinearLayout) root.findViewById(R.id.tarrifs);
		
		return root;
	}
	
	/**
	 * Attached to each row's side button, so a change always goes through the confirmation dialog
	 * first.
	 */
	private View.OnClickListener serviceChanged = new View.OnClickListener() {
		
		public void onClick(View view) {
			showConfirmation(view);
			
		}
	};
	
	/**
	 * Matches by on B-number only, with no SOC fallback like the current-tariff label has, and
	 * shows the tariff-not-found dialog when no card is found.
	 */
	private View.OnClickListener tarifInfo = new View.OnClickListener() {

		public void onClick(View v) {
			CardItem cm = null;
			if (v.getTag() != null) {
				Service tp = (Service) v.getTag();
				if (ODPApplication.getInstance().getOperator() != null) {
					cm = ODPApplication.getInstance().getOperator()
							.findByBNumber(tp.getBNOn());
				}
			}
			if (cm != null) {
				Intent intent = new Intent(getActivity(),
						ODPMainScreen.class);
				intent.setAction("com.evsario.odp.intent.SHOW_MENU");
				intent.putExtra("menu_id", cm.getId());
				getActivity()
						.startActivity(intent);
			} else {
				UIHelper.getInstance().showTarifNotFoundDialog(getActivity());
			}
		}
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume forces a fresh load, so the list reflects changes made elsewhere while the
		// fragment was hidden.
		update();
		if(getActivity() != null && getActivity() instanceof ODPMainScreen){
			Intent intent = new Intent(getActivity(), ODPMainScreen.class);
			intent.setAction("com.evsario.odp.intent.SHOW_HOME");
			// The custom up button, which sends SHOW_HOME, is set only inside ODPMainScreen and
			// only when the up_from_card resource is true.
			if(getResources().getBoolean(R.bool.up_from_card))
				((ODPMainScreen)getActivity()).setCustomNavigationButton(intent, R.drawable.ic_ab_up);
		}
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.setTitle(activity.getText(R.string.navigation_cabinet));
	}
	
	private void update() {
		reloadSubscriberInfo();
		updateTitle();
	}
	
	private void reloadSubscriberInfo(){
		reloadSubscriberInfo(true);
	}
	
	/**
	 * restartLoader drops any load already running under this id and starts over with the new
	 * bundle, so current credentials are always used. The bundle keys must match the ones
	 * onCreateLoader reads. The progress view stays up until onLoadFinished calls hideProgress.
	 */
	private void reloadSubscriberInfo(boolean force){
		 Bundle cardBundle = new Bundle();
		 cardBundle.putString("ctn", ODPApplication.getLogin());
		 cardBundle.putString("pass", ODPApplication.getPassword());
		 cardBundle.putBoolean("force", force);
		 
		 getLoaderManager().restartLoader(LOADER_MAIN_DATA, cardBundle, this);
		 
		 showProgress();
	}

	public void updateTitle() {
		getActivity().sendBroadcast(
				ODPMainScreen.getSetTitleIntent(getResources().getString(
						R.string.change_tarif), ODPMainScreen.TAB_CABINET));
	}

	/**
	 * Sends the B-number that flips the service's state. A service that is on gets its off number,
	 * and one that is off gets its on number. Rows built here list only services that are off, so
	 * they request the on number. A view without a Service tag is ignored.
	 */
	private void saveChanges(final View view){
		hideConfirmation();

		if(view.getTag() != null && view.getTag() instanceof Service){
			Service service = (Service) view.getTag();
			final String bNumber = service.isOn() ? service.getBNOff() : service.getBNOn();
			ServiceParams sp = new ServiceParams();
			sp.setSoc(service.getSOC());
			sp.setBnumber(bNumber);
			sp.setUssd(service.getUSSD());
			sp.setDesc("personal:/" + ODPApplication.getLogin());
			new ManageServiceTask(getActivity(), sp, new OnServiceManageCompleted(this)).execute();
		}
	}
	
	/**
	 * Acts only on Switch views. The rows built in addService use ImageButton, so for them this
	 * returns without doing anything.
	 */
	private void restoreChanges(View view){
		if(view instanceof Switch && view.getTag() != null){
			Service service = (Service) view.getTag();
			Switch aSwitch = (Switch) view;
			mSelfChange = true;
			aSwitch.setChecked(service.isOn());
			mSelfChange = false;
		}
	}
	
	/**
	 * OK saves the change. Both the cancel button and a back or outside cancel call
	 * restoreChanges. The typeface is applied after show(), once the dialog's views exist.
	 */
	private void showConfirmation(final View view) {

     		Dialog d = new AlertDialog.Builder(getActivity())
     		.setTitle(R.string.dialog_confirm_title)
     		.setMessage(R.string.dialog_message_save_changes)
     		.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveChanges(view);
				}
     			
     		})
     		.setCancelable(true)
     		.setOnCancelListener(new DialogInterface.OnCancelListener(){

						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							restoreChanges(view);
						}
     			})     		
     		.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener(){

     			public void onClick(DialogInterface dialog, int which) {
     				dialog.dismiss();
     				restoreChanges(view);
	 			}
     			
     		})
     		.create();
     		d.show();
     		
     		UIHelper.getInstance().setDialogTypeface(d);

	}
	private void hideConfirmation() {
	}
	
	/**
	 * When false, an empty reply or a failed login hides the data without any dialog.
	 * showAuthirizationFailed sets it back to false after showing its dialog.
	 */
	private boolean mManualAuthorization = false;
	
	private void showAuthirizationFailed(){
		Dialog d = new AlertDialog.Builder(getActivity())
 		.setMessage(R.string.invalid_password)
 		.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
 			
 		})
 		.setCancelable(true)
 		.setOnCancelListener(new DialogInterface.OnCancelListener(){

					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
 			})     		
 		.create();
 		d.show();
 		
 		UIHelper.getInstance().setDialogTypeface(d);
 		mManualAuthorization = false;
		
	}
	
	private void showNoConnectionMessage(){
		Dialog d = new AlertDialog.Builder(getActivity())
 		.setMessage(R.string.network_not_available)
 		.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
 			
 		})
 		.setCancelable(true)
 		.setOnCancelListener(new DialogInterface.OnCancelListener(){

					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
 			})     		
 		.create();
 		d.show();
 		
 		UIHelper.getInstance().setDialogTypeface(d);
	}
	
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// Any id other than LOADER_MAIN_DATA returns null.
		InfoRequestLoader loader = null;
		switch (id) {
		case LOADER_MAIN_DATA:
			loader = new InfoRequestLoader(getActivity(), args.getString("ctn"), args.getString("pass"), args.getBoolean("force")); 
			break;
		}
		
		return loader;
	}

	public void onLoadFinished(Loader<String> loader, String data) {
		// hideProgress makes the data visible first; mainDataRequestFinished may hide it again on
		// failure.
		hideProgress();
		switch(loader.getId()){
			case LOADER_MAIN_DATA:
				mainDataRequestFinished(data);
				break;
		}
	}
	
	private void mainDataRequestFinished(String data) {
		// An empty or null reply leaves the previously shown data in place and visible.
		if (TextUtils.isEmpty(data)) {
			if(mManualAuthorization)
				showNoConnectionMessage();										
		} else {
			XmlPullParserFactory factory;
			try {
				factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				// getBytes uses the platform default charset, and the null encoding lets the
				// parser detect the encoding itself.
				parser.setInput(new ByteArrayInputStream(data.getBytes()), null);
				SubscriberData subscriberData = new SubscriberData(parser);
				if (subscriberData != null && subscriberData.isSuccess()) {
					showSubscriberData(subscriberData);
				}else{
					if(mManualAuthorization)
						showAuthirizationFailed();
					mData.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				mData.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
	}
	
	private void showSubscriberData(SubscriberData data) {
		// Called only after a successful reply, which marks the stored password as accepted.
		ODPApplication.setPasswordUsed();
		// current tariff plan
		Service tp = data.getTP();
		if (tp != null) {
			mTarifValue.setText(tp.getTitle());
			mTarifValue.setTag(tp);
		}else{
			mTarifValue.setText("");
			mTarifValue.setTag(null);
		}

		addServices(data.services);
	}
	
	private void addServices(Services services) {
		// Clearing first keeps rows from piling up across reloads. The header is added even when
		// services is null or empty.
		mTarrifs.removeAllViews();
		addHeader(getString(R.string.available_tariffs), mTarrifs);
		if(services != null)
			for (Service service : services) {
				// Only plans that are off are listed, which excludes the current one. For example,
				// services [TP on A, TP off B, non-TP C] yield the header plus a row for B.
				if (service.isTP() && !service.isOn()) {
					addService(service);
				}
			}
	}
	
	private void addHeader(String title, ViewGroup parent){
		View root = getActivity().getLayoutInflater().inflate(R.layout.tarif_header, parent, false);
		TextView text1 = ((TextView) root.findViewById(android.R.id.text1));
		text1.setTypeface(ODPApplication.boldTypeface);
		text1.setText(title);
		parent.addView(root);
	}
	
	private void addService(Service tarif) {
		// Inflating with attachToRoot false and then calling addView lets the layout params come
		// from mTarrifs without attaching twice. Both buttons carry the same Service tag, which
		// their listeners read.
		View root = getActivity().getLayoutInflater().inflate(R.layout.tarif_item, mTarrifs, false); 
		Button button1 =(Button)root.findViewById(android.R.id.button1);
		button1.setTypeface(ODPApplication.normalTypeface);
		button1.setTag(tarif);
		button1.setText(tarif.getTitle());
		button1.setOnClickListener(tarifInfo);
		ImageButton button2 =(ImageButton)root.findViewById(android.R.id.button2);
		button2.setOnClickListener(serviceChanged);
		button2.setTag(tarif);
		mTarrifs.addView(root);
	}
	


	/**
	 * The loader's string is parsed at once and never kept, so nothing needs releasing here.
	 */
	public void onLoaderReset(Loader<String> loader) {
		
	}
	
	private void showProgress(){
		mData.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
		// A count of -1 equals Animation.INFINITE, so the spinner runs until hideProgress cancels
		// it. A new animation is loaded on each call.
		mRotation.setRepeatCount(-1);
		mCircle.startAnimation(mRotation);
	}
	
	private void hideProgress(){
		mData.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		if(mRotation != null){
			mRotation.cancel();
			mRotation = null;
		}
	}
	
	/**
	 * Holds the fragment only through a WeakReference, so a running task does not keep a closed
	 * fragment alive.
	 */
	public static class OnServiceManageCompleted implements ManageServiceTask.onEndListener{
		private WeakReference<ChangeTarifFragment> parentRef;
		
		public OnServiceManageCompleted(ChangeTarifFragment parent){
			parentRef = new WeakReference<ChangeTarifFragment>(parent);
		}
		
		public void onEnd(boolean success) {
			ChangeTarifFragment parent = parentRef.get();
			// Reloads whether or not the change succeeded, so the list shows the server's actual
			// state. The isAdded check skips the reload after the fragment is detached, since
			// getActivity and the loader manager then have nothing to work with.
			if(parent != null && parent.isAdded()){
				parent.reloadSubscriberInfo(true);
			}
		}
		
		
	}
}
