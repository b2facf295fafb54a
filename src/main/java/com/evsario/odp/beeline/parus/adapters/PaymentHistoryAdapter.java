/*
 * Renders payment history rows from a list of Payment objects using the layout passed in as the
 * resource. A payment whose header flag is set becomes a column-title row: localized labels in
 * upper case and bold, with the status text shown and the status icon hidden. Every other payment
 * shows its number, formatted date, amount and a status icon in the normal font. The constructor
 * reads fonts and localization once. getView reuses recycled rows through a holder stored in each
 * row's tag.
 */
package com.evsario.odp.beeline.parus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.models.Payment;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.List;

import tj.beeline.odp.R;

public class PaymentHistoryAdapter extends ArrayAdapter<Payment> {

    private Context _context;
    private List<Payment> payments;
    private int resourceId;
    private LayoutInflater layoutInflater;
    /**
     * Kept only so the constructor can read the UILocalization from it.
     */
    private ODPApplication application;
    private Typeface normalFont;
    private Typeface boldFont;
    /**
     * Read once in the constructor, so getView never asks the application for it again.
     */
    UILocalization localization;

    public PaymentHistoryAdapter(Context _context, int resource, List<Payment> objects) {
        super(_context, resource, objects);

        this.resourceId = resource;
        this._context = _context;
        this.payments = objects;

        layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be an Activity. Any other Context, such as an application context,
        // makes this cast throw ClassCastException.
        Activity activity = (Activity) _context;
        application = (ODPApplication) activity.getApplication();
        normalFont = ODPApplication.normalTypeface;
        boldFont = ODPApplication.boldTypeface;
        localization = application.getUiLocalization();
    }

    /**
     * Caches the five child views so findViewById runs once per inflated row, not on every bind.
     */
    public class PaymentHistoryResulViewHolder{
        public TextView ctn;
        public TextView date;
        public TextView statusText;
        public TextView amount;
        public ImageView status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and given a holder. The tag set here is read just below for
        // both new and recycled rows.
        if (convertView == null) {
            convertView = layoutInflater.inflate(resourceId, parent, false);

            PaymentHistoryResulViewHolder viewHolder = new PaymentHistoryResulViewHolder();
            viewHolder.ctn = (TextView)convertView.findViewById(R.id.history_list_CTN);
            viewHolder.date = (TextView)convertView.findViewById(R.id.history_list_date);
            viewHolder.amount = (TextView)convertView.findViewById(R.id.history_list_amount);
            viewHolder.status = (ImageView)convertView.findViewById(R.id.history_list_status);
            viewHolder.statusText = (TextView)convertView.findViewById(R.id.history_list_status_header);
            convertView.setTag(viewHolder);
        }

        PaymentHistoryResulViewHolder viewHolder = (PaymentHistoryResulViewHolder)convertView.getTag();
        Payment payment = payments.get(position);

        // A recycled row may have been a header or a payment before, so each branch resets text,
        // typeface and visibility. Skipping any setter would leave the earlier row's bold font or
        // hidden views behind.
        if(payment.getIsHeader()){

            viewHolder.ctn.setText(localization.getPaymentReceiver().toUpperCase());
            viewHolder.date.setText(localization.getPaymentDate().toUpperCase());
            viewHolder.amount.setText(localization.getAmount().toUpperCase());
            viewHolder.statusText.setText(localization.getStatus().toUpperCase());

            viewHolder.ctn.setTypeface(boldFont);
            viewHolder.date.setTypeface(boldFont);
            viewHolder.amount.setTypeface(boldFont);
            viewHolder.statusText.setTypeface(boldFont);

            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.status.setVisibility(View.GONE);

        }else {
            viewHolder.ctn.setText(payment.getPaymentNumber());
            // A null date gets an empty string, so a recycled row never keeps the previous
            // payment's date.
            if(payment.getPaymentDate() != null) {
                viewHolder.date.setText(ODPApplication.getInstance().longDate.format(payment.getPaymentDate()));
            } else {
                viewHolder.date.setText("");
            }
            // Double.toString gives 1500.0 for 1500, and scientific form such as 1.0E7 for
            // 10000000.
            viewHolder.amount.setText(Double.toString(payment.getAmount()));
            // The icon choice gets true only for a positive autopay ID, so 0 and negative IDs
            // count as having no autopay.
            viewHolder.status.setImageResource(DataHelper.getPaymentStatusIcon(payment.getPaymentStatus(),payment.getAutopayID()>0));


            viewHolder.ctn.setTypeface(normalFont);
            viewHolder.date.setTypeface(normalFont);
            viewHolder.amount.setTypeface(normalFont);
            // The status text is hidden in payment rows, but its font is still reset so a row
            // recycled from a header does not stay bold.
            viewHolder.statusText.setTypeface(normalFont);

            viewHolder.statusText.setVisibility(View.GONE);
            viewHolder.status.setVisibility(View.VISIBLE);
        }


        return convertView;


    }
}
