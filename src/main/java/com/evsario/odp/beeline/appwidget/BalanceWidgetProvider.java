/*
 * Draws the balance widget from values that BalanceUpdateReceiver saved in ODPApplication: the
 * main balance with its time, up to three extra balances with type icons, and a refresh button.
 * The button becomes a progress indicator while BalanceUpdateReceiver.isUpdating is true. The
 * provider does no network work itself; tapping refresh broadcasts to that receiver, which calls
 * ODPApplication.updateBalanceWidgets before and after each refresh. Any exception while the views
 * are built is logged, and the widget keeps its previous look.
 */
package com.evsario.odp.beeline.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tj.beeline.odp.R;

public class BalanceWidgetProvider extends AppWidgetProvider {

	private static final String TAG = BalanceWidgetProvider.class.getName();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			// Widget ids are saved so that later redraws can find them.
			ODPApplication.saveBalanceWidgetIds(appWidgetIds);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_balance);
			String balance = ODPApplication.getLastBalance();
			// The leading slash separates the time from the balance text. With no recorded time (0
			// or less) the field stays empty.
			SimpleDateFormat format = new SimpleDateFormat("/ dd.MM.yyyy HH:mm", Locale.getDefault());
			String date = "";
			long time = ODPApplication.getLastBalanceTime();
			if (time > 0) {
				date = format.format(new Date(time));
			}
			remoteViews.setTextViewText(R.id.balance_main, balance);
			remoteViews.setTextViewText(R.id.balance_time, date);
			// A failed last refresh shows the time in red and replaces the refresh icon with an
			// alert icon.
			int color = context.getResources().getColor(ODPApplication.getLastBalanceSuccess() ? R.color.black : R.color.red);
			remoteViews.setTextColor(R.id.balance_time, color);
			remoteViews.setImageViewResource(R.id.update, ODPApplication.getLastBalanceSuccess() ? R.drawable.refresh_01 : R.drawable.ic_alert);
			// Each of the three slots shows only when its text is non-empty. Empty slots are set
			// to GONE, so they take no space.
			String text = ODPApplication.getBalance(0);
			int type = ODPApplication.getBalanceType(0);
			if (!TextUtils.isEmpty(text)) {
				remoteViews.setImageViewResource(R.id.balance1_icon, getIconByType(type));
				remoteViews.setTextViewText(R.id.balance1_text, text);
				remoteViews.setViewVisibility(R.id.balance1_icon, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.balance1_text, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.balance1_icon, View.GONE);
				remoteViews.setViewVisibility(R.id.balance1_text, View.GONE);
			}
			text = ODPApplication.getBalance(1);
			type = ODPApplication.getBalanceType(1);
			if (!TextUtils.isEmpty(text)) {
				remoteViews.setImageViewResource(R.id.balance2_icon, getIconByType(type));
				remoteViews.setTextViewText(R.id.balance2_text, text);
				remoteViews.setViewVisibility(R.id.balance2_icon, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.balance2_text, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.balance2_icon, View.GONE);
				remoteViews.setViewVisibility(R.id.balance2_text, View.GONE);
			}
			text = ODPApplication.getBalance(2);
			type = ODPApplication.getBalanceType(2);
			if (!TextUtils.isEmpty(text)) {
				remoteViews.setImageViewResource(R.id.balance3_icon, getIconByType(type));
				remoteViews.setTextViewText(R.id.balance3_text, text);
				remoteViews.setViewVisibility(R.id.balance3_icon, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.balance3_text, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.balance3_icon, View.GONE);
				remoteViews.setViewVisibility(R.id.balance3_text, View.GONE);
			}
			Log.d(TAG, "isUpdating: " + BalanceUpdateReceiver.isUpdating);
			// Read without the receiver's lock, so it reflects the flag at the moment of this
			// redraw.
			if (BalanceUpdateReceiver.isUpdating) {
				remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.update, View.GONE);
			} else {
				remoteViews.setViewVisibility(R.id.progress, View.GONE);
				remoteViews.setViewVisibility(R.id.update, View.VISIBLE);
			}
			Intent intent = new Intent(context, BalanceUpdateReceiver.class);
			// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for the refresh
			// button across redraws.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.update, pIntent);

			Intent cabinetIntent = new Intent(context, ODPMainScreen.class);
			cabinetIntent.setAction("com.evsario.odp.intent.SHOW_CABINET");
			PendingIntent cabinetPIntent = PendingIntent.getActivity(context, 0, cabinetIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.cabinet, cabinetPIntent);

			ComponentName thisWidget = new ComponentName(context, BalanceWidgetProvider.class);
			// Updates every instance of this provider with the same views, not only the ids passed
			// in.
			appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	// Maps a balance type code to its widget icon
	private int getIconByType(int type) {
		// Unknown codes, including the 0 written for cleared slots, fall back to the common icon.
		switch (type) {
			case 1: return R.drawable.ic_widget_sms;
			case 2: return R.drawable.ic_widget_data;
			case 3: return R.drawable.ic_widget_calls;
			case 4: return R.drawable.ic_widget_mms;
			case 5: return R.drawable.ic_widget_present;
			default: return R.drawable.ic_widget_common;
		}
	}

}
