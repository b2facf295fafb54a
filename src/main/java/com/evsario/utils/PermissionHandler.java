/*
 * Wraps a callback in Android runtime permissions. executeWithPermissionRequest checks the current
 * state and then either calls the listener at once or asks the system, storing the listener in a
 * map keyed by permission name. The owning activity must forward its onRequestPermissionsResult to
 * the method of the same name here, so that the stored listener receives onGranted or onDenied.
 * Below API 23 every permission counts as granted, so listeners fire immediately.
 */
package com.evsario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evsario.odp.beeline.log.L;

import java.util.HashMap;

public class PermissionHandler
{
	/**
	 * Request code passed to the system; onRequestPermissionsResult here matches results by
	 * permission name, not by this code.
	 */
	public static final int PERMISSION_HANDLER_REQUEST_ID = 101;

	public static final int ACCESS_DENIED_PERMANENTLY = -1;
	public static final int ACCESS_DENIED = 0;
	public static final int ACCESS_GRANTED = 1;

	public interface PermissionRequestListener
	{
		void onGranted();
		void onDenied();
		void onDeniedPermanently();
	}

	/**
	 * Inner class; a map entry keeps the listener until the result for its permission arrives.
	 */
	private class PermissionRequest
	{
		public String permission;
		public PermissionRequestListener listener;
	}

	/**
	 * Holds one pending listener per permission, so a second request for the same permission
	 * before its result replaces the first listener, and the first is never called.
	 */
	private HashMap<String, PermissionRequest> requests = new HashMap<>();
	private boolean showDeniedPermissionExplainDef = false;

	private int getPermissionState(Activity activity, String permission, boolean showDeniedPermissionExplain)
	{
		L.e("bam: permissions: isPermissionGranted: call");
		if (isPermissionGranted(activity, permission))
			return ACCESS_GRANTED;
		else
		{
			// Returns ACCESS_DENIED_PERMANENTLY only when the caller opted in and the system says
			// a rationale should be shown; any other denial leads to a new request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
					&& showDeniedPermissionExplain)
				return ACCESS_DENIED_PERMANENTLY;
			else
				return ACCESS_DENIED;
		}
	}

	public void executeWithPermissionRequest(Activity activity, String permission, PermissionRequestListener listener)
	{
		// The default is false and nothing shown changes it, so the permanently-denied branch is
		// never taken through this overload.
		executeWithPermissionRequest(activity, permission, listener, showDeniedPermissionExplainDef);
	}

	public void executeWithPermissionRequest(Activity activity, String permission,
											 PermissionRequestListener listener, boolean showDeniedPermissionExplain)
	{
		L.e("bam: permissions: executeWithPermissionRequest: call");
		switch (getPermissionState(activity, permission, showDeniedPermissionExplain))
		{
			case ACCESS_DENIED:
				L.e("bam: permissions: executeWithPermissionRequest: PermissionRequest: " + permission);
				requestPermissions(activity, permission, listener);
				break;
			case ACCESS_GRANTED:
				L.e("bam: permissions: executeWithPermissionRequest: isPermissionGranted: " + permission);
				if (listener != null)
					listener.onGranted();
				break;
			case ACCESS_DENIED_PERMANENTLY:
				if (listener != null)
					listener.onDeniedPermanently();
				break;
		}
	}

	private void requestPermissions(Activity activity, String permission, PermissionRequestListener listener)
	{
		PermissionRequest permissionRequest = new PermissionRequest();
		permissionRequest.permission = permission;
		permissionRequest.listener = listener;
		// Stored before the system call so the listener is in place when the result is delivered.
		requests.put(permission, permissionRequest);

		ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_HANDLER_REQUEST_ID);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		L.e("bam: permissions: onRequestPermissionsResult: call");
		if (permissions.length > 0)
		{
			for (int i = 0; i < permissions.length; i++)
			{
				// grantResults[i] is read at the same index as permissions[i], so both arrays must
				// have the same length.
				PermissionRequest permissionRequest = requests.get(permissions[i]);
				if (permissionRequest != null && permissionRequest.listener != null)
				{
					L.e("bam: permissions: onRequestPermissionsResult: permissionMatch: "
							+ permissions[i] + "; granted: " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
						permissionRequest.listener.onGranted();
					else
						permissionRequest.listener.onDenied();

					// Clears the entry by storing null, which the check above skips, so a later
					// duplicate result calls nothing.
					requests.put(permissions[i], null);
				}
			}
		}
	}

	private static boolean isVersionForRequestPermission()
	{
		L.e("bam: permissions: isVersionForRequestPermission: call");
		// True from API 23 onward, the first level with runtime permissions.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	public static boolean isPermissionGranted(Context context, String permission)
	{
		// Permission always granted on Android versions below Android M
		return !isVersionForRequestPermission()
				|| ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
