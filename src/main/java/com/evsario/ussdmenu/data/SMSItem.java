/*
 * Models an SMS menu entry whose number and message text come from XML attributes. The text may
 * hold placeholders written as the field prefix, a field name and a closing bar. The formatting
 * methods replace these placeholders with the current values of fields looked up on the operator
 * held by ODPApplication, and getFieldNames lists their names. The item is a leaf, opens no intent
 * and never matches a search.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;

import com.evsario.odp.beeline.ODPApplication;

import java.util.ArrayList;

import tj.beeline.odp.R;

public class SMSItem extends MenuItem {
	
	public static final String XML_TAG = "sms"; 

	private static final String XML_ATTR_TEXT      = "smstext";
	private static final String XML_ATTR_NUMBER      = "smsnum";
	/**
	 * Placeholder opener; for example, "|field~amount|" names the field amount.
	 */
	public static final String FIELD_PREFIX = "|field~";
	
	private CharSequence smsnum;
	private CharSequence smstext;

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value) {
		super.parseAttribute(name, value);
		if (XML_ATTR_NUMBER.contentEquals(name)) {
			smsnum = value;
		}
		else if (XML_ATTR_TEXT.contentEquals(name)) {
			smstext = value;
		}
	}

	@Override
	public boolean isLeap() {
		return true;
	}

	public CharSequence getNumber() {
		return smsnum;
	}

	public CharSequence getText() {
		return smstext;
	}

	@Override
	public String getHumanReadable() {
		StringBuilder sb = new StringBuilder(super.getHumanReadable());
		sb
				.append("smsnum = ").append(smsnum).append("\n")
				.append("smstext = ").append(smstext).append("\n")
		;
		return sb.toString();
	}

	@Override
	public Intent getIntent(Context context) {
		return null;
	}

	@Override
	public boolean isMatch(CharSequence pattern) {
		return false;
	}
	
	public boolean isSMSHasParameters() {
		return getText() != null ? getText().toString().contains(FIELD_PREFIX) : false;
	}
	
	public CharSequence getFormattedSms(Context context) {
		if (isSMSHasParameters()) {
			OperatorItem operator = ODPApplication.getInstance().getOperator();
			StringBuffer text = new StringBuffer(getText());
			// The scan starts at -1 so the first indexOf begins at 0, and each pass resumes one
			// past the last placeholder start, so a placeholder with no matching field is left in
			// place and skipped. With the text "PAY |field~amount| NOW" and amount valued 50, the
			// prefix is found at 4 and the closing bar at 17. The name is the substring from 11 to
			// 17, and characters 4 to 17 become "50", giving "PAY 50 NOW".
			int currentIndex = -1;
			int FIELD_PREFIX_LENGTH = FIELD_PREFIX.length();
			while ((currentIndex = text.indexOf(FIELD_PREFIX, currentIndex + 1)) != -1) {
				int nextSeparatorIndex = text.indexOf("|", currentIndex + FIELD_PREFIX_LENGTH);
				String fieldName = text.substring(currentIndex + FIELD_PREFIX_LENGTH, nextSeparatorIndex);
				FieldItem field = operator.getFieldByName(fieldName);
				if (field != null) {
					text.replace(currentIndex, nextSeparatorIndex + 1, field.getCurrentValue().toString());
				}
			}
			// The substituted text and the number are inserted into the format_sms string
			// resource.
			return context.getResources().getString(R.string.format_sms, getNumber(), text);
		}
		else {
			return context.getResources().getString(R.string.format_sms, getNumber(), getText());
		}
	}

	/**
	 * Performs the same substitution as getFormattedSms but returns only the text, without the
	 * number or the resource format.
	 */
	public CharSequence getFormattedSmsText() {
		if (isSMSHasParameters()) {
			OperatorItem operator = ODPApplication.getInstance().getOperator();
			StringBuffer text = new StringBuffer(getText());
			int currentIndex = -1;
			int FIELD_PREFIX_LENGTH = FIELD_PREFIX.length();
			while ((currentIndex = text.indexOf(FIELD_PREFIX, currentIndex + 1)) != -1) {
				int nextSeparatorIndex = text.indexOf("|", currentIndex + FIELD_PREFIX_LENGTH);
				String fieldName = text.substring(currentIndex + FIELD_PREFIX_LENGTH, nextSeparatorIndex);
				FieldItem field = operator.getFieldByName(fieldName);
				if (field != null) {
					text.replace(currentIndex, nextSeparatorIndex + 1, field.getCurrentValue().toString());
				}
			}
			return text;
		}
		else {
			return getText();
		}
	}

	public ArrayList<String> getFieldNames() {
		ArrayList<String> fields = new ArrayList<String>();
		if (isSMSHasParameters()) {
			addFieldNames(fields, getText().toString());
		}
		return fields;
	}
	
	/**
	 * Collects placeholder names in first-seen order and skips duplicates, so "|field~a| |field~b|
	 * |field~a|" yields a and b.
	 */
	private void addFieldNames(ArrayList<String> fields, String text) {
		int currentIndex = -1;
		int FIELD_PREFIX_LENGTH = FIELD_PREFIX.length();
		while ((currentIndex = text.indexOf(FIELD_PREFIX, currentIndex + 1)) != -1) {
			int nextSeparatorIndex = text.indexOf('|', currentIndex + FIELD_PREFIX_LENGTH);
			String fieldName = text.substring(currentIndex + FIELD_PREFIX_LENGTH, nextSeparatorIndex);
			if (!fields.contains(fieldName)) {
				fields.add(fieldName);
			}
		}
	}

}
