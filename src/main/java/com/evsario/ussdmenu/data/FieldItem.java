/*
 * Describes one user input field read from XML attributes: a key, a one-letter type, min, max, a
 * default and a decimal count. The type selects the keyboard input type, the layout and the
 * validation rule. Numbers must lie within min..max and respect the decimal count, while phone
 * input must be dialable characters with a length within min..max. setCurrentValue keeps valid
 * input and otherwise stores a sentinel, which isValid() detects by identity; values are saved and
 * reloaded through the application under the field's key.
 */
package com.evsario.ussdmenu.data;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;

import com.evsario.odp.beeline.ODPApplication;

import java.util.Locale;

import tj.beeline.odp.R;

public class FieldItem extends MenuItem {

	// Tag name
	public static final String XML_TAG = "field";

	// attributes names
	private static final String XML_ATTR_KEY = "key";
	private static final String XML_ATTR_TYPE = "type";
	private static final String XML_ATTR_MIN = "min";
	private static final String XML_ATTR_MAX = "max";
	private static final String XML_ATTR_DEFAULT = "default";
	private static final String XML_ATTR_DECIMALS = "decimals";

	// field types
	public static final int FIELD_TYPE_UNKNOWN = -1;
	public static final int FIELD_TYPE_INTEGER = 1;
	public static final int FIELD_TYPE_PHONE = 2;
	public static final int FIELD_TYPE_DECIMAL = 3;
	public static final int FIELD_TYPE_SYMBOL = 4;

	private static final String INVALID_CURRENT_VALUE = "???";

	private CharSequence key;

	private int fieldType;

	private long min;

	private long max;

	private CharSequence def;

	private int decimals;

	/**
	 * isValid() compares by reference against this constant, so only this exact instance marks the
	 * value invalid.
	 */
	private CharSequence currentValue = INVALID_CURRENT_VALUE;

	@Override
	protected void parseAttribute(CharSequence name, CharSequence value) {
		super.parseAttribute(name, value);

		if (XML_ATTR_KEY.contentEquals(name)) {
			key = value;
		} else if (XML_ATTR_MIN.contentEquals(name)) {
			min = getLong(value);
		} else if (XML_ATTR_MAX.contentEquals(name)) {
			max = getLong(value);
		} else if (XML_ATTR_DEFAULT.contentEquals(name)) {
			def = value;
		} else if (XML_ATTR_DECIMALS.contentEquals(name)) {
			decimals = (int) getLong(value);
		} else if (XML_ATTR_TYPE.contentEquals(name)) {
			// Letters map to types and any other letter gives FIELD_TYPE_UNKNOWN. Without a type
			// attribute, fieldType stays 0, which matches no constant, so the field gets text
			// input and no layout.
			if ("N".contentEquals(value))
				fieldType = FIELD_TYPE_PHONE;
			else if ("I".contentEquals(value))
				fieldType = FIELD_TYPE_INTEGER;
			else if ("D".contentEquals(value))
				fieldType = FIELD_TYPE_DECIMAL;
			else if ("A".contentEquals(value))
				fieldType = FIELD_TYPE_SYMBOL;
			else
				fieldType = FIELD_TYPE_UNKNOWN;
		}
	}

	/**
	 * Returns 0 for null or non-numeric text, so absent min, max or decimals attributes all read
	 * as 0.
	 */
	private long getLong(CharSequence value) {
		try {
			return Long.parseLong(value.toString());
		} catch (Exception e) {
		}
		return 0;
	}

	public CharSequence getKey() {
		return key;
	}

	@Override
	public int getType() {
		return fieldType;
	}

	public long getMin() {
		return min;
	}

	public long getMax() {
		return max;
	}

	public CharSequence getDefault() {
		return def;
	}

	public int getDecimals() {
		return decimals;
	}

	/**
	 * Unknown types fall through to plain text input.
	 */
	public int getInputType() {
		switch (getType()) {
		case FIELD_TYPE_PHONE:
			return InputType.TYPE_CLASS_PHONE;
		case FIELD_TYPE_INTEGER:
			return InputType.TYPE_CLASS_NUMBER;
		case FIELD_TYPE_DECIMAL:
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		case FIELD_TYPE_SYMBOL:
			return InputType.TYPE_CLASS_TEXT;
		default:
			return InputType.TYPE_CLASS_TEXT;
		}
	}

	public boolean isValid(CharSequence value) {
		switch (getType()) {
		case FIELD_TYPE_DECIMAL:
		case FIELD_TYPE_INTEGER:
			return checkNumber(value);
		case FIELD_TYPE_PHONE:
			return checkPhone(value);
		case FIELD_TYPE_SYMBOL:
		default:
			return true;
		}
	}

	/**
	 * With decimals 2, "12.50" passes the length test (5 - 2 = 3 ≤ 3) and is checked as lying
	 * between 12 and 13. "12.505" is rejected. "-0.5" has integer part 0 and is checked as lying
	 * between -1 and 0.
	 */
	private boolean checkNumber(CharSequence value) {
		String val = value.toString();
		final int pointPosition = val.indexOf('.');
		long longVal;
		if (pointPosition > -1) {
			longVal = getLong(value.subSequence(0, pointPosition));
			// Rejects more fractional digits than decimals allows; the +1 accounts for the point
			// itself.
			if (val.length() - pointPosition > getDecimals() + 1)
				return false;
			// a non-zero fractional part puts the value strictly between two integers
			if (getLong(value.subSequence(pointPosition + 1, value.length())) > 0) {
				if (val.startsWith("-"))
					return longVal > getMin() && longVal <= getMax();
				return longVal >= getMin() && longVal < getMax();
			}
		} else {
			// Without a point the whole string is parsed; non-numeric text reads as 0 and is
			// checked as 0.
			longVal = getLong(value);
		}
		return longVal >= getMin() && longVal <= getMax();

	}

	/**
	 * Here min and max bound the number of characters, not a value; with min 9 and max 12, ten
	 * dialable characters pass.
	 */
	private boolean checkPhone(CharSequence value) {
		final int length = value.length();
		for (int i = 0; i < length; i++) {
			if (!PhoneNumberUtils.isDialable(value.charAt(i))) {
				return false;
			}
		}
		return length >= getMin() && length <= getMax();
	}

	/**
	 * A field opens nothing, so there is no intent to launch.
	 */
	@Override
	public Intent getIntent(Context context) {
		return null;
	}

	@Override
	public String getHumanReadable() {
		StringBuilder sb = new StringBuilder(super.getHumanReadable());
		sb.append("key = ").append(key).append("\n");
		sb.append("fieldType = ").append(fieldType).append("\n");
		sb.append("min = ").append(min).append("\n");
		sb.append("max = ").append(max).append("\n");
		sb.append("def = ").append(def).append("\n");
		sb.append("decimals = ").append(decimals).append("\n");
		sb.append("currentValue = ").append(currentValue).append("\n");
		return sb.toString();
	}

	/**
	 * Returns -1 for types with no layout, including fields whose type attribute was missing.
	 */
	public int getResourceLayout() {
		switch (getType()) {
		case FIELD_TYPE_PHONE:
		case FIELD_TYPE_INTEGER:
		case FIELD_TYPE_DECIMAL:
		case FIELD_TYPE_SYMBOL: {
			return R.layout.field;
		}
		default:
			return -1;
		}
	}

	/**
	 * Invalid input replaces any earlier good value with the sentinel rather than keeping it.
	 */
	public void setCurrentValue(CharSequence s) {
		if (isValid(s)) {
			currentValue = s;
		} else {
			currentValue = INVALID_CURRENT_VALUE;
		}
	}

	public boolean isValid() {
		return currentValue != INVALID_CURRENT_VALUE;
	}

	public CharSequence getCurrentValue() {
		return currentValue;
	}

	public CharSequence getHint() {
		// With title "Amount", min 1 and max 500 the hint reads "Amount (1-500)".
		return "".concat(String.format(Locale.getDefault(), "%s (%d-%d)", getTitle(), getMin(), getMax()));
	}

	public String getLastValue() {
		// Requires the key attribute to have been parsed, since key.toString() is called.
		return ODPApplication.getFieldValue(key.toString());
	}

	public void saveCurrentValue() {
		// Saves whatever currentValue holds, including the "???" sentinel when the last input was
		// invalid.
		ODPApplication.setFieldValue(key.toString(), currentValue.toString());
	}

}
