/*
 * Keeps the server's push registration and the user's push, SMS and email switches in step with
 * the device. Token state lives in default shared preferences as three keys: the latest token
 * received, the token the server last accepted, and the device id it was sent from.
 * checkUpdateToken compares them, and updateToken sends a request when they differ. Requests go
 * through Ion, and getNotificationCallback parses the XML reply into NotificationsBase, saves it
 * and reports to a NotificationResultListener.
 */
package com.evsario.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.parser.DocumentParser;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.net.ODPRequestUrl;
import com.evsario.odp.beeline.net.ODPUtils;
import com.evsario.odp.cabinet.Error;
import com.evsario.odp.cabinet.NotificationsBase;
import com.evsario.utils.RijndaelParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tj.beeline.odp.R;

public class NotificationsSettingsChanger {
	private Context context;
	public static final String PREFS_PUSH_NOTIFICATION_SENT_TOKEN = "NotificationUtil_PREFS_PUSH_NOTIFICATION_SENT_TOKEN";
	public static final String PREFS_PUSH_NOTIFICATION_LAST_DEVICE = "NotificationUtil_PREFS_PUSH_NOTIFICATION_LAST_DEVICE";
	public static final String PREFS_PUSH_NOTIFICATION_NEW_TOKEN = "NotificationUtil_PREFS_PUSH_NOTIFICATION_NEW_TOKEN";


	public static final String	NOTIFY_EMAIL	= "EMAIL";
	public static final String	NOTIFY_SMS		= "SMS";

	/**
	 * Value read back when no token is stored; updateToken will not resend for a device change
	 * alone while the token is this value.
	 */
	public static final String	DEFAULT_EMPTY_TOKEN = "DEFAULT_EMPTY_TOKEN";
	public static final String	DEFAULT_EMPTY_MODEL = "DEFAULT_EMPTY_MODEL";
	/**
	 * Static, so shared by all instances: set before a token request is sent and cleared in
	 * onComplete or onError; while true, no token request is sent.
	 */
	private static boolean isStarted = false;

	SharedPreferences				prefs;

	public NotificationsSettingsChanger(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void checkUpdateToken() {
		if(!isStarted) {
			String sentToken = prefs.getString(PREFS_PUSH_NOTIFICATION_SENT_TOKEN, DEFAULT_EMPTY_TOKEN);
			String newToken = prefs.getString(PREFS_PUSH_NOTIFICATION_NEW_TOKEN, DEFAULT_EMPTY_TOKEN);
			String lastModel = prefs.getString(PREFS_PUSH_NOTIFICATION_LAST_DEVICE, DEFAULT_EMPTY_MODEL);
			String currModel = ODPUtils.getDeviceId();

			// Precedence groups this as (token differs) OR (device id differs); e.g. sent "A" and
			// new "B" triggers an update, and with both "B" it triggers only if the stored device
			// id differs from ODPUtils.getDeviceId().
			if(sentToken != null && !sentToken.equals(newToken) || !lastModel.equals(currModel)) {
				updateToken(newToken);
			}
		}
	}

	public void updateToken(final String newToken) {
		L.e("odp: NotifyPush: NotificationsSettingsChanger.updateToken: call");

		// save new token local
		final SharedPreferences.Editor editor = prefs.edit();
		// The token is saved with a synchronous commit before the send check, so a later
		// checkUpdateToken can still send it even if this call sends nothing.
		editor.putString(PREFS_PUSH_NOTIFICATION_NEW_TOKEN, newToken);
		editor.commit();

		if(!isStarted && !TextUtils.isEmpty(ODPApplication.getAppId())) {
			String sentToken = prefs.getString(PREFS_PUSH_NOTIFICATION_SENT_TOKEN, DEFAULT_EMPTY_TOKEN);
			L.e("odp: NotifyPush: NotificationsSettingsChanger.updateToken: sentToken: " + sentToken
					+ "; newToken: " + newToken);

			String lastModel = prefs.getString(PREFS_PUSH_NOTIFICATION_LAST_DEVICE, DEFAULT_EMPTY_MODEL);
			String currModel = ODPUtils.getDeviceId();

			// Sends when the token changed, or when only the device id changed and a real token is
			// known; e.g. sent "B", new "B", device "X" to "Y" sends, but the same device change
			// with new token DEFAULT_EMPTY_TOKEN does not.
			if (!sentToken.equals(newToken) || (
					!lastModel.equals(currModel) && !newToken.equalsIgnoreCase(DEFAULT_EMPTY_TOKEN))) {
				isStarted = true;
				NotificationsBase notificationsBase = new NotificationsBase(context);
				// The request carries the push on/off state currently stored in NotificationsBase.
				final boolean enabled = notificationsBase.isPushIsEnabled();

				String url = ODPRequestUrl.getInstance().getUpdatePushSettingsUrl(newToken, enabled);

				NotificationResultListener resultListener = new NotificationResultListener() {

					@Override
					public void onComplete( String message ) {
						L.e("odp: NotifyPush: updateToken.onCompleted: " + message);
						isStarted = false;
						// Sent token and device id are recorded only on success, through the
						// editor captured above; the device id is read again at completion time.
						String newModel = ODPUtils.getDeviceId();
						editor.putString(PREFS_PUSH_NOTIFICATION_SENT_TOKEN, newToken);
						editor.putString(PREFS_PUSH_NOTIFICATION_LAST_DEVICE, newModel);
						editor.commit();
					}

					@Override
					public void onError( String errorMessage ) {
						// The sent-token and device keys stay unchanged, so the next
						// checkUpdateToken sees the mismatch again and retries.
						isStarted = false;
						L.e("odp: NotifyPush: updateToken.onError: " + errorMessage);
					}
				};

				updateNotificationSettings(url, getNotificationCallback(resultListener, "updateToken"));
			}
		}
	}

	public void switchPush(boolean switchEnable, NotificationResultListener resultListener) {
		// Uses the token the server last accepted, or an empty string if none was ever sent.
		String token = prefs.getString(PREFS_PUSH_NOTIFICATION_SENT_TOKEN, "");
		String url = ODPRequestUrl.getInstance().getUpdatePushSettingsUrl(token, switchEnable);
		updateNotificationSettings(url, getNotificationCallback(resultListener, "switchPush"));
	}

	public void switchSms(boolean switchEnable, NotificationResultListener resultListener) {
		String url = ODPRequestUrl.getInstance().getUpdateSmsOrEmailSettingsUrl(NOTIFY_SMS, switchEnable);
		updateNotificationUser(url, getNotificationCallback(resultListener, "switchSms"));
	}

	public void switchEmail(boolean switchEnable, NotificationResultListener resultListener) {
		String url = ODPRequestUrl.getInstance().getUpdateSmsOrEmailSettingsUrl(NOTIFY_EMAIL, switchEnable);
		updateNotificationUser(url, getNotificationCallback(resultListener, "switchEmail"));
	}

	private void updateNotificationSettings(String url, FutureCallback<Response<Document>> futureCallback) {
		Ion.with(context).load(url).as(new DocumentParser()).withResponse().setCallback(futureCallback);
	}

	/**
	 * Differs from updateNotificationSettings only in parsing the reply with RijndaelParser
	 * instead of DocumentParser.
	 */
	private void updateNotificationUser(String url, FutureCallback<Response<Document>> futureCallback) {
		Ion.with(context).load(url).as(new RijndaelParser()).withResponse().setCallback(futureCallback);
	}

	private FutureCallback<Response<Document>> getNotificationCallback(final NotificationResultListener resultListener,
			final String logType) {
		final NotificationsBase notificationsBase = new NotificationsBase(context);

		return new FutureCallback<Response<Document>>() {
			@Override
			public void onCompleted( Exception ex, Response<Document> result ) {
				L.e("odp: NotifyPush: " + logType + ".onCompleted:......................................");
				L.e("odp: NotifyPush: " + logType + ".onCompleted: call");
				String error = null;

				// Failure reported by Ion: pass the generic service-unavailable text to the
				// listener and stop.
				if(ex != null) {
					L.e("odp: NotifyPush: " + logType + ".onCompleted: exception: " + ex.getMessage());
					error = context.getResources().getString(R.string.service_unavailable);
					if(resultListener != null) {
						resultListener.onError(error);
					}
					return;
				}

				try {
					Element root = result.getResult().getDocumentElement();
					// The reply is parsed and saved before its error element is checked, so
					// settings are stored even when the server reports an error.
					notificationsBase.parse(root);
					notificationsBase.save();
					L.e("odp: NotifyPush: " + logType + ".onCompleted: " + notificationsBase.toLog());

					// The listener is called here only when Error.hasError reports an error
					// element: code 0 counts as success and its message goes to onComplete, any
					// other code goes to onError.
					if(Error.hasError(root)) {
						Error errorObj = new Error((Element) root.getElementsByTagName("error").item(0));
						L.e("odp: NotifyPush: " + logType + ".onCompleted: Error: code: " + errorObj.getCode()
								+ "; message: " + errorObj.getMessage());

						if(resultListener != null) {
							error = errorObj.getMessage();
							if(errorObj.getCode() == 0) {
								resultListener.onComplete(error);
							} else {
								resultListener.onError(error);
							}

						}
					}
				} catch ( Exception ex1 ) {
					// Any failure while reading the reply, such as a missing document or element,
					// becomes the same service-unavailable error.
					ex1.printStackTrace();
					error = context.getResources().getString(R.string.service_unavailable);
					if(resultListener != null) {
						resultListener.onError(error);
					}
					L.e("odp: NotifyPush: " + logType + ".onCompleted: ex1: " + ex1.getMessage());
				}
			}

		};
	}

	public interface NotificationResultListener {

		void onComplete( String message );

		void onError( String errorMessage );
	}
}
