/*
 * Fills each feed widget with the first card of the first non-empty feed group from the current
 * operator, showing the card's image and promo title. Tapping the image opens the main screen with
 * the home action. When there is no operator, no feeds, or no non-empty group, the widget shows
 * only the layout and the home link.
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

public class FeedWidgetProvider extends AppWidgetProvider {

	private static final String TAG = FeedWidgetProvider.class.getName();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			final int N = appWidgetIds.length;
			for (int i = 0 ; i < N ; i++) {
				int appWidgetId = appWidgetIds[i];
				// Stays null unless a GroupFeed with at least one item is found.
				CardItem card = null;
				Intent intent = new Intent(context, ODPMainScreen.class);
				intent.setAction("com.evsario.odp.intent.SHOW_HOME");
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				if (ODPApplication.getInstance().getOperator() != null) {
					List<MenuItem> groups = ODPApplication.getInstance().getOperator().getFeeds();
					if (groups != null && groups.size() > 0) {
						for (int j = 0, NC = groups.size(); j < NC; j++) {
							if (groups.get(j) instanceof GroupFeed && ((GroupFeed)groups.get(j)).getItemsCount() > 0) {
								// Only the first qualifying group is used. The cast assumes its
								// first item is a CardItem.
								card = (CardItem)((GroupFeed)groups.get(j)).getItemByPosition(0);
								break;
							}
						}
					}
				}
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.feed_widget);
				remoteViews.setOnClickPendingIntent(R.id.image, pendingIntent);
				if (card != null) {
					if (card.hasImage()) {
						// The image is fetched through UIHelper at screen width on the calling
						// thread.
						remoteViews.setImageViewBitmap(R.id.image, UIHelper.getInstance().getImage(card.getImage().toString(), ODPApplication.getScreenWidth(), 0));
					}
					remoteViews.setTextViewText(R.id.title, card.getPromotitle());
				}
				// Each id gets its own update call, although every id receives the same content.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

}
