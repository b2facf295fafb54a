package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import com.evsario.odp.beeline.ODPApplication;

import java.util.ArrayList;

import tj.beeline.odp.R;

/**
 * USSD command of a card or command group. The code may hold placeholders of the same form as SMS
 * text, "|field~NAME|", which take the current values of the operator's fields.
 */
public class USSDItem extends MenuItem {

	public static final String XML_TAG = "ussd";

	private static final String XML_ATTR_USSD = "ussd";

	private CharSequence ussd;

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value) {
		super.parseAttribute(name, value);
		if (XML_ATTR_USSD.contentEquals(name)) {
			ussd = value;
		}
	}

	@Override
	public boolean isLeap() {
		return true;
	}

	public CharSequence getUSSD() {
		return ussd;
	}

	@Override
	public Intent getIntent(Context context) {
		return null;
	}

	@Override
	public boolean isMatch(CharSequence pattern) {
		// USSD items are never returned by search.
		return false;
	}

	public boolean isUssdHasParameters() {
		return getUSSD() != null ? getUSSD().toString().contains(SMSItem.FIELD_PREFIX) : false;
	}

	/**
	 * With num=992900000001 and sum=10, "*111*|field~num|*|field~sum|#" gives
	 * "*111*992900000001*10#".
	 */
	public CharSequence getFormattedUssd() {
		return isUssdHasParameters() ? substituteFields(getUSSD()) : getUSSD();
	}

	/**
	 * The code line as the card shows it under its button.
	 */
	public CharSequence getFormattedUssd(Context context) {
		return context.getResources().getString(R.string.code) + getFormattedUssd();
	}

	/**
	 * Names in order of first appearance, without duplicates; empty when the code has no
	 * placeholder.
	 */
	public ArrayList<String> getFieldNames() {
		ArrayList<String> fields = new ArrayList<String>();
		if (isUssdHasParameters()) {
			addFieldNames(fields, getUSSD().toString());
		}
		return fields;
	}

	/**
	 * Each known placeholder is swapped for its field's current value; an unknown name stays in
	 * place. Needs a loaded operator.
	 */
	static CharSequence substituteFields(CharSequence source) {
		OperatorItem operator = ODPApplication.getInstance().getOperator();
		StringBuffer text = new StringBuffer(source);
		int currentIndex = -1;
		int FIELD_PREFIX_LENGTH = SMSItem.FIELD_PREFIX.length();
		while ((currentIndex = text.indexOf(SMSItem.FIELD_PREFIX, currentIndex + 1)) != -1) {
			int nextSeparatorIndex = text.indexOf("|", currentIndex + FIELD_PREFIX_LENGTH);
			String fieldName = text.substring(currentIndex + FIELD_PREFIX_LENGTH, nextSeparatorIndex);
			FieldItem field = operator.getFieldByName(fieldName);
			if (field != null) {
				text.replace(currentIndex, nextSeparatorIndex + 1, field.getCurrentValue().toString());
			}
		}
		return text;
	}

	static void addFieldNames(ArrayList<String> fields, String text) {
		int currentIndex = -1;
		int FIELD_PREFIX_LENGTH = SMSItem.FIELD_PREFIX.length();
		while ((currentIndex = text.indexOf(SMSItem.FIELD_PREFIX, currentIndex + 1)) != -1) {
			int nextSeparatorIndex = text.indexOf('|', currentIndex + FIELD_PREFIX_LENGTH);
			String fieldName = text.substring(currentIndex + FIELD_PREFIX_LENGTH, nextSeparatorIndex);
			if (!fields.contains(fieldName)) {
				fields.add(fieldName);
			}
		}
	}

}
