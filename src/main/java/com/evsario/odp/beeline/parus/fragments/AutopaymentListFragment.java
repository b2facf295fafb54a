/*
 * Shows the subscriber's autopayments in a list that works in one of three modes, read from the
 * fragment arguments. onCreateView builds the views, sets the localized texts and attaches the
 * click handlers. onViewCreated then loads the autopayments through the API on a background task
 * and stores them on the shared Subscriber. When the task finishes, setListViewSource reads that
 * list back and binds it to the ListView. The mode sets the screen title, whether the header and
 * the add button are shown, and the extras that a row click sends to ODPMainScreen.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.adapters.AutopaymentListAdapter;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.util.ArrayList;

import tj.beeline.odp.R;

public class AutopaymentListFragment extends FragmentBase {
    public static final String AUTOPAYMENT_LIST = "AUTOPAYMENT_LIST";

    public static final String ARG_AUTOPAYMENT_LIST_MODE = "ARG_AUTOPAYMENT_LIST_MODE";

    /**
     * Mode values stored under ARG_AUTOPAYMENT_LIST_MODE. With any other value no title is set,
     * and both click handlers do nothing.
     */
    public static final int AUTOPAYMENT_JUST_LIST = 1;
    public static final int AUTOPAYMENT_DELETE_MODE = 2;
    public static final int AUTOPAYMENT_PAUSE_MODE = 3;

    private View rootView;
    private ListView listView;
    private AutopaymentListAdapter adapter;
    private Button addAutopaymentButton;
    private TextView header;
    /**
     * After setListViewSource this is the same list object the Subscriber holds, so the adapter
     * and the Subscriber share it.
     */
    private ArrayList<AutoPayment> autoPayments = null;

    /**
     * Always create the fragment through this factory. setEventHandlers and resetUItext call
     * getArguments().getInt, which needs the Bundle set here.
     */
    public static AutopaymentListFragment newInstance(int autopaymentListMode) {
        AutopaymentListFragment fragment = new AutopaymentListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_AUTOPAYMENT_LIST_MODE, autopaymentListMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initializeComponents has to run first, because resetUItext and setItemsSource use the
        // views it finds. The click handlers read adapter only when a click happens, so the
        // adapter can still be set later by the background load.
        rootView = inflater.inflate(R.layout.autopayment_list, container, false);
        initializeComponents();
        resetUItext();
        setItemsSource();
        setEventHandlers();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ODPApplication application = ODPApplication.getInstance();
        final UILocalization uiLocalization = application.getUiLocalization();

        // The list is only bound in onPostExecute, after doInBackground has saved the fresh list
        // on the Subscriber. The UI therefore never reads a half-updated list.
        new AsyncTask<Void, Void, Void>(){
            Dialog dialog = null;
            @Override
            protected void onPreExecute() {
                // The progress dialog can't be cancelled while loading, so the user can't leave
                // the list half-built.
                dialog = application.getProgressDialog(getActivity());
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                application.showProgressDialog(dialog, uiLocalization.getPleaseWaitMessage());
            };

            @Override
            protected Void doInBackground(Void... params) {
                ParusApi api = application.getApi();
                int subsctiberId = application.getSubscriber().getID();
                String appId = application.getParusAppId();
                ApiResponse response = api.getAutopayments(subsctiberId, appId);
                // The converted list is stored on the shared Subscriber. AutopaymentsMenuFragment
                // reads the same Subscriber to decide which menu items to show.
                ArrayList<AutoPayment> autoPayments = DataHelper.getAutopayments(response, appId);
                application.getSubscriber().setAutoPayments(autoPayments);

                dialog.setCancelable(true);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                application.dismissProgressDialog(dialog);
                // Reads the list back from the Subscriber and does not use the task's local
                // variable.
                setListViewSource();
            };
        }.execute();
    }

    private void setEventHandlers() {
        // The mode is read once and captured as final, so both listeners use the value fixed at
        // creation.
        final int mode = getArguments().getInt(ARG_AUTOPAYMENT_LIST_MODE);

        addAutopaymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only plain-list mode starts creation, using a null AUTOPAYMENT extra just as the
                // menu's create item does. In delete and pause modes resetUItext hides this
                // button.
                if(mode == AUTOPAYMENT_JUST_LIST){
                    Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                    intent.putExtra("AUTOPAYMENT", (AutoPayment)null);
                    intent.setAction("com.evsario.odp.parus.intent.CREATE_AUTOPAYMENT");
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoPayment selecteItem = adapter.getItem(position);
                // For example, in delete mode (2) a tap on row 0 sends that row's AutoPayment and
                // MODE=2 with the AUTOPAYMENT_DETAILS action. The details screen then receives
                // both the item and the mode it was chosen in.
                if(selecteItem != null && (mode == AUTOPAYMENT_JUST_LIST ||
                        mode == AUTOPAYMENT_PAUSE_MODE || mode == AUTOPAYMENT_DELETE_MODE)){
                    Intent intent = new Intent(getActivity(), ODPMainScreen.class);

                    intent.putExtra("AUTOPAYMENT", selecteItem);
                    intent.putExtra("MODE", mode);

                    intent.setAction("com.evsario.odp.parus.intent.AUTOPAYMENT_DETAILS");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds the Subscriber's autopayment list to the ListView. A null list is replaced by an empty
     * one and saved back, so later readers of the Subscriber get a non-null list.
     */
    private void setListViewSource() {

        Subscriber subscriber = ODPApplication.getInstance().getSubscriber();
        autoPayments = subscriber.getAutoPayments();
        if(autoPayments == null) {
            autoPayments = new ArrayList<AutoPayment>();
            subscriber.setAutoPayments(autoPayments);
        }

        // The adapter is only built while the fragment is attached to an activity, because its
        // constructor needs a Context.
        if(getActivity() != null){
            adapter = new AutopaymentListAdapter(getActivity(), R.layout.autopayment_list_item, autoPayments);
        }

        listView.setAdapter(adapter);
    }

    private void initializeComponents() {
        Typeface normalFont = ODPApplication.normalTypeface;

        addAutopaymentButton = (Button)rootView.findViewById(R.id.autopayment_list_add);
        addAutopaymentButton.setTypeface(normalFont);

        listView = (ListView)rootView.findViewById(R.id.autopayment_list_view);
        header = (TextView)rootView.findViewById(R.id.autopayment_list_header);
        header.setTypeface(normalFont);
    }

    /**
     * Only the add button gets its text here; the mode-dependent texts are set in resetUItext.
     */
    private void setItemsSource() {
        ODPApplication app = (ODPApplication)getActivity().getApplication();
        UILocalization uiLocalization = app.getUiLocalization();

        addAutopaymentButton.setText(uiLocalization.getCreateNewAutopayment());
    }

    /**
     * Sets the title for the current mode. The header and the add button change only in delete and
     * pause modes. Plain-list mode keeps the visibility defined in the layout.
     */
    @Override
    public void resetUItext() {
        ODPMainScreen mainScreen = (ODPMainScreen)getActivity();
        ODPApplication app = (ODPApplication)getActivity().getApplication();
        UILocalization uiLocalization = app.getUiLocalization();

        int mode = getArguments().getInt(ARG_AUTOPAYMENT_LIST_MODE);
        switch (mode){
            case AUTOPAYMENT_JUST_LIST:
                mainScreen.setParusTitle(uiLocalization.getAutopaymentList());
                break;
            case AUTOPAYMENT_DELETE_MODE:
                mainScreen.setParusTitle(uiLocalization.getDeleteAutopayment());
                header.setVisibility(View.VISIBLE);
                header.setText(uiLocalization.getChooseAutoPaymentToDelete());
                addAutopaymentButton.setVisibility(View.GONE);
                break;
            case AUTOPAYMENT_PAUSE_MODE:
                mainScreen.setParusTitle(uiLocalization.getPauseAutopayment());
                header.setVisibility(View.VISIBLE);
                header.setText(uiLocalization.getChooseAutoPaymentToPause());
                addAutopaymentButton.setVisibility(View.GONE);
                break;
        }

    }

}
