/*
 * Runs the personal cabinet screen, which shows either a login form or the subscriber's data.
 * After onCreateView builds the views and shows the progress indicator, update and
 * reloadSubscriberInfo first draw any cached SubscriberData and then ask userAccount to refresh
 * it. The refresh reports back through authorizeListener, which either renders the data with
 * showSubscriberData or falls back to the login form. showSubscriberData fills a general-info
 * block and then rebuilds collapsible groups: extra balances together with accumulators,
 * subscribed services, available services and available tariffs. The isOpened flag is cleared in
 * onPause and set again in update, and while it is false, title and menu changes are skipped. The
 * login-tab receiver is registered in onResume and unregistered in onPause.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.net.ODPUtils;
import com.evsario.odp.beeline.ui.listener.BalanceCoreLowListener;
import com.evsario.odp.beeline.ui.listener.BalanceToCardListener;
import com.evsario.odp.beeline.ui.listener.TarifToCardListener;
import com.evsario.odp.beeline.ui.view.userinfo.UserBlockSimpleLine;
import com.evsario.odp.beeline.ui.view.userinfo.UserCoreBlock;
import com.evsario.odp.cabinet.Accumulator;
import com.evsario.odp.cabinet.Accumulators;
import com.evsario.odp.cabinet.Balance;
import com.evsario.odp.cabinet.Balances;
import com.evsario.odp.cabinet.ManageServiceTask;
import com.evsario.odp.cabinet.Service;
import com.evsario.odp.cabinet.Services;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.odp.model.ServiceParams;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.utils.DialogUtils;
import com.evsario.utils.Util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * Extends BasePersonalCabinetFragment, which owns the shared views, the loader ids and the
 * listeners used here, and fills in its rendering and callback hooks.
 */
public class PersonalCabinetFragment extends BasePersonalCabinetFragment {
    /**
     * Key of a boolean argument read in onCreateView. When it is true, the continue-as-guest row
     * is shown, and tapping it opens the home screen.
     */
    public static final String SHOW_AS_GUEST = "PersonalCabinetFragment.SHOW_AS_GUEST";

    /**
     * Container views for the available-services group, the available-tariffs group and
     * accumulators. mAccumulators is only ever hidden, because accumulators are drawn inside the
     * additional-balances group.
     */
    private LinearLayout availableServices, availableTarifs, mAccumulators;
    /**
     * Receives one UserCoreBlock view, which is replaced on every showSubscriberData call.
     */
    private LinearLayout userCoreInfo;

    /**
     * Shown only when the subscriber data has an account. A tap leads either to the email prompt
     * or to the detail screen.
     */
    private Button mAccountDetails;

    /**
     * Starts true, becomes false in onPause and true again in update. Title and menu updates from
     * showLoginForm, onComplete and showSubscriberData are gated on it.
     */
    private boolean isOpened = true;

    /**
     * Its checked state is passed to UserAccount.buildParams only on a manual login through OK.
     */
    private CheckBox remeberMe;

    /**
     * Created anew in every onCreateView. It supplies the cached subscriber data and runs both the
     * authorize and the reload requests.
     */
    private UserAccount userAccount;

    /**
     * Wires up the login form and the data area, then ends in the progress state. Nothing is
     * loaded here; the later update or reload call decides which part becomes visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        userAccount = UserAccount.newInstance(getContext());
        View root = inflater.inflate(R.layout.cabinet_fragment, container, false);
        mData = (ViewGroup) root.findViewById(R.id.data);
        mLoginForm = (ViewGroup) root.findViewById(R.id.login_form);
        mProgress = (ViewGroup) root.findViewById(R.id.progress);
        mCircle = (ImageView) root.findViewById(R.id.circle);
        TextView welcome = (TextView) root.findViewById(R.id.welcome);
        welcome.setTypeface(ODPApplication.boldTypeface);
        TextView progressMessage = (TextView) root.findViewById(R.id.progressMessage);
        progressMessage.setTypeface(ODPApplication.normalTypeface);

        mLogin = (EditText) root.findViewById(R.id.login);
        mLogin.setTypeface(ODPApplication.normalTypeface);
        // Prefills the field with the saved login when there is one, and otherwise with the
        // default formatted phone number.
        if (!TextUtils.isEmpty(UserAccount.getLogin())) {
            mLogin.setText(UserAccount.getLogin());
        } else {
            mLogin.setText(ODPUtils.getDefFormattedPhone());
        }
        // Puts the caret after the last character, so a 12-character prefill gets selection 12 and
        // the user can keep typing.
        mLogin.setSelection(mLogin.getText().toString().length());
        mLogin.addTextChangedListener(loginPasswordTextWatcher);
        mPassword = (EditText) root.findViewById(R.id.password);
        mPassword.setTypeface(ODPApplication.normalTypeface);
        mPassword.addTextChangedListener(loginPasswordTextWatcher);
        // The keyboard's Done action acts like a tap on OK, but only while OK is enabled.
        // Returning false leaves the event unconsumed, so the normal editor handling still runs.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mOk.isEnabled()) {
                        mOk.performClick();
                    }
                }
                return false;
            }
        });

        remeberMe = (CheckBox) root.findViewById(R.id.remember_me);
        remeberMe.setTypeface(ODPApplication.normalTypeface);

        mRequestPassword = (Button) root.findViewById(R.id.request_password);
        mRequestPassword.setTypeface(ODPApplication.normalTypeface);
        // Passes the login text through Util.stripDigits under the key "ctn". restartLoader,
        // unlike initLoader, discards any earlier result, so every tap sends a fresh request with
        // the current number.
        mRequestPassword.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UIHelper.hideKeyboard(mLogin);
                Bundle args = new Bundle();
                args.putString("ctn", Util.stripDigits(mLogin.getText().toString()));
                getLoaderManager().restartLoader(LOADER_PASSWORD_REQUEST, args, PersonalCabinetFragment.this);
                showProgress();
            }
        });
        // Initial state comes from the prefilled text: the button is enabled only when the login
        // is non-empty.
        mRequestPassword.setEnabled(!TextUtils.isEmpty(mLogin.getText()));

        mOk = (Button) root.findViewById(R.id.ok);
        mOk.setTypeface(ODPApplication.normalTypeface);
        // OK starts enabled only when both the login and the password are non-empty, for example
        // when a saved login has been prefilled and a password typed.
        mOk.setEnabled(!(TextUtils.isEmpty(mLogin.getText()) || TextUtils.isEmpty(mPassword.getText())));
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UIHelper.hideKeyboard(mLogin);
                UIHelper.hideKeyboard(mPassword);
                // Marks this as a user-initiated login, so onError shows the message in a dialog
                // instead of only logging it.
                mManualAuthorization = true;
                HashMap<String, String> args =
                        UserAccount.buildParams(mLogin.getText().toString(), mPassword.getText().toString(),
                                remeberMe.isChecked());
                showProgress();
                userAccount.authorize(args, authorizeListener);
            }
        });
        // Needs an attached activity, non-null arguments and SHOW_AS_GUEST set to true. In every
        // other case the guest row keeps its layout visibility.
        if (getActivity() != null
                && getArguments() != null
                && getArguments().getBoolean(SHOW_AS_GUEST, false)) {
            View asGuestParent = root.findViewById(R.id.login_form_lay_continue_as_guest);
            asGuestParent.setOnClickListener(getAsGuestListener());
            asGuestParent.setVisibility(View.VISIBLE);
            TextView asGuest = (TextView) root.findViewById(R.id.login_form_continue_as_guest);
            asGuest.setTypeface(ODPApplication.normalTypeface);
            asGuest.setText(Util.getUnderlineText(R.string.continue_as_guest));
        }
        mContent = (LinearLayout) root.findViewById(R.id.content);
        // enableTransitionType exists from API 16 (Jelly Bean). With CHANGING enabled, size
        // changes of mContent's children animate when groups collapse or expand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mContent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        userCoreInfo = (LinearLayout) root.findViewById(R.id.user_core_info);

        mAccountDetails = (Button) root.findViewById(R.id.account_details);
        mAccountDetails.setTypeface(ODPApplication.boldTypeface);
        // Does nothing until an MSISDN is known. When no email is stored, the user is asked to set
        // one first, and onActivityResult later resumes the flow.
        mAccountDetails.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                L.e("odp: btj: detalization: mAccountDetails.clickListener: call");
                 if (!TextUtils.isEmpty(UserAccount.getMSISDN())) {
                    if (TextUtils.isEmpty(UserAccount.getEmail())) {
                        showSetEmailDialog();
                    } else {
                        showDetalization();
                    }
                 }
            }
        });

        mServices = (LinearLayout) root.findViewById(R.id.services);
        availableServices = (LinearLayout) root.findViewById(R.id.available_services);
        availableTarifs = (LinearLayout) root.findViewById(R.id.available_tarifs);

        mBalances = (LinearLayout) root.findViewById(R.id.balances);
        mAccumulators = (LinearLayout) root.findViewById(R.id.accumulators);
        // The progress view stays up until reloadSubscriberInfo or an authorize callback replaces
        // it.
        showProgress();
        return root;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Registers the login-tab receiver, tells ODPMainScreen to hide search and drop the share
     * listener for this tab, and refills the password field from storage.
     */
    @Override public void onResume() {
        super.onResume();

        // Paired with the unregisterReceiver call in onPause, so the receiver is registered
        // exactly once per resume and pause cycle.
        getActivity().registerReceiver(receiver,
                new IntentFilter("com.evsario.odp.intent.UPDATE_LOGIN_TAB"));
        if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
            ODPMainScreen odpMainScreen = (ODPMainScreen) getActivity();
            odpMainScreen.setShareClickListener(null);
            odpMainScreen.setSearchIconVisibility(View.GONE);
            odpMainScreen.setLockStateSearch(true);
        }

        // mPassword is null only before onCreateView has run. Refilling it on each resume restores
        // the stored password after a pause.
        if (mPassword != null) {
            mPassword.setText(UserAccount.getPassword());
        }
    }

    /**
     * Clearing isOpened here means authorize callbacks that arrive while paused leave the title
     * and the menu alone.
     */
    @Override public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
        isOpened = false;
    }

    /**
     * Sets the authorization title only while the screen is open, but always hides the cabinet
     * menu, because the menu belongs to the logged-in state.
     */
    @Override protected void showLoginForm() {
        super.showLoginForm();
        if (isOpened) {
            updateTitle(R.string.authorization);
        }
        hideMenu();
    }

    /**
     * Shared by the manual login in onCreateView and by every reload. Both success and failure end
     * the progress state before deciding what to show.
     */
    private final UserAccount.AuthorizeListener authorizeListener =
            new UserAccount.AuthorizeListener() {

                // Ignores message and reads the result from userAccount.getSubscriberData(). When
                // no data is present, the login form is shown instead.
                @Override public void onComplete(String message) {
                    hideProgress();
                    SubscriberData data = userAccount.getSubscriberData();
                    if (data != null) {
                        showSubscriberData(data);
                        if (isOpened) {
                            showMenu();
                        }
                        if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
                            ODPMainScreen activity = (ODPMainScreen) getActivity();
                        }

                    } else {
                        showLoginForm();
                    }
                }

                // Every error returns to the login form. Only a login started by the user gets a
                // dialog; background reloads just log the error.
                @Override public void onError(String message, int errorCode) {
                    hideProgress();
                    showLoginForm();
                    L.e("btj: AuthorizeListener.onError: Message: "
                            + message
                            + "; errorCode: "
                            + errorCode);
                    if (mManualAuthorization) {
                        DialogUtils.showSimpleDialogOk(getActivity(), message);
                    }

                    // Reset after each error, so a later automatic reload that fails stays silent.
                    mManualAuthorization = false;
                }
            };

    /**
     * isOpened is set before reloading, so the title and menu updates triggered by this reload
     * take effect.
     */
    @Override protected void update() {
        isOpened = true;
        reloadSubscriberInfo();
        updateTitle();
    }

    /**
     * The cabinet title and the menu appear only when the user is authorized and the network is
     * available. Otherwise the authorization title is kept.
     */
    @Override public void updateTitle() {
        int titleId = R.string.authorization;
        if (UserAccount.isAuthorized() && ODPApplication.isNetworkAvaiable()) {
            titleId = R.string.navigation_cabinet;
            showMenu();
        }
        updateTitle(titleId);
    }

    /**
     * Broadcasts a set-title intent addressed to TAB_CABINET. Nothing is sent while the fragment
     * has no activity.
     */
    public void updateTitle(int titleId) {
        if (getActivity() != null) {
            getActivity().sendBroadcast(ODPMainScreen.getSetTitleIntent(getResources().getString(
                    titleId), ODPMainScreen.TAB_CABINET));
        }
    }

    /**
     * Toggles the Service stored in the view's tag. For a service that is on, it sends the BNOff
     * number, and for one that is off, the BNOn number. Views without a Service tag are ignored.
     */
    @Override public void saveChanges(View view) {
        if (view.getTag() != null && view.getTag() instanceof Service) {
            Service service = (Service) view.getTag();
            String bnumber = service.isOn() ? service.getBNOff() : service.getBNOn();
            ServiceParams params = new ServiceParams();
            params.setSoc(service.getSOC());
            params.setBnumber(bnumber);
            params.setUssd(service.getUSSD());
            new ManageServiceTask(getActivity(), params, new OnServiceManageCompleted(this)).execute();
        }
    }

    /**
     * The no-argument form always requests a forced reload.
     */
    @Override protected void reloadSubscriberInfo() {
        reloadSubscriberInfo(true);
    }

    /**
     * Without stored credentials, only the login form is shown. Otherwise cached data is drawn at
     * once. Offline, a toast is shown and the progress is hidden only when there was no cache,
     * since drawing the cache already hid it. Online, a refresh is sent with the stored login and
     * password, and authorizeListener redraws when it completes.
     */
    @Override protected void reloadSubscriberInfo(boolean force) {
        showProgress();
        L.e("odp: bam: PersonalCabinet.reloadSubscriberInfo: check user login & password");
        if (!UserAccount.hasCredentials()) {
            hideProgress();
            showLoginForm();
        } else {
            SubscriberData data = userAccount.getSubscriberData();
            if (data != null) {
                L.e("odp: bam: PersonalCabinet.reloadSubscriberInfo: load user info from cache");
                hideProgress();
                showSubscriberData(data);
            }
            if (!ODPApplication.isNetworkAvaiable()) {
                if (data == null) {
                    hideProgress();
                }
                UIHelper.getInstance().toast(R.string.network_not_available);
            } else {
                L.e("odp: bam: PersonalCabinet.reloadSubscriberInfo: refresh user info from server");
                HashMap<String, String> args =
                        UserAccount.buildParams(UserAccount.getLogin(), UserAccount.getPassword());
                userAccount.reloadSubscribeData(args, authorizeListener);
            }
        }
    }

    @Override public void mainDataRequestFinished(String data) {

    }

    /**
     * Hides the cabinet menu as well, so menu actions are not offered while a request is running.
     */
    @Override protected void showProgress() {
        super.showProgress();
        hideMenu();
    }

    /**
     * Switches from the login form to the data area and rebuilds every section from data. It can
     * run twice per reload (cached, then fresh), so each container is cleared before it is
     * refilled.
     */
    @Override public void showSubscriberData(SubscriberData data) {
        mHasTarrifs = false;
        ODPApplication.setPasswordUsed();
        mLoginForm.setVisibility(View.GONE);
        mData.setVisibility(View.VISIBLE);
        if (isOpened) {
            updateTitle(R.string.navigation_cabinet);
            showMenu();
        }
        // Empty defaults keep a row blank, not null, when the account, the core balance or the
        // tariff is missing.
        String mCtnStr = "";
        String mNameStr = "";
        String mTarrifStr = "";
        String mBalanceStr = "";
        int mBalanceIconId = R.color.new_tj_grey_text;
        if (data.account != null) {
            mCtnStr = UserAccount.getMSISDN();
            mNameStr = data.account.getSubscriber();
            mAccountDetails.setTag(mCtnStr);
            mAccountDetails.setVisibility(View.VISIBLE);
        } else {
            mAccountDetails.setVisibility(View.GONE);
        }
        Balance core;
        // A low core balance turns the balance value red; otherwise it keeps the grey text color.
        if ((core = data.getCoreBalace()) != null) {
            if (core.isLow()) {
                mBalanceIconId = R.color.dima_red;
            } else {
                mBalanceIconId = R.color.new_tj_grey_text;
            }
            mBalanceStr = core.getValue();
        }
        Service tp;
        if ((tp = data.getTP()) != null) {
            mTarrifStr = tp.getTitle();
        }

        UserCoreBlock userCoreBlock = new UserCoreBlock(getContext());
        userCoreBlock.setTitle(Util.getString(R.string.general_info));
        userCoreBlock.add(new UserBlockSimpleLine(getContext(), R.string.phone_number, mCtnStr));
        userCoreBlock.add(new UserBlockSimpleLine(getContext(), R.string.contract, mNameStr));
        userCoreBlock.add(new UserBlockSimpleLine(getContext(), R.string.tarif, mTarrifStr, new TarifToCardListener(
                tp)));
        UserBlockSimpleLine balanceLine =
                new UserBlockSimpleLine(getContext(), R.string.my_balance, mBalanceStr, new BalanceCoreLowListener());

        balanceLine.setValueColor(mBalanceIconId);
        userCoreBlock.add(balanceLine);
        // Without this clear, a second call, for example fresh data after cached data, would stack
        // a second general-info block.
        userCoreInfo.removeAllViews();
        userCoreInfo.addView(userCoreBlock.getView());

        // Accumulators are merged into the additional-balances group below, so their own container
        // stays hidden.
        mAccumulators.setVisibility(View.GONE);
        addBalancesAndAccumulators(data.balances, data.accumulators);
        addServices(data.services);
    }

    /**
     * Builds one group that lists non-core balances first and then accumulators, counting the
     * drawn rows in itemsAdded. That count decides at the end whether the group is kept or
     * removed.
     */
    private void addBalancesAndAccumulators(Balances balances, Accumulators accumulators) {
        // Дополнительные балансы
        // ----------------------
        mBalances.removeAllViews();

        View groupBalances = LayoutInflater.from(getContext()).inflate(R.layout.group_item, null);
        TextView groupBalancesName = (TextView) groupBalances.findViewById(R.id.group_name);
        ViewGroup groupBalancesList = (ViewGroup) groupBalances.findViewById(R.id.list);

        groupBalancesName.setTypeface(ODPApplication.boldTypeface);
        groupBalancesName.setText(getString(R.string.additional_balances));

        // Добавить дополнительные балансы
        int itemsAdded = 0;
        // The core balance is skipped because it is already in the general-info block. Whether a
        // separator follows a row depends on its index in the full balances list.
        if (balances != null && balances.size() > 0) {
            for (int i = 0; i < balances.size(); i++) {
                Balance balance = balances.get(i);
                if (!balance.isCore()) {
                    String title = balance.getTitle();
                    // When a balance has an empty title, its description is used as the label.
                    if (TextUtils.isEmpty(title)) {
                        title = balance.getDescription();
                    }
                    addBalance(groupBalancesList,
                            title,
                            balance.getValue(),
                            balance.getExpiration(),
                            BalanceToCardListener.newInstance(balance));

                    if (i < balances.size() - 1) {
                        addSeparator(groupBalancesList);
                    }

                    itemsAdded++;
                }
            }
        }

        // Добавить аккумуляторы
        if (accumulators != null && accumulators.size() > 0) {
            // Example: two extra balances and one accumulator give the rows A, separator, B,
            // separator, X. The separator before X comes from the first-accumulator check, because
            // itemsAdded is 2.
            for (int i = 0; i < accumulators.size(); i++) {
                Accumulator accumulator = accumulators.get(i);

                // Аккумуляторы размещаем после балансов -> перед ними нужна граница с предыдущими балансами
                if (itemsAdded > 0) {
                    if (i == 0) {
                        addSeparator(groupBalancesList);
                    }
                }

                // Accumulators pass a null listener, so their rows are neither clickable nor
                // underlined, and the reset date fills the expiry column.
                addBalance(groupBalancesList,
                        accumulator.getTitle(),
                        accumulator.getValue(),
                        accumulator.getResetDate(),
                        null);

                if (i < accumulators.size() - 1) {
                    addSeparator(groupBalancesList);
                }

                itemsAdded++;
            }
        }

        // The group is attached before collapseBlock because that method searches mBalances for
        // the group's views. It is removed and hidden right after if nothing was added, and
        // shown otherwise.
        mBalances.addView(groupBalances);
        collapseBlock(mBalances);

        if (itemsAdded == 0) {
            mBalances.removeAllViews();
        }
        // The visibility is set in both branches, so a group hidden earlier shows again once it
        // has rows.
        mBalances.setVisibility(itemsAdded == 0 ? View.GONE : View.VISIBLE);
    }

    private void addBalances(Balances balances) {
    }

    private void addAccumulators(Accumulators accumulators) {
        // Аккумуляторы показываются в дополнительных балансах
        mAccumulators.setVisibility(View.GONE);
    }

    /**
     * Inflates one row holding title, value and expiry. When a click listener is given, the title
     * is underlined to mark the row as opening a card.
     */
    private void addBalance(ViewGroup listItems, String name, String value, String expireDate,
            BalanceToCardListener clickListener) {
        View balanceLine = LayoutInflater.from(getContext()).inflate(R.layout.balance_line, null);

        TextView txTitle = (TextView) balanceLine.findViewById(R.id.balance_title);
        txTitle.setTypeface(ODPApplication.normalTypeface);
        TextView txValue = (TextView) balanceLine.findViewById(R.id.balance_value);
        txValue.setTypeface(ODPApplication.boldTypeface);
        TextView txExpireDate = (TextView) balanceLine.findViewById(R.id.balance_expire);
        txExpireDate.setTypeface(ODPApplication.normalTypeface);

        txTitle.setText(name);
        txValue.setText(value);
        txExpireDate.setText(expireDate);
        if(clickListener != null) {
            balanceLine.setOnClickListener(clickListener);
            txTitle.setPaintFlags(txTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        listItems.addView(balanceLine);
    }

    /**
     * Sorts the services, then clears and rebuilds three groups: subscribed services, available
     * services and available tariffs. Each group is attached before it is filled, and the row
     * counters decide at the end whether it survives.
     */
    @Override public void addServices(Services services) {
        if (services != null) {
            services.sort();
        }
        mServices.removeAllViews();
        availableServices.removeAllViews();
        availableTarifs.removeAllViews();

        View groupService = LayoutInflater.from(getContext()).inflate(R.layout.group_item, null);
        TextView groupServiceName = (TextView) groupService.findViewById(R.id.group_name);
        ViewGroup groupServiceList = (ViewGroup) groupService.findViewById(R.id.list);

        groupServiceName.setTypeface(ODPApplication.boldTypeface);
        groupServiceName.setText(getString(R.string.subscriber_services));
        mServices.addView(groupService);

        View groupAvailableService = LayoutInflater.from(getContext()).inflate(R.layout.group_item, null);
        TextView groupAvailableServiceName = (TextView) groupAvailableService.findViewById(R.id.group_name);
        ViewGroup groupAvailableServiceList = (ViewGroup) groupAvailableService.findViewById(R.id.list);
        groupAvailableServiceName.setTypeface(ODPApplication.boldTypeface);
        groupAvailableServiceName.setText(R.string.subscriber_available_services);
        availableServices.addView(groupAvailableService);

        View groupAvailableTarifs = LayoutInflater.from(getContext()).inflate(R.layout.group_item, null);
        TextView groupAvailableTarifsName = (TextView) groupAvailableTarifs.findViewById(R.id.group_name);
        ViewGroup groupAvailableTarifsList = (ViewGroup) groupAvailableTarifs.findViewById(R.id.list);
        groupAvailableTarifsName.setTypeface(ODPApplication.boldTypeface);
        groupAvailableTarifsName.setText(R.string.subscriber_available_tarifs);
        availableTarifs.addView(groupAvailableTarifs);

        int availableTarifsAdded = 0, availableServicesAdded = 0, serviceAdded = 0;

        if (services != null) {
            ArrayList<Service> availableTarifArray = new ArrayList<Service>();
            ArrayList<Service> availableServiceArray = new ArrayList<Service>();
            ArrayList<Service> serviceArray = new ArrayList<Service>();
            int i;
            // A tariff plan (TP) goes to the tariffs group only when enabled; a disabled one is
            // dropped. Any other service that is enabled and off counts as available, and the rest
            // go to the subscribed group. For example, a disabled service that is off lands there,
            // but addService then skips it and it is not counted.
            for (i = 0; i < services.size(); i++) {
                Service service = services.get(i);
                if (service.isTP()) {
                    if (service.isEnabled()) {
                        availableTarifArray.add(service);
                    }
                } else {
                    if (service.isEnabled() && !service.isOn()) {
                        availableServiceArray.add(service);
                    } else {
                        serviceArray.add(service);
                    }
                }
            }
            // A separator follows a row only when that row was actually drawn and is not last by
            // index.
            for (i = 0; i < availableTarifArray.size(); i++) {
                Service service = availableTarifArray.get(i);
                boolean result = addTP(groupAvailableTarifsList, service);
                if (result) {
                    availableTarifsAdded++;
                }
                if (result && (i < availableTarifArray.size() - 1)) {
                    addSeparator(groupAvailableTarifsList);
                }
            }
            for (i = 0; i < availableServiceArray.size(); i++) {
                Service service = availableServiceArray.get(i);
                boolean result = addService(service, groupAvailableServiceList);
                if (result) {
                    availableServicesAdded++;
                }
                if (result && (i < availableServiceArray.size() - 1)) {
                    addSeparator(groupAvailableServiceList);
                }
            }
            for (i = 0; i < serviceArray.size(); i++) {
                Service service = serviceArray.get(i);
                boolean result = addService(service, groupServiceList);
                if (result) {
                    serviceAdded++;
                }
                if (result && (i < serviceArray.size() - 1)) {
                    addSeparator(groupServiceList);
                }
            }
            // Folds each group. A group whose list has more than one child (one row has no
            // separator, so it has one child) gets a toggle; a single row stays visible.
            collapseBlock(mServices);
            collapseBlock(availableServices);
            collapseBlock(availableTarifs);
        }

        // Groups with no drawn rows are emptied and hidden so no bare header remains; a group
        // with rows is shown again. With services null all three groups disappear.
        if (availableTarifsAdded == 0) {
            availableTarifs.removeAllViews();
        }
        availableTarifs.setVisibility(availableTarifsAdded == 0 ? View.GONE : View.VISIBLE);
        if (availableServicesAdded == 0) {
            availableServices.removeAllViews();
        }
        availableServices.setVisibility(availableServicesAdded == 0 ? View.GONE : View.VISIBLE);
        if (serviceAdded == 0) {
            mServices.removeAllViews();
        }
        mServices.setVisibility(serviceAdded == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Inflates a header line using mBalances only to compute layout params, fixes a collapse arrow
     * at the end and adds it to parent.
     */
    private void addHeader(String title, ViewGroup parent) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.header_line, mBalances, false);
        TextView text1 = (TextView) root.findViewById(android.R.id.text1);
        text1.setTypeface(ODPApplication.normalTypeface);
        text1.setText(title);
        text1.setOnClickListener(UIHelper.getInstance().commandGroupTitleClickListener);
        Drawable[] drawables = text1.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 2 replaces the
        // right-hand drawable. setBounds is needed because setCompoundDrawables uses the bounds as
        // given.
        drawables[2] = getResources().getDrawable(R.drawable.ic_collapse);
        drawables[2].setBounds(0, 0, drawables[2].getIntrinsicWidth(), drawables[2].getIntrinsicHeight());
        text1.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        parent.addView(root);
    }

    /**
     * Adds a full-width image 1 dip high, with its size converted to pixels by
     * ODPApplication.convertDipToPixels.
     */
    public void addSeparator(ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(1));
        ImageView separator = new ImageView(getContext());
        separator.setImageResource(R.drawable.separator_line_margin);
        parent.addView(separator, params);
    }

    @Override public void addBalance(Balance balance) {
    }

    public void addAccumulator(Accumulator accumulator) {
    }

    @Override public void addHeader(String title, ViewGroup parent, View.OnClickListener clickListener) {

    }

    @Override public void addService(Service service) {

    }

    /**
     * Draws a row only for a service that is enabled or on, and returns whether it did, so callers
     * count rows and place separators. A tapped name goes to the serviceInfo listener, and the
     * switch goes to serviceChanged.
     */
    public boolean addService(final Service service, ViewGroup parent) {
        boolean added = false;
        if (service.isEnabled() || service.isOn()) {
            View root = getActivity().getLayoutInflater().inflate(R.layout.service_item, parent, false);
            Button name = (Button) root.findViewById(android.R.id.button1);
            name.setTypeface(ODPApplication.normalTypeface);
            name.setTag(service);
            name.setText(service.getTitle());

            if (isCardBySocAndBNonExist(service)) {
                name.setPaintFlags(name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            name.setOnClickListener(serviceInfo);

            SwitchCompat sw = (SwitchCompat) root.findViewById(android.R.id.button2);
            sw.setEnabled(service.isEnabled());
            // setChecked runs before the listener is attached, so setting the initial state does
            // not fire serviceChanged.
            sw.setChecked(service.isOn());
            sw.setTag(service);
            sw.setClickable(true);
            sw.setOnCheckedChangeListener(serviceChanged);

            TextView dateExpiry = (TextView) root.findViewById(R.id.expiration_date);
            // mServices holds the subscribed group inflated in addServices, so its list is the
            // subscribed list. Rows there show the expiration date, and rows in the available
            // lists show the price.
            if (parent == mServices.findViewById(R.id.list)) {
                dateExpiry.setText(service.getExpiration());
            } else {
                dateExpiry.setText(service.getPrice());
            }
            dateExpiry.setTypeface(ODPApplication.boldTypeface);
            parent.addView(root);
            added = true;
        }
        return added;
    }

    /**
     * Always adds a row and returns true. Tapping the name opens the matching menu card, and the
     * button asks for confirmation before switching tariffs.
     */
    public boolean addTP(ViewGroup groupAvailableTarifsList, final Service service) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.available_tp_item, groupAvailableTarifsList, false);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setTypeface(ODPApplication.normalTypeface);
        name.setText(service.getTitle());
        if (isCardBySocAndBNonExist(service)) {
            name.setPaintFlags(name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        name.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openCardBySoc(service);
            }
        });

        TextView price = (TextView) v.findViewById(R.id.price);
        price.setTypeface(ODPApplication.boldTypeface);
        price.setText(service.getPrice());
        Button button = (Button) v.findViewById(android.R.id.button1);
        button.setTypeface(ODPApplication.normalTypeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Uses the BNOn number, because choosing a tariff is always an enable request for
                // that plan.
                final ServiceParams serviceParam = new ServiceParams();
                serviceParam.setBnumber(service.getBNOn());
                serviceParam.setSoc(service.getSOC());
                serviceParam.setDesc(service.getTitle());
                serviceParam.setUssd(service.getUSSD());
                String message = null;
                // The price is included in the message only when the full price is non-empty;
                // otherwise the shorter message is used.
                if (!TextUtils.isEmpty(service.getFullPrice())) {
                    message =
                            getString(R.string.change_tp_message_with_price, service.getTitle(), service.getFullPrice());
                } else {
                    message = getString(R.string.change_tp_message_without_price, service.getTitle());
                }
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                        .setPositiveButton(R.string.setup_accept, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                // The spinner cannot be dismissed by the user; it closes only in
                                // ManageServiceTask's onEnd, whether the task succeeded or not.
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage(getString(R.string.change_tarif));
                                progressDialog.show();
                                UIHelper.getInstance().setDialogTypeface(progressDialog);
                                ManageServiceTask manageServiceTask = new ManageServiceTask(getActivity(), serviceParam, new ManageServiceTask.onEndListener() {
                                            @Override
                                            public void onEnd(boolean success) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                );

                                manageServiceTask.execute();
                            }
                        })
                        .setCancelable(true)
                        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
                UIHelper.getInstance().setDialogTypeface(alertDialog);
            }
        });

        groupAvailableTarifsList.addView(v);

        return true;
    }

    /**
     * Looks up a menu card by the BNOn number first and then by SOC. Returns false when no
     * operator is loaded. The result only decides underlining.
     */
    private boolean isCardBySocAndBNonExist(Service service) {
        CardItem item = null;
        if (ODPApplication.getInstance().getOperator() != null) {
            item = ODPApplication.getInstance().getOperator().findByBNumber(service.getBNOn());
            if (item == null) {
                item = ODPApplication.getInstance().getOperator().findBySOC(service.getSOC());
            }
        }
        return item != null;
    }

    /**
     * Uses the same two-step lookup as isCardBySocAndBNonExist. A found card opens ODPMainScreen
     * with SHOW_MENU and its id as "menu_id"; otherwise the tariff-not-found dialog is shown.
     */
    private void openCardBySoc(Service service) {
        CardItem item = null;
        if (service != null) {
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
        } else {
            UIHelper.getInstance().showTarifNotFoundDialog(getActivity());
        }
    }

    /**
     * Paints the title grey. With more than one child, it hides every child, including separators,
     * shows the expand arrow and makes a title tap call expandBlock. With one child or none, it
     * only clears the title's compound drawables.
     */
    private void collapseBlock(final ViewGroup viewGroup) {
        TextView title = (TextView) viewGroup.findViewById(R.id.group_name);
        ViewGroup list = (ViewGroup) viewGroup.findViewById(R.id.list);
        ViewGroup titleParent = (ViewGroup) viewGroup.findViewById(R.id.title_parent);
        titleParent.setBackgroundColor(Util.getColor(R.color.new_tj_background_grey));

        if (list.getChildCount() > 1) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    expandBlock(viewGroup);
                }
            });

            for (int i = 0; i < list.getChildCount(); i++) {
                list.getChildAt(i).setVisibility(View.GONE);
            }

            Drawable[] drawables = title.getCompoundDrawables();
            drawables[2] = title.getContext().getResources().getDrawable(R.drawable.ic_expand);
            drawables[2].setBounds(0, 0, drawables[2].getIntrinsicWidth(), drawables[2].getIntrinsicHeight());
            title.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        } else {
            title.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * The reverse of collapseBlock: it shows every child, swaps in the collapse arrow and makes a
     * title tap fold the group again. ensureVisible scrolls the list into view with a 200 ms
     * delay. The top separator is hidden in both branches.
     */
    private void expandBlock(final ViewGroup viewGroup) {
        TextView title = (TextView) viewGroup.findViewById(R.id.group_name);
        ViewGroup list = (ViewGroup) viewGroup.findViewById(R.id.list);
        ViewGroup titleParent = (ViewGroup) viewGroup.findViewById(R.id.title_parent);
        View topSeparator = viewGroup.findViewById(R.id.body_top_separator);
        titleParent.setBackgroundColor(Util.getColor(R.color.action_bar_background));

        if (list.getChildCount() > 1) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    collapseBlock(viewGroup);
                }
            });

            for (int i = 0; i < list.getChildCount(); i++) {
                list.getChildAt(i).setVisibility(View.VISIBLE);
            }

            Drawable[] drawables = title.getCompoundDrawables();
            drawables[2] = title.getContext().getResources().getDrawable(R.drawable.ic_collapse);
            drawables[2].setBounds(0, 0, drawables[2].getIntrinsicWidth(), drawables[2].getIntrinsicHeight());
            title.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

            UIHelper.getInstance().ensureVisible(list, 200L);

        } else {
            title.setCompoundDrawables(null, null, null, null);
        }
        topSeparator.setVisibility(View.GONE);
    }

    /**
     * Opens ODPMainScreen with the SHOW_HOME action, leaving login for a guest view.
     */
    protected View.OnClickListener getAsGuestListener() {

        View.OnClickListener asGuestListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(PersonalCabinetFragment.this.getActivity(), ODPMainScreen.class);
                intent.setAction("com.evsario.odp.intent.SHOW_HOME");
                PersonalCabinetFragment.this.getActivity().startActivity(intent);
            }
        };
        return asGuestListener;
    }

    /**
     * Only an ODPMainScreen host has the cabinet menu, so any other activity is left untouched.
     */
    protected void showMenu() {
        if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
            ((ODPMainScreen) getActivity()).showPersonalCabinetMenu();
        }
    }

    protected void hideMenu() {
        if (getActivity() != null && getActivity() instanceof ODPMainScreen) {
            ((ODPMainScreen) getActivity()).hidePersonalCabinetMenu();
        }
    }

    /**
     * Ignores resultCode and checks the stored email instead, so detail opens only when an email
     * really exists after ChangeEmailFragment returns.
     */
    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == ChangeEmailFragment.REQUEST_CHANGE_EMAIL) {
            L.e("odp: btj: detalization: onActivityResult: call");
            if (!TextUtils.isEmpty(UserAccount.getEmail())) {
                showDetalization();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both MSISDN and email must be non-empty. The number passes through Util.stripDigits before
     * it goes into the "msisdn" extra.
     */
    private void showDetalization() {
        L.e("odp: btj: detalization: showDetalization: call");
        if (!TextUtils.isEmpty(UserAccount.getMSISDN()) && !TextUtils.isEmpty(UserAccount.getEmail())) {
            Intent intent = new Intent(getActivity(), ODPMainScreen.class);
            intent.setAction("com.evsario.odp.intent.ACCOUNT_DETAILS");
            intent.putExtra("msisdn", Util.stripDigits(UserAccount.getMSISDN()));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Setting this fragment as the target with REQUEST_CHANGE_EMAIL routes the result back to
     * onActivityResult. The back stack entry lets Back return to the cabinet.
     */
    private void showSetEmail() {
        L.e("odp: btj: detalization: showSetEmail: call");
        Fragment changeEmailFragment = ChangeEmailFragment.newInstance();
        changeEmailFragment.setTargetFragment(this, ChangeEmailFragment.REQUEST_CHANGE_EMAIL);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.replace(R.id.main, changeEmailFragment);
        ft.commit();
    }

    /**
     * Accepting opens the email editor; cancelling or dismissing does nothing, so the detail
     * screen stays closed.
     */
    private void showSetEmailDialog() {
        L.e("odp: btj: detalization: showSetEmailDialog: call");
        String message = Util.getString(R.string.detalization_require_email);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.setup_accept, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showSetEmail();
                    }
                })
                .setCancelable(true)
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
        UIHelper.getInstance().setDialogTypeface(alertDialog);
    }

    /**
     * Resets the failed-login count and returns to the login form, then parses the XML reply into
     * SubscriberData and takes success from isSuccess. An empty reply or any parse exception
     * leaves success false, which shows the error message.
     */
    @Override protected void passwordRequestFinished(String data) {
        boolean success = false;
        ODPApplication.setFailedLoginCount(0);

        showLoginForm();

        if (!TextUtils.isEmpty(data)) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();

                // A null encoding lets the XmlPullParser detect the encoding from the stream.
                xpp.setInput(new ByteArrayInputStream(data.getBytes()), null);

                SubscriberData subscriberData = new SubscriberData(xpp);
                if (subscriberData != null) {
                    success = subscriberData.isSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result dialog is skipped when the fragment has no activity, for example when the
        // reply arrives after detach.
        if (getActivity() != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.password_request_result_title)
                    .setMessage(success ? R.string.password_request_result_success : R.string.password_request_result_error)
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
            UIHelper.getInstance().setDialogTypeface(alertDialog);
        }
    }

    /**
     * Reacts to the login-tab update broadcast by resetting the login to the default phone,
     * clearing the password and showing the login form. It is active only between onResume and
     * onPause.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            mLogin.setText(ODPUtils.getDefFormattedPhone());
            mLogin.setSelection(mLogin.getText().toString().length());
            mPassword.setText("");

            showLoginForm();
        }
    };

    // Fills the password field from an incoming SMS with login credentials
    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        // Handles only SMS_RECEIVED intents and scans each PDU until the first body matching
        // "Login: digits Password: token". For example, "Login: 12345 Password: ab7" puts "ab7"
        // into the field. Any Throwable is swallowed, so a malformed PDU leaves the field
        // unchanged.
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Object[] pdusObj = (Object[]) bundle.get("pdus");
                        Pattern pattern = Pattern.compile("Login:\\s+(\\d+)\\s+Password:\\s+(\\S+)");
                        for (Object aPdusObj : pdusObj) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
                            String message = currentMessage.getDisplayMessageBody();
                            final Matcher matcher = pattern.matcher(message);
                            if (matcher.find()) {
                                mPassword.post(new Runnable() {
                                    @Override public void run() {
                                        mPassword.setText(matcher.group(2));
                                    }
                                });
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
     * Returns the one receiver instance held in mSmsReceiver.
     */
    @Override protected BroadcastReceiver getSmsReceiver() {
        return mSmsReceiver;
    }
}
