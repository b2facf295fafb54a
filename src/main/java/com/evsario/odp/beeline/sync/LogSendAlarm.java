/*
 * Schedules a repeating wakeup alarm whose broadcast cancels the schedule and starts
 * LogSendService while holding a wake lock. setAlarm registers the alarm, alarmExists reports
 * whether it is still registered, and cancelAlarm removes it. All three build the same component
 * intent with request code 0, so they address one shared PendingIntent.
 */
package com.evsario.odp.beeline.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.evsario.odp.beeline.log.L;

import tj.beeline.odp.R;

public class LogSendAlarm extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, LogSendService.class);
		L.e("onReceive: call");
		try {
			// Cancelling before the hand-off ends the repeating schedule, so each setAlarm call
			// yields one delivery.
			cancelAlarm(context);
			startWakefulService(context, i);
		} catch (Exception e) {
			L.e("onReceive: " + e.toString());
		}
	}

	public static boolean alarmExists(Context context) {
		Intent intent = new Intent(context, LogSendAlarm.class);
		return (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);
	}
	
	public static void cancelAlarm(Context context) {
	    Intent intent = new Intent(context, LogSendAlarm.class);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    manager.cancel(pendingIntent);
	    pendingIntent.cancel();
	}

	public static void setAlarm(Context context) {
		L.e("setAlarm: call");
		// The resource is in seconds, so 3600 becomes 3,600,000 ms, and the first fire comes one
		// interval after now.
		long repeateTime = context.getResources().getInteger(R.integer.sync_log_alarm_interval_sec)*1000;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, LogSendAlarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+repeateTime, repeateTime, pi);
	}
}
