/*
 * Builds the large widget. Four buttons open the main screen with the home, news, entertainment or
 * cabinet action. Up to two promo cards, taken from the operator's feed groups, show an image and
 * a title and open their menu item. Widget ids are saved in ODPApplication first. The views are
 * rebuilt from the layout for each id, so a card slot left unfilled shows the layout defaults.
 */
package com.evsario.odp.beeline.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.ussdmenu.data.CardItem;
import com.evsario.ussdmenu.data.GroupFeed;
import com.evsario.ussdmenu.data.MenuItem;

import java.util.List;

import tj.beeline.odp.R;

public class LargeWidgetProvider extends AppWidgetProvider {

	private static final String TAG = LargeWidgetProvider.class.getName();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			ODPApplication.saveLargeWidgetIds(appWidgetIds);
			final int N = appWidgetIds.length;
			for (int i = 0 ; i < N ; i++) {
				int appWidgetId = appWidgetIds[i];
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_large);
				Intent intent = new Intent(context, ODPMainScreen.class);
				intent.setAction("com.evsario.odp.intent.SHOW_HOME");
				// The four button intents share request code 0 and flags 0. They still give
				// separate PendingIntents because their actions differ.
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
				List<MenuItem> groups = null;
				if (ODPApplication.getInstance().getOperator() != null) {
					groups = ODPApplication.getInstance().getOperator().getFeeds();
				}
				if (groups != null && groups.size() > 0) {
					// Fill at most two cards, each from the first item of a non-empty feed group
					for (int j = 0, NC = groups.size(), n = 0; j < NC; j++) {
						if (groups.get(j) instanceof GroupFeed && ((GroupFeed)groups.get(j)).getItemsCount() > 0) {
							// Each card is the first item of its group. The cast assumes that item
							// is a CardItem.
							CardItem card = (CardItem)((GroupFeed)groups.get(j)).getItemByPosition(0);
							if (card.hasImage()) {
								// n picks the slot: the first card found fills slot 1 and the
								// second fills slot 2.
								remoteViews.setImageViewBitmap(n == 0 ? R.id.cardimage1 : R.id.cardimage2, UIHelper.getInstance().getImage(card.getImage().toString(), ODPApplication.getScreenWidth(), 0));
							}
							remoteViews.setTextViewText(n == 0 ? R.id.cardtitle1 : R.id.cardtitle2, card.getPromotitle());

							intent = new Intent(context, ODPMainScreen.class);
							intent.setAction("com.evsario.odp.intent.SHOW_MENU");
							intent.putExtra("menu_id", card.getId());
							// PendingIntent matching ignores extras, so the card id is also used
							// as the request code to keep the two card intents apart. Two cards
							// with the same id would share one PendingIntent.
							pendingIntent = PendingIntent.getActivity(context, card.getId(), intent, 0);
							remoteViews.setOnClickPendingIntent(n == 0 ? R.id.cardimage1 : R.id.cardimage2, pendingIntent);
							n++;
							// Example: with groups [empty, A, B, C], slot 1 comes from A and slot
							// 2 from B, and C is never read.
							if (n == 2) break;
						}
					}

				}
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

}
