/*
 * Builds the small widget, which holds only four navigation buttons. They open the main screen
 * with the home, news, entertainment or cabinet action. It reads no app data and gives every id
 * passed in the same views.
 */
package com.evsario.odp.beeline.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.evsario.odp.beeline.ODPMainScreen;

import tj.beeline.odp.R;

public class SmallWidgetProvider extends AppWidgetProvider {

	private static final String TAG = SmallWidgetProvider.class.getName();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			final int N = appWidgetIds.length;
			for (int i = 0 ; i < N ; i++) {
				int appWidgetId = appWidgetIds[i];
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
				Intent intent = new Intent(context, ODPMainScreen.class);
				intent.setAction("com.evsario.odp.intent.SHOW_HOME");
				// All four PendingIntents use request code 0 and the same target, and only the
				// action tells them apart. Each action string must stay distinct, or the buttons
				// would share one PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				remoteViews.setOnClickPendingIntent(R.id.home, pendingIntent);
				intent = new Intent(context, ODPMainScreen.class);
				intent.setAction("com.evsario.odp.intent.SHOW_NEWS");
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				remoteViews.setOnClickPendingIntent(R.id.news, pendingIntent);
				intent = new Intent(context, ODPMainScreen.class);
				intent.setAction("com.evsario.odp.intent.SHOW_ENTERTAINMENT");
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				remoteViews.setOnClickPendingIntent(R.id.media, pendingIntent);
				intent = new Intent(context, ODPMainScreen.class);
				intent.setAction("com.evsario.odp.intent.SHOW_CABINET");
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				remoteViews.setOnClickPendingIntent(R.id.cabinet, pendingIntent);
				// Each widget id gets its own RemoteViews built from the same layout.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
		} catch (Exception e) {
			// An exception ends the loop, so ids after the failing one are not updated in this
			// call.
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

}
