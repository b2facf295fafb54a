/*
 * Shows one item from the application's hot list: its description, its name and, for Music items,
 * its price. The ARG_ID argument picks the item by index, and the views are bound again on every
 * resume. The submit button opens a confirmation dialog whose OK logs the request and sends the
 * purchase SMS.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Music;

import tj.beeline.odp.R;

public class RBTItemFragment extends Fragment {

	/**
	 * Index into ODPApplication.getRTBHotList(); the fragment needs arguments holding it before it
	 * resumes.
	 */
	public static final String ARG_ID = "id";
	
	private View mRoot;
	
	private TextView mArtist;
	private TextView mMelody;
	private TextView mPrice;
	private Button mSubmit;

	public RBTItemFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRoot =  inflater.inflate(R.layout.rbt_fragment, container, false);

		mArtist = (TextView)mRoot.findViewById(R.id.artist);
		mArtist.setTypeface(ODPApplication.normalTypeface);
		mMelody = (TextView)mRoot.findViewById(R.id.melody);
		mMelody.setTypeface(ODPApplication.boldTypeface);
		mPrice = (TextView)mRoot.findViewById(R.id.price);
		mPrice.setTypeface(ODPApplication.boldTypeface);
		mSubmit = (Button)mRoot.findViewById(R.id.submit);
		mSubmit.setTypeface(ODPApplication.boldTypeface);

		return mRoot;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Binding again here picks up a hot list that changed while the fragment was paused.
		update();
	}
	
	private void update() {

		int id = getArguments().getInt(ARG_ID);
		// An index out of range, for example 5 in a five-item list, leaves the views as they are
		// and the submit button without a listener.
		if (id >= 0 && id < ODPApplication.getRTBHotList().getItemsCount()) {
			final BaseItem item = ODPApplication.getRTBHotList().getItem(id);
			mArtist.setText(item.getDescription());
			mMelody.setText(item.getName());		

			if (item instanceof Music) {
				mPrice.setText(((Music)item).getPrice());
			} else {
				// For items that are not Music, any price from an earlier binding is cleared.
				mPrice.setText(null);
			}
						
			mSubmit.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					showConfirmationDialog(item);
				}
			});
		}		
	}
	
	private void showConfirmationDialog(final BaseItem item) {
		
			// Only Music items get a dialog; for other items the tap does nothing.
			if (item instanceof Music) {
			Dialog d = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dialog_title_rbt)
			.setMessage(getResources().getString(R.string.dialog_message_rbt, item.getName(), ((Music)item).getPrice()))
			.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					sendSMSMessage(item);
				}
			})
			.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setCancelable(true)
			.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					})
			.create();
			d.show();
			UIHelper.getInstance().setDialogTypeface(d);
		}
	}
	
	private void sendSMSMessage(BaseItem item) {
		
		if (item instanceof Music) {
			Music card = (Music)item;
			// The log entry is "rbt:/" followed by the item's name, for example "rbt:/Song" for an
			// item named Song.
			LogDB.sendSMS(String.format("rbt:/%s", item.getName()), card.getSMSNumber(), card.getSMSText());
			UIHelper.getInstance().sendSms(getActivity(), card.getSMSNumber(), card.getSMSText());
		}		
	}
}
