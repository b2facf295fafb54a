/*
 * Shows a message in an AlertDialog with a single OK button. Every overload passes a resolved
 * string or null listeners on to the four-argument method. That method puts in a dismissing OK
 * listener, shows the dialog and then applies the app's typeface through UIHelper.
 */
package com.evsario.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.evsario.odp.beeline.ui.fragment.UIHelper;

import tj.beeline.odp.R;

/**
 * Message dialogs with a single OK button.
 */
public class DialogUtils {

    /**
     * The id is looked up with the activity's getString, so it must name a string resource.
     */
    public static void showSimpleDialogOk(Activity activity, int messageId) {
        showSimpleDialogOk(activity, activity.getString(messageId));
    }

    public static void showSimpleDialogOk(Activity activity, String message) {
        showSimpleDialogOk(activity, message, null, null);
    }

    public static void showSimpleDialogOk(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        showSimpleDialogOk(activity, message, okListener, null);
    }

    /**
     * A null OK listener just closes the dialog; a null cancel listener lets the back key close it
     * with no further action.
     */
    public static void showSimpleDialogOk(Activity activity, String message, DialogInterface.OnClickListener okListener,
            DialogInterface.OnCancelListener cancelListener) {
        if (okListener == null) {
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        Dialog d = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setOnCancelListener(cancelListener)
                .setPositiveButton(R.string.ok_button, okListener)
                .create();
        d.show();
        // Runs after show(), once the AlertDialog has created the content views the typeface is
        // applied to.
        UIHelper.getInstance().setDialogTypeface(d);
    }
}
