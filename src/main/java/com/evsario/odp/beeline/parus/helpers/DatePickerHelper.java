/*
 * A reusable date dialog built once by the constructor, holding a DatePicker with OK and Cancel
 * buttons. showDialog binds a TextView and preloads the picker from the Date stored in that view's
 * tag, or from today. Pressing OK writes the chosen date into the view as short-date text and
 * stores the Date back in its tag, so the next showDialog starts from it. The context must be an
 * Activity whose Application is an ODPApplication.
 */
package com.evsario.odp.beeline.parus.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.Calendar;
import java.util.Date;

import tj.beeline.odp.R;

public class DatePickerHelper implements View.OnClickListener {

	private Context context;
	private Button cancelButton;
	private Button okButton;
	private TextView targetView;
	DatePicker datePicker;
	
	Dialog dialog = null;
	
	public DatePickerHelper(Context _context) {
		context = _context;
		initializeDialog();
	}
	
	@Override
	public void onClick(View v) {
		
		// Cancel, or OK while no view is bound, only dismisses the dialog.
		if (v == okButton && datePicker != null && targetView != null) {
			Calendar c = Calendar.getInstance();
			// The calendar starts at the current moment, so only year, month and day are replaced
			// and the time of day is kept. DatePicker months are zero-based like Calendar's.
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			Date date = c.getTime();
			targetView.setText(ODPApplication.getInstance().shortDate.format(date));
			targetView.setTag(date);
		}
		
		dialog.dismiss();
		
		
	}
	
	public void showDialog(TextView objTarget) {
		
		targetView = objTarget;
		Calendar c;
		
		if (dialog != null) {
		
			String sDate = targetView.getText().toString();
			// The tag is consulted only when the view shows text; an empty view always starts from
			// today.
			if (sDate != null && sDate.length() > 0) {
				Object objDate = targetView.getTag();
				if (objDate != null) {
					try {
						// A tag that is not a Date throws here and is caught, leaving the picker
						// on its previous selection.
						Date date = (Date) objDate;
						c = Calendar.getInstance();
						c.setTime(date);
						datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
					} catch (Exception e) {
						Log.d("","");
					}
				} else {
					c = Calendar.getInstance();
					datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}
			} else {
				// just update to current date
				c = Calendar.getInstance();
				datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
			
			dialog.show();
		}
		
	}

	private void initializeDialog() {

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Activity parent = (Activity) context;
		ODPApplication application = (ODPApplication) parent.getApplication();
		UILocalization uiTexts = application.getUiLocalization();
		
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.default_border_black);
		dialog.setContentView(R.layout.date_picker_fragment);
		
		Typeface tf = ODPApplication.normalTypeface;
		
		TextView txtTitle = (TextView) dialog.findViewById(R.id.title);
		txtTitle.setText(uiTexts.getChoosePeriod());
		txtTitle.setTypeface(tf);
	
		okButton = (Button) dialog.findViewById(R.id.date_time_picker_ok_button);
		okButton.setTypeface(tf);
		okButton.setText(uiTexts.getOK());

		cancelButton = (Button) dialog.findViewById(R.id.date_time_picker_cancel_button);
		cancelButton.setText(uiTexts.getCancel());
		cancelButton.setTypeface(tf);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		datePicker = (DatePicker) dialog.findViewById(R.id.date_time_picker_picker);
		
	}
	
	/**
	 * True only for Samsung devices on API levels from Lollipop through Lollipop MR1, both bounds
	 * inclusive.
	 */
	private static boolean isBrokenSamsungDevice() {
		return (Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
	}

	private static boolean isBetweenAndroidVersions(int min, int max) {
		return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
	}
	

}
