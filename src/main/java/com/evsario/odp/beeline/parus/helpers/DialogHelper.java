/*
 * Builds Android dialogs for an Activity: a one-button message dialog, a two-button confirmation
 * dialog, and a balance menu that sends a balance request in the background. The two builder
 * methods only create their dialogs and leave showing them to the caller, while showBalance shows
 * its own menu, progress dialog and result. Each balance request runs through AsyncTask: a
 * progress dialog that cannot be cancelled is shown on the UI thread, ParusApi.getBalance runs on
 * a worker thread, and the result dialog is built back on the UI thread.
 */
package com.evsario.odp.beeline.parus.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.models.ApiResponse;
import com.evsario.odp.beeline.parus.models.UILocalization;

import java.text.NumberFormat;
import java.util.Locale;

import tj.beeline.odp.R;

/**
 * Общие методы для работы с диалогами
 * @see Dialog
 */
public class DialogHelper
{
    /**
     * Создаёт диалог с сообщением
     * @param context - контекст
     * @param title - заголовок
     * @param message - сообщение
     * @return экземпляр диалога
     */
    public static Dialog getDialog(Context context, String title, String message)
    {
        // These casts throw ClassCastException unless context is an Activity whose application is
        // an ODPApplication; they exist only to reach the localized OK caption.
        final Activity activity = ((Activity)context);
        final ODPApplication application = (ODPApplication)activity.getApplication();
        final UILocalization uiLocalization = application.getUiLocalization();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The only button just closes the dialog; the dialog is created but not shown, so the
        // caller must call show().
        builder.setPositiveButton(uiLocalization.getOK(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Создаёт диалог с подтверждением действия с двумя кнопками
     * @param context - контекст
     * @param title - заголовок
     * @param message - сообщение
     * @param okText - надпись на Положительной кнопке
     * @param cancelText - надпись на Отрицательной кнопке
     * @param clickListener - обработчик нажатия Положительной кнопки
     * @return экземпляр диалога
     */
    public static Dialog getConfirmDialog(Context context,
                                          String title,
                                          String message,
                                          String okText,
                                          String cancelText,
                                          DialogInterface.OnClickListener clickListener)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        // clickListener is attached unchanged to the positive button, so the confirmed action runs
        // only from there; the negative button only closes the dialog, and the result is again
        // returned unshown.
        alertDialog.setPositiveButton(okText, clickListener);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return alertDialog.create();
    }

    /**
     * Shows a two-option menu for card bankCardid and number ctn: request the balance by SMS, or
     * fetch it and show it in a dialog. Both options send the same getBalance call except the
     * third argument, 1 from the SMS option and 2 from the display option.
     */
    public static void showBalance(final int bankCardid, final String ctn, final Activity activity){
        final Dialog dialog = new Dialog(activity);
        final ODPApplication application = (ODPApplication)activity.getApplication();
        final UILocalization localization = ((ODPApplication)activity.getApplication()).getUiLocalization();

        // The layout must contain balance_options_sms and balance_options_display_here, otherwise
        // findViewById returns null and the following setTypeface calls throw.
        dialog.setContentView(R.layout.balance_options_layout);
        dialog.setTitle("Выберите");
        final Typeface normalFont = ODPApplication.normalTypeface;
        TextView sendSMS = (TextView) dialog.findViewById(R.id.balance_options_sms);
        sendSMS.setTypeface(normalFont);
        sendSMS.setText(localization.getSendBalanceViaSMS());
        sendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the task starts, so only the progress dialog is on screen
                // while the request runs.
                dialog.dismiss();
                new AsyncTask<Void, Void, ApiResponse>() {

                    // This field shadows the menu dialog: inside the task, dialog means the
                    // progress dialog opened in onPreExecute and closed in onPostExecute.
                    Dialog dialog;

                    @Override
                    protected void onPreExecute() {
                        dialog = application.getProgressDialog(activity);
                        // Back and outside taps cannot close it, so it stays until onPostExecute
                        // dismisses it.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        application.showProgressDialog(dialog, localization.getPleaseWaitMessage());
                    }

                    @Override
                    protected ApiResponse doInBackground(Void... params) {
                        ParusApi api = application.getApi();
                        return api.getBalance(bankCardid, ctn, 1, application.getParusAppId());
                    }

                    @Override
                    protected void onPostExecute(final ApiResponse response) {
                        application.dismissProgressDialog(dialog);
                        // A null response or a status other than "0" closes the progress dialog
                        // and shows nothing else.
                        if (response != null && "0".equals(response.getStatus())) {
                            // On status "0" the alert only tells the user to wait for an SMS; the
                            // response value is not read on this path.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Баланс");
                            builder.setMessage("Ждите ответ по смс.");
                            builder.setPositiveButton(localization.getOK(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Here dialog is the listener's parameter, the alert itself,
                                    // not the task's progress field.
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                }.execute();
            }
        });

        TextView displayBalanceHere = (TextView) dialog.findViewById(R.id.balance_options_display_here);
        displayBalanceHere.setText(localization.getDisplayBalanceHere());
        displayBalanceHere.setTypeface(normalFont);
        displayBalanceHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new AsyncTask<Void, Void, ApiResponse>() {

                    Dialog dialog;

                    @Override
                    protected void onPreExecute() {
                        dialog = application.getProgressDialog(activity);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        application.showProgressDialog(dialog, localization.getPleaseWaitMessage());
                    }

                    @Override
                    protected ApiResponse doInBackground(Void... params) {
                        ParusApi api = application.getApi();
                        // Same request as the SMS option except that the third argument is 2.
                        return api.getBalance(bankCardid, ctn, 2, application.getParusAppId());
                    }

                    @Override
                    protected void onPostExecute(final ApiResponse response) {
                        // Closed before any check, so it also disappears when the response is null
                        // and no balance dialog follows.
                        application.dismissProgressDialog(dialog);
                        if (response != null) {
                            String status = response.getStatus();
                            // Stays empty unless the status is "0" and a value is present, so any
                            // other status still shows the balance dialog with nothing after "Ваш
                            // баланс : ".
                            String balacne = "";
                            if (status.equals("0")) {
                                String value = response.getValue();
                                if (value != null) {
                                    NumberFormat.getAvailableLocales();
                                    new Locale("ru");
                                    // The value goes through Cryptography.decodeMessage, with a
                                    // second argument made of a fixed prefix followed by the Parus
                                    // app id and a fixed third argument; the returned string is
                                    // what the dialog shows.
                                    balacne = Cryptography.decodeMessage(value, "CIPHER_KEY_PLACEHOLDER" + application.getParusAppId(), "CIPHER_IV_PLACEHOLDER");
                                }
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Баланс");
                            builder.setMessage("Ваш баланс : " + balacne);
                            builder.setPositiveButton(localization.getOK(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();

                        }
                    }
                }.execute();
            }
        });

        // Only the menu is shown here; each option's task starts later from its click, after this
        // method has returned.
        dialog.show();
    }

}
