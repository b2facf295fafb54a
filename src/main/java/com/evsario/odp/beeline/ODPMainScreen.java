/*
 * The main activity of the app. It hosts one content area (R.id.main), a start-side navigation
 * drawer, an end-side search drawer and a title bar that shows a title, a logo or a filter
 * dropdown plus context buttons. Intents pick a screen by their action, both at launch and through
 * onNewIntent, and a family of show methods pushes that screen onto the fragment back stack. Every
 * back-stack change re-runs updateNavigationSelector, which highlights the drawer entry and
 * rebuilds the title bar for the fragment on top. A broadcast receiver, registered only while
 * resumed, lets other code set the title; resume and post-create also run a one-off sync, the
 * update prompt, the guest cabinet and the rate-app prompt.
 */
package com.evsario.odp.beeline;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.beeline.parus.fragments.AddNewBankCardFragment;
import com.evsario.odp.beeline.parus.fragments.AutopaymentDetailsFragment;
import com.evsario.odp.beeline.parus.fragments.AutopaymentListFragment;
import com.evsario.odp.beeline.parus.fragments.AutopaymentsMenuFragment;
import com.evsario.odp.beeline.parus.fragments.BankCardListFragment;
import com.evsario.odp.beeline.parus.fragments.BankCardsMenuFragment;
import com.evsario.odp.beeline.parus.fragments.ChangeSecurityCodeFragment;
import com.evsario.odp.beeline.parus.fragments.CreateAutopaymentFragment;
import com.evsario.odp.beeline.parus.fragments.LanguageListFragment;
import com.evsario.odp.beeline.parus.fragments.LicenseAgreementFragment;
import com.evsario.odp.beeline.parus.fragments.ParusPaymentResultFragment;
import com.evsario.odp.beeline.parus.fragments.PasswordVerificationFragment;
import com.evsario.odp.beeline.parus.fragments.PaymentDetailsFragment;
import com.evsario.odp.beeline.parus.fragments.PaymentHistoryResultFragment;
import com.evsario.odp.beeline.parus.fragments.PaymentHistorySearchFragment;
import com.evsario.odp.beeline.parus.fragments.PaymentMenuFragment;
import com.evsario.odp.beeline.parus.fragments.PaymentPayFragment;
import com.evsario.odp.beeline.parus.fragments.SecurityCodeVerificationFragment;
import com.evsario.odp.beeline.parus.fragments.SettingsMenuFragment;
import com.evsario.odp.beeline.parus.fragments.ShellFragment;
import com.evsario.odp.beeline.parus.fragments.SignInFragment;
import com.evsario.odp.beeline.parus.fragments.SignupFragment;
import com.evsario.odp.beeline.parus.fragments.SubscriberDetailsFragment;
import com.evsario.odp.beeline.ui.fragment.AboutFragment;
import com.evsario.odp.beeline.ui.fragment.AboutFragmentEx;
import com.evsario.odp.beeline.ui.fragment.CallbackFragment;
import com.evsario.odp.beeline.ui.fragment.CardItemFragment;
import com.evsario.odp.beeline.ui.fragment.CardsPagerFragment;
import com.evsario.odp.beeline.ui.fragment.CardsPagerFragmentEx;
import com.evsario.odp.beeline.ui.fragment.ChangeEmailFragment;
import com.evsario.odp.beeline.ui.fragment.ChangePasswordFragment;
import com.evsario.odp.beeline.ui.fragment.ChangePasswordFragmentEx;
import com.evsario.odp.beeline.ui.fragment.ChangeTarifFragment;
import com.evsario.odp.beeline.ui.fragment.ChatFragment;
import com.evsario.odp.beeline.ui.fragment.ConfirmOfferFragment;
import com.evsario.odp.beeline.ui.fragment.DetalizationFragment;
import com.evsario.odp.beeline.ui.fragment.DetalizationFragmentEx;
import com.evsario.odp.beeline.ui.fragment.EmailbackFragment;
import com.evsario.odp.beeline.ui.fragment.EntertainmentFragment;
import com.evsario.odp.beeline.ui.fragment.FeedbackFragment;
import com.evsario.odp.beeline.ui.fragment.HomeFragment;
import com.evsario.odp.beeline.ui.fragment.NavigationFragment;
import com.evsario.odp.beeline.ui.fragment.NewsAndActioinsFragmentEx;
import com.evsario.odp.beeline.ui.fragment.NewsPagerFragment;
import com.evsario.odp.beeline.ui.fragment.NewsPagerFragmentEx;
import com.evsario.odp.beeline.ui.fragment.OneLevelListFragment;
import com.evsario.odp.beeline.ui.fragment.PersonalCabinetFragment;
import com.evsario.odp.beeline.ui.fragment.PreferencesFragment;
import com.evsario.odp.beeline.ui.fragment.ProgressDialogEx;
import com.evsario.odp.beeline.ui.fragment.RBTPagerFragment;
import com.evsario.odp.beeline.ui.fragment.SearchFragment;
import com.evsario.odp.beeline.ui.fragment.SearchFragmentEx;
import com.evsario.odp.beeline.ui.fragment.ShareFragment;
import com.evsario.odp.beeline.ui.fragment.ShareFragmentEx;
import com.evsario.odp.beeline.ui.fragment.SubscribeFragment;
import com.evsario.odp.beeline.ui.fragment.SupportFragment;
import com.evsario.odp.beeline.ui.fragment.TwoLevelListFragment;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.odp.model.PathSegment;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.ussdmenu.data.Platform;
import com.evsario.utils.PrefUtils;
import com.evsario.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;

import tj.beeline.odp.R;

/**
 * Implements the offer-confirm callback so ConfirmOfferFragment can hand control back here once
 * the user accepts the offer.
 */
public class ODPMainScreen extends BaseODPMainScreen implements ConfirmOfferFragment.onOfferConfirmListener {
    private static final String TAG = ODPMainScreen.class.getName();

    private LinearLayout mFilter;
    private ScrollView mFilterContainer;
    private ImageView mLogoImage;
    private TextView mTitleText;
    private FrameLayout mTitleBar;
    private View mTitleBarLay;
    private ImageButton mNavigationButton;
    private ImageButton mSearchButton;
    private ImageButton mShareButton;
    private ImageButton mAboutButton;
    private ImageButton mEmptyView;
    /**
     * Anchor of the account popup (change password, change email, log out). It is shown only on
     * cabinet-related screens and, when visible, takes the place of mEmptyView.
     */
    private View personalCabinetMenu;
    private PopupMenu popupMenu;
    /**
     * Held across the log-out request so both listener callbacks can dismiss it. It is only
     * reassigned when no dialog with the ProgressDialogEx tag is already in the fragment manager.
     */
    private ProgressDialogEx progressDialogLogOut;
    /**
     * Time of the last state save, in milliseconds since the epoch. It is restored to decide
     * whether the start-up sync of a recreated activity still counts as done.
     */
    private long lastUpdateChecked;
    /**
     * Reused by every showHome call, so the home screen stays one instance for the life of this
     * activity.
     */
    private HomeFragment mHome;
    /**
     * Set once the manual sync has been requested, so later resumes of the same activity don't
     * request it again.
     */
    private boolean isUpdateChecked;
    /**
     * Limits the automatic guest cabinet to one showing. It is saved and restored with the
     * instance state, so recreation doesn't show it again.
     */
    private boolean isCabinetShowed;
    private NavigationFragment mNavigationFragment;
    private SearchFragment mSearchFragment;
    /**
     * While true the search button ignores clicks.
     */
    private boolean lockStateSearch = false;
    private AlertDialog updateDialog;
    /**
     * True while an update dialog from createUpdateDialog is up. It blocks a second dialog and the
     * onResume update check, and is cleared on pause and when the user follows the update link.
     */
    private boolean mApplicationUpdateDialogShowed = false;

    /**
     * Receives the result of UserAccount.logOut. On success it wipes stored credentials and local
     * account data, hides the account popup, broadcasts UPDATE_LOGIN_TAB so other components can
     * react, returns to home and refreshes the drawer. On error it only dismisses the progress
     * dialog and shows the message.
     */
    UserAccount.AuthorizeListener logOutListener = new UserAccount.AuthorizeListener() {
        @Override
        public void onComplete(String message) {
            if (progressDialogLogOut != null) {
                progressDialogLogOut.dismiss();
            }
            UIHelper.getInstance().toast(message);
            UserAccount.clearCredentialsFull();
            UserAccount.clearLocalInfo();
            hidePersonalCabinetMenu();
            sendBroadcast(new Intent("com.evsario.odp.intent.UPDATE_LOGIN_TAB"));
            showHome();
            mNavigationFragment.update();
        }

        @Override
        public void onError(String message, int errorCode) {
            if (progressDialogLogOut != null) {
                progressDialogLogOut.dismiss();
            }
            UIHelper.getInstance().toast(message);
        }
    };

    /**
     * Called from onCreate before the launch intent is handled, because onNewIntent touches the
     * title-bar views looked up here.
     */
    private void setupCommonElements() {
        setupTitleBar();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean rv;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            rv = true;
        } else {
            rv = super.onKeyDown(keyCode, event);
        }
        return rv;
    }

    /**
     * Reads the selective_swipe_menu boolean from resources, so the value can differ per device
     * configuration.
     */
    private boolean isSelectiveSwipe() {
        return getResources().getBoolean(R.bool.selective_swipe_menu);
    }

    /**
     * Opens the side menus on a horizontal swipe over the title bar, otherwise treats the touch as a click.
     */
    private class TitleTouchListener implements View.OnTouchListener {

        /**
         * Touch-down position, kept until the matching up event so the whole gesture can be
         * measured.
         */
        private float mDownX;

        private float mDownY;

        /**
         * System distance in pixels that a touch may move and still count as a tap.
         */
        private int mTouchSlop;

        public TitleTouchListener() {
            mTouchSlop = ViewConfiguration.get(ODPMainScreen.this).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getX();
                mDownY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                float y = event.getY();
                if (Math.abs(mDownX - x) > Math.abs(mDownY - y) && Math.abs(mDownX - x) > mTouchSlop) {
                    if (mDownX > x) {
                        showSecondaryMenu();
                    } else {
                        showMenu();
                    }
                } else {
                    v.performClick();
                }
            }
            // Returning true consumes every event, so the view's own click handling never runs.
            // The performClick call above is how taps still reach a click listener, such as the
            // filter toggle that setFilter puts on the title text.
            return true;
        }
    }

    private TitleTouchListener mTitleTouchListener;

    /**
     * Looks up the title-bar views and attaches their listeners. The navigation and search buttons
     * are null-checked, but the title frame, title text, filter views, cabinet menu, share, about
     * and empty buttons are used without checks and must exist in the layout.
     */
    private void setupTitleBar() {
        mNavigationButton = (ImageButton) findViewById(R.id.navigation);
        if (mNavigationButton != null) {
            mNavigationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag holding an Intent turns the navigation button into a launcher for that
                    // intent; any other tag, or none, makes it toggle the drawer.
                    if (v.getTag() != null && (v.getTag() instanceof Intent)) {
                        startActivity((Intent) v.getTag());
                    } else {
                        toggleMenu();
                    }
                }
            });
        }
        mSearchButton = (ImageButton) findViewById(R.id.navigation_search);
        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the search drawer is already open the button closes it, so the same
                    // button works as a search toggle.
                    if (!lockStateSearch) {
                        if (isSecondaryMenuOpen()) {
                            closeSecondaryMenu();
                        } else {
                            onSearchRequested();
                        }
                    }
                }
            });
        }
        mTitleBarLay = findViewById(R.id.title_bar);
        mTitleBar = (FrameLayout) findViewById(R.id.title);
        mTitleTouchListener = new TitleTouchListener();
        mTitleBar.setOnTouchListener(mTitleTouchListener);
        mLogoImage = (ImageView) findViewById(R.id.title_logo);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setTypeface(ODPApplication.normalTypeface);
        // The same listener is set on the title text so that swipes starting on the text also open
        // the drawers.
        mTitleText.setOnTouchListener(mTitleTouchListener);
        mFilter = (LinearLayout) findViewById(R.id.filter);
        mFilterContainer = (ScrollView) findViewById(R.id.filter_container);
        // Filters start hidden; only setFilter fills the list and lets the title toggle it.
        mFilterContainer.setVisibility(View.GONE);

        personalCabinetMenu = findViewById(R.id.personal_cabinet_menu);
        // Popup anchored to the cabinet menu view, inflated with the account actions handled in
        // the switch below.
        popupMenu = new PopupMenu(this, personalCabinetMenu);
        popupMenu.inflate(R.menu.personal_cabinet_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                boolean rv = true;

                switch (item.getItemId()) {
                    case R.id.change_password: {
                        showChangePassword();
                        break;
                    }
                    case R.id.change_email: {
                        showChangeEmail();
                        break;
                    }
                    case R.id.logout: {
                        // Log-out asks for confirmation first. Cancelling or pressing the negative
                        // button only dismisses the dialog.
                        Dialog dialog = new AlertDialog.Builder(ODPMainScreen.this)
                                .setMessage(R.string.confirm_exit)
                                .setPositiveButton(R.string.setup_accept,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The app-wide account reference is dropped before
                                                // the log-out request is sent.
                                                ODPApplication.sAccount = null;
                                                FragmentManager fm = getSupportFragmentManager();
                                                Fragment prev = fm
                                                        .findFragmentByTag(ProgressDialogEx.TAG);
                                                // A progress dialog is added only when none with
                                                // this tag is already showing, so repeated
                                                // confirmations don't stack dialogs.
                                                if (prev == null) {
                                                    progressDialogLogOut = ProgressDialogEx
                                                            .newInstance(Util
                                                                    .getString(R.string.sending_request));
                                                    progressDialogLogOut.setStyle(
                                                            DialogFragment.STYLE_NO_TITLE, 0);
                                                    progressDialogLogOut.show(fm,
                                                            ProgressDialogEx.TAG);
                                                }

                                                // The request runs with logOutListener, which
                                                // dismisses the progress dialog on either outcome.
                                                UserAccount
                                                        .newInstance(
                                                                personalCabinetMenu.getContext())
                                                        .logOut(logOutListener);
                                            }
                                        }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(R.string.cancel_button,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .create();
                        dialog.show();

                        break;
                    }
                    default: {
                        // Menu items not listed here are reported as unhandled.
                        rv = false;
                        break;
                    }
                }
                return rv;
            }
        });
        personalCabinetMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        mShareButton = (ImageButton) findViewById(R.id.share_menu);
        mAboutButton = (ImageButton) findViewById(R.id.about_menu);
        mEmptyView = (ImageButton) findViewById(R.id.empty_menu);
        // The about button is shown only on the preferences screen (see updateTitleBar) and opens
        // the about screen.
        mAboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbout();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setupNavigationAndSearch();
        setupCommonElements();
        if (savedInstance != null) {
            mCurrentTab = savedInstance.getInt("tab");
        } else {
            onNewIntent(getIntent());
        }
        // Every push or pop re-syncs the drawer highlight and the title-bar buttons with the
        // fragment now on top.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        updateNavigationSelector();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleText != null && mLogoImage != null) {
            mLogoImage.setVisibility(View.INVISIBLE);
            mTitleText.setVisibility(View.INVISIBLE);
            mTitleText.setClickable(false);
            mTitleText.setOnClickListener(null);
            mTitleText.setBackgroundResource(0);
            mFilter.removeAllViews();
            mFilterContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(title)) {
                mTitleText.setText(title);
                mTitleText.setVisibility(View.VISIBLE);
            } else {
                mLogoImage.setVisibility(View.VISIBLE);
            }
            ObjectAnimator.ofFloat(mTitleBar, "alpha", 0f, 1f).setDuration(300).start();
        }
    }

    /**
     * Hides both the title text and the logo and clears the filters, leaving the title area empty,
     * then fades the bar in like setTitle.
     */
    private void showTitleButtons(int activeButton) {
        if (mTitleText != null && mLogoImage != null) {
            mLogoImage.setVisibility(View.INVISIBLE);
            mTitleText.setVisibility(View.INVISIBLE);
            mTitleText.setClickable(false);
            mTitleText.setOnClickListener(null);
            mTitleText.setBackgroundResource(0);
            mFilter.removeAllViews();
            mFilterContainer.setVisibility(View.GONE);
            ObjectAnimator.ofFloat(mTitleBar, "alpha", 0f, 1f).setDuration(300).start();
        }
    }

    /**
     * Turns the title into a dropdown: the text is shown and tappable, and one row per filter is
     * built in the hidden container below it. Tapping the title toggles the container, and tapping
     * a row hides it and broadcasts that row's text. The dropdown background appears only when
     * filters is non-empty. With null or no filters the title is still clickable and toggles an
     * empty container.
     */
    public void setFilter(CharSequence title, CharSequence[] filters) {
        if (mTitleText != null && mLogoImage != null) {
            mLogoImage.setVisibility(View.INVISIBLE);
            mTitleText.setText(title);
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setClickable(true);
            if (filters != null && filters.length > 0) {
                mTitleText.setBackgroundResource(R.drawable.dropdown_filter);
            }
            mTitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFilterContainer.getVisibility() == View.VISIBLE) {
                        fadeOutFilters();
                    } else {
                        showFilters();
                    }
                }
            });
            mFilter.removeAllViews();
            mFilterContainer.setVisibility(View.GONE);
            // Row metrics are converted from dp to pixels: 10 dp right padding, 32 dp left indent
            // and 48 dp height per row. The text size is 20 sp.
            int padding = ODPApplication.convertDipToPixels(10);
            int paddingLeft = ODPApplication.convertDipToPixels(32);
            int height = ODPApplication.convertDipToPixels(48);
            for (int i = 0, count = filters != null ? filters.length : 0; i < count; i++) {
                TextView text = new TextView(this);
                text.setClickable(true);
                text.setText(filters[i]);
                text.setTypeface(ODPApplication.normalTypeface);
                text.setPadding(paddingLeft, 0, padding, 0);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                text.setOnClickListener(mFilterClickListener);
                text.setBackgroundResource(R.drawable.filter_bg);
                // The tag carries the filter text that mFilterClickListener broadcasts.
                text.setTag(filters[i]);
                text.setTextColor(getResources().getColorStateList(
                        R.color.list_text));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);

                mFilter.addView(text, lp);
            }
            ObjectAnimator.ofFloat(mTitleBar, "alpha", 0f, 1f).setDuration(300).start();
        }
    }

    public void addPermissionSuccessAction(Runnable runnable) {

    }

    /**
     * Shared click handler for every filter row; a row's tag is its filter text.
     */
    private View.OnClickListener mFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fadeOutFilters();
            applyFilter((CharSequence) v.getTag());
        }
    };

    /**
     * Hides the filter list at once, with no animation, and sets the dropdown background on the
     * title.
     */
    private void fadeOutFilters() {
        mTitleText.setBackgroundResource(R.drawable.dropdown_filter);
        mFilterContainer.setVisibility(View.GONE);
    }

    private void hideFilters() {
        mTitleText.setBackgroundResource(R.drawable.dropdown_filter);
        mFilterContainer.setVisibility(View.GONE);
    }

    private void showFilters() {
        mTitleText.setBackgroundResource(R.drawable.dropdown_filter);
        mFilterContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the chosen filter by broadcast, not by a direct call, so any receiver registered for
     * ACTION_FILTER can react. The chosen text is in the "filter" extra.
     */
    private void applyFilter(CharSequence filter) {
        Intent intent = new Intent("com.evsario.odp.intents.ACTION_FILTER");
        intent.putExtra("filter", filter);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        if (isMenuOpen()) {
            closeMenu();
        } else if (isSecondaryMenuOpen()) {
            closeSecondaryMenu();
        } else if (mFilterContainer.getVisibility() == View.VISIBLE) {
            fadeOutFilters();
        } else {
            super.onBackPressed();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        }
    }

    /**
     * Maps the fragment in the content area to its drawer entry. Menu-driven screens are selected
     * by the id stored in their arguments, read with the same key their show method wrote: item_id
     * for lists, cardid for the card pager, card_id for a single card. Support and chat share one
     * entry, and so do the two news screens. Anything unmatched clears the selection, and the
     * method ends by rebuilding the title bar.
     */
    private void updateNavigationSelector() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main);
        setTitleBarColor(R.color.action_bar_background);

        if (f instanceof HomeFragment) {
            mNavigationFragment.selectHome();
        } else if (f instanceof EntertainmentFragment) {
            mNavigationFragment.selectEntertainment();
        } else if (f instanceof NewsPagerFragment) {
            mNavigationFragment.selectNews();
        } else if (f instanceof NewsAndActioinsFragmentEx) {
            mNavigationFragment.selectNews();
        } else if (f instanceof TwoLevelListFragment) {
            mNavigationFragment.selectMenuItem(f.getArguments().getInt(
                    "item_id"));
        } else if (f instanceof OneLevelListFragment) {
            mNavigationFragment.selectMenuItem(f.getArguments().getInt(
                    "item_id"));
        } else if (f instanceof CardsPagerFragment) {
            mNavigationFragment.selectMenuItem(f.getArguments().getInt(
                    "cardid"));
        } else if (f instanceof CardItemFragment) {
            mNavigationFragment.selectMenuItem(f.getArguments().getInt(
                    "card_id"));
        } else if (f instanceof AboutFragment || f instanceof ConfirmOfferFragment) {
            mNavigationFragment.selectAbout();
        } else if (f instanceof ShareFragment) {
            mNavigationFragment.selectShare();
        } else if (f instanceof PreferencesFragment) {
            mNavigationFragment.selectPreferences();
        } else if (f instanceof SupportFragment) {
            mNavigationFragment.selectSupport();
        } else if (f instanceof ChatFragment) {
            mNavigationFragment.selectSupport();
        } else {
            mNavigationFragment.deselectAll();
        }

        updateTitleBar();
    }

    /**
     * Starts from a default bar: search visible and unlocked, about and cabinet menu hidden,
     * default colour. It then applies per-screen rules. About shows only on preferences, a fixed
     * set of content screens hides search, and the account screens hide search and share and show
     * the account popup when the user is signed in and online.
     */
    private void updateTitleBar() {
        mEmptyView.setVisibility(View.GONE);
        setTitleBarColor(R.color.action_bar_background);
        hidePersonalCabinetMenu();
        setSearchIconVisibility(View.VISIBLE);
        setLockStateSearch(false);
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main);
        if (f instanceof PreferencesFragment) {
            mAboutButton.setVisibility(View.VISIBLE);
        } else {
            mAboutButton.setVisibility(View.GONE);
        }
        if (f instanceof PersonalCabinetFragment || f instanceof ShareFragment
                || f instanceof NewsPagerFragment
                || f instanceof CardsPagerFragment
                || f instanceof CardItemFragment
                || f instanceof PreferencesFragment
                || f instanceof AboutFragment
                || f instanceof ConfirmOfferFragment
                || f instanceof SupportFragment
                || f instanceof ChatFragment
                || f instanceof EntertainmentFragment
                || f instanceof FeedbackFragment) {
            setSearchIconVisibility(View.GONE);
            setLockStateSearch(true);
        }
        if (f instanceof DetalizationFragment
                || f instanceof ChangeEmailFragment
                || f instanceof ChangePasswordFragment
                || f instanceof PersonalCabinetFragment) {
            if (UserAccount.isAuthorized() && ODPApplication.isNetworkAvaiable()) {
                showPersonalCabinetMenu();
            }
            setShareClickListener(null);
            setSearchIconVisibility(View.GONE);
            setLockStateSearch(true);
        }
        // The spacer is made INVISIBLE, which keeps its width, only when no other right-hand
        // button remains; otherwise it is GONE. This block must come after every visibility change
        // above, because it reads them.
        if (mShareButton.getVisibility() == View.GONE
                && mSearchButton.getVisibility() == View.GONE
                && mAboutButton.getVisibility() == View.GONE
                && personalCabinetMenu.getVisibility() == View.GONE) {
            mEmptyView.setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts back the menu icon and drops any launch intent stored in the navigation button's tag.
     */
    public void restoreDefaultNavigationButton() {
        setCustomNavigationButton(null, R.drawable.ic_ab_menu);
    }

    /**
     * Clears the button's tag, so clicks toggle the drawer again, and shows the menu icon.
     */
    public void setCustomNavigationButton(Intent intent, int iconId) {
        mNavigationButton.setTag(null);
        mNavigationButton.setImageResource(R.drawable.ic_ab_menu);
    }

    @SuppressLint("NewApi")
    private boolean isTabletLandscape() {
        Configuration config = getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && ODPApplication.isTablet();
    }

    /**
     * After recreation the fragment manager has already restored the drawer fragments into their
     * containers, so those are reused. A new fragment is added only when its container holds none,
     * or holds another type, which avoids stacking duplicates. The drawer listener then moves the
     * content frame along with whichever drawer slides.
     */
    public void setupNavigationAndSearch() {
        Fragment menu = getSupportFragmentManager().findFragmentById(R.id.menu);
        Fragment search = getSupportFragmentManager().findFragmentById(R.id.search);
        mNavigationFragment = menu instanceof NavigationFragment ? (NavigationFragment) menu : new NavigationFragment();
        // A newly made search fragment is the SearchFragmentEx variant, while a restored one is
        // accepted as any SearchFragment.
        mSearchFragment = search instanceof SearchFragment ? (SearchFragment) search : new SearchFragmentEx();
        if (mNavigationFragment != menu) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu, mNavigationFragment).commit();
        }
        if (mSearchFragment != search) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search, mSearchFragment).commit();
        }
        final LinearLayout frame = (LinearLayout) findViewById(R.id.frame_container);
        if (getDrawer() != null) {
            getDrawer().setDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // The content shifts by the drawer's width times the slide fraction. A 300 px
                    // drawer that is half open gives 150 px, or -150 px for the search drawer.
                    int width = drawerView.getWidth();
                    // the search drawer slides in from the opposite side, so the content moves the other way
                    float moveFactor = (width * (drawerView.getId() == R.id.search_container ? slideOffset
                            * -1
                            : slideOffset));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        frame.setTranslationX(moveFactor);
                    } else {
                        // Older platforms lack setTranslationX, so the shift is done with a
                        // zero-length animation from the previous offset to the new one, held in
                        // place by fillAfter. lastTranslate remembers where the last animation
                        // ended.
                        TranslateAnimation anim = new TranslateAnimation(
                                lastTranslate, moveFactor, 0.0f, 0.0f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        frame.startAnimation(anim);

                        lastTranslate = moveFactor;
                    }

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // The search drawer is recognised as the parent of the search fragment's
                    // container; opening it raises the keyboard.
                    if (drawerView == findViewById(R.id.search).getParent()) {
                        mSearchFragment.showKeyboard();
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Whichever drawer closed, both title buttons are re-enabled and the search
                    // keyboard is hidden.
                    mNavigationButton.setEnabled(true);
                    mSearchButton.setEnabled(true);
                    mSearchFragment.hideKeyboard();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hideFilters();
        hidePersonalCabinetMenu();
        setShareClickListener(null);
        if (isSecondaryMenuOpen()) {
            closeSecondaryMenu();
        }
        findViewById(R.id.title_shadow).setVisibility(View.VISIBLE);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (intent.getData() != null
                    && ODPApplication.getInstance().getOperator() != null) {
                try {
                    // A VIEW intent's data must be a bare integer menu id, and operator data must
                    // be loaded. Anything else is ignored and the current screen stays.
                    int id = Integer.parseInt(intent.getData().toString());
                    showOfflineMenuItem(id);
                } catch (NumberFormatException e) {
                }
            }
        } else if ("com.evsario.odp.intent.SHOW_CABINET".equals(intent
                .getAction())) {
            showCabinet();
        } else if ("com.evsario.odp.intent.SHOW_TARIFFS".equals(intent
                .getAction())) {
            showTariffs();
        } else if ("com.evsario.odp.intent.SHOW_ENTERTAINMENT"
                .equals(intent.getAction())) {
            // The extras default to what = 1 and id = 0. An id of 0 makes showEntertaiment trim
            // the back stack to the latest entertainment entry.
            showEntertaiment(intent.getIntExtra("what", 1), intent
                    .getIntExtra("id", 0),
                    intent.getStringExtra(EntertainmentFragment.ARG_PATH));
        } else if ("com.evsario.odp.intent.SHOW_HOME".equals(intent
                .getAction())) {
            showHome();
        } else if ("com.evsario.odp.intent.SHOW_MENU"
                .equalsIgnoreCase(intent.getAction())) {
            showOfflineMenuItem(intent.getIntExtra("menu_id", 0));
        } else if ("com.evsario.odp.intent.SHOW_NEWS".equals(intent
                .getAction())) {
            showNews(intent.getStringExtra("news_guid"));
        } else if (ACTION_SHOW_RBT_ITEM.equals(intent.getAction())) {
            showRBTItem(intent.getIntExtra(EXTRA_RBT_ITEM_ID, 0));
        } else if ("com.evsario.odp.intent.SHOW_SUPPORT".equals(intent
                .getAction())) {
            showSupport();
        } else if ("com.evsario.odp.intent.SHOW_SUBSCRIBE".equals(intent
                .getAction())) {
            showSubscribe();
        } else if ("com.evsario.odp.intent.SHOW_CONSULTANT".equals(intent
                .getAction())) {
            showChat();
        } else if ("com.evsario.odp.intent.SHOW_CALLBACK".equals(intent
                .getAction())) {
            showCallback();
        } else if ("com.evsario.odp.intent.SHOW_FEEDBACK".equals(intent
                .getAction())) {
            showFeedback();
        } else if ("com.evsario.odp.intent.SHOW_EMAILBACK".equals(intent
                .getAction())) {
            showEmailback();
        } else if ("com.evsario.odp.intent.SHOW_PREFERENCES".equals(intent
                .getAction())) {
            showPreferences();
        } else if ("com.evsario.odp.intent.SHOW_CHANGE_EMAIL"
                .equalsIgnoreCase(intent.getAction())) {
            showChangeEmail();
        } else if ("com.evsario.odp.intent.SHOW_ABOUT"
                .equalsIgnoreCase(intent.getAction())) {
            showAbout();
        } else if ("com.evsario.odp.intent.SHOW_OFFER"
                .equalsIgnoreCase(intent.getAction())) {
            showOffer();
        } else if ("com.evsario.odp.intent.SHOW_SHARE"
                .equalsIgnoreCase(intent.getAction())) {
            showShare();
        } else if ("com.evsario.odp.intent.ACCOUNT_DETAILS"
                .equalsIgnoreCase(intent.getAction())) {
            // Account details open with the account popup already shown.
            showPersonalCabinetMenu();
            showAccountDetails(intent.getStringExtra("msisdn"));
        } else if (ACTION_SHOW_PARUS.equals(intent.getAction()) || ACTION_SHOW_REFILL.equals(intent.getAction())
                || (intent.getAction() != null && intent.getAction().startsWith("com.evsario.odp.parus.intent."))) {
            showParus(intent);
        } else {
            showHome();
        }
        if (isMenuOpen()) {
            closeMenu();
        }
    }

    /**
     * Shows the Parus screen an intent asks for (the refill entry and SHOW_PARUS: sign-in, or the
     * Parus home when signed in). The extras become the fragment's arguments, also under the names
     * the fragments read. Sign-in and the Parus home start the area's back stack afresh.
     */
    private void showParus(Intent intent) {
        String action = intent.getAction();
        // The extras are copied, so the intent itself is not changed. With no extras the fragment
        // gets an empty bundle.
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        // Values are re-keyed from the intent's extra names to each fragment's argument constant.
        // The Bundle getters fall back to null, 0 or false, so the re-keyed entries are always
        // present; for example, an intent with no MODE extra gives list mode 0.
        args.putSerializable(LicenseAgreementFragment.ARG_SUBSCRIBER, args.getSerializable("SUBSCRIBER"));
        args.putSerializable(CreateAutopaymentFragment.ARG_AUTO_PAYMENT, args.getSerializable("AUTOPAYMENT"));
        args.putInt(AutopaymentListFragment.ARG_AUTOPAYMENT_LIST_MODE, args.getInt("MODE"));
        args.putInt(AutopaymentDetailsFragment.ARG_PAYMENT_LIST_MODE, args.getInt("MODE"));
        args.putInt(BankCardListFragment.ARG_LIST_MODE, args.getInt("BANK_CARD_MODE"));
        args.putBoolean(PaymentHistorySearchFragment.ARG_SHOW_ALL, args.getBoolean("SHOW_ALL"));
        // PAYMENT is copied only when it was sent, so a missing payment leaves that argument
        // absent instead of present as null.
        if (args.containsKey("PAYMENT")) {
            args.putSerializable(SecurityCodeVerificationFragment.ARG_PAYMENT, args.getSerializable("PAYMENT"));
        }
        Class<? extends Fragment> screen;
        // Switching on a String needs a non-null action; every caller passes either a Parus
        // constant or an action already matched in onNewIntent. Actions with no case fall to the
        // default, which opens the Parus home when a subscriber is loaded and sign-in otherwise.
        switch (action) {
            case PARUS_SIGNIN: screen = SignInFragment.class; break;
            case PARUS_SIGNUP: screen = SignupFragment.class; break;
            case PARUS_PASSWORDVERIFICATION: screen = PasswordVerificationFragment.class; break;
            case PARUS_LICENSE_AGREEMENT: screen = LicenseAgreementFragment.class; break;
            case PARUS_SHELL_SCREEN: screen = ShellFragment.class; break;
            case PARUS_PAYMENT_MENU: screen = PaymentMenuFragment.class; break;
            case PARUS_PAYMENT_PAY: screen = PaymentPayFragment.class; break;
            case PARUS_PAYMENT_RESULT_SCREEN: screen = ParusPaymentResultFragment.class; break;
            case PARUS_PAYMENT_HISTORY_SEARCH: screen = PaymentHistorySearchFragment.class; break;
            case PARUS_PAYMENT_HISTORY_RESULT: screen = PaymentHistoryResultFragment.class; break;
            case PARUS_PAYMENT_DETAIL: screen = PaymentDetailsFragment.class; break;
            case PARUS_SECURITY_CODE_VERIFICATION: screen = SecurityCodeVerificationFragment.class; break;
            case PARUS_AUTOPAYMENTS_MENU: screen = AutopaymentsMenuFragment.class; break;
            case PARUS_AUTOPAYMENT_LIST: screen = AutopaymentListFragment.class; break;
            case PARUS_AUTOPAYMENT_DETAILS: screen = AutopaymentDetailsFragment.class; break;
            case PARUS_CREATE_AUTOPAYMENT: screen = CreateAutopaymentFragment.class; break;
            case PARUS_BANK_CARD_MENU: screen = BankCardsMenuFragment.class; break;
            case PARUS_BANK_CARD_LIST: screen = BankCardListFragment.class; break;
            case PARUS_ADD_NEW_BANK_CARD: screen = AddNewBankCardFragment.class; break;
            case PARUS_SETTINGS_MENU: screen = SettingsMenuFragment.class; break;
            case PARUS_SUBSCRIBER_DETAILS: screen = SubscriberDetailsFragment.class; break;
            case PARUS_CHANGE_SECURITY_CODE: screen = ChangeSecurityCodeFragment.class; break;
            case PARUS_LANGUAGE_LIST:
            case PARUS_CHANGE_LANGUAGE: screen = LanguageListFragment.class; break;
            default:
                screen = ODPApplication.getInstance().getSubscriber() != null ? ShellFragment.class : SignInFragment.class;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Sign-in and the Parus home share the PARUS back-stack name, and everything from the
        // previous PARUS entry upward is popped first. With HOME, PARUS, payment menu and payment
        // pay on the stack, showing the Parus home leaves HOME and then pushes a fresh PARUS.
        // Other screens are pushed under their own action name.
        if (screen == SignInFragment.class || screen == ShellFragment.class) {
            getSupportFragmentManager().popBackStackImmediate("PARUS", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("PARUS");
        } else {
            ft.addToBackStack(action);
        }
        // Fragment.instantiate builds the screen by class name with the re-keyed arguments, so
        // each screen class needs a public no-argument constructor.
        ft.replace(R.id.main, Fragment.instantiate(this, screen.getName(), args));
        ft.commit();
    }

    @Override
    public void setParusTitle(String title) {
        setTitle(title);
    }

    /**
     * The Parus home's four buttons are the area's menu; the title bar's spare button opens it.
     */
    @Override
    public void initializeParusMenu() {
        getparusMenuButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showParus(new Intent(PARUS_SHELL_SCREEN));
            }
        });
    }

    @Override
    public View getparusMenuButton() {
        return mEmptyView;
    }

    @Override
    public void showPaymentMenu() {
        showParus(new Intent(PARUS_PAYMENT_MENU));
    }

    @Override
    public void showAutopaymentMenu() {
        showParus(new Intent(PARUS_AUTOPAYMENTS_MENU));
    }

    @Override
    public void showBankCardsMenu() {
        showParus(new Intent(PARUS_BANK_CARD_MENU));
    }

    @Override
    public void showSettingsMenu() {
        showParus(new Intent(PARUS_SETTINGS_MENU));
    }

    /**
     * Opens RBTPagerFragment with selected_id set to the item. The id is 0 when the intent lacked
     * the extra.
     */
    private void showRBTItem(int item) {
        Fragment f = new RBTPagerFragment();
        Bundle args = new Bundle();
        args.putInt("selected_id", item);
        f.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_RBT_ITEM;
    }

    /**
     * Keeps a single home entry on the stack. Popping HOME inclusively removes it and everything
     * above it, then the same mHome instance is pushed again; with HOME, news and about on the
     * stack, the result is one HOME. Entries below HOME stay where they are.
     */
    protected void showHome() {
        getSupportFragmentManager().popBackStackImmediate("HOME",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (mHome == null) {
            mHome = new HomeFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("HOME");
        ft.replace(R.id.main, mHome);
        ft.commit();
        findViewById(R.id.title_shadow).setVisibility(View.VISIBLE);
        mCurrentTab = TAB_OFFLINE_MENU;
    }

    /**
     * Opens the menu item with this id from the loaded operator data and sets the title to the
     * item's parent at index 1 of getParents(). Without operator data it does nothing. An unknown
     * id opens a new HomeFragment with no arguments and leaves the title unchanged.
     */
    protected void showOfflineMenuItem(int id) {
        Fragment f;
        Bundle args = new Bundle();
        if (ODPApplication.getInstance().getOperator() != null) {
            MenuItem item = ODPApplication.getInstance().getOperator()
                    .findById(id);
            if (item != null && item instanceof CardItem) {
                // Card items are shown without the title shadow.
                findViewById(R.id.title_shadow).setVisibility(View.GONE);
                CardItem card = (CardItem) ODPApplication.getInstance()
                        .getOperator().findById(id);
                // few cards are shown singly, more in a pager
                if (card != null
                        && ((ParentItem) card.getParents()[1]).getCards()
                        .size() < 3) {
                    // For example, a parent with 2 cards opens this card on its own under card_id,
                    // while 3 or more open the pager at this card under cardid.
                    f = new CardItemFragment();
                    args.putInt("card_id", id);
                } else {
                    f = new CardsPagerFragmentEx();
                    args.putInt("cardid", id);
                }
            } else if (item != null && item instanceof ParentItem) {
                args.putInt("item_id", id);
                ParentItem parentItem = (ParentItem) item;
                // Type 1 with a sub-level gets the two-level list. Every other parent, including
                // type 1 without sub-levels, gets the one-level list.
                if (parentItem.getType() == 1
                        && parentItem.hasSubLevel()) {
                    f = new TwoLevelListFragment();
                } else {
                    f = new OneLevelListFragment();
                }
            } else {
                f = new HomeFragment();
            }
            if (item != null) {
                setTitle(item.getParents()[1].getTitle());
            }
            f.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.addToBackStack(null);
            ft.replace(R.id.main, f);
            ft.commit();
            mCurrentTab = TAB_OFFLINE_MENU;
        }
    }

    /**
     * Pushes the personal cabinet, as a guest when asked, logs the view and sets the cabinet tab.
     */
    protected void showCabinet(boolean showAsGuest) {
        Fragment fragment = new PersonalCabinetFragment();
        if (showAsGuest) {
            Bundle args = new Bundle();
            args.putBoolean("PersonalCabinetFragment.SHOW_AS_GUEST", true);
            fragment.setArguments(args);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.main, fragment);
        ft.commit();
        // Runs the commit at once, so the cabinet is already the current fragment when this method
        // returns.
        getSupportFragmentManager().executePendingTransactions();
        LogDB.cabinetView();
        mCurrentTab = TAB_CABINET;
    }

    protected void showCabinet() {
        showCabinet(false);
    }

    /**
     * Tariffs count as the cabinet tab; each call also logs the view.
     */
    protected void showTariffs() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.main, new ChangeTarifFragment());
        ft.commit();
        LogDB.changeTarifssView();
        mCurrentTab = TAB_CABINET;
    }

    /**
     * An empty or null guid opens the news-and-actions list, first popping back to the latest
     * "news" entry while keeping it, so repeated list visits don't pile up screens above it. A
     * guid opens the pager at that item without popping. Both are pushed under "news".
     */
    protected void showNews(String guid) {
        Fragment f;
        FragmentManager fm = getSupportFragmentManager();
        if (TextUtils.isEmpty(guid)) {
            f = new NewsAndActioinsFragmentEx();
            fm.popBackStack("news", 0);
        } else {
            f = new NewsPagerFragmentEx();
            Bundle args = new Bundle();
            args.putString("selected_guid", guid);
            f.setArguments(args);
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("news");
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_NEWS;
    }

    /**
     * The back-stack names used by this and the following simple screens (about, offer, share,
     * support, details, subscribe) are labels only; this class pops by name only for PARUS, HOME,
     * news and entertaiment.
     */
    protected void showAbout() {
        Fragment f = new AboutFragmentEx();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("about");
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_ABOUT;
    }

    /**
     * Shows the licence offer for the selected language. A failure to read it is swallowed and,
     * like an empty text, leaves the screen unchanged.
     */
    protected void showOffer() {
        String offer = null;
        try {
            offer = FileCache.getLicense(ODPApplication.getSelectedLanguage());
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(offer)) {
            Fragment f = new ConfirmOfferFragment();
            Bundle extra = new Bundle();
            extra.putString("license", offer);
            f.setArguments(extra);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack("offer");
            ft.replace(R.id.main, f);
            ft.commit();
            mCurrentTab = TAB_ABOUT;
        }
    }

    @Override
    public void onOfferConfirmed(int offerType) {
        onBackPressed();
    }

    protected void showShare() {
        Fragment f = new ShareFragmentEx();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("share");
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_SHARE;
    }

    /**
     * Support, chat, callback and email screens all count as the support tab.
     */
    protected void showSupport() {
        Fragment f = new SupportFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("support");
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_SUPPORT;
    }

    /**
     * The msisdn is passed as the fragment's only argument and may be null when the intent lacked
     * it.
     */
    protected void showAccountDetails(String msisdn) {
        Fragment f = new DetalizationFragmentEx();
        Bundle extras = new Bundle();
        extras.putString("msisdn", msisdn);
        f.setArguments(extras);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("details");
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_CABINET;
    }

    protected void showSubscribe() {
        Fragment f = new SubscribeFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("subscribe");
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_SUBSCRIBE;
    }

    protected void showChat() {
        Fragment f = new ChatFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_SUPPORT;
    }

    protected void showCallback() {
        Log.d(TAG, "showCallback");
        Fragment f = new CallbackFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_SUPPORT;
    }

    protected void showEmailback() {
        Log.d(TAG, "showEmailback");
        Fragment f = new EmailbackFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_SUPPORT;

    }

    /**
     * Screens opened from the account popup use the open transition and leave mCurrentTab as it
     * was.
     */
    private void showChangePassword() {
        Fragment f = new ChangePasswordFragmentEx();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.replace(R.id.main, f);
        ft.commit();
    }

    private void showChangeEmail() {
        Fragment f = new ChangeEmailFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.replace(R.id.main, f);
        ft.commit();
    }

    /**
     * An id of 0 pops back to the latest "entertaiment" entry, keeping it, before pushing, just as
     * the news list does; a non-zero id simply stacks on top.
     */
    protected void showEntertaiment(int what, int id, String path) {
        Fragment f = new EntertainmentFragment();
        Bundle args = new Bundle();
        args.putInt("what", what);
        args.putInt("id", id);
        args.putString(EntertainmentFragment.ARG_PATH, path);
        f.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        if (id == 0) {
            fm.popBackStack("entertaiment", 0);
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack("entertaiment");
        ft.replace(R.id.main, f);
        ft.commit();
        mCurrentTab = TAB_ENTERTAINMENT;
    }

    /**
     * A boolean resource picks the implementation: either a fragment in the content area, or
     * SettingsActivity started for result with ACTIVITY_PREFERENCES. The activity path leaves the
     * back stack and the tab untouched.
     */
    protected void showPreferences() {
        if (!getResources().getBoolean(R.bool.use_native_preferences)) {
            Fragment f = new PreferencesFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack("preferences");
            ft.replace(R.id.main, f);
            ft.commit();
            mCurrentTab = TAB_PREFERENCES;
        } else {
            startActivityForResult(
                    new Intent(this, SettingsActivity.class),
                    ACTIVITY_PREFERENCES);
        }
    }

    /**
     * Feedback is pushed with the open transition and doesn't change mCurrentTab.
     */
    private void showFeedback() {
        Fragment f = new FeedbackFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.replace(R.id.main, f);
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        lastUpdateChecked = System.currentTimeMillis();
        outState.putLong("lastUpdateChecked", lastUpdateChecked);
        outState.putBoolean("isCabinetShowed", isCabinetShowed);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        lastUpdateChecked = savedInstanceState.getLong("lastUpdateChecked", 0);
        isCabinetShowed = savedInstanceState
                .getBoolean("isCabinetShowed", false);
        // A restore within 3000 ms of the save counts the sync as done. Saved at t and restored at
        // t+1200 gives isUpdateChecked true, so no new sync; restored at t+5000 gives false, so
        // onResume requests one.
        isUpdateChecked = lastUpdateChecked + 3000 >= System
                .currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!ODPApplication.isAccountSetup()) {
            startActivityForResult(new Intent(this, SetupActivity.class),
                    ACTIVITY_WIZARD);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evsario.odp.SET_TITLE");
        filter.addAction("com.evsario.odp.SHOW_PATH");
        filter.addAction(ODPApplication.ACTION_NEW_VERSION_AVAILABLE);
        registerReceiver(mReceiver, filter);

        updateNavigationSelector();

        // At most one manual sync is requested per activity instance: none while a sync runs, and
        // none once one has been requested. The sync_manual_full preference is written as false
        // before the request.
        if (!ODPApplication.isSyncing() && !isUpdateChecked) {
            L.e("btj: onResume: requestManualSync call");
            isUpdateChecked = true;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ODPApplication.getInstance());
            String SYNC_MANUAL_FULL = this.getResources().getString(R.string.sync_manual_full);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(SYNC_MANUAL_FULL, false);
            editor.apply();
            ODPApplication.requestManualSync();
        }
        // updateToNewVersion is called only while no update dialog is showing.
        if (!mApplicationUpdateDialogShowed) {
            updateToNewVersion();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!isCabinetShowed && ODPApplication.isAccountSetup()
                && !UserAccount.isAuthorized()) {
            try {
                showCabinet(true);
                isCabinetShowed = true;
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        mApplicationUpdateDialogShowed = false;
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * Handles title broadcasts while the activity is resumed. The superclass onReceive runs first
     * for every action; ACTION_NEW_VERSION_AVAILABLE matches neither branch below, so only that
     * call sees it.
     */
    public BroadcastReceiver mReceiver = new ActionBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if ("com.evsario.odp.SET_TITLE".equals(intent
                    .getAction())) {
                if (intent.hasExtra("button")) {
                    showTitleButtons(intent.getIntExtra("button", 0));
                } else {
                    setTitle(intent.getStringExtra("title"));
                }
            } else if ("com.evsario.odp.SHOW_PATH"
                    .equalsIgnoreCase(intent.getAction())) {
                // A menu_id of -1, also the default, means the title comes from the last segment
                // of the DATA path list; a missing or empty list, or a null last segment, leaves
                // the title as it is. Any other id looks up the operator's menu item and uses its
                // title.
                int id = intent.getIntExtra("menu_id", -1);
                if (id == -1) {
                    ArrayList<PathSegment> path = intent
                            .getParcelableArrayListExtra("DATA");
                    if (path != null && path.size() != 0) {

                        PathSegment pathSegment = path.get(path.size() - 1);
                        if (pathSegment != null) {
                            setTitle(pathSegment.text);
                        }
                    }
                } else {
                    MenuItem menuItem = ODPApplication.getInstance()
                            .getOperator().findById(id);
                    if (menuItem != null) {
                        setTitle(menuItem.getTitle());
                    }
                }
            }
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        int d = ODPApplication.getAssesstmentAplicationDay();
        L.e("odp: btj: onPostCreate: RateApp: AssessmentDay: " + d);
        if (checkIfNewVersion()) {
            PrefUtils.edit().putLong("RATE_TIMER_START_TIME",
                    System.currentTimeMillis()).apply();
            PrefUtils.edit().putBoolean("RATE_DIALOG_COMPLETE", false).apply();
        } else {
            if (!PrefUtils.getBoolean("RATE_DIALOG_COMPLETE", false)
                    && d > 0) {
                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(PrefUtils.getLong("RATE_TIMER_START_TIME", 0));
                Calendar c2 = Calendar.getInstance();
                L.e("onPostCreate: RateApp: DaysBetween: " + Util.getDaysBetween(c1, c2));
                if (Util.getDaysBetween(c1, c2) >= d) {
                    showRateAppDialog();
                }
            }
        }
    }

    /**
     * Rate now marks the prompt done and opens the download URL. Later restarts the timer, so the
     * prompt returns after another d days. The view and each choice are logged.
     */
    private void showRateAppDialog() {
        LogDB.mx("RateApplication", "user:VIEW");
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.rate_app_message))
                .setPositiveButton(getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PrefUtils.edit()
                                .putBoolean("RATE_DIALOG_COMPLETE", true)
                                .apply();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getString(R.string.download_url)));
                        startActivity(i);
                        LogDB.mx("RateApplication", "user:OK");
                    }
                })
                .setNegativeButton(getString(R.string.rate_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PrefUtils.edit()
                                .putLong("RATE_TIMER_START_TIME",
                                        System.currentTimeMillis())
                                .apply();
                        PrefUtils.edit()
                                .putBoolean("RATE_DIALOG_COMPLETE", false)
                                .apply();
                        LogDB.mx("RateApplication", "user:WAIT");
                    }
                }).create().show();
    }

    /**
     * Compares the installed versionName with the stored one, ignoring case, and stores the
     * installed one when they differ. With nothing stored yet, equalsIgnoreCase(null) is false, so
     * a first run counts as new. A lookup failure is only printed and reports not new.
     */
    private boolean checkIfNewVersion() {
        boolean isNew = false;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String oldVersion = ODPApplication.getAppVersion();
            if (!version.equalsIgnoreCase(oldVersion)) {
                ODPApplication.setAppVersion(version);
                isNew = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isNew;
    }

    @Override
    public boolean onSearchRequested() {
        showSecondaryMenu();
        return true;
    }

    /**
     * The drawer's START side holds the navigation menu and its END side holds the search panel.
     * These helpers call getDrawer() without the null check that setupNavigationAndSearch uses.
     */
    private void showMenu() {
        getDrawer().openDrawer(Gravity.START);
    }

    private void closeMenu() {
        getDrawer().closeDrawer(Gravity.START);
    }

    private boolean isMenuOpen() {
        return getDrawer().isDrawerOpen(Gravity.START);
    }

    private void showSecondaryMenu() {
        getDrawer().openDrawer(Gravity.END);
    }

    private void closeSecondaryMenu() {
        getDrawer().closeDrawer(Gravity.END);
    }

    private boolean isSecondaryMenuOpen() {
        return getDrawer().isDrawerOpen(Gravity.END);
    }

    private void toggleMenu() {
        if (getDrawer().isDrawerOpen(Gravity.START)) {
            closeMenu();
        } else {
            showMenu();
        }
    }

    public void setLockStateSearch(boolean lockState) {
    }

    /**
     * Asks the navigation fragment to rebuild its entries, for example after the login state or
     * menu data has changed.
     */
    public void refreshMenu() {
        if (mNavigationFragment != null) {
            mNavigationFragment.update();
        }
    }

    /**
     * The cabinet menu and the spacer take turns: hiding one shows the other. updateTitleBar
     * settles the spacer's final visibility afterwards.
     */
    public void hidePersonalCabinetMenu() {
        personalCabinetMenu.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public void showPersonalCabinetMenu() {
        personalCabinetMenu.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    public void setSearchIconVisibility(int visibility) {
        if (mSearchButton != null) {
            mSearchButton.setVisibility(visibility);
        }
    }

    /**
     * A null listener hides the share button; any other listener shows it and handles its clicks.
     */
    public void setShareClickListener(View.OnClickListener listener) {
        if (mShareButton != null) {
            if (listener == null) {
                mShareButton.setVisibility(View.GONE);
            } else {
                mShareButton.setVisibility(View.VISIBLE);
                mShareButton.setOnClickListener(listener);
            }
        }
    }

    public void setEmptyIconVisibility(int visibility) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(visibility);
        }
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it against the application
     * context.
     */
    public void setTitleBarColor(int colorResId) {
        if (mTitleBarLay != null) {
            mTitleBarLay.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorResId));
        }
    }

    @Override
    protected void createUpdateDialog(final Platform platform, boolean force) {
        if (!mApplicationUpdateDialogShowed && (platform.getVersion() != ODPApplication.getIgnoredUpdate() || force)
                && getResources().getBoolean(R.bool.show_new_version_alert)) {
            if (updateDialog != null) {
                updateDialog.dismiss();
            }
            String link;
            // The platform's own link wins; the download URL resource is the fallback.
            if (!TextUtils.isEmpty(platform.getLink())) {
                link = platform.getLink();
            } else {
                link = getResources().getString(R.string.download_url);
            }

            String details = platform.getDetails();
            // Details that read "null", even with surrounding spaces, count as none.
            if (details == null || details.trim().equals("null")) {
                details = "";
            }
            // The message is built line by line. For details "Bug fixes" and an empty link, it is
            // the availability line, then "Bug fixes", then the manual-update hint.
            String newVersion = getString(R.string.new_version_is_available);

            if (!TextUtils.isEmpty(details)) {
                newVersion += "\n" + details;
            }

            if (TextUtils.isEmpty(link)) {
                newVersion += "\n" + getString(R.string.new_version_is_available_manual);
            }

            // A forced update replaces the whole message.
            if (force) {
                newVersion = getString(R.string.new_version_update_force);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(newVersion);
            // Forced dialogs can't be cancelled and have no cancel button. For the others, any
            // cancellation, including the button because it calls cancel(), marks this version as
            // ignored.
            builder.setCancelable(!force);
            if (!force) {
                builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ODPApplication.setIgnoredUpdate(platform.getVersion());
                    }
                });
            }
            // Without a link the positive button reads OK; with one it reads go-to.
            final String buttonText = TextUtils.isEmpty(link) ? getString(R.string.ok_button) : getString(R.string.go_to);
            final String linkUrl = link;
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Accepting also marks this version as ignored, so the prompt won't return for
                    // it unless it is forced.
                    ODPApplication.setIgnoredUpdate(platform.getVersion());
                    mApplicationUpdateDialogShowed = false;
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(linkUrl));
                        startActivity(i);
                    } catch (Exception e) {

                    }
                }
            });
            updateDialog = builder.create();
            updateDialog.show();
            // Set only after the dialog is shown, and checked at the top of this method to block a
            // second dialog.
            mApplicationUpdateDialogShowed = true;
        }
    }
}
