/*
 * Shows the result of a payment from two arguments, a status code and a text, with an OK button
 * that pops the back stack. The status picks both a title (through DataHelper.getPaymentTitle)
 * and, for status 0, a text colour.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.models.UILocalization;

import tj.beeline.odp.R;

public class ParusPaymentResultFragment extends FragmentBase {

	public static final String TAG = ParusPaymentResultFragment.class.getName();
	public static final String ARG_RESULT_TEXT = "ARG_RESULT_TEXT";
	public static final String ARG_RESULT_STATUS = "ARG_RESULT_STATUS";

	private Button mOkButton;
	private TextView mResultText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.parus_payment_result_fragment,
				container, false);

		String resultText = getArguments().getString(ARG_RESULT_TEXT);
		// Bundle.getInt returns 0 when the key is missing, so a missing status is treated like
		// status 0.
		int resultStatus = getArguments().getInt(ARG_RESULT_STATUS);

		UILocalization uiLocalization = ODPApplication.getInstance()
				.getUiLocalization();

		mResultText = (TextView) root.findViewById(R.id.result_text);
		mResultText.setTypeface(ODPApplication.normalTypeface);

		// Only status 0 gets the feed_title colour. Every other status keeps the colour from the
		// layout.
		if (resultStatus == 0) {
			mResultText.setTextColor(getResources().getColor(
					R.color.feed_title));
		}

		// The title and the passed text are joined by a newline. For example, status 3 and text
		// "Done" give the title that DataHelper returns for "3", a line break, and "Done".
		resultText = String.format("%1$s\n%2$s", DataHelper
				.getPaymentTitle(Integer.toString(resultStatus), uiLocalization),
				resultText);

		mResultText.setText(resultText);

		mOkButton = (Button) root.findViewById(R.id.ok_button);
		mOkButton.setTypeface(ODPApplication.normalTypeface);
		mOkButton.setText(uiLocalization.getOK());
		mOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Popping the back stack closes this screen and returns to the one below it.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// Must come after mOkButton is assigned above, because resetUItext writes to that button.
		resetUItext();
		return root;
	}

	@Override
	public void resetUItext() {
		// The cast requires the host activity to be ODPMainScreen.
		ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
		ODPApplication application = (ODPApplication) mainScreen
				.getApplication();
		UILocalization uiLocalization = application.getUiLocalization();

		mOkButton.setText(ODPApplication.getInstance().getUiLocalization()
				.getOK());
		mainScreen.setParusTitle(uiLocalization.getPay());
	}
}
