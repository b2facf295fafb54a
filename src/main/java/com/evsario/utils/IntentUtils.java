/*
 * Places phone calls and sends SMS messages for the main screen, with each action gated behind a
 * runtime permission. The public overloads act only when given an ODPMainScreen. They register a
 * listener for CALL_PHONE or SEND_SMS with that screen, and the private overload of the same name
 * runs once onGranted fires. Both private overloads start their work through the application
 * singleton rather than the activity, so no activity reference is needed when they execute.
 */
package com.evsario.utils;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;

import java.util.ArrayList;

public class IntentUtils
{
	private static final String SENT_INTENT_ADDRESS = "address";

	/**
	 * Broadcast actions attached to each part's PendingIntents; a receiver has to register for
	 * these exact strings to learn the sent and delivered status.
	 */
	private static final String SENT_INTENT_ACTION = "com.evsario.ussdmenu.SMS_SENT";
	private static final String DELIVER_INTENT_ACTION = "com.evsario.ussdmenu.SMS_DELIVERED";

	private static void sendActionCall(final String phone)
	{
		try
		{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Uri.encode escapes characters such as '#' or '+' that would otherwise change how the
			// tel: URI is read.
			callIntent.setData(Uri.parse("tel:" + Uri.encode(phone)));
			// Needed because the intent is started from the application context, not an activity;
			// without this flag startActivity throws.
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ODPApplication.getInstance().startActivity(callIntent);
		}
		catch (Exception ex)
		{
			L.e("IntentUtils.sendActionCall: phone: " + phone + "; exception: " + Log.getStackTraceString(ex));
		}
	}

	public static void sendActionCall(final Activity activity, final String phone)
	{
		// For null or any other activity type the call does nothing, and both denial callbacks are
		// empty, so a refusal leads to no further action.
		if (activity != null && activity instanceof ODPMainScreen)
		{
			ODPMainScreen odpMainScreen = (ODPMainScreen) activity;
			odpMainScreen.addPermissionSuccessAction(Manifest.permission.CALL_PHONE, new PermissionHandler.PermissionRequestListener()
			{
				@Override
				public void onGranted()
				{
					IntentUtils.sendActionCall(phone);
				}

				@Override
				public void onDenied()
				{

				}

				@Override
				public void onDeniedPermanently()
				{

				}
			});
		}
	}

	public static void sendActionSms(final Activity activity, final String number, final String text)
	{
		if (activity != null && activity instanceof ODPMainScreen)
		{
			ODPMainScreen odpMainScreen = (ODPMainScreen) activity;
			odpMainScreen.addPermissionSuccessAction(Manifest.permission.SEND_SMS, new PermissionHandler.PermissionRequestListener()
			{
				@Override
				public void onGranted()
				{
					IntentUtils.sendActionSms(number, text);
				}

				@Override
				public void onDenied()
				{

				}

				@Override
				public void onDeniedPermanently()
				{

				}
			});
		}
	}

	private static void sendActionSms(final String number, final String text)
	{
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits the text into parts that fit one SMS each, so a 200-character GSM
		// text gives two parts, and each part gets its own sent and delivered intent.
		ArrayList<String> smsText = smsManager.divideMessage(text);
		ArrayList<PendingIntent> sentItents = new ArrayList<>();
		ArrayList<PendingIntent> deliverItents = new ArrayList<>();
		for (int i = 0; i < smsText.size(); i++)
		{
			Intent sentIntent = new Intent(SENT_INTENT_ACTION);
			sentIntent.putExtra(SENT_INTENT_ADDRESS, number);
			// The loop index is the request code, which keeps each part's PendingIntent distinct;
			// FLAG_CANCEL_CURRENT replaces any intent left by an earlier send with the same index.
			sentItents.add(PendingIntent.getBroadcast(ODPApplication.getInstance(), i, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT));

			Intent deliverIntent = new Intent(DELIVER_INTENT_ACTION);
			deliverIntent.putExtra(SENT_INTENT_ADDRESS, number);
			deliverItents.add(PendingIntent.getBroadcast(ODPApplication.getInstance(), i, deliverIntent,
					PendingIntent.FLAG_CANCEL_CURRENT));

		}
		smsManager.sendMultipartTextMessage(number, null, smsText, sentItents, deliverItents);
	}
}
