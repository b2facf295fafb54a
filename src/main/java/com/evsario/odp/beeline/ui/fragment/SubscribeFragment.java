/*
 * Lets a subscriber log in and then subscribe to or unsubscribe from a news service, switching
 * between a login form, a subscribe form and a spinning progress panel. Logging in goes through
 * UserAccount.authorize. On success a loader checks the subscription, and the XML reply, parsed
 * into SignNewsData, sets the subscribe button's label and its tag; the tag is the action the next
 * confirmed press sends through the update loader. A password-request loader asks for a password,
 * and while the fragment is resumed inside ODPMainScreen an SMS receiver fills login and password
 * from a matching message. isManualRequest, set by the subscribe button, decides whether results
 * also show dialogs.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.cabinet.BaseCabinetLoader;
import com.evsario.odp.cabinet.PasswordRequestLoader;
import com.evsario.odp.cabinet.SignNewsData;
import com.evsario.odp.cabinet.SignNewsLoader;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.utils.DialogUtils;
import com.evsario.utils.Util;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public class SubscribeFragment extends Fragment implements LoaderManager.LoaderCallbacks<String> {

    private static final String TAG = SubscribeFragment.class.getName();
    /**
     * Broadcast action for incoming SMS, used both in the receiver's IntentFilter and in the
     * action check inside onReceive.
     */
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Loader ids: onCreateLoader uses the id to pick which loader to build, and onLoadFinished
     * uses it to pick the result handler, so the ids must stay distinct.
     */
    private static final int LOADER_CHECK_SIGN = 1;
    private static final int LOADER_PASSWORD_REQUEST = 2;
    private static final int LOADER_UPDATE = 3;

    /**
     * False until the user presses subscribe. While it is false, check results only update the
     * button and date, with no dialogs, and an empty reply shows no network dialog.
     */
    private boolean isManualRequest = false;

    /**
     * Prefix filled into the login field when no login is stored. A login equal to just this
     * prefix (case-insensitive) counts as empty and keeps both buttons disabled.
     */
    protected static final String DEF_LOGIN = "+992";
    private ViewGroup mLoginForm;
    private ViewGroup mSubscribeForm;
    private ViewGroup mProgress;
    private ImageView mCircle;

    private UserAccount userAccount;

    private EditText mLogin;
    private EditText mPassword;
    private Button mOk;
    private Button mRequestPassword;
    private CheckBox remeberMe;

    private EditText mEmail;
    private Button mSubscribe;
    private TextView mSubsribe_date;

    /**
     * Rotation running on mCircle while progress is shown; null when no progress is shown.
     */
    private Animation mRotation;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userAccount = UserAccount.newInstance(getContext());
        View root = inflater.inflate(R.layout.subcribe_fragment, container, false);
        initUI(root);

        // Picks the starting form from stored credentials; later progress and result handlers
        // replace it.
        if (UserAccount.hasCredentials()) {
            showSubscribeForm();
        } else {
            showLoginForm();
        }
        mLogin.setText(UserAccount.getLogin());
        // Attached after the stored login is filled in, so that fill does not fire the watcher;
        // the DEF_LOGIN fill below does fire it and recomputes the button states.
        mLogin.addTextChangedListener(loginPasswordTextWatcher);

        if (TextUtils.isEmpty(UserAccount.getLogin())) {
            mLogin.setText(DEF_LOGIN);
        }

        mPassword.setText(UserAccount.getPassword());
        mPassword.addTextChangedListener(loginPasswordTextWatcher);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the password field acts like pressing OK, but only while OK is
                // enabled. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    if (mOk.isEnabled()) mOk.performClick();
                return false;
            }
        });

        mRequestPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.hideKeyboard(mLogin);
                UIHelper.hideKeyboard(mPassword);
                // Separators are stripped from the typed number, and that stripped value is what
                // is sent as "ctn".
                ODPApplication.setLogin(PhoneNumberUtils.stripSeparators(mLogin.getText().toString()));
                Bundle args = new Bundle();
                args.putString("ctn", ODPApplication.getLogin());
                // restartLoader, not initLoader, so a repeated press sends a fresh request with
                // the current login instead of reusing a finished loader.
                getLoaderManager().restartLoader(LOADER_PASSWORD_REQUEST, args, SubscribeFragment.this);
                showProgress();
            }
        });

        // The initial state follows the same rule as the watcher: enabled only for a non-empty
        // login that is not just DEF_LOGIN.
        mRequestPassword.setEnabled(!TextUtils.isEmpty(mLogin.getText()) && !mLogin.getText().toString().equalsIgnoreCase(DEF_LOGIN));

        mOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.hideKeyboard(mLogin);
                UIHelper.hideKeyboard(mPassword);

                HashMap<String, String> args = UserAccount.buildParams(mLogin.getText().toString(), mPassword.getText().toString(),
                        remeberMe.isChecked());
                // Progress is shown before the asynchronous authorize call; authorizeListener
                // hides it again on either outcome.
                showProgress();
                userAccount.authorize(args, authorizeListener);
            }
        });

        mSubscribe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the request as user-driven. Without a stored email the user is first sent
                // to set one; otherwise the confirmation dialog leads to an update or a check.
                isManualRequest = true;
                if (TextUtils.isEmpty(UserAccount.getEmail())) {
                    showSetEmailDialog();
                } else {
                    showConfirmation();
                }
            }
        });

        return root;
    }

    /**
     * Looks up every view and applies the app-wide typefaces. It must run before anything else
     * touches these fields, since every other method uses them.
     */
    protected void initUI(View root) {
        mLoginForm = (ViewGroup) root.findViewById(R.id.login_form);

        TextView welcome = (TextView) root.findViewById(R.id.welcome);
        welcome.setTypeface(ODPApplication.boldTypeface);

        mLogin = (EditText) root.findViewById(R.id.login);
        mLogin.setTypeface(ODPApplication.normalTypeface);

        mPassword = (EditText) root.findViewById(R.id.password);
        mPassword.setTypeface(ODPApplication.normalTypeface);

        remeberMe = (CheckBox) root.findViewById(R.id.remember_me);
        remeberMe.setTypeface(ODPApplication.normalTypeface);

        mRequestPassword = (Button) root.findViewById(R.id.request_password);
        mRequestPassword.setTypeface(ODPApplication.boldTypeface);

        mOk = (Button) root.findViewById(R.id.ok);
        mOk.setTypeface(ODPApplication.boldTypeface);

        mSubscribeForm = (ViewGroup) root.findViewById(R.id.subscribe_form);

        TextView subscribe = (TextView) root.findViewById(R.id.subscribe_info);
        subscribe.setTypeface(ODPApplication.boldTypeface);

        mEmail = (EditText) root.findViewById(R.id.email);
        mEmail.setTypeface(ODPApplication.normalTypeface);

        mSubsribe_date = (TextView) root.findViewById(R.id.subsribe_date);
        mSubsribe_date.setTypeface(ODPApplication.boldTypeface);

        mSubscribe = (Button) root.findViewById(R.id.subscribe);
        mSubscribe.setTypeface(ODPApplication.boldTypeface);

        TextView progressMessage = (TextView) root.findViewById(R.id.progressMessage);
        progressMessage.setTypeface(ODPApplication.normalTypeface);
        mProgress = (ViewGroup) root.findViewById(R.id.progress);
        mCircle = (ImageView) root.findViewById(R.id.circle);
    }

    /**
     * Receives the authorize result. Only when subscriber data exists does it show the subscribe
     * form, fill the email and re-check the subscription; otherwise it falls back to the login
     * form.
     */
    private final UserAccount.AuthorizeListener authorizeListener = new UserAccount.AuthorizeListener() {
        @Override
        public void onComplete(String message) {
            // hideProgress always makes the subscribe form visible, so the show*Form call that
            // follows decides which form stays.
            hideProgress();

            SubscriberData data = userAccount.getSubscriberData();

            if (data != null) {
                showSubscribeForm();
                mEmail.setText(UserAccount.getEmail());
                checkSubscription();

            } else {
                showLoginForm();
            }
        }

        @Override
        public void onError(String message, int errorCode) {
            hideProgress();
            showLoginForm();

            L.e("btj: AuthorizeListener.onError: Message: " + message + "; errorCode: " + errorCode);

            DialogUtils.showSimpleDialogOk(getActivity(), message);
        }
    };

    private TextWatcher loginPasswordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Request-password needs only a real login; OK also needs a non-empty password.
            mRequestPassword.setEnabled(!TextUtils.isEmpty(mLogin.getText()) && !mLogin.getText().toString().equalsIgnoreCase(DEF_LOGIN));
            mOk.setEnabled(!TextUtils.isEmpty(mLogin.getText()) && !mLogin.getText().toString().equalsIgnoreCase(DEF_LOGIN)
                    && !TextUtils.isEmpty(mPassword.getText()));
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        if (getActivity() != null) getActivity().unregisterReceiver(mSmsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-sends the title and, when credentials are stored, re-checks the
        // subscription, which shows progress.
        update();
        if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
            Intent intent = new Intent(getActivity(), ODPMainScreen.class);
            intent.setAction("com.evsario.odp.intent.SHOW_HOME");
            // The custom up button, targeting the SHOW_HOME intent, is set only when the
            // up_from_card resource flag is true.
            if (getResources().getBoolean(R.bool.up_from_card)) {
                ((ODPMainScreen) getActivity()).setCustomNavigationButton(intent, R.drawable.ic_ab_up);
            }

            // Registered with the BROADCAST_SMS permission, so only senders holding that
            // permission can deliver to this receiver.
            getActivity().registerReceiver(mSmsReceiver, new IntentFilter(ACTION_SMS_RECEIVED),
                    android.Manifest.permission.BROADCAST_SMS, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(activity.getText(R.string.navigation_subscribe));
    }

    private void update() {
        updateTitle();

        if (UserAccount.hasCredentials()) {
            mEmail.setText(UserAccount.getEmail());
            checkSubscription();
        }
    }

    /**
     * Uses the stored login and password, not the field text. The result goes to
     * checkRequestFinished tagged LOADER_CHECK_SIGN.
     */
    private void checkSubscription() {
        Log.w(TAG, "checkSubscription");
        Bundle args = new Bundle();
        args.putString("ctn", UserAccount.getLogin());
        args.putString("pass", UserAccount.getPassword());

        getLoaderManager().restartLoader(LOADER_CHECK_SIGN, args, this);

        showProgress();
    }

    /**
     * action is the value taken from the subscribe button's tag (ACTION_SUBSCRIBE or
     * ACTION_UNSUBSCRIBE). The email is read from mEmail later, in onCreateLoader.
     */
    private void updateSubscription(int action) {
        Log.w(TAG, "updateSubscription: Action = " + action);
        Bundle args = new Bundle();
        args.putString("ctn", UserAccount.getLogin());
        args.putString("pass", UserAccount.getPassword());
        args.putInt("action", action);

        getLoaderManager().restartLoader(LOADER_UPDATE, args, this);

        showProgress();
    }

    public void updateTitle() {
        // Broadcasts an intent built by ODPMainScreen carrying the title and the subscribe tab id;
        // this needs an attached activity.
        getActivity().sendBroadcast(
                ODPMainScreen.getSetTitleIntent(getResources().getString(R.string.navigation_subscribe), ODPMainScreen.TAB_SUBSCRIBE));
    }

    /**
     * Replaces the R.id.main container with ChangeEmailFragment, with this fragment as its target
     * under REQUEST_CHANGE_EMAIL. The transaction goes on the back stack so Back returns here, and
     * the result comes back through onActivityResult.
     */
    private void showSetEmail() {
        L.e("odp: btj: showSetEmail: call");

        Fragment changeEmailFragment = ChangeEmailFragment.newInstance();
        changeEmailFragment.setTargetFragment(this, ChangeEmailFragment.REQUEST_CHANGE_EMAIL);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.replace(R.id.main, changeEmailFragment);
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ChangeEmailFragment.REQUEST_CHANGE_EMAIL) {
            L.e("odp: btj: onActivityResult: call");

            // After the email screen, confirmation follows only if an email is now stored;
            // otherwise the user has to press subscribe again.
            if (!TextUtils.isEmpty(UserAccount.getEmail()))
                showConfirmation();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showAuthirizationFailed(SignNewsData data) {

        String message = null;

        // Error code 8 selects the service_unavailable text and any other code selects
        // invalid_password. OK stays disabled until the text watcher re-enables it on the next
        // edit.
        if (data.error.getCode() == 8)
            message = getString(R.string.service_unavailable);
        else
            message = getString(R.string.invalid_password);


        mOk.setEnabled(false);



        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void showConfirmation() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_confirm_title).setMessage(R.string.subscribe_ok_cancel)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag is set by showCheckSign. It is null before any check result
                        // arrives, and then confirming just re-runs the check.
                        Object action = mSubscribe.getTag();
                        if (action != null) {
                            updateSubscription((Integer) action);
                        } else {
                            checkSubscription();
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void showSetEmailDialog() {
        L.e("odp: btj: showSetEmailDialog: call");
        String message = Util.getString(R.string.need_email_registration_message);
        Dialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showSetEmail();
                    }
                }).setCancelable(true).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        // The app typeface is applied to the dialog after it is shown.
        UIHelper.getInstance().setDialogTypeface(dialog);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // The args come from the restartLoader calls above. An unknown id returns null.
        BaseCabinetLoader loader = null;
        switch (id) {
        case LOADER_CHECK_SIGN:
            loader = new SignNewsLoader(getActivity(), args.getString("ctn"), args.getString("pass"), SignNewsLoader.ACTION_CHECK, null);
            break;
        case LOADER_PASSWORD_REQUEST:
            loader = new PasswordRequestLoader(getActivity(), args.getString("ctn"), null);
            break;
        case LOADER_UPDATE:
            loader = new SignNewsLoader(getActivity(), args.getString("ctn"), args.getString("pass"), args.getInt("action"),
                    !TextUtils.isEmpty(mEmail.getText()) ? mEmail.getText().toString() : null);
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        Log.d(TAG, String.format("Loader finished: %d with data: %s", loader.getId(), data));
        // Progress is hidden before dispatching, so the handlers' form changes and dialogs act on
        // the visible form.
        hideProgress();

        switch (loader.getId()) {
        case LOADER_CHECK_SIGN:
            checkRequestFinished(data, LOADER_CHECK_SIGN);
            // Destroying the loader once its result is handled stops the LoaderManager from
            // delivering the same result again later; the next request starts a new loader.
            getLoaderManager().destroyLoader(LOADER_CHECK_SIGN);
            break;

        case LOADER_PASSWORD_REQUEST:
            passwordRequestFinished(data);
            getLoaderManager().destroyLoader(LOADER_PASSWORD_REQUEST);
            break;

        case LOADER_UPDATE:
            checkRequestFinished(data, LOADER_UPDATE);
            getLoaderManager().destroyLoader(LOADER_UPDATE);
            break;
        default:
            break;

        }
    }

    /**
     * Parses the XML reply into SignNewsData, resets the failed-login counter and updates the UI.
     * A parse failure is only printed. An empty reply counts as no network, and the dialog appears
     * only for a manual request.
     */
    private void checkRequestFinished(String data, int loaderState) {
        if (!TextUtils.isEmpty(data)) {
            Log.d(TAG, data);
            XmlPullParser parser;
            try {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                // The bytes come from the platform default charset, and passing null as the
                // encoding lets the parser detect it from the XML.
                parser.setInput(new ByteArrayInputStream(data.getBytes()), null);
                SignNewsData signNews = new SignNewsData(parser);
                ODPApplication.setFailedLoginCount(0);
                showCheckSign(signNews, loaderState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isManualRequest) {
            DialogUtils.showSimpleDialogOk(getActivity(), R.string.network_not_available);
        }
    }

    /**
     * Three outcomes. A failure with code 4 or 1 turns the button into subscribe; other failure
     * codes only clear the date. Success without an email also means subscribe. Success with an
     * email shows the start date and turns the button into unsubscribe. For example, a manual
     * subscribe answered with success, an email and a startDate shows the date, switches to
     * unsubscribe and, because loaderState is LOADER_UPDATE, shows the subscribe_info dialog.
     */
    private void showCheckSign(SignNewsData data, int loaderState) {
        if (!data.isSuccess()) {
            mSubsribe_date.setText("");
            if (data.error.getCode() == 4) {
                if (isManualRequest) {
                    DialogUtils.showSimpleDialogOk(getActivity(), R.string.subscribe_info);
                }
                mSubscribe.setText(R.string.subscribe);
                mSubscribe.setTag(SignNewsLoader.ACTION_SUBSCRIBE);
            } else if (data.error.getCode() == 1) {
                if (isManualRequest) {
                    DialogUtils.showSimpleDialogOk(getActivity(), R.string.subscribe_info);
                }
                mSubscribe.setText(R.string.subscribe);
                mSubscribe.setTag(SignNewsLoader.ACTION_SUBSCRIBE);
            }
        } else if (TextUtils.isEmpty(data.email)) {
            mSubsribe_date.setText("");
            // In both success branches the dialog appears only after an update, never after a
            // plain check.
            if (loaderState != LOADER_CHECK_SIGN && isManualRequest) {
                DialogUtils.showSimpleDialogOk(getActivity(), R.string.subscribe_info_null_email);
            }
            mSubscribe.setText(R.string.subscribe);
            mSubscribe.setTag(SignNewsLoader.ACTION_SUBSCRIBE);

        } else {
            mSubsribe_date.setText(getString(R.string.date_of_subscribe, data.startDate));
            if (loaderState != LOADER_CHECK_SIGN && isManualRequest) {
                DialogUtils.showSimpleDialogOk(getActivity(), R.string.subscribe_info);
            }
            mSubscribe.setText(R.string.unsubscribe);
            mSubscribe.setTag(SignNewsLoader.ACTION_UNSUBSCRIBE);
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    private void showLoginForm() {
        L.e("odp: UserAccount: showLoginForm: call");
        mSubscribeForm.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.VISIBLE);
    }

    private void showSubscribeForm() {
        L.e("odp: UserAccount: showSubscribeForm: call");
        mSubscribeForm.setVisibility(View.VISIBLE);
        mLoginForm.setVisibility(View.GONE);
    }

    /**
     * Hides both forms and loads a new rotation each time, repeated indefinitely, on the circle
     * image.
     */
    private void showProgress() {
        mSubscribeForm.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        mRotation.setRepeatCount(Animation.INFINITE);
        mCircle.startAnimation(mRotation);
    }

    /**
     * Always returns to the subscribe form. Callers that need the login form call showLoginForm
     * afterwards.
     */
    private void hideProgress() {
        mSubscribeForm.setVisibility(View.VISIBLE);
        mLoginForm.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        if (mRotation != null) {
            mRotation.cancel();
            mRotation = null;
        }
    }

    // Fills login and password from an incoming credentials SMS
    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SMS_RECEIVED)) {
                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Object[] pdusObj = (Object[]) bundle.get("pdus");
                        
                        final Pattern pattern = Pattern.compile("Login\\s+:(\\d+)\\s+Password\\s+:(\\S+)");

                        for (int i = 0; i < pdusObj.length; i++) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])pdusObj[i]);
                            String message = currentMessage.getDisplayMessageBody();
                            final Matcher matcher = pattern.matcher(message);
                            
                            if (matcher.find()) {
                                // Posted to the view so the fields are set on the UI thread; the
                                // final matcher carries the groups into the Runnable.
                                mPassword.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        mLogin.setText(matcher.group(1));
                                        mPassword.setText(matcher.group(2));                                        
                                    }
                                });
                                // Any Throwable in this block, such as a missing "pdus" extra, is
                                // swallowed, and the fields are left untouched.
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
     * Always resets the failed-login counter and shows the login form. Success comes from the
     * parsed SubscriberData, and a ctn in the reply overwrites the login field. An empty or
     * unparsable reply reports an error, and the dialog is skipped when the fragment is detached.
     */
    private void passwordRequestFinished(String data) {
        boolean success = false;
        ODPApplication.setFailedLoginCount(0);
        showLoginForm();
        if (!TextUtils.isEmpty(data)) {
            XmlPullParser parser;
            try {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new ByteArrayInputStream(data.getBytes()), null);
                SubscriberData subscriberData = new SubscriberData(parser);
                success = subscriberData.isSuccess();
                if (subscriberData.ctn != null) {
                    mLogin.setText(subscriberData.ctn.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getActivity() != null)
            new AlertDialog.Builder(getActivity()).setTitle(R.string.password_request_result_title)
                    .setMessage(success ? R.string.password_request_result_success : R.string.password_request_result_error)
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).create().show();
    }
}
