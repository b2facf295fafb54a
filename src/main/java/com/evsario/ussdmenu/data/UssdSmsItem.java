package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import tj.beeline.odp.R;

/**
 * One command that may carry both a USSD code and an SMS (number and text). It stands apart from
 * USSDItem and SMSItem, which callers test after it. Placeholders are "|field~NAME|" as in SMS
 * text.
 */
public class UssdSmsItem extends MenuItem {

	private static final String XML_ATTR_USSD = "ussd";
	private static final String XML_ATTR_SMS_NUMBER = "smsnum";
	private static final String XML_ATTR_SMS_TEXT = "smstext";

	private CharSequence ussd;
	private CharSequence smsnum;
	private CharSequence smstext;

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value) {
		super.parseAttribute(name, value);
		if (XML_ATTR_USSD.contentEquals(name)) {
			ussd = value;
		} else if (XML_ATTR_SMS_NUMBER.contentEquals(name)) {
			smsnum = value;
		} else if (XML_ATTR_SMS_TEXT.contentEquals(name)) {
			smstext = value;
		}
	}

	@Override
	public boolean isLeap() {
		return true;
	}

	@Override
	public Intent getIntent(Context context) {
		return null;
	}

	public boolean hasUssd() {
		return !TextUtils.isEmpty(ussd);
	}

	public boolean hasSms() {
		return !TextUtils.isEmpty(smsnum);
	}

	public CharSequence getSmsAddress() {
		return smsnum;
	}

	public boolean isUssdHasParameters() {
		return ussd != null ? ussd.toString().contains(SMSItem.FIELD_PREFIX) : false;
	}

	public boolean isSMSHasParameters() {
		return smstext != null ? smstext.toString().contains(SMSItem.FIELD_PREFIX) : false;
	}

	public boolean hasParameters() {
		return isUssdHasParameters() || isSMSHasParameters();
	}

	public CharSequence getFormattedUssd() {
		return isUssdHasParameters() ? USSDItem.substituteFields(ussd) : ussd;
	}

	public CharSequence getFormattedUssd(Context context) {
		return context.getResources().getString(R.string.code) + getFormattedUssd();
	}

	public CharSequence getFormattedSmsText() {
		return isSMSHasParameters() ? USSDItem.substituteFields(smstext) : smstext;
	}

	public CharSequence getFormattedSms(Context context) {
		return context.getResources().getString(R.string.format_sms, getSmsAddress(), getFormattedSmsText());
	}

	/**
	 * Names of the USSD code first, then those only in the SMS text, without duplicates.
	 */
	public ArrayList<String> getFieldNames() {
		ArrayList<String> fields = new ArrayList<String>();
		if (isUssdHasParameters()) {
			USSDItem.addFieldNames(fields, ussd.toString());
		}
		if (isSMSHasParameters()) {
			USSDItem.addFieldNames(fields, smstext.toString());
		}
		return fields;
	}

}
