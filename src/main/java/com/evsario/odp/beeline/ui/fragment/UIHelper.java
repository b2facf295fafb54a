/*
 * Builds the Android views for menu content and wires their clicks to USSD dialogs, SMS sending,
 * calls, links and screen launches, through one lazily created instance reached by getInstance.
 * Text, image and table blocks go into a parent's R.id.list container and share its
 * R.id.group_name heading. The container's Integer tag records whether the current collapsible
 * section is open, so later untitled blocks are shown or hidden with it. Command buttons carry
 * their action in a view tag that commandClickListener reads when tapped. Command groups fill two
 * button slots per row, and the news screen mixes a link slot, an offer slot and a menu-item slot
 * in one row.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.PhotoViewActivity;
import com.evsario.odp.beeline.dialogs.ExecuteCommandDialog;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.odp.entertainment.ContentCard;
import com.evsario.odp.entertainment.Music;
import com.evsario.ui.widget.AsyncImageView;
import com.evsario.ui.widget.TableView;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.GroupItem;
import com.evsario.ussdmenu.data.ImageItem;
import com.evsario.ussdmenu.data.Link;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.NewsFeed;
import com.evsario.ussdmenu.data.NewsItem;
import com.evsario.ussdmenu.data.NewsItems;
import com.evsario.ussdmenu.data.Phone;
import com.evsario.ussdmenu.data.SMSItem;
import com.evsario.ussdmenu.data.ShortDescriptionItem;
import com.evsario.ussdmenu.data.TableItem;
import com.evsario.ussdmenu.data.TextItem;
import com.evsario.ussdmenu.data.USSDItem;
import com.evsario.ussdmenu.data.UssdSmsItem;
import com.evsario.utils.DialogUtils;
import com.evsario.utils.IconLoader;
import com.evsario.utils.Util;

import java.lang.ref.WeakReference;

import tj.beeline.odp.R;

public class UIHelper extends BaseUIHelper {
    public static final String SENT_INTENT_ACTION = "com.evsario.ussdmenu.SMS_SENT";
    public static final String DELIVER_INTENT_ACTION = "com.evsario.ussdmenu.SMS_DELIVERED";

    public static final String SENT_INTENT_ADDRESS = "address";

    /**
     * View.setTag(int, Object) only accepts keys that are app resource ids, so resource ids are
     * reused here as tag keys; TAG_ACTION marks the ClickAction stored on a command button.
     */
    public static final int TAG_ACTION = R.layout.command;
    private static final int TAG_EDITORS = R.layout.field;
    /**
     * Created on the first getInstance call and reused afterwards; the private constructor keeps
     * other classes from making more.
     */
    private static UIHelper instance = null;
    private static String TAG = UIHelper.class.getName();
    /**
     * These view ids double as tag keys; addContentOrderButtons stores a card's name under
     * R.id.title and its price under R.id.price.
     */
    public static final int TAG_PRICE = R.id.price;
    public static final int TAG_TEXT = R.id.title;

    /**
     * Reads the ClickAction that addCommand stored under TAG_ACTION and runs only the first
     * matching kind, in this order: ussd1, ussd, sms, sms1, phone, link. The SMS and phone
     * branches also need ODPApplication.isPhone(). On a device where that is false, an SMS action
     * falls through to the later checks, and only a link would still run.
     */
    private View.OnClickListener commandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickAction action = (ClickAction) v.getTag(TAG_ACTION);
            Context context = v.getContext();
            if (action.hasUSSD1()) {
                ExecuteCommandDialog dialog = new ExecuteCommandDialog();
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.setItem(action.ussd1);
                // The button's context must be an AppCompatActivity for this cast, because the
                // dialog is shown through its support fragment manager.
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
            } else if (action.hasUSSD()) {
                ExecuteCommandDialog dialog = new ExecuteCommandDialog();
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.setItem(action.ussd);
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
            } else if (action.hasSMS() && ODPApplication.isPhone()) {
                // When the SMS template takes parameters and isParametersValid rejects what was
                // entered, only a warning dialog appears and nothing is sent.
                if (action.sms.isSMSHasParameters() && !isParametersValid(v)) {
                    showCheckParametersDialog(v.getContext());
                } else {
                    // This action's address comes from getSmsAddress, while the sms1 branch below
                    // reads getNumber; both send through sendSMSwithDialog.
                    String number = action.sms.getSmsAddress().toString();
                    String text = action.sms.getFormattedSmsText().toString();
                    sendSMSwithDialog(v.getContext(), number, text);
                }
            } else if (action.hasSMS1() && ODPApplication.isPhone()) {
                if (action.sms1.isSMSHasParameters() && !isParametersValid(v)) {
                    showCheckParametersDialog(v.getContext());
                } else {
                    String number = action.sms1.getNumber().toString();
                    String text = action.sms1.getFormattedSmsText().toString();
                    sendSMSwithDialog(v.getContext(), number, text);
                }
            } else if (action.hasPhone() && ODPApplication.isPhone()) {
                placeCall(context, action.phone.getNumber().toString(), action.phone.getGAPath());
            } else if (action.hasLink()) {
                String uri = action.link.getLink().toString();
                // The application-wide instance is passed instead of the view's context, so in
                // openLink the non-Activity check decides whether FLAG_ACTIVITY_NEW_TASK is added
                // for in-app URLs.
                openLink(ODPApplication.getInstance(), uri);
                // The open is logged with the link's analytics path after the launch is requested.
                LogDB.openLink(action.link.getGAPath(), uri);
            }
        }
    };

    private UIHelper() {
    }

    public static UIHelper getInstance() {
        if (instance == null) {
            instance = new UIHelper();
        }
        return instance;
    }

    @Override
    public void closeCommandGroup(View v, boolean close) {
        // v is taken to be the group's header and the first child of its parent, so only children
        // from index 1 on are shown or hidden. A parent with three children toggles children 1 and
        // 2.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            int childCount = parent.getChildCount();
            for (int i = 1; i < childCount; i++) {
                parent.getChildAt(i).setVisibility(close ? View.GONE : View.VISIBLE);
            }
            if (!close) {
                // When the group opens, ensureVisible is asked to bring the parent into view.
                ensureVisible(parent, 500);
            }
        }

        // The header's plain tag holds TRUE while the group is open, which is the opposite of the
        // close argument.
        v.setTag(Boolean.valueOf(!close));
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // expand or collapse arrow. setCompoundDrawables uses each drawable's current bounds, so
        // the new drawable must be given its intrinsic bounds first or it draws with empty bounds.
        Drawable[] d = ((TextView) v).getCompoundDrawables();
        d[2] = v.getContext().getResources().getDrawable(close ? R.drawable.ic_expand : R.drawable.ic_collapse);
        d[2].setBounds(0, 0, d[2].getIntrinsicWidth(), d[2].getIntrinsicHeight());
        ((TextView) v).setCompoundDrawables(d[0], d[1], d[2], d[3]);
    }

    @Override
    public void addTextBlock(Context context, TextItem item, ViewGroup parent) {
        final int resId;
        switch (item.getType()) {
            case 1:
                resId = R.layout.text_block_highlight;
                break;
            case 2:
                resId = R.layout.text_block_remark;
                break;
            default:
                resId = R.layout.text_block_normal;
        }

        ViewGroup container = (ViewGroup) parent.findViewById(R.id.list);

        // A container holding exactly one child is treated as having no blocks yet, so the first
        // block can hide the shared heading.
        boolean isFirstElement = container.getChildCount() == 1;
        final boolean isEmptyTitle = android.text.TextUtils.isEmpty(item.getTitle());

        // An untitled block marked collapsed that would be the first block is dropped entirely,
        // and nothing is inflated.
        if (isEmptyTitle && item.getCollapsed() == 1 && isFirstElement) {
            return;
        }

        // The block's own title view is removed, and the parent's shared group_name heading is
        // used instead. A titled block overwrites that heading text.
        ViewGroup view = (ViewGroup) getInflater(context).inflate(resId, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		view.removeView(titleView);
		
        TextView groupName = (TextView) parent.findViewById(R.id.group_name);
        // An untitled first block hides the heading, while an untitled later block leaves the
        // earlier heading as it was.
        if (isEmptyTitle) {
            if (isFirstElement) {
                groupName.setVisibility(View.GONE);
            }
        } else {
            groupName.setTypeface(ODPApplication.boldTypeface);
            groupName.setText(item.getFormattedTitle());
        }
        ((View) view.findViewById(R.id.title).getParent()).setVisibility(View.GONE);

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setTypeface(ODPApplication.normalTypeface);
        // Remark blocks, type 2, switch both the heading and the description to italic styles.
        if (item.getType() == 2) {
            groupName.setTypeface(ODPApplication.boldTypeface, Typeface.BOLD_ITALIC);
            description.setTypeface(ODPApplication.normalTypeface, Typeface.ITALIC);
        }

        CharSequence text = item.getDescription();
        // An empty description hides its TextView. Otherwise Linkify makes web URLs and email
        // addresses in the text clickable.
        if (android.text.TextUtils.isEmpty(text)) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(text);
            Linkify.addLinks(description, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        }

        // The icon is read synchronously from the permanent file cache. It stays hidden unless
        // cached bytes exist and decode to a bitmap.
        ImageView image = (ImageView) view.findViewById(R.id.icon);
        image.setVisibility(View.GONE);
        byte b[] = FileCache.getPermanentFile(FileCache.getIconKey(item.getIcon()));
        if (b != null) {
            Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (bm != null) {
                image.setImageBitmap(bm);
                image.setVisibility(View.VISIBLE);
            }
        }

        // An earlier titled collapsible block stores its open state as an Integer visibility in
        // the container's tag. Untitled blocks read it so that they hide with a collapsed section.
        int visibility = View.VISIBLE;
        if (container.getTag() != null) {
            visibility = ((Integer) container.getTag()).intValue();
        }
        // A separator is added only before an untitled block that follows other children. It takes
        // the inherited visibility, so it disappears along with its section.
        if (isEmptyTitle && container.getChildCount() > 0) {
			addSingleSeparator(context, container, visibility);
        }
        container.addView(view);
        // An untitled block under a tagged container is shown only if the section is open and it
        // has description text. A GONE tag hides it, and so does a VISIBLE tag with empty text.
        if (android.text.TextUtils.isEmpty(item.getTitle())) {
            if (container.getTag() != null) {
                view.setVisibility(visibility == View.VISIBLE && !android.text.TextUtils.isEmpty(text) ?
                        View.VISIBLE : View.GONE);
            }
        } else {
            if (item.getCollapsed() != 2) {
                // The starting visibility is the inverse of the intended one, because
                // setupCollapsableBlock below flips it once. Collapsed 0 sets GONE, which the flip
                // turns to VISIBLE with the collapse icon; collapsed 1 sets VISIBLE, which the
                // flip turns to GONE with the expand icon.
                description.setVisibility(item.getCollapsed() == 0 ?
                        View.GONE : View.VISIBLE);
                Drawable d = context.getResources().getDrawable(R.drawable.ic_expand);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                groupName.setCompoundDrawables(null, null, d, null);
                groupName.setOnClickListener(new CollapsableViewClickListener(groupName, description));
                setupCollapsableBlock(groupName, description);
                // The tag matches the state after that flip: VISIBLE for collapsed 0 and GONE for
                // collapsed 1, so the untitled blocks that follow agree with this section.
                container.setTag(Integer.valueOf(item.getCollapsed() == 0 ?
                        View.VISIBLE : View.GONE));
            }
        }
    }

    public void addSingleSeparator(Context context, ViewGroup container, int visibility) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ODPApplication.convertDipToPixels(1));
        ImageView separator = new ImageView(context);
        separator.setImageResource(R.drawable.separator_line_margin);
        separator.setVisibility(visibility);

        container.addView(separator, params);
    }

    @Override
    public void addImageBlock(Context context, ImageItem item, ViewGroup parent) {
        ViewGroup container = (ViewGroup) parent.findViewById(R.id.list);
        ViewGroup view = (ViewGroup) getInflater(context).inflate(R.layout.image_block, container, false);

        boolean isFirstElement = container.getChildCount() == 1;
        final boolean isEmptyTitle = TextUtils.isEmpty(item.getTitle());

        // An untitled, collapsed image block that would come first is skipped. This check runs
        // after the layout has already been inflated.
        if (isEmptyTitle && item.getCollapsed() == 1 && isFirstElement) {
            return;
        }

		TextView titleView = (TextView) view.findViewById(R.id.title);
		view.removeView(titleView);

        TextView groupName = (TextView) parent.findViewById(R.id.group_name);
        if (isEmptyTitle) {
            if (isFirstElement) {
                groupName.setVisibility(View.GONE);
            }
        } else {
            groupName.setTypeface(ODPApplication.boldTypeface);
            groupName.setText(item.getTitle());
        }

        LinearLayout images = (LinearLayout) view.findViewById(R.id.content);

        int padding = ODPApplication.convertDipToPixels(2);
		// Every GUID is collected before the listeners are built, so each image's click opens
		// PhotoViewActivity with the full list and its own index. Tapping the second image sends
		// all GUIDs together with selected_item 1.
		final String[] imageGUIDs = new String[item.getCount()];
        for (int i = 0, N = item.getCount(); i < N; i++) {
			imageGUIDs[i] = item.getImageGuid(i);
        }
        int height = ODPApplication.convertDipToPixels(180);
        for (int i = 0, N = item.getCount(); i < N; i++) {
            AsyncImageView image = new AsyncImageView(context, null);
            try {
                image.setClickable(true);
                // CENTER_CROP fills the fixed 180dp slot and trims whatever overflows, instead of
                // letting images of different shapes change the row height.
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				final int index = i;
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), PhotoViewActivity.class);
						intent.putExtra("images", imageGUIDs);
						intent.putExtra("selected_item", index);
                        v.getContext().startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }

            image.setPadding(padding, padding, padding, padding);
            images.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, height);
            String guid = item.getImageGuid(i);
            image.loadImage(guid, 0, height, true);
        }

        container.addView(view);
        // An untitled block follows the open state that the container's tag records. Without a tag
        // it stays visible.
        if (TextUtils.isEmpty(item.getTitle())) {
            if (container.getTag() != null) {
                view.setVisibility(((Integer) container.getTag()).intValue() == View.VISIBLE ?
                        View.VISIBLE : View.GONE);
            }
        } else {
            if (item.getCollapsed() != 2) {
                // The starting visibility is inverted here too, because
                // setupCollapsableBlockAndItemsInThatBlock then flips every child of the
                // container, this new view included.
                view.setVisibility(item.getCollapsed() == 0 ?
                        View.GONE : View.VISIBLE);
                Drawable d = context.getResources().getDrawable(R.drawable.ic_expand);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                groupName.setCompoundDrawables(null, null, d, null);
                groupName.setOnClickListener(new CollapsableViewClickListener(groupName, container));

                // That toggle flips each child separately, and the header icon and the container
                // tag follow the new state of the last child, which is the view just added.
                setupCollapsableBlockAndItemsInThatBlock(groupName, container);
            }
        }
    }

    @Override
    public void addCommandGroup(Context context, CommandGroupItem item, ViewGroup parent,
                                boolean firstCommandGroup, View.OnClickListener contactsClickListener) {
        if (item.getItemsCount() == 0) {
            if (TextUtils.isEmpty(item.getService())) {
                return;
            }
        }

        item.clearCommandViews();

        int viewsRendered = 0;
        Button button;
        TextView tv;
        // container1 being visible is the only sign that slot 1 is already taken.
        if (parent.findViewById(R.id.container1).getVisibility() == View.VISIBLE) {
            viewsRendered++;
        }
        if (viewsRendered == 0) {
            button = (Button) parent.findViewById(android.R.id.button1);
            tv = (TextView) parent.findViewById(android.R.id.text1);
            parent.findViewById(R.id.container1).setVisibility(View.VISIBLE);
        } else {
            button = (Button) parent.findViewById(android.R.id.button2);
            tv = (TextView) parent.findViewById(android.R.id.text2);
            parent.findViewById(R.id.container2).setVisibility(View.VISIBLE);
        }
        button.setTypeface(ODPApplication.boldTypeface);
        button.setText(item.getCommandTitle());
        button.setOnClickListener(addServiceButtonClickListener);
        button.setTag(item);

        tv.setTypeface(ODPApplication.normalTypeface);
        if (item.getItemsCount() > 0) {
            // A group made of a single link shows no code line. Otherwise the line describes the
            // first command only.
            if (item.getItemsCount() == 1 && item.hasLink()) {
                tv.setText("");
            } else {
                MenuItem command = item.getItemByPosition(0);
                if (command instanceof UssdSmsItem) {
                    UssdSmsItem commandItem = (UssdSmsItem) command;
                    // When a combined item has both USSD and SMS, the SMS text is set last and
                    // replaces the USSD code.
                    if (commandItem.hasUssd()) {
                        tv.setText(context.getString(R.string.code) + commandItem.getFormattedUssd());
                    }
                    if (commandItem.hasSms()) {
                        tv.setText(context.getString(R.string.code) + commandItem.getFormattedSmsText());
                    }
                } else if (command instanceof USSDItem) {
                    USSDItem ussdItem = (USSDItem) command;
                    tv.setText(context.getString(R.string.code) + ussdItem.getFormattedUssd());
                } else if (command instanceof SMSItem) {
                    SMSItem smsItem = (SMSItem) command;
                    tv.setText(context.getString(R.string.code) + smsItem.getFormattedSmsText());
                } else if (command instanceof Link) {
                    tv.setText(R.string.move_to_website);
                } else if (command instanceof Phone) {
                    Phone phoneItem = (Phone) command;
                    tv.setText(context.getString(R.string.number) + phoneItem.getNumber());
                }
            }
        }

        parent.findViewById(R.id.share_button).setVisibility(View.GONE);
    }

    /**
     * Lays groups out two per row inside card_command_group_container and returns the current row,
     * which the caller passes back for the next group. A new row is inflated when none exists or
     * when the row's second slot is in use. With groups A, B and C, A takes slot 1 of row one, B
     * takes slot 2, and C starts row two. An empty group returns the row unchanged.
     */
    public ViewGroup addCardCommandGroup(Context context, CommandGroupItem item, ViewGroup parent, ViewGroup buttonsGroup) {
        if (item.getItemsCount() == 0) {
            return buttonsGroup;
        }

        item.clearCommandViews();

        int viewsRendered = 0;
        Button button;
        TextView tv;
        ViewGroup commandGroupContainer = (ViewGroup) parent.findViewById(R.id.card_command_group_container);
        if (buttonsGroup == null || buttonsGroup.findViewById(R.id.container2).getVisibility() == View.VISIBLE) {
            buttonsGroup = (ViewGroup) getInflater(context).inflate(R.layout.command_group_buttons, commandGroupContainer, false);
            commandGroupContainer.addView(buttonsGroup);
        }

        if (buttonsGroup.findViewById(R.id.container1).getVisibility() == View.VISIBLE) {
            viewsRendered++;
        }
        if (viewsRendered == 0) {
            button = (Button) buttonsGroup.findViewById(android.R.id.button1);
            tv = (TextView) buttonsGroup.findViewById(android.R.id.text1);
            buttonsGroup.findViewById(R.id.container1).setVisibility(View.VISIBLE);
        } else {
            button = (Button) buttonsGroup.findViewById(android.R.id.button2);
            tv = (TextView) buttonsGroup.findViewById(android.R.id.text2);
            buttonsGroup.findViewById(R.id.container2).setVisibility(View.VISIBLE);
        }
        // The typefaces are the reverse of addCommandGroup: the button title is normal and the
        // code line is bold.
        button.setTypeface(ODPApplication.normalTypeface);
        button.setText(item.getCommandTitle());
        button.setOnClickListener(addServiceButtonClickListener);
        button.setTag(item);

        tv.setTypeface(ODPApplication.boldTypeface);
        if (item.getItemsCount() > 0) {
            if (item.getItemsCount() == 1 && item.hasLink()) {
                tv.setText("");
            } else {
                MenuItem command = null;
                // Ranks the commands for the code line: USSD is -1, phone -2, SMS -3 and link -4.
                // The highest rank wins, and on a tie the first one wins because the comparison is
                // strict. For [Link, SMS, USSD] the ranks are -4, -3 and -1, so position 2 is
                // chosen and its USSD code is shown.
                int gCommand = -1, gPhone = -2, gSms = -3, gLink = -4, gTmp = -5;
                int max = -5, pos = 0;
                for (int i = 0; i < item.getItemsCount(); i++) {
                    command = item.getItemByPosition(i);
                    if (command instanceof USSDItem) {
                        gTmp = gCommand;
                    } else if (command instanceof SMSItem) {
                        gTmp = gSms;
                    } else if (command instanceof Link) {
                        gTmp = gLink;
                    } else if (command instanceof Phone) {
                        gTmp = gPhone;
                    }
                    if (gTmp > max) {
                        max = gTmp;
                        pos = i;
                    }
                }
                command = item.getItemByPosition(pos);
                if (command instanceof USSDItem) {
                    USSDItem ussdItem = (USSDItem) command;
                    tv.setText(context.getString(R.string.code) + ussdItem.getFormattedUssd());
                } else if (command instanceof SMSItem) {
                    SMSItem smsItem = (SMSItem) command;
                    tv.setText(context.getString(R.string.code) + smsItem.getFormattedSmsText());
                } else if (command instanceof Link) {
                    tv.setText(R.string.move_to_website);
                } else if (command instanceof Phone) {
                    Phone phoneItem = (Phone) command;
                    tv.setText(context.getString(R.string.number) + phoneItem.getNumber());
                }
            }
        }

        return buttonsGroup;
    }

    @Override
    protected void executeCommand(Context context, CommandGroupItem command) {
        if (ODPApplication.isNetworkAvaiable() && !TextUtils.isEmpty(command.getService())
                && UserAccount.hasCredentials()) {
            // Order command through the service
            L.e("odp: executeCommand: try execute using bNumber");
            showConfirmDialog(context, command);
        } else if (!ODPApplication.isNetworkAvaiable() && !TextUtils.isEmpty(command.getService())
                && command.getItemsCount() == 0) {
            // The context must be an Activity for these simple dialogs.
            DialogUtils.showSimpleDialogOk((Activity) context, Util.getString(R.string.network_not_available));
        } else if (!UserAccount.hasCredentials()
                && ODPApplication.isNetworkAvaiable() && !TextUtils.isEmpty(command.getService())
                && command.getItemsCount() == 0) {
            DialogUtils.showSimpleDialogOk((Activity) context, Util.getString(R.string.authorize_required));
        } else {
            // Offline command
            L.e("odp: executeCommand: try execute offline");
            executeOfflineCommand(context, command);
        }
    }

    @Override
    public void executeOfflineCommand(Context context, CommandGroupItem command) {
        // Offline command
        if (command.hasPhone() && ODPApplication.isPhone()) {
            Phone phone = command.getPhone();
            if (context instanceof ODPMainScreen) {
                callPhone(context, phone.getNumber().toString());
                LogDB.callPhone(command.getGAPath(),
                        phone.getNumber().toString());
            }
        } else if (command.hasOfflineUSSD() && ODPApplication.isPhone()) {
            processUSSD(command, context);
        } else if (command.hasSMSItem() && ODPApplication.isPhone()) {
            SMSItem sms = command.getSMSItem();
            // If a button was already bound for this SMS, clicking it reuses that button's
            // listener, including its parameter checks. Otherwise the message is sent directly,
            // with empty text when no formatted text exists, and then logged.
            View view = command.getCommandView(sms);
            if (view != null) {
                view.performClick();
            } else {
                String number = sms.getNumber().toString();
                String text = "";
                if (sms.getFormattedSmsText() != null) {
                    text = sms.getFormattedSmsText().toString();
                }
                sendSMSwithDialog(context, number, text);
                LogDB.sendSMS(command.getGAPath(), number, text);
            }
        }
    }

    /**
     * Builds a card tile for any menu item. The icon comes first from a bundled icon by name, then
     * from a remote image loaded at 80dp, and otherwise it is left unset. Only a CardItem that has
     * not been viewed shows a badge reading 1. Tapping the tile opens ODPMainScreen with the
     * SHOW_MENU action and the item's id as menu_id.
     */
    public void addShortCard(final Context context, final MenuItem menuItem, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.card_item, parent, false);
        AsyncImageView icon = (AsyncImageView) v.findViewById(android.R.id.icon);
        TextView text1 = (TextView) v.findViewById(android.R.id.text1);
        TextView text2 = (TextView) v.findViewById(android.R.id.text2);
        text1.setTypeface(ODPApplication.boldTypeface);
        text2.setTypeface(ODPApplication.normalTypeface);

        int size = ODPApplication.convertDipToPixels(80);
        Drawable iconDrawable = IconLoader.getNormalIcon(menuItem.getIcon());
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        } else if (menuItem.hasImage()) {
            icon.loadImage(menuItem.getImage().toString(), 0, size);
        } else {
            icon.setTag(null);
        }

        text1.setText(menuItem.getTitle());
        if (menuItem instanceof CardItem) {
            CardItem cardItem = (CardItem) menuItem;
            if (!cardItem.isViewed()) {
                TextView badge = (TextView) v.findViewById(R.id.badge);
                badge.setVisibility(View.VISIBLE);
                badge.setText("1");
            }
        }

        parent.addView(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ODPMainScreen.class);
                intent.setAction("com.evsario.odp.intent.SHOW_MENU");
                intent.putExtra("menu_id", menuItem.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void addShortCard(final Context context, final CardItem cardItem, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.card_item, parent, false);
        AsyncImageView icon = (AsyncImageView) v.findViewById(android.R.id.icon);
        TextView text1 = (TextView) v.findViewById(android.R.id.text1);
        TextView text2 = (TextView) v.findViewById(android.R.id.text2);
        text1.setTypeface(ODPApplication.normalTypeface);
        text2.setTypeface(ODPApplication.normalTypeface);
        int size = ODPApplication.convertDipToPixels(80);
        Drawable iconDrawable = IconLoader.getNormalIcon(cardItem.getIcon());
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        } else if (cardItem.hasImage()) {
            icon.loadImage(cardItem.getImage().toString(), 0, size);
        } else {
            icon.setTag(null);
        }
        text1.setText(cardItem.getTitle());
        text2.setText(cardItem.hasShortDescription() ? cardItem.getShortDescription().getDescription() : cardItem.getDescription());
        if (!cardItem.isViewed()) {
            TextView badge = (TextView) v.findViewById(R.id.badge);
            badge.setVisibility(View.VISIBLE);
            badge.setText("1");
        }
        parent.addView(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ODPMainScreen.class);
                intent.setAction("com.evsario.odp.intent.SHOW_MENU");
                intent.putExtra("menu_id", cardItem.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * card must not be null, since its title and icon are read unconditionally. The short
     * description appears only for a CardItem that has one.
     */
    public void addShortCardDashboard(Context context, MenuItem card, ViewGroup parent) {
        CardItem cardItem = null;
        if (card != null && card instanceof CardItem) {
            cardItem = (CardItem) card;
        }
        View view = getInflater(context).inflate(R.layout.short_card, parent, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(ODPApplication.boldTypeface);
        title.setText(card.getTitle());

        TextView txDescription = (TextView) view.findViewById(R.id.description);
        txDescription.setTypeface(ODPApplication.normalTypeface);
        if (cardItem != null && cardItem.hasShortDescription()) {
            ShortDescriptionItem sd = cardItem.getShortDescription();
            txDescription.setText(sd.getDescription());
        }


        AsyncImageView image = (AsyncImageView) view.findViewById(R.id.icon);
        final Drawable iconDrawable = IconLoader.getNormalIcon(card.getIcon());
        if (iconDrawable != null) {
            image.setImageDrawable(iconDrawable);
        } else if (card.hasImage()) {
            // The remote image is requested at the screen width, capped at 800 pixels.
            int width = Math.min(ODPApplication.getScreenWidth(), 800);
            image.loadImage(card.getImage().toString(), width, 0);
        }


        // The click target is stored as an Intent tag for linkItemClickListener. The card id
        // becomes the intent's data, so id 42 gives the data "42" with the VIEW action.
        Intent intent = new Intent(context, ODPMainScreen.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(Integer.toString(card.getId())));
        view.setTag(intent);
        view.setOnClickListener(linkItemClickListener);

        int newItems = 0;
        // Only a GroupItem can show a badge, and only when its new-item count is above zero.
        if (card instanceof GroupItem) {
            newItems = ((GroupItem) card).getNewItemsCount(0);
        }
        if (newItems > 0) {
            TextView badge = (TextView) view.findViewById(R.id.badge);
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(newItems));
        }

        parent.addView(view);
    }

    /**
     * Decodes the cached icon bytes into an 84dp square BitmapDrawable. It returns null when the
     * cache holds no bytes or when building the drawable throws.
     */
    private Drawable getItemDrawable(MenuItem item) {
        Drawable d = null;

        byte b[] = FileCache.getPermanentFile(FileCache.getIconKey(item.getIcon()));
        int size = ODPApplication.convertDipToPixels(84);
        if (b != null) {
            try {
                d = new BitmapDrawable(ODPApplication.getInstance().
                        getResources(), BitmapFactory.decodeByteArray(b, 0, b.length));
                d.setBounds(0, 0, size, size);
            } catch (Throwable e) {
                e.printStackTrace();
                d = null;
            }
        }
        return d;
    }

    @Override
    public void addTable(Context context, ViewGroup parent, TableItem item) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.margin);
        ViewGroup container = (ViewGroup) parent.findViewById(R.id.list);

        final boolean isEmptyTitle = TextUtils.isEmpty(item.getTitle());
        boolean isFirstElement = container.getChildCount() == 1;

        if (isEmptyTitle && item.getCollapsed() == 1 && isFirstElement) {
            return;
        }

        TextView title = (TextView) parent.findViewById(R.id.group_name);
        if (isEmptyTitle) {
            if (isFirstElement) {
                title.setVisibility(View.GONE);
            }
        } else {
            title.setTypeface(ODPApplication.boldTypeface);
            title.setText(item.getTitle());
        }

        TableView tv = new TableView(context);
        tv.setPadding(padding, padding, padding, padding);
        tv.setCellPadding(context.getResources().getDimensionPixelSize(R.dimen.margin));
        tv.setAdapter(new TableItemAdapterTj(context, item));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, padding);

        container.addView(tv, params);

        if (TextUtils.isEmpty(item.getTitle())) {
            if (container.getTag() != null) {
                int visibility = ((Integer) container.getTag()).intValue();
                tv.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
            }
        } else {
            if (item.getCollapsed() != 2) {
                // The starting visibility is inverted so that the whole-container toggle below
                // leaves the table in its intended state.
                tv.setVisibility(item.getCollapsed() == 0 ?
                        View.GONE : View.VISIBLE);
                Drawable d = context.getResources().getDrawable(R.drawable.ic_expand);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                title.setCompoundDrawables(null, null, d, null);
                title.setOnClickListener(new CollapsableViewClickListener(title, container));

                setupCollapsableBlockAndItemsInThatBlock(title, container);
            }
        }
    }

    @Override
    public void showTarifNotFoundDialog(Context context) {
        TextView message = new TextView(context);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.textSizeLarge));
        message.setTypeface(ODPApplication.normalTypeface);
        message.setTextColor(context.getResources().getColor(R.color.text_color_dark));
        message.setLinkTextColor(context.getResources().getColor(R.color.text_color_dark));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.margin);
        message.setPadding(padding, padding, padding, padding);
        SpannableString s = new SpannableString(context.getText(R.string.tarif_not_found));
        Linkify.addLinks(s, Linkify.WEB_URLS);
        message.setText(s);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        Dialog d = new AlertDialog.Builder(context)
                .setTitle(R.string.tarif_not_found_title)
                .setView(message)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        d.show();
        getInstance().setDialogTypeface(d);
    }

    /**
     * Holds the header and its target through weak references, so the listener does not keep those
     * views alive. A TextView target toggles on its own, and any other target is treated as a
     * container and toggled child by child. When the toggle opens content, that content is
     * scrolled into view.
     */
    private class CollapsableViewClickListener implements View.OnClickListener {
        private WeakReference<TextView> title;
        private WeakReference<View> collapsableView;

        public CollapsableViewClickListener(TextView title, View description) {
            this.title = new WeakReference<TextView>(title);
            this.collapsableView = new WeakReference<View>(description);
        }

        @Override
        public void onClick(View view) {
            TextView t = title.get();
            View desc = collapsableView.get();
            if (t != null || desc != null) {
                boolean open;
                if (desc instanceof TextView) {
                    open = setupCollapsableBlock(t, desc);
                } else {
                    open = setupCollapsableBlockAndItemsInThatBlock(t, desc);
                }

                if (open) {
                    ensureVisible(desc, 500);
                }
            }
        }
    }

    /**
     * Flips the view between GONE and VISIBLE, swaps the header's right arrow, and records the new
     * state in the view's tag. It returns true when the view is now open: a GONE view becomes
     * VISIBLE, gets the collapse icon and returns true.
     */
    private boolean setupCollapsableBlock(TextView title, View collapsableView) {
        boolean open = collapsableView.getVisibility() == View.GONE;
        int visibility = open ? View.VISIBLE : View.GONE;
        collapsableView.setVisibility(visibility);

        Drawable[] img = title.getCompoundDrawables();
        img[2] = title.getContext().getResources().getDrawable(
                open ? R.drawable.ic_collapse : R.drawable.ic_expand);
        img[2].setBounds(0, 0, img[2].getIntrinsicWidth(), img[2].getIntrinsicHeight());
        collapsableView.setTag(Integer.valueOf(open ? View.VISIBLE : View.GONE));
        title.setCompoundDrawables(img[0], img[1], img[2], img[3]);

        return open;
    }

    /**
     * Flips every child except the header separately, so children already in mixed states stay
     * mixed. The returned state, the icon and the container tag all follow the last child. A
     * container with no children other than the header returns false and shows the expand icon.
     */
    private boolean setupCollapsableBlockAndItemsInThatBlock(TextView title, View collapsableView) {
        boolean open = false;
        for(int i = 0; i < ((LinearLayout)collapsableView).getChildCount(); i++){
            View item = ((LinearLayout)collapsableView).getChildAt(i);
            if (item != title) {
                open = item.getVisibility() == View.GONE;
                int visibility = open ? View.VISIBLE : View.GONE;
                item.setVisibility(visibility);
            }
        }

        Drawable[] img = title.getCompoundDrawables();
        img[2] = title.getContext().getResources().getDrawable(
                open ? R.drawable.ic_collapse : R.drawable.ic_expand);
        img[2].setBounds(0, 0, img[2].getIntrinsicWidth(), img[2].getIntrinsicHeight());
        title.setCompoundDrawables(img[0], img[1], img[2], img[3]);
        collapsableView.setTag(Integer.valueOf(open ? View.VISIBLE : View.GONE));

        return open;
    }

    /**
     * Adds a footer to a card with a website button, shown when the card has a URL, and a share
     * button, shown when it has a URL or command groups that contain commands. The footer is added
     * only if at least one of the two buttons is shown.
     */
    public void addCardAppendix(final Context context, ViewGroup container, final CardItem cardItem) {
        View view = getInflater(context).inflate(R.layout.card_item_appendix, container, false);
		boolean addView = false;
        if (!TextUtils.isEmpty(cardItem.getUrlToWebSite())) {
            Button goToWebSiteButton = (Button) view.findViewById(R.id.go_to_website);
			goToWebSiteButton.setTypeface(ODPApplication.normalTypeface);
			goToWebSiteButton.setVisibility(View.VISIBLE);
            goToWebSiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogDB.mxGoToWebSite(cardItem.getGAPath(), cardItem.getUrlToWebSite());
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cardItem.getUrlToWebSite()));
                    context.startActivity(browserIntent);
                }
            });
            addView = true;
        }

        if (addView || cardItem.hasCommandGroupsThatHaveCommands()) {
			Button shareButton = (Button) view.findViewById(R.id.share_button);
			shareButton.setTypeface(ODPApplication.normalTypeface);
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String messageText = "";
					// The shared text starts with the card title, followed by each non-empty
					// command group rendered by getShareAsText, or by a single website line when
					// the card has no such groups. Each part is preceded by a blank line.
					if (cardItem.hasCommandGroupsThatHaveCommands()) {
						for (int i = 0; i < cardItem.getItemsCount(); i++) {
							MenuItem menuItem = cardItem.getItemByPosition(i);
							if (menuItem instanceof CommandGroupItem) {
								if (((CommandGroupItem) menuItem).getItemsCount() > 0) {
									CommandGroupItem item = (CommandGroupItem) menuItem;
									messageText += "\r\n\r\n";
									messageText += getShareAsText(context, item);
								}
							}
						}
					} else {
						messageText = "\r\n\r\n" + context.getString(R.string.move_to_website) + " - " + cardItem.getUrlToWebSite();
					}

					if (!android.text.TextUtils.isEmpty(messageText)) {
						messageText = cardItem.getTitle() + messageText;
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, messageText);
						context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_command_title)));
					}
					// The share is logged whether or not the chooser was opened.
					LogDB.mxShare(cardItem.getGAPath());
				}
			});
			addView = true;
		}

        if (addView) {
			container.addView(view);
		}
    }

    /**
     * Produces the group title and then one line per command, where the first matching type in
     * this order decides the format. A combined item with both USSD and SMS contributes two lines.
     */
    public String getShareAsText(Context context, CommandGroupItem commandGroupItem) {
        StringBuilder sb = new StringBuilder();
        sb.append(commandGroupItem.getTitle()).append("\n");
        for (int i = 0, N = commandGroupItem.getItemsCount(); i < N; i++) {
            MenuItem command = commandGroupItem.getItemByPosition(i);
            if (command instanceof UssdSmsItem) {
                UssdSmsItem item = (UssdSmsItem) command;
                if (item.hasUssd()) {
                    sb.append(item.getFormattedUssd(context)).append("\n");
                }
                if (item.hasSms()) {
                    sb.append(item.getFormattedSms(context)).append("\n");
                }
            } else if (command instanceof Link) {
                Link item = (Link) command;
                sb.append(item.getFormatted(context)).append("\n");
            } else if (command instanceof Phone) {
                Phone item = (Phone) command;
                sb.append(item.getFormatted(context)).append("\n");
            } else if (command instanceof USSDItem) {
                USSDItem item = (USSDItem) command;
                sb.append(item.getFormattedUssd(context)).append("\n");
            } else if (command instanceof SMSItem) {
                SMSItem item = (SMSItem) command;
                sb.append(item.getFormattedSms(context)).append("\n");
            }
        }
        return sb.toString();
    }

    @Override
    public View addCommand(Context context, MenuItem command, ViewGroup parent, View.OnClickListener contactsClickListener) {
        Button button = (Button) parent.findViewById(android.R.id.button1);
        TextView tv;
        if (button == null) {
            button = (Button) parent.findViewById(android.R.id.button2);
            tv = (TextView) parent.findViewById(android.R.id.text2);
        } else {
            tv = (TextView) parent.findViewById(android.R.id.text1);
        }
        tv.setTypeface(ODPApplication.normalTypeface);
        button.setTypeface(ODPApplication.boldTypeface);
        if (command instanceof UssdSmsItem) {
            UssdSmsItem item = (UssdSmsItem) command;
            if (item.hasUssd()) {
                button.setTag(TAG_ACTION, ClickAction.USSD(item));
                button.setText(item.getTitle());
                tv.setText(context.getString(R.string.code) + item.getFormattedUssd());
            }
            if (item.hasSms()) {
                button.setTag(TAG_ACTION, ClickAction.SMS(item));
                tv.setText(context.getString(R.string.code) + item.getFormattedSmsText());
            }
        } else if (command instanceof Link) {
            Link item = (Link) command;
            button.setTag(TAG_ACTION, ClickAction.LINK(item));
            button.setText(item.getTitle());
            tv.setText(context.getString(R.string.link) + item.getLink());
        } else if (command instanceof Phone) {
            Phone item = (Phone) command;
            button.setTag(TAG_ACTION, ClickAction.PHONE(item));
            button.setText(item.getTitle());
            tv.setText(context.getString(R.string.number) + item.getNumber());
        } else if (command instanceof USSDItem) {
            USSDItem item = (USSDItem) command;
            button.setTag(TAG_ACTION, ClickAction.USSD1(item));
            button.setText(item.getTitle());
            tv.setText(context.getString(R.string.code) + item.getFormattedUssd());
        } else if (command instanceof SMSItem) {
            SMSItem item = (SMSItem) command;
            button.setTag(TAG_ACTION, ClickAction.SMS1(item));
            button.setText(item.getTitle());
            tv.setText(context.getString(R.string.code) + item.getFormattedSmsText());
        }

        button.setOnClickListener(commandClickListener);
        parent.setVisibility(View.VISIBLE);
        return parent;
    }

    /**
     * Inflating with attachToRoot set to true appends the separator layout straight into
     * viewGroup.
     */
    public void addSeparator(ViewGroup viewGroup) {
        LayoutInflater.from(ODPApplication.getInstance()).inflate(R.layout.vertical_separator, viewGroup, true);
    }

	public static void addSeparatorTo(ViewGroup parent) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ODPApplication.convertDipToPixels(1));
		ImageView separator = new ImageView(parent.getContext());
		separator.setImageResource(R.drawable.separator_line_margin);

		parent.addView(separator, params);
	}

    @Override
    public void showNewsItem(final NewsItem item, ViewGroup mOffer, ViewGroup mContent, LayoutInflater inflater) {
        mContent.removeAllViews();
        mOffer.removeAllViews();

        View textBlock = inflater.inflate(R.layout.news_text, mContent, false);
        View emptyViewMargin = textBlock.findViewById(R.id.margin_view_for_empty_image);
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
            Bitmap bitmap = getInstance().getNewsImage(item.getImage());
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                emptyViewMargin.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
            }
        } else {
            emptyViewMargin.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        }
        mContent.addView(textBlock);

        ViewGroup commandGroupContainer = (ViewGroup) inflater.inflate(R.layout.command_group_container, mContent, false);
        mContent.addView(commandGroupContainer);
        int viewsRendered = 0;

        if (!android.text.TextUtils.isEmpty(item.getLink())) {
            final Link link = new Link(item.getLink());
            link.setTitle(inflater.getContext().getString(R.string.news_more));
            // The prefix distinguishes offer links from news links when the open is logged.
            link.setPrefix(item.hasOffer() ? "offer:/" : "news:/");

            Button button = (Button) commandGroupContainer.findViewById(android.R.id.button1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(link.getLink().toString()));
                    v.getContext().startActivity(intent);
                    LogDB.openLink(link.getGAPath(), link.getLink().toString());
                }
            });
            button.setText(R.string.open_link);
            commandGroupContainer.findViewById(R.id.container1).setVisibility(View.VISIBLE);
            viewsRendered++;
        }

        if (item.hasOffer()) {
            mOffer.setVisibility(View.VISIBLE);
            // Math.min with 1 means the offer group is added at most once, whatever its command
            // count.
            for (int i = 0, N = Math.min(item.getOffer().getItemsCount(), 1); i < N; i++) {
                getInstance().addCommandGroup(inflater.getContext(), item.getOffer(), commandGroupContainer,
                        false, null);

                if (viewsRendered++ == 2) {
                    break;
                }
            }
        } else {
            mOffer.setVisibility(View.GONE);
        }

        if (item.getItemId() > 0 && viewsRendered < 2) {
            Button button;
            if (viewsRendered == 0) {
                button = (Button) commandGroupContainer.findViewById(android.R.id.button1);
                commandGroupContainer.findViewById(R.id.container1).setVisibility(View.VISIBLE);
            } else {
                button = (Button) commandGroupContainer.findViewById(android.R.id.button2);
                commandGroupContainer.findViewById(R.id.container2).setVisibility(View.VISIBLE);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), ODPMainScreen.class);
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(String.valueOf(item.getItemId())));
                    v.getContext().startActivity(i);
                }
            });
            viewsRendered++;
        }

        // The code lines that addCommandGroup filled in are hidden, so only the buttons show.
        commandGroupContainer.findViewById(android.R.id.text1).setVisibility(View.GONE);
        commandGroupContainer.findViewById(android.R.id.text2).setVisibility(View.GONE);
        View v = commandGroupContainer.findViewById(R.id.share_button);
        // The share button chooses its content in this order: the offer group through
        // shareAsClickListener, then the bare link, then the title and description.
        if (viewsRendered > 0 && item.hasOffer()) {
            v.setTag(item.getOffer());
            v.setOnClickListener(getInstance().shareAsClickListener);
        } else if (!android.text.TextUtils.isEmpty(item.getLink())) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.share(item.getLink(), v.getContext());
                }
            });
        } else {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.share(item.getTitle() + "\n" + item.getDescription(),
                            v.getContext());
                }
            });
        }
    }

    @Override
    protected void openLink(Context context, String url) {
        if (url.trim().toLowerCase().contains("&openinsideapp")) {
            Intent i = new Intent(context, ODPMainScreen.class);
            i.setAction("com.evsario.odp.intent.SHOW_URL_INTERNAL");
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            i.putExtra("DATA", url);
            context.startActivity(i);
        } else {
            super.openLink(context, url);
        }
    }

    @Override
    protected void processUSSD(CommandGroupItem command, Context context) {
        USSDItem ussd = command.getUSSDItem();
        ExecuteCommandDialog executeCommandDialog = new ExecuteCommandDialog();
        executeCommandDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        executeCommandDialog.setItem(ussd);
        executeCommandDialog.show(((AppCompatActivity)context).getSupportFragmentManager(), null);
    }

    @Override
    public void addTile(final Context context, final CardItem card, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.tile, parent, false);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(ODPApplication.boldTypeface);
        title.setText(card.getPromotitle());

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setTypeface(ODPApplication.normalTypeface);
        if (card.hasShortDescription()) {
            ShortDescriptionItem sd = card.getShortDescription();
            description.setText(sd.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        Intent intent = new Intent(context, ODPMainScreen.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(Integer.toString(card.getId())));
        view.setTag(intent);
        view.setOnClickListener(tileButtonMoreClickListener);

        AsyncImageView image = (AsyncImageView) view.findViewById(R.id.icon);
        if (card.hasImage()) {
            int width = Math.min(ODPApplication.getScreenWidth(), 800);
            image.loadImage(card.getImage().toString(), width, 0);
        }

        parent.addView(view);

    }

    @Override
    public void addNewsFeed(Context context, ViewGroup container, NewsFeed item) {
        View view = getInflater(context).inflate(R.layout.news_feed2, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(ODPApplication.boldTypeface);
        if (TextUtils.isEmpty(item.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(item.getTitle());
        }
        // The view is attached first, and updateNews then fills it, working only from the view
        // that was passed in.
        container.addView(view);
        updateNews(view);
    }

    @Override
    public void updateNews(View view) {
        ViewGroup container = (ViewGroup) view.findViewById(R.id.news_feed2);
        if (container != null) {
            container.removeAllViews();

            NewsItems news = ODPApplication.getInstance().getNews();
            if (news != null) {
                Context context = view.getContext();

                LayoutInflater inflater = getInflater(context);

                ODPApplication.convertDipToPixels(12);
                ODPApplication.convertDipToPixels(12);

                for (int i = 0, count = news.size(); i < count; i++) {
                    final NewsItem item = news.get(i);
                    String s = item.hasOffer() ? "offer:/" : "news:/";
                    String path = s + item.getTitle();
                    // When home logging is on, each listed item records a page view such as
                    // "news:/Title", or "offer:/Title" for an item with an offer.
                    if (ODPApplication.LOG_HOME) {
                        LogDB.pageView(path);
                    }
                    View v = inflater.inflate(R.layout.news_feed_item, container, false);

                    TextView newsDate = (TextView) v.findViewById(R.id.news_date);
                    newsDate.setTypeface(ODPApplication.normalTypeface);
                    newsDate.setText(item.getFormatedPubdate());

                    TextView newsTitle = (TextView) v.findViewById(R.id.news_title);
                    newsTitle.setText(item.getTitle());
                    newsTitle.setTypeface(ODPApplication.normalTypeface);

                    TextView newsDescription = (TextView) v.findViewById(R.id.news_description);
                    newsDescription.setVisibility(View.GONE);

                    v.setTag(item.getGuid());
                    v.setOnClickListener(newsItemClickListener);

                    View separator = LayoutInflater.from(view.getContext()).inflate(R.layout.line_separator_margin, container, false);
                    container.addView(separator);

                    container.addView(v);
                }
            }
        }
    }

    @Override
    public void addContentOrderButtons(Context context, ContentCard card, ViewGroup parent) {
        if (card.hasUSSD() || card.hasSMS() || card.hasUrl() || card.hasCall()) {
            View view = getInflater(context).inflate(R.layout.content_order, parent, false);

            TextView priceTitle = (TextView) view.findViewById(R.id.rbt_cost_title);
            TextView priceValue = (TextView) view.findViewById(R.id.rbt_cost_value);
            priceTitle.setTypeface(ODPApplication.boldTypeface);
            priceValue.setTypeface(ODPApplication.normalTypeface);
            priceValue.setText(card.getPrice());

            Button button = (Button) view.findViewById(android.R.id.button1);
            button.setTypeface(ODPApplication.boldTypeface);
            final TextView text = (TextView) view.findViewById(android.R.id.text1);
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

            // The name, the price and the ContentClickAction are stored under the same keys as
            // TAG_TEXT, TAG_PRICE and TAG_ACTION, so the click listeners can read them back.
            button.setTag(R.id.title, card.getName());
            button.setTag(R.id.price, card.getPrice());
            if (card.hasUSSD()) {
                text.setText(card.getUSSD());
                button.setTag(R.layout.command, ContentClickAction.USSD(card.getUSSD()));

                if (!ODPApplication.isPhone()) {
                    button.setEnabled(false);
                }
            } else if (card.hasSMS()) {
                text.setText(card.formatSMS(context));
                button.setTag(R.layout.command, ContentClickAction.SMS(card.getSMSNumber(), card.getSMSText()));

                if (!ODPApplication.isPhone()) {
                    button.setEnabled(false);
                }
            } else if (card.hasUrl()) {
                text.setText(card.getUrl());
                button.setTag(R.layout.command, ContentClickAction.LINK(card.getUrl()));
            } else if (card.hasCall()) {
                text.setText(card.getCallNumber());
                button.setTag(R.layout.command, ContentClickAction.PHONE(card.getCallNumber()));
            }

            parent.addView(view);
        }
    }
}
