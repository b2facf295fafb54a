package com.evsario.odp.beeline.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.evsario.odp.beeline.ui.fragment.UIHelper;

import java.util.ArrayList;

/**
 * Dialog that lists strings and reports the position the user picks.
 */
public class ListDialog {

    public interface ListDialogSelectItemListener {
        void onItemSelected(int position);
    }

    /**
     * A pick closes the dialog and passes the item's position in items to the listener; the back
     * key closes it without a call.
     */
    public static void showDialog(Activity activity, String title, ArrayList<String> items,
            final ListDialogSelectItemListener listener) {
        Dialog d = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(true)
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onItemSelected(which);
                        }
                    }
                })
                .create();
        d.show();
        UIHelper.getInstance().setDialogTypeface(d);
    }
}
