/*
 * Dialog base class that shows one bank card, with its masked number, expiry as month/year and
 * localized status, plus yes and no buttons. onCreateView reads the BankCard from the arguments,
 * finds and styles the views, attaches the buttons and fills in the text. Yes calls the
 * onSubmitted hook and then closes the dialog; No only closes it. Subclasses override onSubmitted
 * and can use the public setters to change the title, button labels and message, or to hide the
 * buttons.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import tj.beeline.odp.R;

public abstract class BankCardDetailsBaseFragment extends DialogFragment {
    public static final String ARG_BANK_CARD = "ARG_BANK_CARD";

    private View rootView;
    private TextView cardNumber,expireDate,header,status,statusLabel,cardNumberLabel,expireDateLabel;
    private Button submitButton,cancelButon;
    private View buttonsLayout;

    private DateFormat fmt;
    /**
     * Protected so subclasses can use the card in onSubmitted. If no card was passed, resetUItext
     * leaves the number, expiry and status fields empty.
     */
    protected BankCard bankCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bank_card_details, container, false);
        // Read before resetUItext runs, because that method fills the card fields from it.
        bankCard = (BankCard)getArguments().getSerializable(ARG_BANK_CARD);

        initializeComponents();
        setEventHandlers();
        // Runs last because it needs both the views and the date formatter created in
        // initializeComponents.
        resetUItext();
        return rootView;
    }

    private void setEventHandlers() {
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onSubmitted runs before dismiss, so a subclass acts while the dialog is still
                // showing.
                onSubmitted();
                dismiss();
            }
        });

        cancelButon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initializeComponents() {
        Typeface normalFont = ODPApplication.normalTypeface;

        cardNumber = (TextView)rootView.findViewById(R.id.bank_card_details_cardNumber);
        cardNumber.setTypeface(normalFont);

        expireDate = (TextView)rootView.findViewById(R.id.bank_card_details_expireDate);
        expireDate.setTypeface(normalFont);

        header = (TextView)rootView.findViewById(R.id.bank_card_details_header);
        header.setTypeface(normalFont);

        submitButton = (Button)rootView.findViewById(R.id.bank_details_ok_button);
        submitButton.setTypeface(normalFont);

        cancelButon = (Button)rootView.findViewById(R.id.bank_card_cancel);
        cancelButon.setTypeface(normalFont);
        // Adds the underline flag to the existing paint flags instead of replacing them, so the No
        // button looks like a link.
        cancelButon.setPaintFlags(cancelButon.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        statusLabel = (TextView)rootView.findViewById(R.id.bank_card_details_statusLabel);
        statusLabel.setTypeface(normalFont);

        status = (TextView)rootView.findViewById(R.id.bank_card_details_status);
        status.setTypeface(normalFont);

        cardNumberLabel = (TextView)rootView.findViewById(R.id.bank_card_details_cardNumber_label);
        cardNumberLabel.setTypeface(normalFont);

        expireDateLabel = (TextView)rootView.findViewById(R.id.bank_card_details_expireDate_label);
        expireDateLabel.setTypeface(normalFont);

        buttonsLayout = rootView.findViewById(R.id.bank_details_buttons_layout);

        // Formats the expiry as a two-digit month, a slash and a four-digit year, with no day.
        fmt = new SimpleDateFormat("MM/yyyy");

        // Styles the dialog window and lets a tap outside close it, which behaves the same as No.
        final Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.default_border_black);
        dialog.getWindow().setTitleColor(getActivity().getResources().getColor(R.color.default_text_color));
        dialog.setCanceledOnTouchOutside(true);
    }

    public void resetUItext() {
        ODPApplication app = (ODPApplication)getActivity().getApplication();
        UILocalization uiLocalization = app.getUiLocalization();

        header.setText(uiLocalization.getBankCard());
        submitButton.setText(uiLocalization.getYes());
        cancelButon.setText(uiLocalization.getNo());
        statusLabel.setText(uiLocalization.getStatus());
        cardNumberLabel.setText(uiLocalization.getBankCardNumber());
        expireDateLabel.setText(uiLocalization.getBankCardExpirationDate());

        // Default window title; a subclass can replace it later with setTitleText.
        getDialog().getWindow().setTitle(uiLocalization.getUnregisterCard());

        if(bankCard != null){
            // The number is masked by DataHelper.hideBankCard, and the status code is turned into
            // a localized name.
            cardNumber.setText(DataHelper.hideBankCard(bankCard.getCardNumber()));
            expireDate.setText(fmt.format(bankCard.getExpirationDate()));
            status.setText(DataHelper.GetBankCardStatusName(uiLocalization, bankCard.getCardStatus()));
        }
    }

    /**
     * Hook for the Yes button, empty here; subclasses override it with the action to confirm.
     */
    public void onSubmitted(){

    }

    public void setTitleText(String title){
        getDialog().getWindow().setTitle(title);
    }

    /**
     * The null checks mean that a call before onCreateView has no effect, so the setters only work
     * once the views exist.
     */
    public void setYesButtonText(String text){
        if(submitButton != null){
            submitButton.setText(text);
        }
    }

    public void setNoButtonText(String text){
        if(cancelButon != null){
            cancelButon.setText(text);
        }
    }

    /**
     * Replaces the header text, which resetUItext first sets to the bank-card caption.
     */
    public void setMessage(String text){
        if(header != null){
            header.setText(text);
        }
    }

    /**
     * Shows or hides the whole yes/no row. With it hidden, the dialog only displays the card and
     * closes by a tap outside.
     */
    public void enableConfirmButtons(boolean enable){
        if(buttonsLayout != null){
            buttonsLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }
}
