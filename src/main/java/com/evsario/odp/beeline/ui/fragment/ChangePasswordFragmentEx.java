/*
 * A ChangePasswordFragment variant for a layout with labelled fields and a ToggleButton beside
 * each password field; these toggles replace the base class's tap-on-icon show/hide. Before
 * sending, it checks the typed current password against the one stored in UserAccount. After the
 * request it shows the server's error message when SubscriberData carries one. Confirming a
 * successful change clears the stored credentials and local info, then puts a fresh
 * PersonalCabinetFragment on screen.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.utils.DialogUtils;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public class ChangePasswordFragmentEx extends ChangePasswordFragment {
	/**
	 * One toggle per password field, each wired to a PasswordVisibleClickListener for that field.
	 */
	ToggleButton mCurrentToggle, mNewToggle1, mNewToggle2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The super call builds the views and attaches the watcher and click listener. The
		// typefaces set below replace those the base just applied: bold for the fields, normal for
		// the button.
		View root = super.onCreateView(inflater, container, savedInstanceState);

		TextView titleCurrent = (TextView) root
				.findViewById(R.id.title_current);
		TextView titleNew1 = (TextView) root.findViewById(R.id.title_new1);
		TextView titleNew2 = (TextView) root.findViewById(R.id.title_new2);

		titleCurrent.setTypeface(ODPApplication.normalTypeface);
		titleNew1.setTypeface(ODPApplication.normalTypeface);
		titleNew2.setTypeface(ODPApplication.normalTypeface);

		mCurrent.setTypeface(ODPApplication.boldTypeface);

		mNew1Password.setTypeface(ODPApplication.boldTypeface);
		mNew2Password.setTypeface(ODPApplication.boldTypeface);

		mChangePassword.setTypeface(ODPApplication.normalTypeface);

		mCurrentToggle = (ToggleButton) root.findViewById(R.id.current_toggle);
		mNewToggle1 = (ToggleButton) root.findViewById(R.id.new1_toggle);
		mNewToggle2 = (ToggleButton) root.findViewById(R.id.new2_toggle);
		
		mCurrentToggle.setOnCheckedChangeListener(new PasswordVisibleClickListener(mCurrent));
		mNewToggle1.setOnCheckedChangeListener(new PasswordVisibleClickListener(mNew1Password));
		mNewToggle2.setOnCheckedChangeListener(new PasswordVisibleClickListener(mNew2Password));

		// Done on the confirm field submits only when the watcher has enabled the button, so
		// pressing Done with mismatched passwords does nothing.
		mNew2Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE){
					if ( mChangePassword.isEnabled()) mChangePassword.performClick();
				}
				return false;
			}
		});
		return root;
	}

	/**
	 * Left empty so that no touch listener is installed; the toggles handle visibility instead.
	 */
	@Override
	protected void setupShowHidePassword(EditText editText) {
	}

	@Override
	protected void changePassword() {
		// The typed current password must equal the stored one. On a mismatch no request is sent.
		if (UserAccount.getPassword().equals(
				mCurrent.getText().toString())) {
			super.changePassword();
		} else {
			DialogUtils.showSimpleDialogOk(getActivity(),
					R.string.wrong_old_password_for_change);
		}

	}

	/**
	 * Parses the result the same way as the base version, but also keeps the server's error
	 * message, which showResult prefers over the built-in texts.
	 */
	@Override
	protected void passwordChangeRequestFinished(String data) {
		boolean success = false;
		String message = "";
    	
		if (!TextUtils.isEmpty(data)) {
	        try {
	        	XmlPullParser  xmlParser = XmlPullParserFactory.newInstance()
	        			.newPullParser();
	    		xmlParser.setInput(new ByteArrayInputStream(data.getBytes()), null);
				SubscriberData subscriberData = new SubscriberData(xmlParser);
				if (subscriberData != null) {
					success = subscriberData.isSuccess();
					if (subscriberData.error != null) {
						message = subscriberData.error.getMessage();
					}
				}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
        if (getActivity() != null) {
        	showResult(success, message);
		}
	}

	@Override
	public void showResult(final boolean success, final String msg) {
		String message = msg;
		// Falls back to the built-in success or error text only when the server sent no message.
		if (TextUtils.isEmpty(message)) {
			if (success) {
				message = getString(R.string.change_success);
			} else {
				message = getString(R.string.change_error);
			}
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// After a success, the stored credentials and local info are cleared before
				// switching to PersonalCabinetFragment.
				if (success) {
					UserAccount.clearCredentials();
					UserAccount.clearLocalInfo();
					redirectToLoginForm();
				}
			}
		};

		DialogUtils.showSimpleDialogOk(getActivity(), message, listener);
	}

	private void redirectToLoginForm() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// Pops all but one back-stack entry. The pops run asynchronously, so the count stays fixed
		// during the loop; for example, with 3 entries the loop pops twice.
		for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
			fm.popBackStack();
		}
		PersonalCabinetFragment fr = new PersonalCabinetFragment();

		FragmentTransaction transaction = fm.beginTransaction();
		// Added to the back stack so that Back returns to the one remaining entry.
		transaction.addToBackStack(null);
		transaction.replace(R.id.main, fr);
		transaction.commit();
	}

	protected class PasswordVisibleClickListener implements
			CompoundButton.OnCheckedChangeListener {
		final EditText editText;

		public PasswordVisibleClickListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (editText != null) {
				// Changing the input type can reset the typeface, so it is saved here and set back
				// afterwards.
				Typeface typeface = editText.getTypeface();
				// Checked shows plain text; unchecked masks the text with the password variation.
				if (isChecked) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					editText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// set cursor to the end
				editText.setSelection(editText.getText().length());
				editText.setTypeface(typeface);
			}
		}
	}
}
