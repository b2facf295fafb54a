/*
 * Base activity for the main screen. On create it inflates the drawer layout and installs a crash
 * handler in test builds. It also offers an application update and requests a sync when the last
 * one is more than an hour old. It declares the intent action and extra names, request codes and
 * tab indices. It handles results from the setup wizard and a contact picker; a picked number goes
 * to the EditText remembered by contactsListener and is also broadcast. Permission requests go
 * through one PermissionHandler, which receives onRequestPermissionsResult so its listeners fire,
 * while Parus and menu-about hooks are empty defaults.
 */
package com.evsario.odp.beeline;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.sync.SyncAdapter;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.ussdmenu.data.Platform;
import com.evsario.utils.PermissionHandler;

import tj.beeline.odp.R;

public class BaseODPMainScreen extends AppCompatActivity {

    /**
     * Uses the fully qualified class name, not the simple name.
     */
    public static final String TAG = BaseODPMainScreen.class.getName();

    public static final String ACTION_SHOW_HOME = "com.evsario.odp.intent.SHOW_HOME";
    public static final String ACTION_SHOW_MENU = "com.evsario.odp.intent.SHOW_MENU";
    public static final String ACTION_SHOW_PARUS = "com.evsario.odp.intent.SHOW_PARUS";
    public static final String ACTION_SHOW_SUPPORT = "com.evsario.odp.intent.SHOW_SUPPORT";
    public static final String ACTION_SHOW_SUBCRIBE = "com.evsario.odp.intent.SHOW_SUBSCRIBE";
    public static final String ACTION_SHOW_TARIFFS = "com.evsario.odp.intent.SHOW_TARIFFS";
    public static final String ACTION_SHOW_RBT_ITEM = "com.evsario.odp.intent.SHOW_RBT_ITEM";
    public static final String ACTION_SHOW_PREFERENCES = "com.evsario.odp.intent.SHOW_PREFERENCES";
    public static final String ACTION_SHOW_ABOUT = "com.evsario.odp.intent.SHOW_ABOUT";
    public static final String ACTION_SHOW_ESHOP = "com.evsario.odp.intent.SHOW_ESHOP";
    public static final String ACTION_SHOW_SHARE = "com.evsario.odp.intent.SHOW_SHARE";
    public static final String ACTION_SHOW_SEARCH = "com.evsario.odp.intent.SHOW_SEARCH";
    public static final String ACTION_SHOW_REFILL = "com.evsario.odp.intent.SHOW_REFILL";
    public static final String ACTION_SHOW_CABINET = "com.evsario.odp.intent.SHOW_CABINET";
    public static final String ACTION_SHOW_ONLINE_DETALIZATION = "com.evsario.odp.intent.SHOW_ONLINE_DETALIZATION";
    public static final String ACTION_SHOW_URL_INTERNAL = "com.evsario.odp.intent.SHOW_URL_INTERNAL";
    public static final String ACTION_SHOW_CHANGE_EMAIL = "com.evsario.odp.intent.SHOW_CHANGE_EMAIL";
    public static final String ACTION_SHOW_ACCOUNT_DETAILS = "com.evsario.odp.intent.ACCOUNT_DETAILS";
    public static final String ACTION_SHOW_CHANGE_PASSWORD = "com.evsario.odp.intent.SHOW_CHANGE_PASSWORD";
    public static final String ACTION_SHOW_NEWS = "com.evsario.odp.intent.SHOW_NEWS";
    public static final String ACTION_SHOW_ENTERTAINMENT = "com.evsario.odp.intent.SHOW_ENTERTAINMENT";
    public static final String ACTION_SHOW_OFFER = "com.evsario.odp.intent.SHOW_OFFER";
    public static final String ACTION_SHOW_OFFER_DETALIZATION = "com.evsario.odp.intent.SHOW_OFFER_DETALIZATION";
    public static final String ACTION_SHOW_SUPPORT_CONSULTANT = "com.evsario.odp.intent.SHOW_CONSULTANT";
    public static final String ACTION_SHOW_SUPPORT_CALLBACK = "com.evsario.odp.intent.SHOW_CALLBACK";
    public static final String ACTION_SHOW_SUPPORT_FEEDBACK = "com.evsario.odp.intent.SHOW_FEEDBACK";
    public static final String ACTION_SHOW_MENU_ABOUT = "com.evsario.odp.ACTION_SHOW_MENU_ABOUT";
    public static final String ACTION_HIDE_MENU_ABOUT = "com.evsario.odp.ACTION_HIDE_MENU_ABOUT";
    public static final String ACTION_UPDATE_LOGIN_TAB = "com.evsario.odp.intent.UPDATE_LOGIN_TAB";
    public static final String ACTION_UPDATE_NAVIGATION = "com.evsario.odp.ACTION_UPDATE_NAVIGATION";
    public static final String ACTION_SHOW_PATH = "com.evsario.odp.SHOW_PATH";
    public static final String ACTION_SHOW_PATH_SECTOR = "com.evsario.odp.ACTION_SHOW_PATH_SECTOR";
    public static final String ACTION_HIDE_PATH_SECTOR = "com.evsario.odp.ACTION_HIDE_PATH_SECTOR";

    /**
     * Extra keys; EXTRA_TAB is also the key under which onSaveInstanceState stores mCurrentTab and
     * getSetTitleIntent stores the tab.
     */
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_RBT_ITEM_ID = "rbt_item";
    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_MENU_ID = "menu_id";
    public static final String EXTRA_NEWS_GUID = "news_guid";
    public static final String ACTION_SET_TITLE = "com.evsario.odp.SET_TITLE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_BUTTON = "button";
    public static final String ACTION_TITLE_BUTTON_PRESSED = "com.evsario.odp.TITLE_BUTTON_PRESSED";
    public static final String ACTION_TITLE_BUTTON_SELECT = "com.evsario.odp.TITLE_BUTTON_SELECT";
    public static final String EXTRA_MSISDN = "msisdn";
    public static final String EXTRA_FORCE = "force";
    public static final int TITLE_BUTTON_LEFT = 1;
    public static final int TITLE_BUTTON_RIGHT = 2;

    public static final String PARUS_SIGNIN = "com.evsario.odp.parus.intent.LOGIN";
    public static final String PARUS_SIGNUP = "com.evsario.odp.parus.intent.REGISTER";
    public static final String PARUS_LICENSE_AGREEMENT = "com.evsario.odp.parus.intent.LICENSE_AGREEMENT";
    public static final String PARUS_PASSWORDVERIFICATION = "com.evsario.odp.parus.intent.PASSWORD_VERIFICATION";
    public static final String PARUS_SHELL_SCREEN = "com.evsario.odp.parus.intent.SHELL_SCREEN";
    public static final String PARUS_CHANGE_SECURITY_CODE = "com.evsario.odp.parus.intent.CHANGE_SECURITY_CODE";
    public static final String PARUS_SECURITY_CODE_VERIFICATION = "com.evsario.odp.parus.intent.SECURITY_CODE_VERIFICATION";
    public static final String PARUS_BANK_CARD_MENU = "com.evsario.odp.parus.intent.PARUS_BANK_CARD_MENU";
    public static final String PARUS_BANK_CARD_LIST = "com.evsario.odp.parus.intent.BANK_CARD_LIST";
    public static final String PARUS_MAKE_BANK_CARD_DEFAULT = "com.evsario.odp.parus.intent.MAKE_BANK_CARD_DEFAULT";
    public static final String PARUS_ADD_NEW_BANK_CARD = "com.evsario.odp.parus.intent.ADD_NEW_BANK_CARD";
    public static final String PARUS_DELETE_BANK_CARD = "com.evsario.odp.parus.intent.DELETE_BANK_CARD";
    public static final String PARUS_LANGUAGE_LIST = "com.evsario.odp.parus.intent.LANGUAGE_LIST";
    public static final String PARUS_CHANGE_LANGUAGE = "com.evsario.odp.parus.intent.PARUS_CHANGE_LANGUAGE";
    public static final String PARUS_SET_TITLE = "com.evsario.odp.PARUS_SET_TITLE";
    public static final String PARUS_UNSUBSCRIBE = "com.evsario.odp.parus.intent.PARUS_UNSUBSCRIBE";
    public static final String PARUS_AUTOPAYMENT_LIST = "com.evsario.odp.parus.intent.AUTOPAYMENT_LIST";
    public static final String PARUS_AUTOPAYMENT_DETAILS = "com.evsario.odp.parus.intent.AUTOPAYMENT_DETAILS";
    public static final String PARUS_CREATE_AUTOPAYMENT = "com.evsario.odp.parus.intent.CREATE_AUTOPAYMENT";
    public static final String PARUS_SUBSCRIBER_DETAILS = "com.evsario.odp.parus.intent.SUBSCRIBER_DETAILS";
    public static final String PARUS_AUTOPAYMENTS_MENU = "com.evsario.odp.parus.intent.AUTOPAYMENTS_MENU";
    public static final String PARUS_SETTINGS_MENU = "com.evsario.odp.parus.intent.PARUS_SETTINGS_MENU";
    public static final String PARUS_INITIALIZE_MENU = "com.evsario.odp.PARUS_INITIALIZE_MENU";
    public static final String PARUS_PAYMENT_MENU = "com.evsario.odp.parus.intent.PARUS_PAYMENT_MENU";
    public static final String PARUS_PAYMENT_HISTORY_SEARCH = "com.evsario.odp.parus.intent.PAYMENT_HISTORY_SEARCH";
    public static final String PARUS_PAYMENT_HISTORY_RESULT = "com.evsario.odp.parus.intent.PAYMENT_HISTORY_RESULT";
    public static final String PARUS_PAYMENT_DETAIL = "com.evsario.odp.parus.intent.PARUS_PAYMENT_DETAIL";
    public static final String PARUS_PAYMENT_PAY = "com.evsario.odp.parus.intent.PAYMENT_PAY";
    public static final String PARUS_PAYMENT_RESULT_SCREEN = "com.evsario.odp.parus.intent.PARUS_PAYMENT_RESULT_SCREEN";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they must stay
     * distinct, and ACTIVITY_CONTACT is the one selectContact uses.
     */
    protected static final int ACTIVITY_WIZARD = 1001;
    protected static final int ACTIVITY_PREFERENCES = 1002;
    public static final int ACTIVITY_CONTACT = 1003;

    /**
     * Tab indices are static but not final, so any code can reassign them. TABS_COUNT is 5, which
     * covers indices 0 to 4 (cabinet through entertainment); indices 5 and up lie beyond that
     * count.
     */
    public static int TAB_UNKNOWN = -1;
    public static int TABS_COUNT = 5;
    public static int TAB_CABINET = 0;
    public static int TAB_FAVORITES = 1;
    public static int TAB_OFFLINE_MENU = 2;
    public static int TAB_NEWS = 3;
    public static int TAB_ENTERTAINMENT = 4;
    public static int TAB_ABOUT = 5;
    public static int TAB_SHARE = 6;
    public static int TAB_RBT_ITEM = 7;
    public static int TAB_PREFERENCES = 8;
    public static int TAB_SUPPORT = 9;
    public static int TAB_SEARCH = 10;
    public static int TAB_SUBSCRIBE = 11;
    /**
     * Written to the saved state under EXTRA_TAB; nothing in this class reads it back.
     */
    protected int mCurrentTab;
    private DrawerLayout drawerLayout;
    /**
     * Created in onCreate; addPermissionSuccessAction and onRequestPermissionsResult assume it
     * already exists.
     */
    protected PermissionHandler permissionHandler;
    protected float lastTranslate = 0.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionHandler = new PermissionHandler();

        // Only when the test_data resource is true; the handler then becomes the default for every
        // thread in the process.
        if (this.getResources().getBoolean(R.bool.test_data)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
        }
        setContentView(R.layout.odp_screen);

        // Must come after setContentView, because before that the view hierarchy has no drawer and
        // the lookup would return null.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        // Can show a dialog, so it runs once the content view is set.
        updateToNewVersion();

        // 3600000 ms is one hour. With a last update at T, a start at T+3600001 requests a sync,
        // while exactly T+3600000 does not.
        if (System.currentTimeMillis() > ODPApplication.getLastUpdate() + 3600000) {
            ODPApplication.requestManualSync();
        }
    }

    protected DrawerLayout getDrawer() {
        return drawerLayout;
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB, mCurrentTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any wizard result other than OK, such as a back press giving RESULT_CANCELED, drops the
        // account and closes this screen.
        if (requestCode == ACTIVITY_WIZARD) {
            if (resultCode != RESULT_OK) {
                ODPApplication.removeAccount();
                finish();
            }
        } else if (requestCode == ACTIVITY_CONTACT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Cursor c = null;
                        try {
                            // Asks for number and type, but only column 0, the number, is read
                            // below.
                            c = getContentResolver().query(uri, new String[]{ Phone.NUMBER, Phone.TYPE }, null, null, null);
                            if (c != null && c.moveToFirst()) {
                                // Removes formatting characters, so "+1 (555) 123-4567" becomes
                                // "+15551234567".
                                String number = PhoneNumberUtils.stripSeparators(c.getString(0));
                                // The broadcast goes out for every picked contact, whether or not
                                // a field is waiting for it.
                                Intent i = new Intent("am.beeline.odp.ACTION_CONTANCT_PICKED");
                                i.putExtra("DATA", number);
                                sendBroadcast(i);
                                // phoneEditor was set by contactsListener just before the picker
                                // opened; clearing it after use stops a later pick from writing
                                // into the same field without a fresh click.
                                if (phoneEditor != null) {
                                    phoneEditor.setText(number);
                                    UIHelper.getInstance().updateEditorState(phoneEditor);
                                    phoneEditor = null;
                                }
                            }
                        } finally {
                            // Runs even if reading the row throws, so the cursor is closed on
                            // every path.
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        // The operator notification is sent before the framework's onStart runs.
        ODPApplication.notifyOperatorLoaded();
        super.onStart();
    }

    protected void updateToNewVersion() {
        Platform platform = ODPApplication.getPlatformUpdate();
        if (platform != null) {
            // 0 means up to date and 2 means mandatory; any other non-zero value shows the dialog
            // as an optional update.
            int result = SyncAdapter.needUpdateApplication(platform.getVersion(), platform.getMinVersionAllowed(), getApplicationContext());
            // 0 - application is up to date, 2 - update is mandatory
            if (result != 0) {
                L.e(platform.toString());
                createUpdateDialog(platform, result == 2);
            }
        }
    }

    /**
     * The intent has an action but no target component. It carries the title and the tab index it
     * applies to.
     */
    public static Intent getSetTitleIntent(String title, int tab) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SET_TITLE);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TAB, tab);
        return intent;
    }

    protected void createUpdateDialog(final Platform platform, boolean updateIsNecessary) {
        // An optional update is skipped only when its version equals the one stored as ignored.
        // For example, with ignored 12 and platform 12, an optional update shows nothing, but a
        // mandatory one still shows.
        if (platform.getVersion() != ODPApplication.getIgnoredUpdate() || updateIsNecessary) {
            // This resource flag turns the alert off entirely, including for mandatory updates.
            if (this.getResources().getBoolean(R.bool.show_new_version_alert)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String details = platform.getDetails();
                // Details may be null or the literal text "null"; both become an empty string so
                // the message shows only the headline.
                if (details == null || details.trim().equals("null")) {
                    details = "";
                }
                builder.setMessage(getString(R.string.new_version_is_available) + "\n" + details);
                // A mandatory dialog cannot be cancelled and has no Cancel button, so Update is
                // the only way out.
                builder.setCancelable(!updateIsNecessary);
                if (!updateIsNecessary) {
                    builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    // Fires for the Cancel button, which calls cancel(), and for back presses. The
                    // version is stored as ignored, so later checks skip this optional update.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ODPApplication.setIgnoredUpdate(platform.getVersion());
                        }
                    });
                }
                builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If parsing the link or starting the viewer throws, the exception is
                        // dropped and dismiss is skipped, so the dialog stays open.
                        try {
                            Intent i = new Intent("android.intent.action.VIEW");
                            i.setData(Uri.parse(platform.getLink()));
                            startActivity(i);
                            dialog.dismiss();
                        } catch(Exception e) {}
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Inner, not static, so it can call the activity's updateToNewVersion; any other action is
     * ignored.
     */
    public class ActionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ODPApplication.ACTION_NEW_VERSION_AVAILABLE.equals(intent.getAction())) {
                updateToNewVersion();
            }
        }
    }

    ///////////////////////////////////////////////////////////Parus///////////////////////////////////////////////////////////////////////////////
    /**
     * Интерфейс для parus
     */
    public void setParusTitle(String title) {
    }

    /**
     * Empty default hook.
     */
    public void initializeParusMenu() {
    }

    /**
     * Returns a new unattached Button on every call.
     */
    public View getparusMenuButton() {
        return new Button(this);
    }

    /**
     * Parus menu hooks below do nothing here.
     */
    public void showAutopaymentMenu() {
    }

    public void showBankCardsMenu() {
    }

    public void showSettingsMenu() {
    }

    public void showPaymentMenu() {
    }

    //////////////////////////////////////////////////////Menu about///////////////////////////////////////////////////////////////////////////////
    public void showActionBar() {
    }

    /**
     * Action bar, path and menu-about hooks below do nothing in this class.
     */
    public void hideActionBar() {
    }

    public void showPath() {
    }

    public void hidePath() {
    }

    public void showMenuAbout() {
    }

    public void hideMenuAbout() {
    }

    /**
     * Holds the field that the next picked contact fills. contactsListener sets it from the
     * clicked view's tag, and onActivityResult clears it after use.
     */
    public EditText phoneEditor;

    /**
     * Opens the phone picker only after READ_CONTACTS is granted. On denial nothing happens and
     * phoneEditor stays set until a later pick.
     */
    private void selectContact() {
        PermissionHandler.PermissionRequestListener listener = new PermissionHandler.PermissionRequestListener()
        {
            @Override public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                startActivityForResult(intent, ACTIVITY_CONTACT);
            }
            @Override public void onDenied() {
            }
            @Override public void onDeniedPermanently() {
            }
        };

        // false asks the handler not to show an explanation when the permission is denied.
        addPermissionSuccessAction(Manifest.permission.READ_CONTACTS, listener, false);
    }

    /**
     * The clicked view's tag must hold the target EditText. A tag of another type makes the cast
     * throw, and a null tag leaves no field to fill.
     */
    public View.OnClickListener contactsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            phoneEditor = (EditText) v.getTag();
            selectContact();
        }
    };

    /**
     * Leaves the choice of showing an explanation to the handler's own default.
     */
    public void addPermissionSuccessAction(String permission, PermissionHandler.PermissionRequestListener listener) {
        permissionHandler.executeWithPermissionRequest(this, permission, listener);
    }

    public void addPermissionSuccessAction(String permission, PermissionHandler.PermissionRequestListener listener, boolean showDeniedPermissionExplain) {
        permissionHandler.executeWithPermissionRequest(this, permission, listener, showDeniedPermissionExplain);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system callback so the handler can call the listener whose request this
        // answers.
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
