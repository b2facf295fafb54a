/*
 * Shows a menu of autopayment actions: create, history, list, delete and pause. Each item starts
 * ODPMainScreen with its own action string and extras. onViewCreated first finds and labels the
 * items, then attaches the click handlers, then sets the title. The Subscriber's autopayment list,
 * which AutopaymentListFragment loads, controls the list, delete and pause items. With fewer than
 * two autopayments those items are hidden and get no click handler.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;

import tj.beeline.odp.R;

public class AutopaymentsMenuFragment extends FragmentBase {
    /**
     * Passed as the back-stack name when the payment history search is opened from this menu.
     */
    public static final String AUTOPAYMENTS_MENU = "AUTOPAYMENTS_MENU";

    private View rootView;

    private TextView createMenuItem;
    private TextView historyMenuItem;
    private TextView deleteMenuItem;
    private TextView pauseMenuItem;
    private TextView autopaymentListMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only inflates here. The view lookups and handlers wait for onViewCreated, which uses
        // rootView.
        rootView = inflater.inflate(R.layout.autopayments_menu_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initializeComponents must come before setEventHandlers, because it assigns the TextView
        // fields that get the listeners.
        initializeComponents();
        setEventHandlers();

        updateMainTitle();
    }

    private void updateMainTitle() {
        ODPMainScreen mainScreen = (ODPMainScreen)getActivity();
        ODPApplication app = (ODPApplication)mainScreen.getApplication();
        UILocalization uiLocalization = app.getUiLocalization();

        mainScreen.setParusTitle(uiLocalization.getAutopayments());
    }

    private void setEventHandlers() {
        createMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                intent.setAction("com.evsario.odp.parus.intent.CREATE_AUTOPAYMENT");
                intent.putExtra("AUTOPAYMENT", (AutoPayment)null);
                startActivity(intent);
            }
        });

        historyMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                intent.setAction("com.evsario.odp.parus.intent.PAYMENT_HISTORY_SEARCH");
                // SHOW_ALL=false together with this menu's back-stack name, which the history
                // screen receives to return here.
                intent.putExtra("SHOW_ALL", false);
                intent.putExtra("PAYMENT_SEARCH_BACK_STACK", AUTOPAYMENTS_MENU);
                startActivity(intent);
            }
        });

        Subscriber subscriber = ((ODPApplication)getActivity().getApplication()).getSubscriber();
        ArrayList<AutoPayment> autoPayments = subscriber.getAutoPayments();
        // The same threshold as the hiding check in initializeComponents. With 0 or 1 autopayments
        // (or a null list) these three items are hidden and get no listener; with 2 or more they
        // are shown and active.
        if(autoPayments != null && autoPayments.size() > 1){
            pauseMenuItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                    intent.setAction("com.evsario.odp.parus.intent.AUTOPAYMENT_LIST");
                    // The MODE extra uses AutopaymentListFragment's constants, so the list screen
                    // opens in pause mode.
                    intent.putExtra("MODE", AutopaymentListFragment.AUTOPAYMENT_PAUSE_MODE);
                    startActivity(intent);
                }
            });

            deleteMenuItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                    intent.setAction("com.evsario.odp.parus.intent.AUTOPAYMENT_LIST");
                    intent.putExtra("MODE", AutopaymentListFragment.AUTOPAYMENT_DELETE_MODE);
                    startActivity(intent);
                }
            });

            autopaymentListMenuItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                    intent.setAction("com.evsario.odp.parus.intent.AUTOPAYMENT_LIST");
                    intent.putExtra("MODE", AutopaymentListFragment.AUTOPAYMENT_JUST_LIST);
                    startActivity(intent);
                }
            });
        }
    }

    private void initializeComponents() {
        Typeface normalFont = ODPApplication.normalTypeface;

        ODPApplication app = (ODPApplication)getActivity().getApplication();
        UILocalization uiLocalization = app.getUiLocalization();
        // Views are found and labelled only when a localization is loaded, because every label
        // comes from it.
        if(uiLocalization != null){
            createMenuItem = (TextView)rootView.findViewById(R.id.autopayments_menu_create);
            createMenuItem.setTypeface(normalFont);
            createMenuItem.setText(uiLocalization.getCreateNewAutopayment());

            autopaymentListMenuItem = (TextView)rootView.findViewById(R.id.autopayments_menu_list);
            autopaymentListMenuItem.setTypeface(normalFont);
            autopaymentListMenuItem.setText(uiLocalization.getAutopaymentList());

            historyMenuItem = (TextView)rootView.findViewById(R.id.autopayments_menu_history);
            historyMenuItem.setTypeface(normalFont);
            historyMenuItem.setText(uiLocalization.getAutopaymentHistory());

            deleteMenuItem = (TextView)rootView.findViewById(R.id.autopayments_menu_delete);
            deleteMenuItem.setTypeface(normalFont);
            deleteMenuItem.setText(uiLocalization.getDeleteAutopayment());

            pauseMenuItem = (TextView)rootView.findViewById(R.id.autopayments_menu_pause);
            pauseMenuItem.setTypeface(normalFont);
            pauseMenuItem.setText(uiLocalization.getPauseAutopayment());


            Subscriber subscriber = ((ODPApplication)getActivity().getApplication()).getSubscriber();
            ArrayList<AutoPayment> autoPayments = subscriber.getAutoPayments();
            // For example, size 1 hides list, delete and pause, and leaves only create and history
            // visible.
            if(autoPayments == null || autoPayments.size() <= 1){
                pauseMenuItem.setVisibility(View.GONE);
                deleteMenuItem.setVisibility(View.GONE);
                autopaymentListMenuItem.setVisibility(View.GONE);
            }
        }
    }
}
