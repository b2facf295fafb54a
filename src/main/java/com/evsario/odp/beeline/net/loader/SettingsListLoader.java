/*
 * Loads the settings list as text from the permanent file cache, first running a download executor
 * when the cached file is absent.
 */
package com.evsario.odp.beeline.net.loader;

import android.content.Context;

import com.evsario.odp.beeline.net.ODPRequestUrl;
import com.evsario.odp.beeline.net.SettingsListLoadExecutor;
import com.evsario.odp.cabinet.SettingsLoader;
import com.evsario.ussdmenu.data.FileCache;

public class SettingsListLoader extends SettingsLoader {

	public SettingsListLoader(Context context) {
		this(context, "");
	}
	
	public SettingsListLoader(Context context, String phoneNumber) {
		super(context, phoneNumber);
	}

	@Override
	protected String getRequestUrl() {
		return ODPRequestUrl.getInstance().getSettingsListUrl();
	}
	
	@Override
	public String loadInBackground() {
		// When the file is missing, update() is called before the file is read below.
		if (!FileCache.isPermanentFileExists("set_list.key")) {
			SettingsListLoadExecutor executor = new SettingsListLoadExecutor();
			executor.update();
		}
		
		byte[] body = FileCache.getPermanentFile("set_list.key");
		String result = null;
		
		// A missing or zero-length file returns null, not an empty string.
		if (body != null && body.length > 0)
			result = new String(body);
		
		return result;
	}
}
