/*
 * Provides the shared behaviour of a personal-cabinet screen: a login form, a progress spinner and
 * a data panel with balances and service switches, while subclasses supply the views and decide
 * how results are shown. Each onResume calls update, which restarts the main-data loader with the
 * stored login and password and shows the spinner; onLoadFinished then hides every panel and
 * passes the raw string result to mainDataRequestFinished or passwordRequestFinished. While
 * resumed inside ODPMainScreen, an SMS receiver copies a login and password from a matching
 * message into the form. Toggling a service switch asks for confirmation, and the mSelfChange flag
 * keeps programmatic resets of a switch from reopening that dialog. executePendingServiceRequest
 * runs a ManageServiceTask whose completion reloads the subscriber data through
 * OnServiceManageCompleted.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.cabinet.Balance;
import com.evsario.odp.cabinet.BaseCabinetLoader;
import com.evsario.odp.cabinet.InfoRequestLoader;
import com.evsario.odp.cabinet.ManageServiceTask;
import com.evsario.odp.cabinet.PasswordRequestLoader;
import com.evsario.odp.cabinet.Service;
import com.evsario.odp.cabinet.Services;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.odp.model.ServiceParams;
import com.evsario.ussdmenu.data.CardItem;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * Serves as the loader callback for both loader ids, and every result arrives as a raw string.
 */
public abstract class BasePersonalCabinetFragment extends Fragment implements LoaderManager.LoaderCallbacks<String> {

    protected TextView mTarifTitle;

    protected TextView mTarifValue;

    protected LinearLayout mBalances;

    protected LinearLayout mServices;

    protected Button mOk;

    protected CheckBox mRememberPassword;

    protected Button mRequestPassword;

    protected EditText mPassword;

    protected EditText mLogin;

    protected ImageView mCircle;

    protected ViewGroup mLoginForm;

    protected ViewGroup mProgress;

    protected ViewGroup mData;

    protected LinearLayout mContent;

    protected TextView mCTN;

    /**
     * Set only while code itself changes a switch, so serviceChanged does not show the
     * confirmation dialog for that change.
     */
    protected boolean mSelfChange = false;

    /**
     * Cleared by showAuthirizationFailed once the failure dialog has been shown.
     */
    protected boolean mManualAuthorization = false;

    /**
     * True while the failed-login lockout timer runs; the text watcher keeps mOk disabled as long
     * as it is set.
     */
    private boolean mLoginLocked = false;

    protected boolean mHasTarrifs = false;

    /**
     * Spinner animation, non-null only between showProgress and hideProgress.
     */
    protected Animation mRotation;

    protected String mPedingService;
    protected PasswordRequestLoader mPasswordRequestLoader;

    public static final String EXTRA_PENDING_SERVICE = "com.evsario.odp.EXTRA_PENDING_SERVICE";

    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on.
     */
    protected static final int LOADER_MAIN_DATA = 1;
    protected static final int LOADER_PASSWORD_REQUEST = 2;

    /**
     * Broadcast action used both to register the SMS receiver and to filter the intents it
     * handles.
     */
    protected static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Hooks that subclasses implement to build and fill the cabinet views; mainDataRequestFinished
     * receives the main loader's raw string.
     */
    public abstract void addHeader(final String id, final ViewGroup viewGroup, final View.OnClickListener click);
    public abstract void addService(Service service);
    public abstract void addServices(Services services);
    public abstract void addBalance(Balance balance);
    public abstract void showSubscriberData(SubscriberData data);
    public abstract void updateTitle();
    public abstract void mainDataRequestFinished(String data);

    /**
     * Called with the toggled switch after the user confirms the change in showConfirmation.
     */
    public abstract void saveChanges(View view);
    /**
     * Uses the password field's window token, so it needs an attached activity and a bound
     * mPassword.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }

    /**
     * Unregisters the SMS receiver under the same condition that onResume registers it, keeping
     * the register and unregister calls paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        if ((getActivity() != null) && (getActivity() instanceof ODPMainScreen)) {
            getActivity().unregisterReceiver(getSmsReceiver());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscriber data is reloaded on every resume, not only the first.
        update();

        if ((getActivity() != null) && (getActivity() instanceof ODPMainScreen)) {
            Intent intent = new Intent(getActivity(), ODPMainScreen.class);
            intent.setAction("com.evsario.odp.intent.SHOW_HOME");
            // The custom up button, which sends the SHOW_HOME intent to ODPMainScreen, is set only
            // when the up_from_card resource flag is true.
            if (getResources().getBoolean(R.bool.up_from_card)) {
                ((ODPMainScreen) getActivity()).setCustomNavigationButton(intent, R.drawable.ic_ab_up);
            }
            // The receiver stays registered only between onResume and onPause.
            getActivity().registerReceiver(getSmsReceiver(), new IntentFilter(ACTION_SMS_RECEIVED));
        }

    }


    /**
     * Restarts the main loader first, then lets the subclass refresh its title.
     */
    protected void update() {
        reloadSubscriberInfo();
        updateTitle();
    }

    /**
     * The default reload passes force as true.
     */
    protected void reloadSubscriberInfo() {
        reloadSubscriberInfo(true);
    }

    /**
     * Reads the login and password from ODPApplication at call time and restarts rather than inits
     * the loader, so a new request runs with these arguments even if the loader already exists;
     * the spinner stays until onLoadFinished calls hideProgress.
     */
    protected void reloadSubscriberInfo(boolean force) {
        Bundle args = new Bundle();
        args.putString("ctn", ODPApplication.getLogin());
        args.putString("pass", ODPApplication.getPassword());
        args.putBoolean("force", force);
        getLoaderManager().restartLoader(LOADER_MAIN_DATA, args, this);
        showProgress();
    }

    /**
     * Sends the given bnumber with a description of personal:/ plus the current login, so login
     * 123 gives personal:/123; when the task ends, OnServiceManageCompleted reloads the data.
     */
    protected void executePendingServiceRequest(String bnumber) {
        ServiceParams sp = new ServiceParams();
        sp.setBnumber(bnumber);
        sp.setDesc("personal:/" + ODPApplication.getLogin());
        new ManageServiceTask(getActivity(), sp, new OnServiceManageCompleted(this)).execute();
    }

    /**
     * Restores service switch state according with it's state on card, not current state.
     */
    protected void restoreChanges(View view) {
        // Only switches tagged with their Service are reset; any other view is ignored.
        if (view instanceof SwitchCompat && view.getTag() != null) {
            Service service = (Service) view.getTag();
            SwitchCompat sw = (SwitchCompat) view;
            // Raising mSelfChange around setChecked stops serviceChanged from opening a second
            // confirmation for this reset.
            mSelfChange = true;
            sw.setChecked(service.isOn());
            mSelfChange = false;
        }
    }

    /**
     * Confirm user's intention to change service state.
     */
    protected void showConfirmation(final View view) {
        // OK passes the view to saveChanges, while the cancel button and a cancel by back press
        // both put the switch back through restoreChanges.
        Dialog d = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_confirm_title)
                .setMessage(R.string.dialog_message_save_changes)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveChanges(view);
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        restoreChanges(view);
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        restoreChanges(view);
                    }
                })
                .create();

        d.show();
        UIHelper.getInstance().setDialogTypeface(d);
    }

    /**
     * The failed-login count kept by ODPApplication goes up by one on each call, before the
     * message is chosen.
     */
    protected void showAuthirizationFailed(SubscriberData data) {
        int maxCount = data.getMaxCount();
        int delay = data.getDelay();
        String message = data.getMessage();
        int failedCount = ODPApplication.getFailedLoginCount();
        failedCount++;
        ODPApplication.setFailedLoginCount(failedCount);
        String string;
        // Error code 8 selects the service-unavailable text; any other code is shown as an invalid
        // password.
        if (data.error.getCode() == 8) {
            string = getString(R.string.service_unavailable);
        } else {
            string = getString(R.string.invalid_password);
        }
        // Lockout needs all four values from the server data: a positive maximum, a count at or
        // past it, a positive delay and a non-empty message. Example: maxCount 3 and delay 30 on
        // the third failure append the message, disable mOk and enable it again 30000 ms later.
        if ((maxCount > 0) && (failedCount >= maxCount) && (delay > 0) && !TextUtils.isEmpty(message)) {
            string += "\n" + message;
            mLoginLocked = true;
            mOk.setEnabled(false);
            // The Timer runs on its own thread, so the unlock is posted to the UI thread, and it
            // is skipped if the fragment has no activity by then.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoginLocked = false;
                                mOk.setEnabled(true);
                            }
                        });
                    }
                }
            }, delay * 1000);
        }
        Dialog d = new AlertDialog.Builder(getActivity())
                .setMessage(string)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .create();

        d.show();
        UIHelper.getInstance().setDialogTypeface(d);
        mManualAuthorization = false;
    }

    /**
     * Only informs the user; both buttons and cancel just dismiss the dialog.
     */
    protected void showNoConnectionMessage() {
        Dialog d = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.network_not_available)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        d.show();
        UIHelper.getInstance().setDialogTypeface(d);
    }

    public PasswordRequestLoader getmPasswordRequestLoader() {
        return mPasswordRequestLoader;
    }

    public void setmPasswordRequestLoader(PasswordRequestLoader mPasswordRequestLoader) {
        this.mPasswordRequestLoader = mPasswordRequestLoader;
    }

    /**
     * Checks each PDU of an incoming SMS against the login and password pattern and copies the
     * first match into mLogin and mPassword.
     */
    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SMS_RECEIVED)) {
                // Any failure while reading the PDUs is swallowed and leaves the fields unchanged.
                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        final Object[] pdusObj = (Object[]) bundle.get("pdus");
                        // Group 1 is a digits-only login and group 2 a password with no spaces,
                        // each after whitespace; for example, Login: 555 Password: abc yields 555
                        // and abc.
                        Pattern pattern = Pattern.compile("Login:\\s+(\\d+)\\s+Password:\\s+(\\S+)");
                        for (Object pdu : pdusObj) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdu);
                            String message = currentMessage.getDisplayMessageBody();
                            final Matcher matcher = pattern.matcher(message);

                            if (matcher.find()) {
                                // Posting through the view runs the field updates on the UI
                                // thread; matcher is final so the runnable can read its groups.
                                mPassword.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLogin.setText(matcher.group(1));
                                        mPassword.setText(matcher.group(2));
                                    }
                                });
                                // Stops at the first matching part, so later parts of the same
                                // message are not checked.
                                break;
                            }
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }
    };

    /**
     * Returns the same instance on every call, so the unregister in onPause matches the register
     * in onResume.
     */
    protected BroadcastReceiver getSmsReceiver() {
        return mSmsReceiver;
    }

    /**
     * Reads ctn, pass and force for the main data, or ctn and deliveryType for a password request;
     * any other id returns null.
     */
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        BaseCabinetLoader loader = null;
        switch (id) {
            case LOADER_MAIN_DATA: {
                loader = new InfoRequestLoader(getActivity(), args.getString("ctn"), args.getString("pass"), args.getBoolean("force"));
            }
            break;
            case LOADER_PASSWORD_REQUEST: {
                loader = new PasswordRequestLoader(getActivity(), args.getString("ctn"), args.getString("deliveryType"));
            }
        }
        return loader;
    }

    /**
     * hideProgress hides all three panels first, so each handler has to show the view it needs;
     * the password loader is destroyed once its result is handled, while the main loader is kept.
     */
    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        hideProgress();
        switch (loader.getId()) {
            case LOADER_MAIN_DATA: {
                mainDataRequestFinished(data);
            }
            break;
            case LOADER_PASSWORD_REQUEST: {
                passwordRequestFinished(data);
                getLoaderManager().destroyLoader(LOADER_PASSWORD_REQUEST);
            }
        }
    }

    /**
     * The loaders hold no data here, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * Inflates the row without attaching it, styles the title normal and the value bold, then
     * appends it to mBalances and returns it for further changes.
     */
    protected View addBalanceLine(CharSequence title, CharSequence value) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.balance_line, mBalances, false);

        TextView text1 = (TextView) root.findViewById(android.R.id.text1);
        text1.setTypeface(ODPApplication.normalTypeface);
        text1.setText(title);

        TextView text2 = (TextView) root.findViewById(android.R.id.text2);
        text2.setTypeface(ODPApplication.boldTypeface);
        text2.setText(value);
        mBalances.addView(root);
        return root;
    }

    protected void showLoginForm() {
        mLoginForm.setVisibility(View.VISIBLE);
        mData.setVisibility(View.GONE);
    }

    /**
     * Resets the failed-login count and shows the login form whatever the outcome; success stays
     * false on empty data or any parse error, so the dialog then shows the error text.
     */
    protected void passwordRequestFinished(String data) {
        boolean success = false;
        ODPApplication.setFailedLoginCount(0);
        showLoginForm();
        if (!TextUtils.isEmpty(data)) {
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // A null encoding lets the pull parser detect the encoding itself.
                parser.setInput(new ByteArrayInputStream(data.getBytes()), null);
                SubscriberData subscriberData = new SubscriberData(parser);
                if (subscriberData != null) {
                    success = subscriberData.isSuccess();
                    // A ctn in the response replaces the text in the login field.
                    if (subscriberData.ctn != null) {
                        mLogin.setText(subscriberData.ctn.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog is skipped if the fragment has no activity when the result arrives.
        if (getActivity() != null) {
            Dialog d = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.password_request_result_title)
                    .setMessage(success ? R.string.password_request_result_success : R.string.password_request_result_error)
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).create();
            d.show();
            UIHelper.getInstance().setDialogTypeface(d);
        }
    }

    /**
     * Enables the password request whenever the login is non-empty, and OK only when both fields
     * are filled and no lockout is active.
     */
    protected final TextWatcher loginPasswordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mRequestPassword.setEnabled(!TextUtils.isEmpty(mLogin.getText()));
            mOk.setEnabled(!mLoginLocked && !TextUtils.isEmpty(mLogin.getText()) && !TextUtils.isEmpty(mPassword.getText()));
        }
    };

    /**
     * Hides the data and login panels and starts an endlessly repeating rotation on mCircle,
     * keeping it in mRotation so hideProgress can cancel it.
     */
    protected void showProgress() {
        mData.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        mRotation.setRepeatCount(Animation.INFINITE);
        mCircle.startAnimation(mRotation);
    }

    /**
     * Hides every panel, including the data and login form, and stops the spinner, leaving callers
     * to choose what to show next.
     */
    protected void hideProgress() {
        mData.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        if (mRotation != null) {
            mRotation.cancel();
            mRotation = null;
        }
    }

    /**
     * Changes made while mSelfChange is set are ignored; user toggles open the confirmation
     * dialog.
     */
    protected final CompoundButton.OnCheckedChangeListener serviceChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!mSelfChange) {
                showConfirmation(buttonView);
            }
        }
    };

    /**
     * Finds the menu card for a tagged Service, first through getBNOn and then through getSOC, and
     * opens it in ODPMainScreen with SHOW_MENU and menu_id; nothing happens when no operator is
     * loaded or no card matches.
     */
    protected final View.OnClickListener serviceInfo = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CardItem item = null;
            if (v.getTag() != null) {
                Service service = (Service) v.getTag();
                if (ODPApplication.getInstance().getOperator() != null) {
                    item = ODPApplication.getInstance().getOperator().findByBNumber(service.getBNOn());
                    if (item == null) {
                        item = ODPApplication.getInstance().getOperator().findBySOC(service.getSOC());
                    }
                }
            }
            if (item != null) {
                Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                intent.setAction("com.evsario.odp.intent.SHOW_MENU");
                intent.putExtra("menu_id", item.getId());
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Holds the fragment weakly so a running task does not keep it alive, and reloads only if the
     * fragment still exists and is added.
     */
    public static class OnServiceManageCompleted implements ManageServiceTask.onEndListener {

        private WeakReference<BasePersonalCabinetFragment> parentRef;

        public OnServiceManageCompleted(BasePersonalCabinetFragment parent) {
            parentRef = new WeakReference<BasePersonalCabinetFragment>(parent);
        }

        @Override
        public void onEnd(boolean success) {
            BasePersonalCabinetFragment parent = parentRef.get();
            if (parent != null && parent.isAdded()) {
                parent.reloadSubscriberInfo(true);
            }
        }
    }
}
