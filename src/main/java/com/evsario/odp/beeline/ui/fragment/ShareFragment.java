/*
 * Sends an SMS with a share text to a phone number that the user types in or picks from contacts.
 * onCreateView wires the views, and update sets the texts and focus. onResume retitles the main
 * screen, broadcasts a navigation path and raises the keyboard. Sending goes through a
 * confirmation dialog and then sendSms, which splits the text into parts and sends them once the
 * host ODPMainScreen reports that SEND_SMS is granted. Picking a contact waits on READ_CONTACTS in
 * the same way, then starts a picker whose result onActivityResult reads. Both permission requests
 * cast the host activity to ODPMainScreen.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.model.PathSegment;
import com.evsario.utils.PermissionHandler;
import com.evsario.utils.Util;

import java.util.ArrayList;

import tj.beeline.odp.R;

public class ShareFragment extends Fragment {

	/**
	 * Request code used to recognise the contact picker's result in onActivityResult.
	 */
	private static final int ACTIVITY_CONTACT = 1001;
	TextView mText;
	Button mSendButton;
	EditText mPhoneNumber;
	ImageButton mSelectContact;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.share_fragment, container, false);

		mText = (TextView) root.findViewById(R.id.share_text);
		mText.setTypeface(ODPApplication.normalTypeface);
		mSendButton = (Button) root.findViewById(R.id.send);
		mSendButton.setTypeface(ODPApplication.boldTypeface);

		mSendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSMSwithDialog();

			}
		});
		mPhoneNumber = (EditText) root.findViewById(R.id.phone);
		mPhoneNumber.setTypeface(ODPApplication.normalTypeface);
		mPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send stays disabled while the number field is empty.
				mSendButton.setEnabled(!TextUtils.isEmpty(s));
			}
		});
		// Clearing the field runs the watcher above, so Send starts disabled. This only works
		// because the watcher is attached first.
		mPhoneNumber.setText(null);
		mSelectContact = (ImageButton) root.findViewById(R.id.select_contact);
		mSelectContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectContact();
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMainTitle();
		if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
			((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
		}
		update();

		// A non-empty PATH argument names this screen in the path broadcast; otherwise the share
		// navigation label is used.
		String path = "";
		if (getArguments() != null) {
			path = getArguments().getString("PATH");
		}
		if (TextUtils.isEmpty(path)) {
			path = getString(R.string.navigation_share);
		}
		// The single path segment carries an intent with the SHOW_SHARE action.
		Util.sendPathBroadcast(new PathSegment[] { new PathSegment(path, new Intent(
				"com.evsario.odp.intent.SHOW_SHARE")) });

		// The keyboard is shown on resume and hidden on pause, so it appears and disappears with
		// the screen.
		showKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}

	protected void update() {
		mText.setText(R.string.share_text);
		mSendButton.setText(R.string.send_button);
		mPhoneNumber.setHint(R.string.phone_number);
		// showKeyboard targets the number field, so it needs the focus here.
		mPhoneNumber.requestFocus();
	}

	public void updateMainTitle() {
		getActivity().sendBroadcast(
				ODPMainScreen.getSetTitleIntent(
						getString(R.string.navigation_share),
						ODPMainScreen.TAB_SHARE));
	}

	protected void sendSMSwithDialog() {
		// The number and text are read once, when the dialog is built.
		final String number = mPhoneNumber.getText().toString();
		final String text = getString(R.string.send_link_smstext);
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_confirm_title)
				.setMessage(
						getString(R.string.dialog_send_sms_confirmation_message,
								number, text))
				.setNegativeButton(R.string.cancel_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The fragment is popped right after the send is requested, even
								// though the send itself may still be waiting for the permission.
								sendSms(number, text);
								if (getActivity() != null) {
									getActivity().getSupportFragmentManager()
											.popBackStack();
								}
							}
						}).create().show();
	}

	protected void sendSms(final String number, final String text) {
		final SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits the text into SMS-sized parts. One PendingIntent is made per part,
		// and each uses its part index as the request code, so FLAG_CANCEL_CURRENT replaces only
		// an older intent for that same part.
		final ArrayList<String> smsText = smsManager.divideMessage(text);

		final ArrayList<PendingIntent> sentItents = new ArrayList<PendingIntent>();
		for (int i = 0; i < smsText.size(); i++) {
			Intent sentIntent = new Intent("com.evsario.ussdmenu.SMS_SENT");
			sentIntent.putExtra("address", number);
			sentItents.add(PendingIntent.getBroadcast(getActivity(), i,
					sentIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		}
		PermissionHandler.PermissionRequestListener listener = new PermissionHandler.PermissionRequestListener() {

			@Override
			public void onGranted() {
				smsManager.sendMultipartTextMessage(number, null, smsText,
						sentItents, null);

			}

			@Override
			public void onDenied() {

			}

			@Override
			public void onDeniedPermanently() {

			}
		};

		((ODPMainScreen) getActivity()).addPermissionSuccessAction(
				Manifest.permission.SEND_SMS, listener, false);

	}

	private void selectContact() {
		PermissionHandler.PermissionRequestListener listener = new PermissionHandler.PermissionRequestListener() {

			@Override
			public void onGranted() {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// This MIME type makes the picker return a single phone-number row rather than a
				// whole contact, and onActivityResult then queries that row.
				intent.setType("vnd.android.cursor.item/phone_v2");
				startActivityForResult(intent, ACTIVITY_CONTACT);
			}

			@Override
			public void onDenied() {

			}

			@Override
			public void onDeniedPermanently() {

			}
		};

		((ODPMainScreen) getActivity()).addPermissionSuccessAction(
				Manifest.permission.READ_CONTACTS, listener, false);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ACTIVITY_CONTACT && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri contact = data.getData();
				if (contact != null) {
					Cursor c = null;
					try {
						c = getActivity()
								.getContentResolver()
								.query(contact,
										new String[] { Phone.NUMBER,
												Phone.TYPE }, null, null,
										null);
						// Only the first row is read, and index 0 is the NUMBER column of the
						// projection.
						if (c != null && c.moveToFirst()) {
							String number = c.getString(0);
							mPhoneNumber.setText(number);
						}
					} finally {
						// The cursor is closed in finally, so it is released even if reading it
						// throws.
						if (c != null) {
							c.close();
						}
					}
				}
			}
		}
	}

	public void hideKeyboard() {
		// Any failure, such as the fragment having no activity, is caught and ignored.
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mPhoneNumber.getWindowToken(), 0);
		} catch (Throwable t) {

		}
	}
	
	public void showKeyboard() {
		// The request is posted to the field's queue, so it runs after the current work on that
		// view. Errors are swallowed as in hideKeyboard.
		mPhoneNumber.post(new Runnable () {
			
			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mPhoneNumber, InputMethodManager.SHOW_IMPLICIT);
				} catch (Throwable t) {

				}
			}
		});
	}
}
