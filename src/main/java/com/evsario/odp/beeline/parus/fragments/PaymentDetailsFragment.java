/*
 * Builds a read-only view of one Payment passed in the arguments, as pairs of TextViews where the
 * label text comes from UILocalization and the value is formatted from the payment. It also sets
 * the host screen's title to the payment-details caption.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.text.SimpleDateFormat;

import tj.beeline.odp.R;

public class PaymentDetailsFragment extends FragmentBase {

	public static final String TAG = PaymentDetailsFragment.class.getName();
	public static final String ARG_PAYMENT = "ARG_PAYMENT";

	private TextView mPaymentNumber;
	private TextView mPaymentPhoneNumber;
	private TextView mPaymentAmount;
	private TextView mPaymentDate;
	private TextView mPaymentStatus;

	/**
	 * The payment travels as a Serializable argument, and onCreateView reads it back under
	 * ARG_PAYMENT.
	 */
	public static PaymentDetailsFragment newInstance(Payment payment) {
		PaymentDetailsFragment fragment = new PaymentDetailsFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_PAYMENT, payment);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.payment_details, container,
				false);
		UILocalization localization = ODPApplication.getInstance()
				.getUiLocalization();

		// Every value field below reads from this payment, so a missing argument stops the view
		// from being built.
		Payment payment = (Payment) getArguments().getSerializable(ARG_PAYMENT);

		TextView paymentNumberLabel = (TextView) rootView
				.findViewById(R.id.payment_number_label);
		paymentNumberLabel.setTypeface(ODPApplication.normalTypeface);
		paymentNumberLabel.setText(localization.getPaymentID());

		mPaymentNumber = (TextView) rootView
				.findViewById(R.id.payment_number);
		mPaymentNumber.setTypeface(ODPApplication.normalTypeface);
		// The numeric id is shown as a plain decimal string, for example 42 gives "42".
		mPaymentNumber.setText(Integer.toString(payment.getID()));

		TextView paymentPhoneNumberLabel = (TextView) rootView
				.findViewById(R.id.payment_phone_number_label);
		paymentPhoneNumberLabel.setTypeface(ODPApplication.normalTypeface);
		paymentPhoneNumberLabel.setText(localization.getPaymentReceiver());

		mPaymentPhoneNumber = (TextView) rootView
				.findViewById(R.id.payment_phone_number);
		mPaymentPhoneNumber.setTypeface(ODPApplication.normalTypeface);
		mPaymentPhoneNumber.setText(payment.getPaymentNumber());

		TextView paymentAmountLabel = (TextView) rootView
				.findViewById(R.id.payment_amount_label);
		paymentAmountLabel.setTypeface(ODPApplication.normalTypeface);
		paymentAmountLabel.setText(localization.getAmount());

		mPaymentAmount = (TextView) rootView
				.findViewById(R.id.payment_amount);
		mPaymentAmount.setTypeface(ODPApplication.normalTypeface);
		// Double.toString always shows a decimal part: 100 gives "100.0" and 12.5 gives "12.5".
		mPaymentAmount.setText(Double.toString(payment.getAmount()));

		TextView paymentDateLabel = (TextView) rootView
				.findViewById(R.id.payment_date_label);
		paymentDateLabel.setTypeface(ODPApplication.normalTypeface);
		paymentDateLabel.setText(localization.getPaymentDate());

		mPaymentDate = (TextView) rootView
				.findViewById(R.id.payment_date);
		mPaymentDate.setTypeface(ODPApplication.normalTypeface);

		// The pattern gives a four-digit year, month and day separated by dots, then 24-hour hours
		// and minutes.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		mPaymentDate.setText(format.format(payment.getPaymentDate()));

		TextView paymentStatus = (TextView) rootView
				.findViewById(R.id.payment_status_label);
		paymentStatus.setTypeface(ODPApplication.normalTypeface);
		paymentStatus.setText(localization.getStatus());

		mPaymentStatus = (TextView) rootView
				.findViewById(R.id.payment_status);
		mPaymentStatus.setTypeface(ODPApplication.normalTypeface);
		// A positive autopay id overrides the payment status: the localized autopayment text is
		// shown and the status is not looked up. Zero or a negative id shows the status name that
		// DataHelper maps from getPaymentStatus.
		mPaymentStatus.setText(payment.getAutopayID() > 0 ? localization
				.getAutopayment() : DataHelper.GetPaymentStatusName(
				payment.getPaymentStatus(), localization));

		// The cast requires the host activity to be ODPMainScreen.
		ODPMainScreen mainScreen = (ODPMainScreen) getActivity();
		mainScreen.setParusTitle(localization.getPaymentDetails());

		return rootView;
	}
}
