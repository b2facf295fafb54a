/*
 * Wraps a single EditText that fills the layout's width and uses a password input type, so typed
 * characters are masked. The getter, the text setter and the typeface setter all act on that one
 * field, which the constructor creates before any of them can be called.
 */
package com.evsario.odp.beeline.parus.customcontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A masked entry field for a password or security code.
 */
public class PasswordBox extends LinearLayout {

	private EditText password;

	public PasswordBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		password = new EditText(context);
		// TYPE_TEXT_VARIATION_PASSWORD only masks input when combined with TYPE_CLASS_TEXT; the
		// class flag alone would show plain text.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addView(password, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public String getPasssword() {
		return password.getText().toString();
	}

	public void setText(String text) {
		password.setText(text);
	}

	public void setTypeFace(Typeface typeface) {
		password.setTypeface(typeface);
	}
}
