/*
 * Worker for LogSendAlarm: on its background thread it requests a manual sync from the
 * application, then releases the wake lock that the alarm acquired when starting it.
 */
package com.evsario.odp.beeline.sync;

import android.app.IntentService;
import android.content.Intent;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;

public class LogSendService extends IntentService{

	public LogSendService() {
		super("LogSendService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		L.e("onHandleIntent: call");
		L.e("onHandleIntent: requestManualSync");
		ODPApplication.requestManualSync();
		L.e("onHandleIntent: completeWakefulIntent");
		LogSendAlarm.completeWakefulIntent(intent);
	}

}
