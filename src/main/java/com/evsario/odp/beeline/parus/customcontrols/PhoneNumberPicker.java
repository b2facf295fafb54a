package com.evsario.odp.beeline.parus.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import com.evsario.odp.beeline.parus.models.SettingItem;

/**
 * A number entry: the prefix picked from a list (items are SettingItem, the prefix being the
 * setting value) followed by the typed local part.
 */
public class PhoneNumberPicker extends LinearLayout {

	private Spinner spinner;
	private EditText phoneNumber;

	public PhoneNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		spinner = new Spinner(context);
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		phoneNumber = new EditText(context);
		phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		addView(phoneNumber, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setTypeface(Typeface typeface) {
		phoneNumber.setTypeface(typeface);
	}

	public Spinner getSpinner() {
		return spinner;
	}

	/**
	 * The typed local part, without the prefix.
	 */
	public String getPhoneNumber() {
		return phoneNumber.getText().toString();
	}

	public void setPhoneNumber(String number) {
		phoneNumber.setText(number);
	}

	/**
	 * The full number: the selected prefix followed by the local part. Empty while no local part
	 * is typed, so an untouched field counts as no number.
	 */
	public String getPropertNumber() {
		String number = getPhoneNumber();
		if (TextUtils.isEmpty(number))
			return number;

		SettingItem prefix = (SettingItem) spinner.getWidgetSpinner().getSelectedItem();
		return prefix != null ? prefix.getSettingValue() + number : number;
	}

	/**
	 * Splits a full number into a known prefix, which gets selected, and the local part. A number
	 * that starts with no known prefix goes into the field whole.
	 */
	public void setPropertNumber(String number) {
		SpinnerAdapter adapter = spinner.getWidgetSpinner().getAdapter();
		if (!TextUtils.isEmpty(number) && adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				String prefix = ((SettingItem) adapter.getItem(i)).getSettingValue();
				if (!TextUtils.isEmpty(prefix) && number.startsWith(prefix)) {
					spinner.getWidgetSpinner().setSelection(i);
					setPhoneNumber(number.substring(prefix.length()));
					return;
				}
			}
		}
		setPhoneNumber(number);
	}

	public void setFocusOnEditText(Activity activity) {
		if (phoneNumber.requestFocus()) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
