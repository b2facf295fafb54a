/*
 * Shows a dialog for one USSD menu item. It builds input fields for any parameters in the item's
 * USSD string, previews the final command in a confirmation text, and on confirm hands the command
 * to IntentUtils.sendActionCall and closes. setItem must be called before the view is created,
 * because onViewCreated reads the item once. Parameters pass through two view tags: the format
 * string kept on the confirmation TextView, and the EditText list that UIHelper.addParameters
 * stores on mButton under R.layout.field. A contact picker runs after the host activity reports
 * READ_CONTACTS granted, and a picked number arrives through a broadcast the dialog listens for
 * while resumed.
 */
package com.evsario.odp.beeline.dialogs;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.ussdmenu.data.CommandGroupItem;
import com.evsario.ussdmenu.data.FieldItem;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.USSDItem;
import com.evsario.utils.IntentUtils;
import com.evsario.utils.PermissionHandler;
import com.evsario.utils.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;

import tj.beeline.odp.R;

public class ExecuteCommandDialog extends DialogFragment {
    private static final int ACTION_SEND_USSD = 1;

    /**
     * Holds the parameter fields and the confirmation text, both added at runtime.
     */
    private LinearLayout mContent;
    private Button mButton;
    private ImageButton mImageButton;
    private MenuItem item;
    /**
     * Raw USSD string from the item; its segments are separated by '|', and segments starting with
     * "field~" mark parameter slots.
     */
    private String mCommand;
    /**
     * Stays 0 unless the item has a non-empty USSD string, in which case the click handler sends
     * nothing.
     */
    private int mAction;

    /**
     * Created by addConfirmationText; its tag holds the format string with %n$s placeholders that
     * the text watchers and substituteParameters fill.
     */
    private TextView message;

    public ExecuteCommandDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide the framework ids custom, button1, button2 and closeButton that
        // are looked up below.
        View v = inflater.inflate(R.layout.execute_command_dialog, container, false);
        mContent = (LinearLayout) v.findViewById(android.R.id.custom);
        mButton = (Button) v.findViewById(android.R.id.button1);
        mButton.setTypeface(ODPApplication.normalTypeface);
        mImageButton = (ImageButton) v.findViewById(android.R.id.button2);
        ImageButton ib1 = (ImageButton) v.findViewById(android.R.id.closeButton);
        ib1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExecuteCommandDialog.this.dismiss();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only a USSDItem gets content; any other item type leaves the dialog body empty.
        if (item != null) {
            if (item instanceof USSDItem) {
                showUssdItem((USSDItem) item);
            }
        }
    }

    private View.OnClickListener mExecuteCommand = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a '|' the raw command is sent unchanged; otherwise each slot is replaced
            // with the current field text.
            String command = mCommand;

            if (hasParameters())
                command = substituteParameters();

            switch (mAction) {
                case ACTION_SEND_USSD:
                    sendUSSD(command);
                    break;
            }

            // The dialog closes even when mAction matched no case, so nothing was sent.
            dismiss();
        }
    };

    public void setItem(MenuItem item) {
        this.item = item;
    }

    private void showUssdItem(USSDItem item) {
        // The title falls back from the item's own title, to its CommandGroupItem parent's command
        // title, to a default string; here it only decides which button is shown.
        CharSequence title = getString(R.string.default_command_title);

        if (!TextUtils.isEmpty(item.getTitle())) {
            title = item.getTitle();
        } else if (item.getParent() != null && item.getParent() instanceof CommandGroupItem) {
            if (!TextUtils.isEmpty(((CommandGroupItem) item.getParent()).getCommandTitle())) {
                title = ((CommandGroupItem) item.getParent()).getCommandTitle();
            }
        }

        // A title starting with "icon_" swaps the text button for the image button; both share the
        // same click handler and are enabled together.
        if (!TextUtils.isEmpty(title) && title.toString().startsWith("icon_")) {
            mImageButton.setOnClickListener(mExecuteCommand);
            mImageButton.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.GONE);
        }

        mButton.setText(R.string.CONTINUE);

        // Clearing the transformation method shows the label as written, without any all-caps
        // styling from the button theme.
        mButton.setTransformationMethod(null);
        // Both buttons start disabled. They are enabled right away when the command has no
        // parameters, or by the text watchers once every field validates.
        mButton.setEnabled(false);
        mImageButton.setEnabled(false);
        mButton.setOnClickListener(mExecuteCommand);

        if (!TextUtils.isEmpty(item.getUSSD())) {
            mCommand = item.getUSSD().toString();

            mAction = ACTION_SEND_USSD;
            if (hasParameters()) {
                if (item.isUssdHasParameters()) {
                    UIHelper.getInstance().addParameters(getActivity(), item, mButton, mContent, contactsClickListener);

                    // The fields are read from mButton's tag; their list order is used as the
                    // positional argument order for the format string.
                    final ArrayList<EditText> editors = (ArrayList<EditText>) mButton.getTag(R.layout.field);
                    if (editors != null) {
                        for (final EditText editText : editors) {
                            editText.addTextChangedListener(new SimpleTextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // message is created by addConfirmationText after these
                                    // watchers are attached, but watchers only run on later edits,
                                    // so it is set by then.
                                    String formattedCommand = message.getTag().toString();

                                    // Every field is re-read on each change because the format
                                    // needs every positional argument; one invalid field keeps
                                    // both buttons disabled.
                                    String[] params = new String[editors.size()];
                                    boolean isValid = true;
                                    for (int i = 0; i < editors.size(); i++) {
                                        EditText et = editors.get(i);
                                        params[i] = et.getText().toString();

                                        FieldItem fieldItem = (FieldItem) et.getTag();
                                        if (!fieldItem.isValid(et.getText())) {
                                            isValid = false;
                                        }
                                    }
                                    message.setText(getContext().getString(R.string.dialog_send_ussd_confirmation_message,
                                            String.format(formattedCommand, params)));

                                    mButton.setEnabled(isValid);
                                    mImageButton.setEnabled(isValid);
                                }
                            });
                        }
                    }
                }
            } else {
                mButton.setEnabled(true);
                mImageButton.setEnabled(true);
            }

            addConfirmationText();
        }
    }

    private void addConfirmationText() {
        // Inflated without attaching so it can be set up before addView appends it after any
        // parameter fields.
        message = (TextView) getActivity().getLayoutInflater().inflate(R.layout.execute_command_dialog_text, mContent, false);
        message.setTypeface(ODPApplication.normalTypeface);
        String formattedCommand = mCommand;

        // The escape is needed because a bare '|' means alternation in a split regex. For
        // "*100*|field~a|#" the pieces are "*100*", "field~a" and "#", which give "*100*%1$s#" and
        // a first preview of "*100*#".
        String[] arr = formattedCommand.split("\\|");
        formattedCommand = "";

        // Each "field~" segment becomes a positional format placeholder (%1$s, %2$s, ...)
        int i = 0;
        for(String s : arr) {
            if (s.startsWith("field~")) {
                formattedCommand += "%" + (i + 1) + "$s";
                i++;
            }
            else {
                formattedCommand += s;
            }
        }

        // One empty string per slot, so the first preview shows the command with blank parameters.
        String[] emptyParams = new String[i];
        Arrays.fill(emptyParams, "");
        message.setText(getContext().getString(R.string.dialog_send_ussd_confirmation_message,
                String.format(formattedCommand, emptyParams)));
        message.setTag(formattedCommand);
        mContent.addView(message);
    }

    private boolean hasParameters() {
        // TextUtils.isEmpty also covers null, so an item without a USSD string reports no
        // parameters.
        return !TextUtils.isEmpty(mCommand) && mCommand.contains("|");
    }

    private String substituteParameters() {
        // Typed values replace the placeholders in list order: with "*100*%1$s#" and a field
        // holding "123" the result is "*100*123#". If no field list was stored, the format string
        // is returned as is, placeholders included.
        String formattedCommand = message.getTag().toString();

        ArrayList<EditText> editors = (ArrayList<EditText>) mButton.getTag(R.layout.field);
        if (editors != null) {
            String[] params = new String[editors.size()];
            for (int i = 0; i < editors.size(); i++) {
                EditText et = editors.get(i);
                params[i] = et.getText().toString();
            }
            formattedCommand = String.format(formattedCommand, params);
        }

        return formattedCommand;
    }

    private void sendUSSD(String command) {
        IntentUtils.sendActionCall(getActivity(), command);
    }

    private View.OnClickListener contactsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs the picker only after the host ODPMainScreen reports READ_CONTACTS granted; the
            // cast means this dialog must be shown from that activity. A denial does nothing.
            PermissionHandler.PermissionRequestListener permissionRequestListener = new PermissionHandler.PermissionRequestListener() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    // Started on the activity, so the result goes to ODPMainScreen under
                    // ACTIVITY_CONTACT rather than to this fragment.
                    getActivity().startActivityForResult(intent, ODPMainScreen.ACTIVITY_CONTACT);
                }

                @Override
                public void onDenied() {

                }

                @Override
                public void onDeniedPermanently() {

                }
            };

            ((ODPMainScreen) getActivity()).addPermissionSuccessAction(Manifest.permission.READ_CONTACTS,
                    permissionRequestListener, false);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as happens after onPause or after onReceive has unregistered it, so the
            // failure is ignored.
            getActivity().unregisterReceiver(contactsReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and dropped in onPause, so picked numbers are only taken while
        // the dialog is in the foreground.
        getActivity().registerReceiver(contactsReceiver, new IntentFilter("am.beeline.odp.ACTION_CONTANCT_PICKED"));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(contactsReceiver);
        } catch (Exception e) {
        }
    }

    private final BroadcastReceiver contactsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("am.beeline.odp.ACTION_CONTANCT_PICKED".equals(intent.getAction())) {
                final String tmp = intent.getStringExtra("DATA");
                // Keeps only digits: "+1 (555) 010" becomes "1555010".
                String num = tmp.replaceAll("[^\\d]", "");
                ArrayList<EditText> editors = (ArrayList<EditText>) mButton.getTag(R.layout.field);
                // Only the first field whose FieldItem input type is TYPE_CLASS_PHONE gets the
                // number; setting it also fires that field's watcher, which refreshes the preview
                // and validation.
                for (EditText editText : editors) {
                    FieldItem fieldItem = (FieldItem) editText.getTag();
                    if (fieldItem.getInputType() == InputType.TYPE_CLASS_PHONE) {
                        editText.setText(num);
                        break;
                    }
                }
                // Unregisters after one pick; the try blocks in onPause and onDetach absorb the
                // second unregister, which then fails.
                getActivity().unregisterReceiver(this);
            }
        }
    };
}
