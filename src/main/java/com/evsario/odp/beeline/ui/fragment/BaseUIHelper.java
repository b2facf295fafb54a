/*
 * Builds the Android views for operator menu content and wires their clicks to the actions they
 * stand for: command rows with parameter fields, buttons, separators, tiles, short cards, content
 * order buttons and the news feed. Views carry their data in tags, mainly a ClickAction or
 * ContentClickAction under TAG_ACTION and a list of editors under TAG_EDITORS, and the shared
 * listeners read those tags back to validate input, show a confirmation dialog and then dial a
 * number or USSD code, send an SMS, open a link or start a ManageServiceTask. Calls, USSD and SMS
 * go through ODPMainScreen, so they do nothing from any other context. Subclasses supply the
 * rendering of command groups, images, tables and text blocks and the opening and closing of
 * groups. The one piece of shared state, a main-looper Handler, lets toast be called from any
 * thread.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.cabinet.ManageServiceTask;
import com.evsario.odp.entertainment.ContentCard;
import com.evsario.odp.entertainment.Music;
import com.evsario.odp.model.ServiceParams;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ui.widget.TableView;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.FieldItem;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.GroupFeed;
import com.evsario.ussdmenu.data.ImageItem;
import com.evsario.ussdmenu.data.Link;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.NewsFeed;
import com.evsario.ussdmenu.data.NewsItem;
import com.evsario.ussdmenu.data.NewsItems;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.Phone;
import com.evsario.ussdmenu.data.SMSItem;
import com.evsario.ussdmenu.data.ShortDescriptionItem;
import com.evsario.ussdmenu.data.TableItem;
import com.evsario.ussdmenu.data.TextItem;
import com.evsario.ussdmenu.data.USSDItem;
import com.evsario.ussdmenu.data.UssdSmsItem;
import com.evsario.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import tj.beeline.odp.R;

public abstract class BaseUIHelper {
    /**
     * View.setTag(int, Object) needs an application resource id as its key, so a layout id is
     * reused here as a key; under it each command row or content button keeps the ClickAction or
     * ContentClickAction that the click listeners read back.
     */
    public static final int TAG_ACTION = R.layout.command;
    /**
     * Key for the list of EditText parameter fields that addParameters attaches to a command row
     * and isParametersValid reads when the row is tapped.
     */
    public static final int TAG_EDITORS = R.layout.field;

    /**
     * These two keys are the same ids that addContentOrderButtons uses when it tags a content
     * button with the card name and price, so the content listeners can read both values back
     * through TAG_TEXT and TAG_PRICE.
     */
    public static final int TAG_PRICE = R.id.price;
    public static final int TAG_TEXT = R.id.title;

    /**
     * Tries the phone-side channels in a fixed order, USSD, then SMS, then a call, and runs only
     * the first one present; each needs ODPApplication.isPhone(), so on other devices, or when the
     * group has none of them, nothing happens.
     */
    public void executeOfflineCommand(Context context, CommandGroupItem mCommand) {
        if (mCommand.hasOfflineUSSD() && ODPApplication.isPhone()) {
            processUSSD(mCommand, context);
        } else if (mCommand.hasSMSItem() && ODPApplication.isPhone()) {
            SMSItem sms = mCommand.getSMSItem();
            // When the SMS item already has a rendered row, clicking that row sends it through
            // commandClickListener, so parameter checks and the confirmation dialog work exactly
            // as for a user tap.
            View view = mCommand.getCommandView(sms);

            if (view != null) {
                view.performClick();
            } else {
                String number = sms.getNumber().toString();
                // Falls back to an empty text so the dialog and the log both get a non-null string
                // when the SMS has no formatted text.
                String text = "";
                if (sms.getFormattedSmsText() != null) {
                    text = sms.getFormattedSmsText().toString();
                }
                sendSMSwithDialog(context, number, text);
                LogDB.sendSMS(mCommand.getGAPath(), number, text);
            }
        } else if (mCommand.hasPhone() && ODPApplication.isPhone()) {
            Phone phone = mCommand.getPhone();
            // The call and its log entry happen only when the context is the main screen; any
            // other context leaves the command without effect.
            if (context instanceof ODPMainScreen) {
                callPhone(context, phone.getNumber().toString());
                LogDB.callPhone(mCommand.getGAPath(), phone.getNumber().toString());
            }
        }
    }

    /**
     * Subclasses render a whole command group; the listener argument is what they attach to the
     * group title, and this class's commandGroupTitleClickListener fits that role by ending in
     * closeCommandGroup.
     */
    public abstract void addCommandGroup(Context context, CommandGroupItem commandGroup, ViewGroup parent,
                    boolean showTitle, final View.OnClickListener commandGroupTitleClickListener);

    public abstract void addImageBlock(Context context, ImageItem mImage, ViewGroup parent);

    public abstract void addTable(Context context, ViewGroup parent, TableItem mTable);

    public abstract void addTextBlock(Context context, TextItem mText, ViewGroup parent);

    /**
     * Receives the clicked title view and the Boolean read from its tag, which is true when the
     * view has no tag.
     */
    public abstract void closeCommandGroup(View view, boolean close);

    public abstract void showTarifNotFoundDialog(Context mContext);

    /**
     * Bound to the main looper so toast can re-post itself to the UI thread when it is called from
     * a worker thread; gethandler exposes the same instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Asks before an online service request; OK dismisses the dialog and hands the group to
     * executeOnlineCommand, while Cancel or Back only dismiss it. The typeface is applied after
     * show because the dialog's text views exist only once it is shown.
     */
    protected void showConfirmDialog(final Context context, final CommandGroupItem commandGroup) {
        Dialog d = new AlertDialog.Builder(context).setTitle(R.string.dialog_confirm_title).setMessage(
                        R.string.service_request_add).setPositiveButton(R.string.ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                executeOnlineCommand(context, commandGroup);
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
                }).create();
        d.show();
        setDialogTypeface(d);
    }

    /**
     * Confirms a USSD code by showing it in the message; only OK dials it through executeUSSD and
     * then logs it under the given analytics path.
     */
    protected void showConfirmUSSDDialog(final Context context, final String ussdCommand, final String path) {
        Dialog d = new AlertDialog.Builder(context).setTitle(R.string.dialog_confirm_title).setMessage(
                        context.getString(R.string.dialog_send_ussd_confirmation_message,
                                        ussdCommand)).setPositiveButton(R.string.ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                executeUSSD(context, ussdCommand);
                                LogDB.sendUSSD(path, ussdCommand);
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
                }).create();
        d.show();
        setDialogTypeface(d);

    }

    /**
     * Same dialog as the protected variant, but after dialing and logging it forwards the dialog
     * and button index to the caller's listener; the listener is called only on OK, never on
     * cancel, and must not be null.
     */
    public void showConfirmUSSDDialog(final Context context, final String ussdCommand, final String path,
                                      final DialogInterface.OnClickListener onClickListener) {
        Dialog d = new AlertDialog.Builder(context).setTitle(R.string.dialog_confirm_title).setMessage(
                context.getString(R.string.dialog_send_ussd_confirmation_message,
                        ussdCommand)).setPositiveButton(R.string.ok_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executeUSSD(context, ussdCommand);
                        LogDB.sendUSSD(path, ussdCommand);
                        onClickListener.onClick(dialog, which);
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
        }).create();
        d.show();
        setDialogTypeface(d);
    }

    /**
     * Chooses how to run a command group: online with a confirmation when the network is up, the
     * service is non-empty and the user is logged in; a plain network-unavailable notice when the
     * group has only an HTTP command; otherwise the phone-side path.
     */
    protected void executeCommand(final Context context, final CommandGroupItem command) {
        if (ODPApplication.isNetworkAvaiable() && !TextUtils.isEmpty(command.getService())
                        && ODPApplication.isLoggedIn()) {
            showConfirmDialog(context, command);
        } else if (command.hasOnlyHttpCommand()) {
            // показываем что интернет недоступен
            Dialog d = new AlertDialog.Builder(context).setMessage(R.string.network_not_available).setPositiveButton(
                            R.string.ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).create();
            d.show();
        } else {
            // Reached when online execution is not possible but the group has other channels;
            // executeOfflineCommand may still do nothing on a device that is not a phone.
            executeOfflineCommand(context, command);
        }
    }

    /**
     * Prefers clicking the USSD item's rendered row so its parameter fields are checked first;
     * only without such a row is the formatted code confirmed directly with the group's analytics
     * path.
     */
    protected void processUSSD(final CommandGroupItem mCommand, final Context context) {
        USSDItem ussd = mCommand.getUSSDItem();

        View view = mCommand.getCommandView(ussd);

        if (view != null) {
            view.performClick();
        } else {
            showConfirmUSSDDialog(context, ussd.getFormattedUssd().toString(), mCommand.getGAPath());
        }
    }

    /**
     * Runs after the delay so a view that has just expanded has its final size, then scrolls the
     * nearest ScrollView ancestor just far enough to reveal the view's bottom, or its top when the
     * view is taller than the scroll view.
     */
    public void ensureVisible(final View view, long delay) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // make sure this expands out of its scrollview
                ViewGroup parent = (ViewGroup) view.getParent();
                // Climbs the parent chain and stops at the first ScrollView found; outer scroll
                // views are not adjusted.
                while (parent != null) {
                    if (parent instanceof ScrollView) {
                        ScrollView sv = (ScrollView) parent;
                        int[] viewLocation = new int[] { 0, 0 };
                        view.getLocationOnScreen(viewLocation);
                        int[] scrollViewLocation = new int[] { 0, 0 };
                        sv.getLocationOnScreen(scrollViewLocation);
                        // Delta is the part of the view below the scroll view's visible bottom.
                        // Example: scroll view at y=100 with height 800 ends at 900; a view at
                        // y=850 with height 200 leaves 900-850=50 visible, so delta = 200-50 =
                        // 150.
                        int delta = view.getHeight()
                                        - (scrollViewLocation[1] + sv.getHeight() - viewLocation[1]);
                        // A view taller than the scroll view cannot fit, so the delta becomes the
                        // distance from the scroll view's top to the view's top, bringing the top
                        // edge into view instead.
                        if (view.getHeight() > sv.getHeight()) {
                            delta = viewLocation[1] - scrollViewLocation[1];
                        }
                        if (delta > 0) {
                            // A zero or negative delta means the view already fits and no scroll
                            // happens; a positive one gets an extra 10dp margin.
                            sv.smoothScrollBy(0, ODPApplication.convertDipToPixels(10) + delta);
                        }
                        break;
                    }
                    parent = (ViewGroup) parent.getParent();
                }
            }
        }, delay);
    }

    protected LayoutInflater getInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * setCompoundDrawables draws a drawable at its current bounds, so the bounds are set to the
     * intrinsic size first; without this the icon would be drawn with empty bounds.
     */
    public Drawable getCompondDrawable(Resources res, int resId) {
        Drawable d = res.getDrawable(resId);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        return d;
    }

    public View addCommand(Context context, MenuItem command, ViewGroup parent) {
        return addCommand(context, command, parent, null);
    }

    /**
     * Inflates one command row, picks its text, ClickAction and icon by the item's type, then adds
     * the row to parent. For a UssdSmsItem with both USSD and SMS, the SMS check runs second and
     * overwrites the text, action and icon. Both branches below add the row, since the else branch
     * is reached only when isPhoneCommand is false.
     */
    public View addCommand(Context context, MenuItem command, ViewGroup parent,
                    View.OnClickListener contactsClickListener) {
        boolean commandsWithIcons = context.getResources().getBoolean(R.bool.commands_with_icons);

        // Stays 0 for MenuItem types not handled below, which also leaves the row without text or
        // a TAG_ACTION tag.
        int iconRC = 0;

        TextView view = (TextView) getInflater(context).inflate(R.layout.command, parent, false);
        view.setTypeface(ODPApplication.normalTypeface);
        if (command instanceof UssdSmsItem) {
            UssdSmsItem item = (UssdSmsItem) command;
            if (item.hasUssd()) {
                view.setText(item.getTitle());
                view.setTag(TAG_ACTION, ClickAction.USSD(item));
                iconRC = R.drawable.ic_ussd;
            }
            if (item.hasSms()) {
                view.setText(item.getTitle());
                view.setTag(TAG_ACTION, ClickAction.SMS(item));
                iconRC = R.drawable.ic_sms;
            }
        } else if (command instanceof Link) {
            Link item = (Link) command;
            view.setText(item.getTitle());
            view.setTag(TAG_ACTION, ClickAction.LINK(item));
            iconRC = R.drawable.ic_link;
        } else if (command instanceof Phone) {
            Phone item = (Phone) command;
            view.setText(item.getTitle());
            view.setTag(TAG_ACTION, ClickAction.PHONE(item));
            iconRC = R.drawable.ic_call;
        } else if (command instanceof USSDItem) {
            USSDItem item = (USSDItem) command;
            view.setText(item.getTitle());
            view.setTag(TAG_ACTION, ClickAction.USSD1(item));
            iconRC = R.drawable.ic_ussd;
        } else if (command instanceof SMSItem) {
            SMSItem item = (SMSItem) command;
            view.setText(item.getTitle());
            view.setTag(TAG_ACTION, ClickAction.SMS1(item));
            iconRC = R.drawable.ic_sms;
        }

        // The icon goes on the right side of the row, and only when the commands_with_icons
        // resource flag is on.
        if (commandsWithIcons && iconRC != 0) {
            Drawable d = context.getResources().getDrawable(iconRC);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            view.setCompoundDrawables(null, null, d, null);
        }

        view.setOnClickListener(commandClickListener);
        // Parameter fields are built for phone commands, or for every command when
        // phone_commands_on_tablets is set; addParameters adds the fields to parent before the row
        // is added, so they appear above the command row.
        if (isPhoneCommand(command) || context.getResources().getBoolean(R.bool.phone_commands_on_tablets)) {
            if (command instanceof UssdSmsItem) {
                UssdSmsItem item = (UssdSmsItem) command;
                if (item.isSMSHasParameters() || item.isUssdHasParameters()) {
                    addParameters(context, item, view, parent, contactsClickListener);
                }
            } else if (command instanceof SMSItem) {
                SMSItem item = (SMSItem) command;
                if (item.isSMSHasParameters()) {
                    addParameters(context, item, view, parent, contactsClickListener);
                }
            } else if (command instanceof USSDItem) {
                USSDItem item = (USSDItem) command;
                if (item.isUssdHasParameters()) {
                    addParameters(context, item, view, parent, contactsClickListener);
                }
            }

            parent.addView(view);
        } else {
            if (!isPhoneCommand(command)) {
                parent.addView(view);
            }
        }

        return view;
    }

    /**
     * Reads the row's ClickAction and checks every channel on its own, so an action with several
     * channels runs each in turn. Links open on any device; USSD, call and SMS need a phone.
     * Parameterized actions are checked first, and an invalid field shows the check-parameters
     * dialog instead of acting.
     */
    protected View.OnClickListener commandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickAction action = (ClickAction) view.getTag(TAG_ACTION);
            Context context = view.getContext();

            if (action.hasLink()) {
                // No need to verify parameters
                String uri = action.link.getLink().toString();
                BaseUIHelper.this.openLink(context, uri);
                LogDB.openLink(action.link.getGAPath(), uri);
            }

            if (action.hasUSSD() && ODPApplication.isPhone()) {
                // The UssdSmsItem form checks hasParameters, while the USSDItem form below checks
                // isUssdHasParameters; isParametersValid also stores each valid field value as it
                // goes.
                if (action.ussd.hasParameters() && !isParametersValid(view)) {

                    showCheckParametersDialog(view.getContext());
                } else {
                    showConfirmUSSDDialog(context, action.ussd.getFormattedUssd().toString(), action.ussd.getGAPath());
                }
            }

            if (action.hasUSSD1() && ODPApplication.isPhone()) {
                if (action.ussd1.isUssdHasParameters() && !isParametersValid(view)) {

                    showCheckParametersDialog(view.getContext());
                } else {
                    showConfirmUSSDDialog(context, action.ussd1.getFormattedUssd().toString(), action.ussd1.getGAPath());
                }
            }

            if (action.hasPhone() && ODPApplication.isPhone()) {
                placeCall(context, action.phone.getNumber().toString(), action.phone.getGAPath());
            }

            if (action.hasSMS() && ODPApplication.isPhone()) {
                if (action.sms.isSMSHasParameters() && !isParametersValid(view)) {
                    showCheckParametersDialog(view.getContext());
                } else {
                    // The UssdSmsItem form takes its number from getSmsAddress, while the SMSItem
                    // form below uses getNumber.
                    String number = action.sms.getSmsAddress().toString();
                    String text = action.sms.getFormattedSmsText().toString();
                    sendSMSwithDialog(view.getContext(), number, text);
                    LogDB.sendSMS(action.sms.getGAPath(), number, text);
                }
            }

            if (action.hasSMS1() && ODPApplication.isPhone()) {
                if (action.sms1.isSMSHasParameters() && !isParametersValid(view)) {
                    showCheckParametersDialog(view.getContext());
                } else {
                    String number = action.sms1.getNumber().toString();
                    String text = action.sms1.getFormattedSmsText().toString();
                    sendSMSwithDialog(view.getContext(), number, text);
                    LogDB.sendSMS(action.sms1.getGAPath(), number, text);
                }
            }
        }
    };

    /**
     * Logs the call right after callPhone, whether or not callPhone found a main screen to place
     * it from.
     */
    protected void placeCall(Context context, String number, String path) {
        callPhone(context, number);
        LogDB.callPhone(path, number);
    }

    protected void openLink(String url){}

    /**
     * Opens the URI in whatever app handles ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets this start
     * from a non-activity context. Any exception, such as a malformed URI or no matching app, is
     * printed and swallowed, so callers carry on and still log the link.
     */
    protected void openLink(Context context, String uri) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A USSD code is dialed the same way as a phone number, so it has the same main-screen
     * requirement as callPhone.
     */
    public void executeUSSD(final Context context, String command) {
        callPhone(context, command);
    }

    /**
     * Does nothing unless the context is the main screen, which is what IntentUtils.sendActionCall
     * needs.
     */
    public void callPhone(Context context, String phone) {
        if (context instanceof ODPMainScreen) {
            ODPMainScreen odpMainScreen = (ODPMainScreen) context;
            IntentUtils.sendActionCall(odpMainScreen, phone);
        }
    }

    /**
     * Adds one field per field name to container, in order, and tags the command row with the list
     * of editors. The three overloads differ only in item type. A field whose layout is -1 gets no
     * editor, so the list can be shorter than the name list or empty.
     */
    protected void addParameters(Context context, UssdSmsItem command, final View commandView,
                    final ViewGroup container, View.OnClickListener contactsClickListener) {
        final ArrayList<EditText> editors = new ArrayList<EditText>();

        for (String fieldName : command.getFieldNames()) {
            addField(context, container, contactsClickListener, editors, fieldName);
        }
        commandView.setTag(TAG_EDITORS, editors);
    }

    protected void addParameters(Context context, SMSItem command, final View commandView,
                    final ViewGroup container, View.OnClickListener contactsClickListener) {
        final ArrayList<EditText> editors = new ArrayList<EditText>();

        for (String fieldName : command.getFieldNames()) {
            addField(context, container, contactsClickListener, editors, fieldName);
        }
        commandView.setTag(TAG_EDITORS, editors);
    }

    public void addParameters(Context context, USSDItem command, final View commandView,
                    final ViewGroup container, View.OnClickListener contactsClickListener) {
        final ArrayList<EditText> editors = new ArrayList<EditText>();

        for (String fieldName : command.getFieldNames()) {
            addField(context, container, contactsClickListener, editors, fieldName);
        }
        commandView.setTag(TAG_EDITORS, editors);
    }

    /**
     * Looks up the field definition by name from the current operator and inflates its layout into
     * container. The EditText is prefilled with the last used value and tagged with its FieldItem,
     * which updateEditorState and isParametersValid read back. Every field name is expected to
     * have a definition, since the result is used without a null check.
     */
    protected void addField(Context context, final ViewGroup container,
                    View.OnClickListener contactsClickListener, final ArrayList<EditText> editors,
                    String fieldName) {
        FieldItem fld = ODPApplication.getInstance().getOperator().getFieldByName(fieldName);
        if (fld.getResourceLayout() != -1) {
            View field = getInflater(context).inflate(fld.getResourceLayout(), container, false);
            container.addView(field);

            // filling parameter
            final EditText e = (EditText) field.findViewById(R.id.value);
            e.setTypeface(ODPApplication.normalTypeface);
            e.setHint(fld.getHint());
            e.setInputType(fld.getInputType());
            // setText runs before the watcher is attached, so prefilling does not fire
            // updateEditorState; the line after the watcher sets the current value for that
            // reason.
            e.setText(fld.getLastValue());
            e.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateEditorState(e);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Keeps the field's current value equal to the prefilled text even if the user never
            // edits it.
            fld.setCurrentValue(fld.getLastValue());
            // Must be set before the user can type, because the watcher's updateEditorState reads
            // this tag on every change.
            e.setTag(fld);

            // phone field type
            if (fld.getType() == 2 && contactsClickListener != null) {
                // setup contacts button
                ImageButton contacts = (ImageButton) field.findViewById(R.id.contacts);
                contacts.setVisibility(View.VISIBLE);
                contacts.setOnClickListener(contactsClickListener);
                contacts.setTag(e);
            }

            editors.add(e);
        }
    }

    /**
     * Copies the editor's text into its FieldItem on each change; the editor's tag must be the
     * FieldItem set by addField.
     */
    public void updateEditorState(EditText editor) {
        FieldItem fld = (FieldItem) editor.getTag();
        fld.setCurrentValue(editor.getText().toString());
    }

    /**
     * Checks the row's editors in order and returns false at the first invalid one; each valid
     * field before it has already been saved through saveCurrentValue. An empty list gives true.
     * The row is expected to carry a TAG_EDITORS list from addParameters.
     */
    @SuppressWarnings("unchecked")
    protected boolean isParametersValid(View view) {
        List<EditText> editors = (List<EditText>) view.getTag(TAG_EDITORS);

        for (EditText editor : editors) {
            FieldItem field = (FieldItem) editor.getTag();

            if (!field.isValid(editor.getText().toString())) {
                return false;
            } else {
                field.saveCurrentValue();
            }
        }

        return true;
    }

    /**
     * The four item types that need telephony to run; links are not phone commands.
     */
    protected boolean isPhoneCommand(MenuItem command) {
        return command instanceof USSDItem || command instanceof UssdSmsItem
                        || command instanceof Phone || command instanceof SMSItem;
    }

    /**
     * Shares a command group's share text as plain text through the system chooser. The group
     * comes from the plain view tag set by addShareAsButton; any exception, including a tag of
     * another type, is swallowed and nothing is shown.
     */
    protected View.OnClickListener shareAsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v.getTag() != null) {
                    CommandGroupItem item = (CommandGroupItem) v.getTag();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, item.getShareAsText(v.getContext()));

                    v.getContext().startActivity(
                                    Intent.createChooser(share,
                                                    v.getContext().getString(R.string.share_command_title)));
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Same as shareAsClickListener, but reads a NewsItem from the tag and shares its share text.
     */
    private View.OnClickListener shareNewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v.getTag() != null) {
                    NewsItem item = (NewsItem) v.getTag();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, item.getShareText(v.getContext()));

                    v.getContext().startActivity(
                                    Intent.createChooser(share,
                                                    v.getContext().getString(R.string.share_command_title)));
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Reuses the command row layout for a share row; the group goes in the plain tag, separate
     * from the TAG_ACTION tag used by command rows.
     */
    public void addShareAsButton(Context context, CommandGroupItem command, ViewGroup parent) {
        TextView view = (TextView) getInflater(context).inflate(R.layout.command, parent, false);
        view.setTypeface(ODPApplication.normalTypeface);
        view.setText(R.string.share_command_title);
        view.setTag(command);
        view.setOnClickListener(shareAsClickListener);

        boolean commandsWithIcons = context.getResources().getBoolean(R.bool.commands_with_icons);

        if (commandsWithIcons) {
            Drawable d = context.getResources().getDrawable(R.drawable.ic_share);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            view.setCompoundDrawables(null, null, d, null);
        }

        parent.addView(view);
    }

    /**
     * News version of addShareAsButton; the NewsItem in the tag is what shareNewsClickListener
     * shares.
     */
    public void addShareNewsButton(Context context, NewsItem item, ViewGroup parent) {
        TextView view = (TextView) getInflater(context).inflate(R.layout.command, parent, false);
        view.setTypeface(ODPApplication.normalTypeface);
        view.setText(R.string.share_command_title);
        view.setTag(item);
        view.setOnClickListener(shareNewsClickListener);

        boolean commandsWithIcons = context.getResources().getBoolean(R.bool.commands_with_icons);

        if (commandsWithIcons) {
            Drawable d = context.getResources().getDrawable(R.drawable.ic_share);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            view.setCompoundDrawables(null, null, d, null);
        }

        parent.addView(view);
    }

    /**
     * Adds the button only when the group has a command title; the group in the button's tag is
     * what addServiceButtonClickListener runs.
     */
    public void addButton(Context context, CommandGroupItem commandGroup, ViewGroup parent) {
        if (!TextUtils.isEmpty(commandGroup.getCommandTitle())) {
            LinearLayout view = (LinearLayout) getInflater(context).inflate(R.layout.command_button, parent,
                            false);
            Button button = (Button) view.findViewById(android.R.id.button1);
            button.setTypeface(ODPApplication.boldTypeface);
            button.setText(commandGroup.getCommandTitle());
            button.setOnClickListener(addServiceButtonClickListener);
            button.setTag(commandGroup);
            parent.addView(view);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the title layout when there is no
     * command title. The card id is boxed into the tag for showDumbDimaDialog.
     */
    public void useOnTitleButton(Button button, CommandGroupItem commandGroup, int cardId) {
        if (TextUtils.isEmpty(commandGroup.getCommandTitle())) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setTypeface(ODPApplication.boldTypeface);
            button.setText(commandGroup.getCommandTitle());
            button.setOnClickListener(showDumbDimaDialog);
            button.setTag(Integer.valueOf(cardId));
        }
    }

    /**
     * Unlike addButton, adds the button even when the command title is empty.
     */
    public void addButtonInternal(Context context, CommandGroupItem command,
                    ViewGroup parent) {
        LinearLayout view = (LinearLayout) getInflater(context).inflate(R.layout.command_button_internal, parent,
                        false);
        Button button = (Button) view.findViewById(android.R.id.button1);
        button.setTypeface(ODPApplication.boldTypeface);
        button.setText(command.getCommandTitle());
        button.setOnClickListener(addServiceButtonClickListener);
        button.setTag(command);
        parent.addView(view);
    }

    /**
     * Separators differ only in height and look: 1dp for the single ones, 5dp for
     * addDoubleSeparator, 12dp for the navigation double one, and the drawable's own height for
     * the light double one.
     */
    public void addSingleSeparator(Context context, ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ODPApplication.convertDipToPixels(1));
        ImageView separator = new ImageView(context);

        separator.setImageResource(R.drawable.separator_line_margin);

        parent.addView(separator, params);
    }

    public void addSingleLightSeparator(Context context, ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ODPApplication.convertDipToPixels(1));
        ImageView separator = new ImageView(context);

        separator.setBackgroundColor(context.getResources().getColor(R.color.dima_separator));

        parent.addView(separator, params);
    }

    public void addNavigationSingleSeparator(Context context, ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ODPApplication.convertDipToPixels(1));
        ImageView separator = new ImageView(context);

        separator.setBackgroundColor(context.getResources().getColor(R.color.dima_separator));

        parent.addView(separator, params);
    }

    public void addNavigationDoubleSeparator(Context context, ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ODPApplication.convertDipToPixels(12));
        ImageView separator = new ImageView(context);

        separator.setBackgroundColor(context.getResources().getColor(R.color.dima_double_separator));

        parent.addView(separator, params);
    }

    public void addDoubleSeparator(Context context, ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ODPApplication.convertDipToPixels(5));
        ImageView separator = new ImageView(context);

        separator.setBackgroundColor(context.getResources().getColor(R.color.dima_double_separator));

        parent.addView(separator, params);
    }

    public void addLightDoubleSeparator(Context context, ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView separator = new ImageView(context);

        separator.setBackgroundResource(R.drawable.light_double_separator);

        parent.addView(separator, params);
    }

    /**
     * Reads the cached image bytes for the guid and scales them to the requested size; returns
     * null when nothing is cached or any exception occurs, which is logged.
     */
    public Bitmap getImage(String guid, int desiredWidth, int desiredHeight) {
        Bitmap result = null;

        try {

            byte[] data = FileCache.getPermanentFile(FileCache.getImageKey(guid));

            if (data != null) {
                result = scaleImage(data, desiredWidth, desiredHeight);
            }

        } catch (Exception e) {
            L.e(Log.getStackTraceString(e));
        }

        return result;
    }

    /**
     * Decodes the cached news image at full size; returns null when no bytes are cached or they
     * cannot be decoded.
     */
    public Bitmap getNewsImage(String guid) {
        Bitmap result = null;

        byte[] data = FileCache.getPermanentFile(FileCache.getNewsImageKey(guid));

        if (data != null) {
            result = BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        return result;
    }

    /**
     * Sends only from the main screen, which IntentUtils.sendActionSms needs; other contexts do
     * nothing.
     */
    public void sendSms(Context context, String number, String text) {
        if (context instanceof ODPMainScreen) {
            ODPMainScreen odpMainScreen = (ODPMainScreen) context;
            IntentUtils.sendActionSms(odpMainScreen, number, text);
        }
    }

    /**
     * Shows the number and text for confirmation; only OK passes them to sendSms, and Cancel only
     * dismisses.
     */
    protected void sendSMSwithDialog(final Context context, final String number, final String text) {
        Dialog d = new AlertDialog.Builder(context).setTitle(R.string.dialog_confirm_title).setMessage(
                        context.getResources().getString(R.string.dialog_send_sms_confirmation_message,
                                        number, text)).setNegativeButton(R.string.cancel_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.ok_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendSms(context, number, text);
                            }
                        }).create();

        d.show();

    }

    /**
     * Adds an order block only when the card has at least one of USSD, SMS, URL or call. Only one
     * channel is wired, in the order USSD, SMS, URL, call, and its target is shown as the text.
     * Music cards get the ringback dialog listener, others the generic one.
     */
    public void addContentOrderButtons(Context context, ContentCard card, ViewGroup parent) {
        if (card.hasUSSD() || card.hasSMS() || card.hasUrl() || card.hasCall()) {
            View view = getInflater(context).inflate(R.layout.content_order, parent, false);

            // Переопределяю текст для кнопки
            Button button = (Button) view.findViewById(android.R.id.button1);
            button.setTypeface(ODPApplication.boldTypeface);
            // Without a price the plain order label is used; otherwise the price is put into the
            // formatted label.
            if (TextUtils.isEmpty(card.getPrice())) {
                button.setText(R.string.content_order);
            } else {
                button.setText(context.getResources().getString(R.string.content_order_formatted,
                                card.getPrice()));
            }

            TextView text = (TextView) view.findViewById(android.R.id.text1);

            if (context.getResources().getBoolean(R.bool.bold_rbt_order_text)) {
                text.setTypeface(ODPApplication.boldTypeface);
            } else {
                text.setTypeface(ODPApplication.normalTypeface);
            }
            if (card instanceof Music) {
                button.setOnClickListener(contentMusicClickListener);
            } else {
                button.setOnClickListener(contentClickListener);
            }
            // These ids are the same values as TAG_TEXT and TAG_PRICE, which the content listeners
            // read for the dialog message and analytics path.
            button.setTag(R.id.title, card.getName());
            button.setTag(R.id.price, card.getPrice());

            if (card.hasUSSD()) {
                text.setText(card.getUSSD());
                button.setTag(TAG_ACTION, ContentClickAction.USSD(card.getUSSD()));

                // USSD and SMS buttons are disabled on devices that are not phones, while link and
                // call buttons stay enabled.
                if (!ODPApplication.isPhone()) {
                    button.setEnabled(false);
                }
            } else if (card.hasSMS()) {
                text.setText(card.formatSMS(context));
                button.setTag(TAG_ACTION,
                                ContentClickAction.SMS(card.getSMSNumber(), card.getSMSText()));

                if (!ODPApplication.isPhone()) {
                    button.setEnabled(false);
                }
            } else if (card.hasUrl()) {
                text.setText(card.getUrl());
                button.setTag(TAG_ACTION, ContentClickAction.LINK(card.getUrl()));
            } else if (card.hasCall()) {
                text.setText(card.getCallNumber());
                button.setTag(TAG_ACTION, ContentClickAction.PHONE(card.getCallNumber()));
            }
            parent.addView(view);
        }
    }

    /**
     * Fills an image block without its title, with one 96dp image request per screenshot, each
     * padded by 2dp and given the image background, then adds a light separator below.
     */
    public void addContentScreenShoots(Context context, ContentCard card, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.image_block, parent, false);
        // suppress title
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.GONE);

        // fill in content
        LinearLayout images = (LinearLayout) view.findViewById(R.id.content);
        final int padding = ODPApplication.convertDipToPixels(2);
        final int size = ODPApplication.convertDipToPixels(96);
        int N = card.getScreenShotsCount();
        for (int i = 0; i < N; i++) {
            AsyncImageView image = new AsyncImageView(context, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            image.loadImage(card.getScreenShot(i), size, size);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setMinimumWidth(size);
            image.setPadding(padding, padding, padding, padding);
            image.setBackgroundResource(R.drawable.image_bg);

            images.addView(image, params);
        }

        parent.addView(view);
        addSingleLightSeparator(context, parent);
    }

    /**
     * Builds a home tile: promo title, short description with an optional table, an action button,
     * a "more" button and an image that toggles the extra section. The action button is wired only
     * for the card's first command group with a title and no parameters, since a tile has no
     * fields to enter them.
     */
    public void addTile(Context context, CardItem card, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.tile, parent, false);

        // заголовок
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(ODPApplication.normalTypeface);
        title.setText(card.getPromotitle());

        // описание и таблица
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setTypeface(ODPApplication.normalTypeface);

        TextView tableTitle = (TextView) view.findViewById(R.id.table_title);
        tableTitle.setTypeface(ODPApplication.boldTypeface);

        TableView table = (TableView) view.findViewById(R.id.table);
        if (card.hasShortDescription()) {
            ShortDescriptionItem sd = card.getShortDescription();
            description.setText(sd.getDescription());

            if (sd.hasTable()) {
                TableItem ti = sd.getTable();
                tableTitle.setText(ti.getTitle());
                table.setCellPadding(ODPApplication.convertDipToPixels(5));
                table.setAdapter(new TableItemAdapter(context, ti));
            }
        }

        // кнопка 1 - первый command
        Button button1 = (Button) view.findViewById(R.id.button1);
        button1.setTypeface(ODPApplication.boldTypeface);

        CommandGroupItem cg = getFirstCommandGroup(card);
        if (cg != null && !TextUtils.isEmpty(cg.getCommandTitle()) && !cg.hasCommandWithParameters()) {
            button1.setTag(cg);
            button1.setOnClickListener(addServiceButtonClickListener);
            button1.setText(cg.getCommandTitle());
        }

        // кнопка 2 - "ещё"
        Button button2 = (Button) view.findViewById(R.id.button2);
        button2.setTypeface(ODPApplication.normalTypeface);
        button2.setPaintFlags(button2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        button2.setText(context.getResources().getString(R.string.button_more));

        Intent intent = new Intent(context, ODPMainScreen.class);
        intent.setAction(Intent.ACTION_VIEW);
        // pass card id as intent data
        intent.setData(Uri.parse(Integer.toString(card.getId())));

        button2.setTag(intent);
        button2.setOnClickListener(tileButtonMoreClickListener);

        LinearLayout additional = (LinearLayout) view.findViewById(R.id.additional);
        // TRUE marks the extra section as collapsed, so the next tap on the image expands it.
        additional.setTag(Boolean.TRUE);

        // подгрузим картинку
        AsyncImageView image = (AsyncImageView) view.findViewById(R.id.image);
        if (card.hasImage()) {
            // The image width is capped at 800 pixels, and 0 is passed for the height.
            int width = Math.min(ODPApplication.getScreenWidth(), 800);
            image.loadImage(card.getImage().toString(), width, 0);
        }
        ExpandTile listener = new ExpandTile(additional);
        image.setOnClickListener(listener);

        // When tiles open expanded on home, children are shown the same way ExpandTile does,
        // hiding empty text views, and the tag is set to FALSE so the first image tap collapses
        // them.
        if (ODPApplication.showOpenTileOnHome()) {
            int N = additional.getChildCount();
            for (int i = 0; i < N; i++) {
                View v = additional.getChildAt(i);
                if (v instanceof TextView && TextUtils.isEmpty(((TextView) v).getText())) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }
            additional.setTag(Boolean.FALSE);
        }

        // LayoutTransition exists from API 11; CHANGING, which animates the tile's own resize, can
        // only be enabled from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ViewGroup vg = ((ViewGroup) view);
            vg.setLayoutTransition(new LayoutTransition());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                LayoutTransition t = vg.getLayoutTransition();
                t.enableTransitionType(LayoutTransition.CHANGING);
            }
        }

        parent.addView(view);
    }

    /**
     * Toggles the extra section keyed by its Boolean tag. Expanding shows every child except empty
     * text views and, after 500 ms, scrolls it into view through ensureVisible; collapsing hides
     * every child.
     */
    private class ExpandTile implements View.OnClickListener {

        private LinearLayout component;

        public ExpandTile(LinearLayout component) {
            super();
            this.component = component;
        }

        @Override
        public void onClick(View v) {
            if ((Boolean) component.getTag()) {
                int N = component.getChildCount();
                for (int i = 0; i < N; i++) {
                    View view = component.getChildAt(i);
                    if (view instanceof TextView && TextUtils.isEmpty(((TextView) view).getText())) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                component.setTag(Boolean.FALSE);

                ensureVisible(component, 500);
            } else {
                int N = component.getChildCount();
                for (int i = 0; i < N; i++) {
                    View view = component.getChildAt(i);
                    view.setVisibility(View.GONE);
                }
                component.setTag(Boolean.TRUE);
            }
        }
    }

    /**
     * Returns the first CommandGroupItem in the card's item order, or null when the card has none.
     */
    public CommandGroupItem getFirstCommandGroup(CardItem card) {
        CommandGroupItem item = null;
        int N = card.getItemsCount();
        for (int i = 0; i < N; i++) {
            MenuItem menuItem = card.getItemByPosition(i);

            if (menuItem instanceof CommandGroupItem) {
                item = (CommandGroupItem) menuItem;
                break;
            }
        }

        return item;
    }

    /**
     * Builds a short card whose whole view opens the card on the main screen, with the card id as
     * intent data. The image, description, table and table title are made visible only when they
     * have content.
     */
    public void addShortCard(Context context, CardItem card, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.short_card, parent, false);
        // заголовок
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(ODPApplication.boldTypeface);
        title.setText(card.getTitle());

        AsyncImageView image = (AsyncImageView) view.findViewById(R.id.image);
        if (card.hasImage()) {
            int width = Math.min(ODPApplication.getScreenWidth(), 800);
            image.loadImage(card.getImage().toString(), width, 0);
        } else {
            image.setVisibility(View.GONE);
        }

        // описание и таблица
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setTypeface(ODPApplication.normalTypeface);

        TextView tableTitle = (TextView) view.findViewById(R.id.table_title);
        tableTitle.setTypeface(ODPApplication.boldTypeface);

        TableView table = (TableView) view.findViewById(R.id.table);
        if (card.hasShortDescription()) {
            ShortDescriptionItem sd = card.getShortDescription();
            CharSequence descriptionText = sd.getDescription();
            if(!TextUtils.isEmpty(descriptionText)){
                description.setVisibility(View.VISIBLE);
                description.setText(sd.getDescription());
            }
            if (sd.hasTable()) {
                table.setVisibility(View.VISIBLE);
                TableItem ti = sd.getTable();

                if(!TextUtils.isEmpty(ti.getTitle())){
                    tableTitle.setVisibility(View.VISIBLE);
                    tableTitle.setText(ti.getTitle());
                }

                table.setCellPadding(ODPApplication.convertDipToPixels(5));
                table.setAdapter(new TableItemAdapter(context, ti));
            }
        } else {
            description.setVisibility(View.GONE);
            table.setVisibility(View.GONE);
            tableTitle.setVisibility(View.GONE);
        }
        Intent intent = new Intent(context, ODPMainScreen.class);
        intent.setAction(Intent.ACTION_VIEW);
        // pass card id as intent data
        intent.setData(Uri.parse(Integer.toString(card.getId())));

        view.setTag(intent);
        view.setOnClickListener(linkItemClickListener);

        parent.addView(view);
    }

    /**
     * The feed title is hidden when empty; updateNews fills in the items before the view is added.
     */
    public void addNewsFeed(Context context, ViewGroup container, NewsFeed item) {
        View view = getInflater(context).inflate(R.layout.news_feed2, container, false);

        // title
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(ODPApplication.boldTypeface);
        if (TextUtils.isEmpty(item.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(item.getTitle());
        }
        updateNews(view);

        container.addView(view);
    }

    /**
     * Clears and rebuilds the item list inside view, so it can be called again to refresh. It
     * shows the smaller of the feed's item count and the number of loaded news; a count of 3 with
     * 5 news gives 3 rows, with 2 news gives 2. Nothing is shown when either is missing.
     */
    public void updateNews(View view) {
        ViewGroup container = (ViewGroup) view.findViewById(R.id.news_feed2);
        if (container != null) {
            container.removeAllViews();
            // content
            NewsFeed feed = getNewsFeed();
            NewsItems news = ODPApplication.getInstance().getNews();

            if (feed != null && news != null) {
                Context context = view.getContext();
                LayoutInflater inflater = getInflater(context);

                int count = Math.min(feed.getFeedItemsCount(), news.size());
                int padding = ODPApplication.convertDipToPixels(4);
                int bgColor = context.getResources().getColor(R.color.main_background);
                for (int i = 0; i < count; i++) {
                    NewsItem item = news.get(i);
                    // The path prefix tells offers from plain news, and each shown item is logged
                    // as a page view only when LOG_HOME is set.
                    String path = item.hasOffer() ? "offer:/" : "news:/";
                    path += item.getTitle();
                    if (ODPApplication.LOG_HOME) {
                        LogDB.pageView(path);
                    }
                    View v = inflater.inflate(R.layout.news_feed_item, container, false);
                    TextView newsDate = (TextView) v.findViewById(R.id.news_date);
                    newsDate.setTypeface(ODPApplication.normalTypeface);
                    newsDate.setText(item.getFormatedPubdate());

                    TextView newsTitle = (TextView) v.findViewById(R.id.news_title);
                    newsTitle.setText(item.getTitle());
                    newsTitle.setTypeface(ODPApplication.boldTypeface);

                    TextView newsDescription = (TextView) v
                            .findViewById(R.id.news_description);
                    newsDescription.setText(item.getDescription());
                    newsDescription.setTypeface(ODPApplication.normalTypeface);


                    // The guid tag is what newsItemClickListener passes on to open the full item.
                    v.setTag(item.getGuid());
                    v.setOnClickListener(newsItemClickListener);

                    container.addView(v);
                }
            }
        }
    }

    /**
     * Groups whose only command is a link open it at once, with no confirmation, and log it;
     * failures are logged. Every other group goes through executeCommand, which picks the online
     * or phone path.
     */
    public View.OnClickListener addServiceButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommandGroupItem commandGroup = (CommandGroupItem) view.getTag();

            if (commandGroup != null) {
                if (commandGroup.hasOnlyLink()) {

                    try {
                        Link link = commandGroup.getLinkItem();
                        openLink(view.getContext(), link.getLink().toString());
                        LogDB.openLink(link.getGAPath(), link.getLink().toString());
                    } catch (Exception e) {
                        L.e(Log.getStackTraceString(e));
                    }

                } else {

                    executeCommand(view.getContext(), commandGroup);

                }
            }
        }
    };

    /**
     * Starts the intent built by addTile for its "more" button, or does nothing without a tag.
     */
    protected View.OnClickListener tileButtonMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                v.getContext().startActivity((Intent) v.getTag());
            }
        }
    };

    /**
     * Starts the intent stored by addShortCard or addLink; views without a tag do nothing.
     */
    protected View.OnClickListener linkItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                v.getContext().startActivity((Intent) v.getTag());
            }
        }
    };

    /**
     * Returns the first NewsFeed among the operator's feeds, or null when there is no operator or
     * no news feed.
     */
    protected NewsFeed getNewsFeed() {
        OperatorItem operator = ODPApplication.getInstance().getOperator();

        if (operator != null) {
            for (MenuItem item : operator.getFeeds()) {
                if (item instanceof NewsFeed) {
                    return (NewsFeed) item;
                }
            }
        }

        return null;
    }

    /**
     * Opens the main screen with the SHOW_NEWS action and the guid from the row's tag as the
     * news_guid extra.
     */
    protected View.OnClickListener newsItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {

                Intent intent = new Intent(v.getContext(), ODPMainScreen.class);
                intent.setAction("com.evsario.odp.intent.SHOW_NEWS");
                intent.putExtra("news_guid", (String) v.getTag());

                v.getContext().startActivity(intent);
            }
        }
    };

    /**
     * Loads the typeface from assets on every call: bold for highlighted links, which also use the
     * big layout, light otherwise. An empty link hides the link line. Only a positive sourceid
     * makes the view clickable, opening that menu through SHOW_MENU with the menu_id extra.
     */
    public void addLink(Context context, ViewGroup container, CharSequence title, CharSequence link, int sourceid,
                        boolean highlight) {
        View view = getInflater(context).inflate(highlight ? R.layout.link_big : R.layout.link, container, false);

        // заголовок и ссылка
        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), highlight ? "bold.ttf"
                : "light.ttf");

        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setTypeface(tf);
        tv.setText(title);

        TextView lv = (TextView) view.findViewById(R.id.link);

        if (!TextUtils.isEmpty(link)) {
            lv.setTypeface(tf);
            lv.setPaintFlags(lv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            lv.setText(link);
        } else {
            lv.setVisibility(View.GONE);
        }

        if (sourceid > 0) {
            Intent intent = new Intent(context, ODPMainScreen.class);
            intent.setAction("com.evsario.odp.intent.SHOW_MENU");
            intent.putExtra("menu_id", sourceid);
            view.setTag(intent);

            view.setOnClickListener(linkItemClickListener);
        }

        container.addView(view);
    }

    /**
     * mutate gives this view's bitmap drawable its own state, so turning on tiling does not change
     * other drawables loaded from the same resource. Backgrounds that are null or not bitmaps are
     * left as they are.
     */
    public void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate();
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    /**
     * Collects the group's items that cast to CardItem, skipping any others. When a subset is
     * drawn, each pick is weighted by the card's feed weight and removed from the pool, so no card
     * appears twice: a count of 2 from 5 cards gives 2 distinct cards.
     */
    public List<CardItem> rotateGroupItems(GroupFeed group) {
        List<CardItem> result;
        ArrayList<CardItem> temp = new ArrayList<CardItem>();

        for (int i = 0, N = group.getItemsCount(); i < N; i++) {
            try {
                temp.add((CardItem) group.getItemByPosition(i));
            } catch (Exception e) {
                // ignore
            }
        }

        // A subset is drawn only when a feed count is set and the group holds at least that many
        // cards. Otherwise the full list is returned as is.
        if (group.getFeedItemsCount() > 0 && temp.size() >= group.getFeedItemsCount()) {
            int count = group.getFeedItemsCount();

            result = new ArrayList<CardItem>();
            // Seeded from the clock, so each call can return a different selection and order.
            Random rnd = new Random(System.currentTimeMillis());

            for (int i = 0; i < count; i++) {
                int nextItem = getNextItemIndex(group, temp, rnd);
                result.add(temp.get(nextItem));

                // Removing the pick shrinks the pool and its weight sum for the next draw.
                temp.remove(nextItem);
            }
        } else {
            result = temp;
        }

        return result;
    }

    /**
     * Picks one index into items for a weighted draw. The draw range is the sum of the feed
     * weights of the remaining cards, and the walk below adds up the same weights.
     * Random.nextInt throws IllegalArgumentException when that weight sum is zero or negative, so
     * the cards need a positive total weight.
     */
    private int getNextItemIndex(GroupFeed feed, List<CardItem> items, Random rand) {
        int result;
        int sum = 0;
        for (int i = 0, N = items.size(); i < N; i++) {
            sum += getFeedWeight(feed, items.get(i));
        }

        int nextItemWeighted = rand.nextInt(sum);

        sum = 0;
        // Walks the remaining cards and adds up their weights. The first card whose running
        // total goes past the draw is chosen. With weights 3, 1 and 1 and a draw of 3, the
        // totals are 3 and then 4, so index 1 is returned.
        for (int i = 0, N = items.size(); i < N; i++) {
            CardItem item = items.get(i);
            sum += getFeedWeight(feed, item);

            if (nextItemWeighted < sum) {
                result = i;
                return result;
            }
        }

        // Used when the weights of the remaining cards add up to no more than the draw. The
        // last remaining card is then picked.
        result = items.size() - 1;

        return result;
    }

    /**
     * The weight of the feed item that put this card into the group.
     */
    private int getFeedWeight(GroupFeed feed, CardItem card) {
        // Finds the card's position by identity, not equals, and the loop has no other exit, so
        // the card must be one of the objects the group returns; the feed item at the same
        // position supplies the weight.
        int i = 0;
        while (feed.getItemByPosition(i) != card) {
            i++;
        }
        return feed.getFeedItem(i).getWeight();
    }

    /**
     * Tells the user a parameter field is invalid; OK only dismisses.
     */
    protected void showCheckParametersDialog(Context context) {
        Dialog d = new AlertDialog.Builder(context).setMessage(R.string.check_parameters).setPositiveButton(
                        R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        d.show();
        setDialogTypeface(d);
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with the
     * sample size. The sample is the larger rounded ratio; a 1600x1200 image asked for 400x300
     * gives 4 and 4, so about 400x300 is decoded. A desired size of 0 leaves that axis at ratio 1.
     * Any Throwable, out-of-memory included, is logged and gives null.
     */
    public Bitmap scaleImage(byte[] imageData, int desiredWidth, int desiredHeight) {
        Bitmap result;

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // Turning off density scaling makes outWidth and outHeight the raw pixel size that the
            // ratios below assume.
            options.inScaled = false;
            options.inPurgeable = true;
            options.inJustDecodeBounds = true;

            // These options exist only from API 10 and API 11, so they are set only on those
            // versions.
            if (Build.VERSION.SDK_INT >= 10) {
                options.inPreferQualityOverSpeed = false;
            }

            if (Build.VERSION.SDK_INT >= 11) {
                options.inMutable = true;
            }

            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

            // Calculate inSampleSize
            options.inJustDecodeBounds = false;

            // Raw height and width of image
            final int width = options.outWidth;
            final int height = options.outHeight;
            int scaleWidth = 1;
            int scaleHeight = 1;

            if (desiredWidth != 0) {
                scaleWidth = Math.round((float) width / (float) desiredWidth);
            }

            if (desiredHeight != 0) {
                scaleHeight = Math.round((float) height / (float) desiredHeight);
            }

            // Choose the bigger value
            int desiredSampleSize = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

            int powerOfTwoSample = 1;
            while (powerOfTwoSample * 2 < desiredSampleSize) {
                powerOfTwoSample *= 2;
            }

            options.inSampleSize = desiredSampleSize;

            options.inJustDecodeBounds = false;
            result = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

            // With both sizes given, the result is stretched to exactly that size, so the aspect
            // ratio is not kept; with either size 0 the subsampled bitmap is returned as is.
            if (desiredWidth != 0 && desiredHeight != 0) {
                result = Bitmap.createScaledBitmap(result, desiredWidth, desiredHeight, false);
            }
        } catch (Throwable e) {
            L.e(Log.getStackTraceString(e));
            result = null;
        }

        return result;
    }

    /**
     * Adds the command separator layout, as used between a link row and a share button in
     * showNewsItem.
     */
    public void addButtonSeparator(Context context, ViewGroup parent) {
        parent.addView(getInflater(context).inflate(R.layout.command_separator, parent, false));
    }

    /**
     * Applies the app's normal typeface to the dialog's standard title, message and buttons, then
     * to the framework's internal alertTitle view, found by name because it has no public id.
     * Missing views are skipped, so this works for dialogs without a title or buttons; call it
     * after show.
     */
    public void setDialogTypeface(Dialog dialog) {
        // set text style
        int res[] = { android.R.id.title, android.R.id.message, android.R.id.button1,
                        android.R.id.button2, android.R.id.button3 };

        for (int i : res) {
            TextView t = (TextView) dialog.findViewById(i);
            if (t != null) {
                t.setTypeface(ODPApplication.normalTypeface);
            }
        }

        int alertTitle = dialog.getContext().getResources()
                        .getIdentifier("alertTitle", "id", "android");

        TextView t = (TextView) dialog.findViewById(alertTitle);
        if (t != null) {
            t.setTypeface(ODPApplication.normalTypeface);
        }
    }

    public Handler gethandler() {
        return handler;
    }

    /**
     * A title view with no tag counts as close; otherwise its Boolean tag decides.
     */
    public View.OnClickListener commandGroupTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean close = true;
            if (view.getTag() != null) {
                close = (Boolean) view.getTag();
            }
            closeCommandGroup(view, close);
        }
    };

    /**
     * Confirms a content order by naming the card title. OK logs and then runs each channel the
     * action holds, under the path "contentcard:/" plus the title, so a title "Hit" gives
     * "contentcard:/Hit". USSD, call and SMS run only on phones, and addContentOrderButtons sets
     * just one channel.
     */
    public View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ContentClickAction action = (ContentClickAction) v.getTag(TAG_ACTION);
            final String title = (String) v.getTag(TAG_TEXT);
            final String gaPath = "contentcard:/" + title;
            final Context context = v.getContext();
            Dialog d = new AlertDialog.Builder(context).setTitle(R.string.dialog_confirm_title).setMessage(
                            v.getResources().getString(R.string.content_subscribe_confirmation, title)).setCancelable(
                            true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.ok_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (action.hasLink()) {
                                        LogDB.openLink(gaPath, action.link);
                                        openLink(context, action.link);
                                    }
                                    if (action.hasUSSD() && ODPApplication.isPhone()) {
                                        LogDB.sendUSSD(gaPath, action.ussd);
                                        executeUSSD(context, action.ussd);
                                    }
                                    if (action.hasPhone() && ODPApplication.isPhone()) {
                                        LogDB.callPhone(gaPath, action.phone);
                                        callPhone(context, action.phone);
                                    }
                                    if (action.hasSMS() && ODPApplication.isPhone()) {
                                        LogDB.sendSMS(gaPath, action.smsAddress, action.smsText);
                                        sendSms(context, action.smsAddress, action.smsText);
                                    }
                                    dialog.dismiss();
                                }
                            }).create();
            d.show();
            setDialogTypeface(d);
        }
    };

    /**
     * Same flow as contentClickListener, but for music cards: a ringback dialog title and a
     * message with both title and price, the price coming from the TAG_PRICE tag.
     */
    public View.OnClickListener contentMusicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ContentClickAction action = (ContentClickAction) v.getTag(TAG_ACTION);
            final String title = (String) v.getTag(TAG_TEXT);
            final String gaPath = "contentcard:/" + title;
            final String price = (String) v.getTag(TAG_PRICE);
            final Context context = v.getContext();

            Dialog d = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_rbt).setMessage(
                            v.getResources().getString(R.string.dialog_message_rbt, title, price)).setCancelable(
                            true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.ok_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (action.hasLink()) {
                                        LogDB.openLink(gaPath, action.link);
                                        openLink(context, action.link);
                                    }
                                    if (action.hasUSSD() && ODPApplication.isPhone()) {
                                        LogDB.sendUSSD(gaPath, action.ussd);
                                        executeUSSD(context, action.ussd);
                                    }
                                    if (action.hasPhone() && ODPApplication.isPhone()) {
                                        LogDB.callPhone(gaPath, action.phone);
                                        callPhone(context, action.phone);
                                    }
                                    if (action.hasSMS() && ODPApplication.isPhone()) {
                                        LogDB.sendSMS(gaPath, action.smsAddress, action.smsText);
                                        sendSms(context, action.smsAddress, action.smsText);
                                    }
                                    dialog.dismiss();
                                }
                            }).create();
            d.show();
            setDialogTypeface(d);
        }
    };

    /**
     * Expects a CardItem in the view's tag and does nothing without one. OK sends a service
     * request with the card's first command group service as the B-number and the card's analytics
     * path as the description; no end listener is given, so nothing is logged afterwards.
     */
    public void showConfirmation(final Context context, View view) {
        final CardItem card = (CardItem) view.getTag();
        if (card != null) {
            Dialog d = new AlertDialog.Builder(context).setMessage(
                            context.getString(R.string.service_request_add, card.getTitle())).setPositiveButton(
                            R.string.ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ServiceParams sp = new ServiceParams();
                                    sp.setBnumber(card.getFirstCommandGroup().getService().toString());
                                    sp.setDesc(card.getGAPath());
                                    new ManageServiceTask(context, sp, null).execute();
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
                    }).create();
            d.show();
            setDialogTypeface(d);
        }
    }

    /**
     * serviceUrl is a format pattern that receives the selected language. The link is logged only
     * after the browser starts; format or start failures are logged as errors instead.
     */
    public void openRefillUrl(final Context context, String serviceUrl, String path) {
        try {
            String url = String.format(serviceUrl, ODPApplication.getSelectedLanguage());

            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);

            LogDB.openLink(path, url);
        } catch (Exception e) {
            L.e(Log.getStackTraceString(e));
        }
    }

    /**
     * The group's service string goes in as the B-number, the USSD, both or neither, by the
     * group's flags; only a successful task logs the execution, with an empty service string when
     * neither flag is set.
     */
    public void executeOnlineCommand(final Context context, final CommandGroupItem command) {
        ServiceParams sp = new ServiceParams();
        sp.setBnumber(command.hasBNumber() ? command.getService().toString() : null);
        sp.setUssd(command.hasUSSD() ? command.getService().toString() : null);
        sp.setDesc(command.getGAPath());
        new ManageServiceTask(context, sp, new ManageServiceTask.onEndListener() {
            @Override
            public void onEnd(boolean success) {
                if (success) {
                    LogDB.executeService(command.getGAPath(), command.hasBNumber() || command.hasUSSD() ? command
                                    .getService().toString() : "");
                }
            }
        }).execute();
    }

    /**
     * Measures the view's natural height, starts it at height 0 and grows it with the animation's
     * progress; at the final frame the height becomes WRAP_CONTENT so later content changes still
     * resize it. Duration is height over density, about 1dp per millisecond: 300px at density 2
     * takes 150 ms.
     */
    public void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                                : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height and sets GONE at the final frame rather than height 0.
     * A view 200px tall at density 2 collapses in 100 ms.
     */
    public void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Clears both containers, then fills mContent with title, date, description, optional image,
     * an optional "more" link row with separator, and a share button; the offer container is shown
     * only for offers, with single separators between commands but not after the last, so 3
     * commands get 2 separators. Helper calls go through the UIHelper singleton rather than this
     * instance.
     */
    public void showNewsItem(NewsItem item, ViewGroup mOffer, ViewGroup mContent, LayoutInflater inflater) {
        mContent.removeAllViews();
        mOffer.removeAllViews();

        View textBlock = inflater.inflate(R.layout.news_text, mContent, false);

        TextView title = (TextView) textBlock.findViewById(R.id.title);
        title.setTypeface(ODPApplication.boldTypeface);
        title.setText(item.getTitle());

        TextView date = (TextView) textBlock.findViewById(R.id.date);
        date.setTypeface(ODPApplication.normalTypeface);
        date.setText(item.getFormatedPubdate());

        TextView description = (TextView) textBlock.findViewById(R.id.description);
        description.setTypeface(ODPApplication.normalTypeface);
        description.setText(item.getDescription());

        ImageView image = (ImageView) textBlock.findViewById(R.id.icon);
        if (item.hasImage()) {
            // The image is read synchronously from the cache and may be null when nothing is
            // cached.
            image.setImageBitmap(UIHelper.getInstance().getNewsImage(item.getImage()));
        } else {
            image.setVisibility(View.GONE);
        }

        mContent.addView(textBlock);
        if (!TextUtils.isEmpty(item.getLink())) {
            Link link = new Link(item.getLink());
            link.setTitle(inflater.getContext().getString(R.string.news_more));
            // The prefix puts the link under the same offer or news path that updateNews uses for
            // page views.
            link.setPrefix(item.hasOffer() ? "offer:/" : "news:/");

            UIHelper.getInstance().addCommand(inflater.getContext(), link, mContent);

            UIHelper.getInstance().addButtonSeparator(inflater.getContext(), mContent);
        }
        UIHelper.getInstance().addShareNewsButton(inflater.getContext(), item, mContent);

        if (item.hasOffer()) {
            mOffer.setVisibility(View.VISIBLE);
            UIHelper.getInstance().addDoubleSeparator(inflater.getContext(), mOffer);
            for (int i = 0, N = item.getOffer().getItemsCount(); i < N; i++) {
                UIHelper.getInstance().addCommand(inflater.getContext(), item.getOffer().getItemByPosition(i),
                                mOffer);
                if (i < N - 1) {
                    UIHelper.getInstance().addSingleSeparator(inflater.getContext(), mOffer);
                }
            }
        } else {
            mOffer.setVisibility(View.GONE);
        }
    }
    /**
     * A null view is ignored and any failure from the input method service is swallowed.
     */
    public static void hideKeyboard(View v) {
        if (v != null) {
            try {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                //ignore
            }
        }
    }
    /**
     * Asks the input method to show the keyboard for v; nulls and failures are ignored as in
     * hideKeyboard.
     */
    public static void showKeyboard(View v) {
        if (v != null) {
            try {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Opens a CommandsDialog for the card id boxed into the tag by useOnTitleButton.
     */
    private View.OnClickListener showDumbDimaDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommandsDialog commandsDialog = new CommandsDialog(v.getContext());
            commandsDialog.setCardItemId((Integer) v.getTag());
            commandsDialog.show();
        }
    };

    /**
     * Resolves the string through the application and shows it with the String overload.
     */
    public void toast(@StringRes int text) {
        String t = ODPApplication.getInstance().getString(text);
        toast(t);
    }

    /**
     * Off the main thread it re-posts itself through the main-looper handler; on the main thread
     * it shows a long toast with the application context, so it needs no activity.
     */
    public void toast(final String text) {
        if (!isUITHread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toast(text);
                }
            });
        } else {
            Toast.makeText(ODPApplication.getInstance(), text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when the calling thread is the main looper's thread.
     */
    public boolean isUITHread() {
        return Looper.getMainLooper().getThread().equals(Thread.currentThread());
    }
}
