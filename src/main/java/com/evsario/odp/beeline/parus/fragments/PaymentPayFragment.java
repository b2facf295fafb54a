/*
 * Runs the one-time payment screen. The user picks a target (mobile number or home internet
 * login), a number prefix, an optional bank card and an amount, then submits. The network flag
 * given to newInstance chooses the path. With network, the bank card picker is shown, a Payment is
 * sent through ParusApi on an AsyncTask, and a result screen of ODPMainScreen is opened. Without
 * network, a password field is shown instead and a USSD string is built and passed to a confirm
 * dialog. onCreateView wires the views in a fixed order, the two radio buttons are kept exclusive
 * by onCheckedChanged, and every label text comes from the application's UILocalization.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.parus.adapters.BankCardListAdapter;
import com.evsario.odp.beeline.parus.adapters.SimpleTextAdapter;
import com.evsario.odp.beeline.parus.customcontrols.PasswordBox;
import com.evsario.odp.beeline.parus.customcontrols.PhoneNumberPicker;
import com.evsario.odp.beeline.parus.customcontrols.Spinner;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.utils.ParseUtils;

import java.util.ArrayList;

import tj.beeline.odp.R;

/**
 * Acts as its own listener for both radio buttons (onCheckedChanged) and for the two choice rows
 * (onClick), so those callbacks must tell their source views apart by identity.
 */
public class PaymentPayFragment extends FragmentBase implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    public static String TAG = PaymentPayFragment.class.getName();

    /**
     * Bundle key under which newInstance stores the network flag; onCreateView reads it back from
     * getArguments().
     */
    public static String ARG_IS_NETWORK_AVAILABLE = "ARG_IS_NETWORK_AVAILABLE";

    private TextView phoneLable, paymentTargetLabel, chooseBClabel;

    private PhoneNumberPicker phoneNumberPicker;

    private Spinner bankCardPicker;

    private TextView specifyAmountLabel;

    private EditText amountEditText;

    private Button submitButton;

    private TextView phoneTextView, ethernetTextView, passwordLabel;

    private RadioButton phoneRadio, ethernetRadio;

    private View firstChoice, secondChoice;

    private View rootView;

    private BankCardListAdapter bankCardListAdapter;

    private PasswordBox passwordBox;

    /**
     * Prefix lists for the two payment targets; onCheckedChanged swaps one or the other into the
     * prefix spinner of phoneNumberPicker.
     */
    private SimpleTextAdapter phoneNumberPrefixesAdapter,
            ethernerPrefixesAdapter;

    /**
     * Chosen once per view creation from the arguments; it decides which views are hidden and
     * which submit path is taken.
     */
    private boolean mIsNetworkAvailable;

    /**
     * Passes the flag through the arguments Bundle rather than a constructor, so the flag is still
     * there when the framework recreates the fragment.
     */
    public static PaymentPayFragment newInstance(boolean isNetworkAvailable) {
        PaymentPayFragment f = new PaymentPayFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_NETWORK_AVAILABLE, isNetworkAvailable);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_pay, container, false);
        setupOnTouchListener(rootView);
        // Must be read before initializeComponents, which hides either the bank card views or the
        // password views based on this flag.
        mIsNetworkAvailable = getArguments().getBoolean(ARG_IS_NETWORK_AVAILABLE);
        initializeComponents();
        // resetUItext runs before setItemsSource so that, with exactly one bank card,
        // setItemsSource can replace the choose-card label that resetUItext has just set.
        resetUItext();
        setItemsSource();
        setEventHandlers();
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only on the button that became checked; the unchecked side also fires this
        // callback, with false, and is ignored here.
        if (isChecked) {
            Activity activity = getActivity();
            ODPApplication application = (ODPApplication) activity.getApplication();
            UILocalization localization = application.getUiLocalization();
            ArrayList<SettingItem> settings;
            if (buttonView == phoneRadio) {
                phoneNumberPicker.getSpinner().getWidgetSpinner()
                        .setAdapter(phoneNumberPrefixesAdapter);
                // The two radios are unchecked by hand, so checking one here fires this method
                // again for the other with isChecked false, which the guard above skips.
                ethernetRadio.setChecked(false);
                phoneLable.setText(localization.getCTN());
                settings = application.getMobilePhonePrefixes();

            } else {
                phoneNumberPicker.getSpinner().getWidgetSpinner()
                .setAdapter(ethernerPrefixesAdapter);
                phoneLable.setText(localization.getLogin());
                phoneRadio.setChecked(false);
                settings = application.getEthernetPrefixes();
            }
            // With zero or one prefix there is nothing to choose, so the spinner is locked and its
            // icon hidden; for example, two internet prefixes make it clickable with the icon
            // shown.
            if (settings.size() <= 1) {
                phoneNumberPicker.getSpinner().getWidgetSpinner().setClickable(false);
                phoneNumberPicker.getSpinner().hideIcon();
            } else {
                phoneNumberPicker.getSpinner().getWidgetSpinner().setClickable(true);
                phoneNumberPicker.getSpinner().showIcon();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The first row selects the mobile target; any other registered view, here only
        // secondChoice, selects the internet target.
        if (v == firstChoice) {
            phoneRadio.setChecked(true);
        } else {
            ethernetRadio.setChecked(true);
        }

    }

    private void setItemsSource() {
        Activity activity = getActivity();
        ODPApplication application = (ODPApplication) getActivity().getApplication();
        ArrayList<SettingItem> mobileSettings = application.getMobilePhonePrefixes();
        phoneNumberPrefixesAdapter = new SimpleTextAdapter(activity,
                R.layout.simpliest_list_item, mobileSettings);
        ArrayList<SettingItem> ethernetSettings = application.getEthernetPrefixes();
        ethernerPrefixesAdapter = new SimpleTextAdapter(activity,
                R.layout.simpliest_list_item, ethernetSettings);
        // The mobile adapter is the starting one because initializeComponents checks phoneRadio
        // before any listener is attached, so onCheckedChanged never sets it at startup.
        phoneNumberPicker.getSpinner().getWidgetSpinner().setAdapter(phoneNumberPrefixesAdapter);
        Subscriber subscriber = application.getSubscriber();
        // With no subscriber or no card list, the bank card spinner gets no adapter; on the online
        // path that leaves no selected card, and submit shows the no-bank-card message.
        if (subscriber != null) {
            ArrayList<BankCard> bankCards = subscriber.getBankCards();
            if (bankCards != null) {
                bankCardListAdapter = new BankCardListAdapter(activity,
                        R.layout.simpliest_list_item, bankCards, false);
                bankCardPicker.getWidgetSpinner().setAdapter(bankCardListAdapter);
                // A single card is shown as fixed: the spinner cannot be opened and the label
                // reads as a card number rather than a prompt to choose.
                if (bankCards.size() == 1) {
                    bankCardPicker.getWidgetSpinner().setClickable(false);
                    bankCardPicker.hideIcon();
                    UILocalization localization = application.getUiLocalization();
                    chooseBClabel.setText(localization.getBankCardNumber());
                }
            }
        }
    }

    private void initializeComponents() {
        Typeface tf = ODPApplication.normalTypeface;

        phoneLable = (TextView) rootView.findViewById(R.id.payment_pay_phone_number);
        phoneLable.setTypeface(tf);

        paymentTargetLabel = (TextView) rootView.findViewById(R.id.payment_pay_payment_target);
        paymentTargetLabel.setTypeface(tf);

        phoneNumberPicker = (PhoneNumberPicker) rootView
                .findViewById(R.id.payment_pay_phone_number_picker);
        phoneNumberPicker.setTypeface(tf);

        chooseBClabel = (TextView) rootView.findViewById(R.id.payment_pay_choose_bc);
        chooseBClabel.setTypeface(tf);

        bankCardPicker = (Spinner) rootView.findViewById(R.id.payment_pay_bank_card_picker);
        // Offline payments go by USSD and use no bank card, so the card label and picker are
        // removed from the layout.
        if (!mIsNetworkAvailable) {
            chooseBClabel.setVisibility(View.GONE);
            bankCardPicker.setVisibility(View.GONE);
        }

        specifyAmountLabel = (TextView) rootView.findViewById(R.id.payment_pay_specify_amount);
        specifyAmountLabel.setTypeface(tf);

        amountEditText = (EditText) rootView.findViewById(R.id.payment_pay_amount_et);
        amountEditText.setTypeface(tf);

        submitButton = (Button) rootView.findViewById(R.id.payment_pay_submit);
        submitButton.setTypeface(tf);

        phoneTextView = (TextView) rootView.findViewById(R.id.payment_pay_target_phone_text);
        phoneTextView.setTypeface(tf);

        ethernetTextView = (TextView) rootView.findViewById(R.id.payment_pay_target_ethernet_text);
        ethernetTextView.setTypeface(tf);

        phoneRadio = (RadioButton) rootView.findViewById(R.id.payment_pay_target_phone_radio);
        ethernetRadio = (RadioButton) rootView.findViewById(R.id.payment_pay_target_ethernet_radio);

        firstChoice = rootView.findViewById(R.id.payment_pay_first_choice);
        secondChoice = rootView.findViewById(R.id.payment_pay_second_choice);

        passwordBox = (PasswordBox) rootView.findViewById(R.id.signin_password);
        passwordBox.setTypeFace(tf);
        passwordLabel = (TextView) rootView.findViewById(R.id.sign_password_label);
        passwordLabel.setTypeface(tf);

        // Online payments do not ask for a password; it is only used in the offline USSD string.
        if (mIsNetworkAvailable) {
            passwordBox.setVisibility(View.GONE);
            passwordLabel.setVisibility(View.GONE);
        }

        // Done before setEventHandlers attaches the listeners, so this initial check does not
        // trigger onCheckedChanged.
        phoneRadio.setChecked(true);

    }

    private void setEventHandlers() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The raw amount text is kept so the offline path can put it into the USSD string
                // exactly as typed.
                final String amountStr = amountEditText.getText().toString();
                String ctn = phoneNumberPicker.getPhoneNumber();
                final ODPApplication application = (ODPApplication) getActivity()
                        .getApplication();
                final UILocalization localization = application.getUiLocalization();
                Subscriber subscriber = application.getSubscriber();

                // A number made only of spaces counts as missing; the amount check below rejects
                // only null or empty text.
                if ((null == ctn) || (ctn.length() == 0) || ctn.trim().length() == 0) {
                    Toast.makeText(getActivity(),
                            localization.getPhoneNumberRequiredMessage(), Toast.LENGTH_LONG).show();
                } else if (null == amountStr || amountStr.length() == 0) {
                    Toast.makeText(getActivity(), localization.getAmountRequiredMessage(),
                            Toast.LENGTH_LONG).show();
                } else {
                    // From here the amount has passed the empty check; it is compared to the
                    // application's integer limits, for example with limits 1 and 5000 an amount
                    // of 0.5 or 6000 is rejected.
                    final double amount = ParseUtils.parseDouble(amountStr);
                    int minAmount = application.getMinAmount();
                    int maxAmount = application.getMaxAmount();
                    if (amount < minAmount) {
                        Toast.makeText(getActivity(),
                                localization.getAmountMustBeGreaterMessage() + " " + minAmount,
                                Toast.LENGTH_LONG).show();
                    } else if (amount > maxAmount) {
                        Toast.makeText(getActivity(),
                                localization.getAmountMustBeLessMessage() + " " + maxAmount,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Unparsable placeholder: without a known balance the check below is skipped
                        String balanceStr = "-:--";
                        // Each link is checked for null so that a missing subscriber, main card or
                        // balance keeps the placeholder.
                        if ((subscriber != null) && (subscriber.getMainCard() != null) && (subscriber.getMainCard().getBalance() != null)) {
                            balanceStr = subscriber.getMainCard().getBalance().trim();
                        }
                        // Takes the number before the first space of the balance text; a result of
                        // 0 means the balance is unknown.
                        double cachedBalance = parseDoubleFromStr(balanceStr, 10);

                        L.e("mats: Payment: cachedBalanceString: " +balanceStr);
                        L.e("mats: Payment: cachedBalance: " +cachedBalance);
                        L.e("mats: Payment: actualAmount: " +amount);

                        // Blocks the payment only when a balance above 1 is known and is smaller
                        // than the amount. For example, balance 50 and amount 60 is blocked, while
                        // balance 0 (unknown) or 0.8 lets any amount through.
                        if ((amount > cachedBalance) && (cachedBalance > 1)) {
                            Toast.makeText(getActivity(),
                                    localization.getBankCardInsufficientFunds(), Toast.LENGTH_LONG)
                                    .show();
                            L.e("mats: Payment: BankCardInsufficientFunds!");
                        } else {
                            // Validation above used getPhoneNumber, but the number actually sent,
                            // or put into the USSD string, is the one from getPropertNumber.
                            ctn = phoneNumberPicker.getPropertNumber();

                            // The online path sends the payment through ParusApi using the
                            // selected bank card, and needs one. The offline path builds a USSD
                            // request that needs the password.
                            if (mIsNetworkAvailable && (subscriber == null
                                    || bankCardPicker.getWidgetSpinner().getSelectedItem() == null)) {
                                Toast.makeText(getActivity(), localization.getNoBankCard(),
                                        Toast.LENGTH_LONG).show();
                            } else if (mIsNetworkAvailable) {
                                final Payment payment = new Payment();
                                payment.setAmount(amount);
                                payment.setPaymentNumber(ctn);
                                payment.setPaymentCTN(subscriber.getCTN());
                                BankCard selectedBankCard = (BankCard) bankCardPicker
                                        .getWidgetSpinner().getSelectedItem();
                                // Safe to cast here because the branch above has already ensured
                                // that a card is selected and a subscriber exists.
                                payment.setPaymentBankCard(selectedBankCard.getCardNumber());

                                final Context context = getActivity();
                                // Runs the payment request off the UI thread; the progress dialog
                                // and the delayed notice are shown from onPreExecute on the UI
                                // thread.
                                new AsyncTask<Void, Integer, ApiResponse>() {

                                    final Payment finalPayment = payment;
                                    Dialog dialog = null;
                                    Dialog userDialog = null;
                                    // Delay in milliseconds before the notice dialog is offered
                                    // while the request is still running.
                                    final int WAIT_TIME_FOR_DIALOG = 20000;
                                    // Written by the background thread in doInBackground and read
                                    // on the UI thread in the posted runnable and in the OK
                                    // listener, hence volatile.
                                    volatile Boolean isComplete = false;

                                    @Override
                                    protected void onPreExecute() {
                                        L.e("mats: Payment: onPreExecute: call; show progress dialog");
                                        // The progress dialog cannot be dismissed by the user, so
                                        // it stays until onPostExecute or the OK button of the
                                        // notice dialog closes it.
                                        dialog = application.getProgressDialog(getActivity());
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);
                                        application.showProgressDialog(dialog,
                                                localization.getPleaseWaitMessage());
                                        // The listeners used here are fields of this anonymous
                                        // task, initialized when the task is constructed, so they
                                        // already exist when onPreExecute runs.
                                        userDialog = new AlertDialog.Builder(context)
                                                .setMessage("*** ТЕСТ *** Заявка обрабатывается, выполнение вы можете увидеть в истории платежей")
                                                .setPositiveButton(R.string.ok_button, okListener)
                                                .setNegativeButton("Подождать", negativeListener)
                                                .setCancelable(true).create();

                                         // After the delay, the notice is shown only if the
                                         // request has not finished and OK has not been pressed;
                                         // errors while showing it, for example with the screen
                                         // gone, are logged and ignored.
                                         final Runnable r = new Runnable() {
                                             public void run() {
                                                 try {
                                                     if (!isComplete) {
                                                         L.e("mats: Payment: doInBackground: userDialog.show()");
                                                         userDialog.show();
                                                         L.e("mats: Payment: doInBackground: setDialogTypeface");
                                                         UIHelper.getInstance().setDialogTypeface(userDialog);
                                                     }
                                                 }
                                                 catch (Exception ignore){
                                                     L.e("mats: Payment: UI thread Exception: " + ignore.getMessage());
                                                 }
                                             }
                                         };
                                         // The runnable is never removed from the queue; the
                                         // isComplete check inside it is what stops a late notice
                                         // after completion.
                                         rootView.postDelayed(r, WAIT_TIME_FOR_DIALOG);
                                     }

                                    // OK closes the progress dialog if the request is still
                                    // running and marks the task complete, so the delayed notice
                                    // will not appear later; onPostExecute still runs when the
                                    // request ends.
                                    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            if (!isComplete) {
                                                dialog.dismiss();
                                            }
                                            isComplete = true;
                                            dialogInterface.dismiss();
                                        }
                                    };

                                    // Choosing to wait only closes the notice and leaves the
                                    // progress dialog up until the request finishes.
                                    final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            dialogInterface.dismiss();
                                        }
                                    };

                                    @Override
                                    protected ApiResponse doInBackground(Void... params) {
                                        L.e("mats: Payment: doInBackground: start server request execute (ParusApi)...");
                                        // A blocking network call on the worker thread; its
                                        // response, possibly null, goes to onPostExecute.
                                        ParusApi api = application.getApi();
                                        ApiResponse response = api.performPayment(finalPayment,
                                                application.getParusAppId());
                                        L.e("mats: Payment: doInBackground: finish server request execute (ParusApi)...");
                                        // Marks the task complete as soon as the request returns,
                                        // so a still-pending delayed runnable will not show the
                                        // notice.
                                        isComplete  = true;
                                        return response;
                                    }

                                    @Override
                                    protected void onPostExecute(ApiResponse result) {
                                        L.e("mats: Payment: onPostExecute: call");
                                        // The notice may never have been shown or may already be
                                        // closed, so dismissal errors are swallowed.
                                        try {userDialog.dismiss();} catch (Exception ignore){}
                                        // Closes the progress dialog whether or not the request
                                        // succeeded.
                                        application.dismissProgressDialog(dialog);

                                        if (null != result) {
                                            String status = result.getStatus();
                                            String message = result.getMessage();

                                            if (null != status) {
                                                // Status "0" first restarts the main shell screen
                                                // with ARG_UPDATE set, clearing activities above it;
                                                // the result screen is then started as well.
                                                if (status.equals("0")) {
                                                    Intent intent = new Intent(getActivity(),
                                                            ODPMainScreen.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.setAction("com.evsario.odp.parus.intent.SHELL_SCREEN");
                                                    intent.putExtra(ShellFragment.ARG_UPDATE, true);
                                                    startActivity(intent);
                                                }

                                                L.e("mats: Payment: onPostExecute: Response: status: " +status+"; message: " +message);

                                                // Any non-null status opens the result screen with
                                                // the numeric status and a text built by DataHelper
                                                // from the status, the message and the localization;
                                                // a null status opens nothing.
                                                Intent intent = new Intent(getActivity(),
                                                        ODPMainScreen.class);
                                                intent.setAction("com.evsario.odp.parus.intent.PARUS_PAYMENT_RESULT_SCREEN");
                                                intent.putExtra("ARG_RESULT_STATUS", Integer.parseInt(status));
                                                intent.putExtra("ARG_RESULT_TEXT", DataHelper.getPaymentMessage(status, message, localization));
                                                startActivity(intent);
                                            }

                                        } else {
                                            // A null response is shown as status 1 with the
                                            // network error text.
                                            Intent intent = new Intent(getActivity(),
                                                    ODPMainScreen.class);
                                            intent.setAction("com.evsario.odp.parus.intent.PARUS_PAYMENT_RESULT_SCREEN");
                                            intent.putExtra("ARG_RESULT_STATUS", 1);
                                            intent.putExtra("ARG_RESULT_TEXT", getString(R.string.network_error));
                                            startActivity(intent);
                                        }
                                    }
                                }.execute();
                            } else {
                                // Offline payments require the password, because it becomes the
                                // last field of the USSD string.
                                if (TextUtils.isEmpty(passwordBox.getPasssword()))
                                    Toast.makeText(getActivity(),
                                            localization.getPasswordRequired(), Toast.LENGTH_LONG)
                                            .show();
                                else {
                                    // The first field is 1 for mobile and 2 for home internet. For
                                    // example, mobile target, number 123, amount 10 and password
                                    // abc give *121*1*1*123*10*abc#.
                                    String ussd = String.format("*121*1*%1$s*%2$s*%3$s*%4$s#",
                                            phoneRadio.isChecked() ? 1 : 2, ctn, amountStr,
                                            passwordBox.getPasssword());
                                    // The USSD string goes to a confirm dialog; its listener pops
                                    // one back stack entry if there is one, returning from this
                                    // screen.
                                    UIHelper.getInstance().showConfirmUSSDDialog(getActivity(),
                                            ussd, getString(R.string.parus_test),
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    if (getActivity()
                                                            .getSupportFragmentManager()
                                                            .getBackStackEntryCount() > 0) {
                                                        getActivity()
                                                                .getSupportFragmentManager()
                                                                .popBackStack();

                                                    }
                                                }

                                            }

                                    );
                                }
                            }
                        }
                    }
                }

            }
        });

        // Attached only after initializeComponents has set the initial radio state, so that state
        // causes no callback.
        phoneRadio.setOnCheckedChangeListener(this);
        ethernetRadio.setOnCheckedChangeListener(this);
        firstChoice.setOnClickListener(this);
        secondChoice.setOnClickListener(this);
    }

    /***
     * Try to parse double from string
     * @param stringToParse string to parse as double
     * @param countTry Try count to parse
     *
     * @return double value or 0 if can't parse it
     */
    private double parseDoubleFromStr(String stringToParse, int countTry) {
        // Starts below zero so that a failed parse, where value is never assigned, is seen as "no
        // value" by the checks below.
        double value = -1.0d;
        for (int i =0; i < countTry; i++) {
            try {
                int index = 0;
                try{
                    // With no space, indexOf gives -1 and the substring call below throws; the
                    // exception is caught, value stays -1 and 0 is returned, as for the
                    // placeholder "-:--".
                    index = stringToParse.indexOf(" ");
                } catch (Exception ignore){}
                // Only the text before the first space is parsed; for example "12.5 abc" yields
                // 12.5, provided ParseUtils.parseDouble accepts that text.
                value = ParseUtils.parseDouble(stringToParse.substring(0, index));
            }
            catch (Exception ignore ){}

            // A negative value ends the loop at once; a non-negative one repeats the same parse
            // until countTry runs out.
            if (value < 0) break;
        }
        // Negative results, whether failed parses or a parsed negative balance, are reported as 0.
        if (value < 0) value = 0;
        return value;
    }

    @Override
    public void resetUItext() {
        // Casts the host to ODPMainScreen, so this fragment must be hosted there, or the cast
        // throws.
        ODPMainScreen activity = (ODPMainScreen) getActivity();
        ODPApplication application = (ODPApplication) activity.getApplication();
        UILocalization localization = application.getUiLocalization();
        phoneLable.setText(localization.getCTN());
        paymentTargetLabel.setText(localization.getPaymentTarget());
        chooseBClabel.setText(localization.getChooseBankCard());
        specifyAmountLabel.setText(localization.getSpecifyAmount());
        submitButton.setText(localization.getPay());
        phoneTextView.setText(localization.getMobile());
        ethernetTextView.setText(localization.getHomeInternet());
        if (null != passwordLabel) {
            passwordLabel.setText(localization.getPassword());
        }
        // Besides the labels, sets the title on the host activity, so calling this again refreshes
        // both the labels and the title.
        activity.setParusTitle(localization.getOneTimePayment());
    }

}
