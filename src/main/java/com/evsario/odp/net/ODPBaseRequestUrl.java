/*
 * Builds the app's server request URLs from state held in ODPApplication: base URL, app id,
 * platform, selected language, region, service type and login data. Each method reads the current
 * settings at call time, so a URL reflects whatever was selected last. Most methods append query
 * parameters by hand with URLEncoder; the push and notification settings use UrlCreator and
 * CipherUrlCreator instead. The test_data and mixed_content resource flags switch endpoints or add
 * parameters.
 */
package com.evsario.odp.net;

import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.utils.CipherUrlCreator;
import com.evsario.utils.UrlCreator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import tj.beeline.odp.R;

public class ODPBaseRequestUrl {
	
	public String getRegister() {
		// Single-argument URLEncoder.encode uses the platform default charset, unlike the explicit
		// utf-8 calls in later methods.
		String url = ODPApplication.getInstance().getBaseUrl() + "register.aspx?"
                + "u=" + URLEncoder.encode(ODPApplication.getUID())
                + "&p=" + URLEncoder.encode(ODPApplication.getPlatform())
                + "&d=" + URLEncoder.encode(ODPApplication.getDevice())
                + "&o=" + URLEncoder.encode(ODPApplication.getOSVersion());
        // Logs the full URL at error level, including the UID.
        L.e("bam: getRegister: call url: " + url);
        return url;
	}

    public String getPlatformNewVer() {
        String lang = ODPApplication.getSelectedLanguage();
        // An empty or null selected language falls back to the device locale's language code, such
        // as "en".
        if (TextUtils.isEmpty(lang))
            lang = Locale.getDefault().getLanguage();

        String url = ODPApplication.getInstance().getBaseUrl() + "PlatformNewVer.aspx?"
                + "app=" + URLEncoder.encode(ODPApplication.getAppId())
                + "&ver=" + ODPApplication.getSelectedTypeOfService()
                + "&lang=" + URLEncoder.encode(lang)
                + "&region=" + URLEncoder.encode(ODPApplication.getSelectedRegionCode())
                + "&pl=" + URLEncoder.encode(ODPApplication.getPlatform());
        L.e("odp: getPlatformNewVer: call url: " + url);
        return url;
    }

	public String getIconUrl(int id) {
		// The density string gets an "a_" prefix, so a density of "hdpi" gives d=a_hdpi.
		return ODPApplication.getInstance().getBaseUrl() + "GetIcon.aspx?id=" + id + "&d=a_" + ODPApplication.getDensityString();
	}

	public String getImageUrl(String id, int w, int h) {
		StringBuilder uri = new StringBuilder(ODPApplication.getInstance().getBaseUrl())
			.append("MainListImage.aspx?")
			.append("id=").append(id);
		// A zero width or height is left out, so id "5", w 100, h 0 gives the base URL plus
		// MainListImage.aspx?id=5&w=100.
		if (w != 0)
			uri.append("&w=").append(w);
		if (h != 0)
			uri.append("&h=").append(h);
		return uri.toString();
	}

	public String getNewsImageUrl(String id, int w, int h) {
		StringBuilder uri = new StringBuilder(ODPApplication.getInstance().getBaseUrl())
			.append("NewsImage.aspx?")
			.append("id=").append(id);
		// Uses the same sizing rule as getImageUrl, against the news image endpoint.
		if (w != 0)
			uri.append("&w=").append(w);
		if (h != 0)
			uri.append("&h=").append(h);
		return uri.toString();
	}

    public String getNewsUrl() {
        StringBuilder uri = new StringBuilder(ODPApplication.getInstance().getBaseUrl())
		.append("News.aspx?")
		.append("app=").append(URLEncoder.encode(ODPApplication.getAppId()))
        .append("&lang=").append(URLEncoder.encode(ODPApplication.getSelectedLanguage()))
        .append("&region=").append(URLEncoder.encode(ODPApplication.getSelectedRegionCode()))
		.append("&cnt=").append("30");
		if (ODPApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.test_data))
			uri.append("&test=1");
        L.e(uri.toString());
        return uri.toString();
    }

	public String getMainTreeUrl() {
		StringBuilder uri = new StringBuilder(ODPApplication.getInstance().getBaseUrl());
		// The test_data flag switches to the MainListTest endpoint with the same parameters.
		if (ODPApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.test_data))
			uri.append("MainListTest.aspx?");
		else
			uri.append("MainList.aspx?");
		// Every Java platform must support utf-8, so the empty catch is not expected to run.
		try {
			uri.append("app=").append(URLEncoder.encode(ODPApplication.getAppId(), "utf-8"))
			.append("&ver=").append(ODPApplication.getSelectedTypeOfService())
			.append("&lang=").append(URLEncoder.encode(ODPApplication.getSelectedLanguage(), "utf-8"))
			.append("&region=").append(URLEncoder.encode(ODPApplication.getSelectedRegionCode(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
		// mixed_content adds mixed=true after the region.
		if (ODPApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.mixed_content))
			uri.append("&mixed=true");
        L.e("bam: getMainTreeUrl: call url: " + uri.toString());
        return uri.toString();
	}
	
	public String getFuntoneUrl() {
		StringBuilder uri = new StringBuilder(ODPApplication.getInstance().getBaseUrl())
			.append("ContentProvider.aspx?")
			.append("param=funtone");
		try {
			uri.append("&lang=").append(URLEncoder.encode(ODPApplication.getSelectedLanguage(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return uri.toString();
	}
	
	public String getSettingsUrl(String settingsParam) {
		StringBuilder uri = new StringBuilder(ODPApplication.getInstance().getBaseUrl())
			.append("Settings.aspx?");
		try {
			// Only app and param are encoded; the language is appended raw.
			uri.append("app=").append(URLEncoder.encode(ODPApplication.getAppId(), "utf-8"))
			.append("&lang=").append(ODPApplication.getSelectedLanguage())
			.append("&param=").append(URLEncoder.encode(settingsParam, "utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return uri.toString();
	}

    public String getHelpEmail() {
        StringBuilder uri = new StringBuilder(ODPApplication.getInstance().getBaseUrl())
                .append("HelpEmail.aspx?");
        try {
            // The region is appended unencoded.
            uri.append("app=").append(URLEncoder.encode(ODPApplication.getAppId(), "utf-8"))
                    .append("&region=").append(ODPApplication.getSelectedRegionCode());
        } catch (UnsupportedEncodingException e) {
        }
        return uri.toString();
    }

    public String getLogVisitUrl() {
        StringBuilder url = new StringBuilder(ODPApplication.getInstance().getBaseUrl())
                .append("LogVisit.aspx?");
        // The query begins with "&pl=" directly after "?", and the platform is not encoded while
        // lang, region and app are.
        url.append("&pl=").append(ODPApplication.getPlatform());
        try {
            url.append("&lang=").append(URLEncoder.encode(ODPApplication.getSelectedLanguage(), "utf-8"));
            url.append("&region=").append(URLEncoder.encode(ODPApplication.getSelectedRegionCode(), "utf-8"));
            url.append("&app=").append(URLEncoder.encode(ODPApplication.getAppId(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        return url.toString();
    }

    public String getUpdatePushSettingsUrl(String regId, boolean isOn) {
        // Parameters go through UrlCreator under the "updatePT" name, and isOn becomes "true" or
        // "false".
        UrlCreator urlCreator = new UrlCreator("updatePT")
                .addParam("region", ODPApplication.getSelectedRegionCode())
                .addParam("token", regId)
                .addParam("switch", String.valueOf(isOn));
        String url = urlCreator.getUrl();
        // The logged URL includes the push token.
        L.e("bam: getUpdatePushSettingsUrl: call url: " + url);
        return url;
    }

    public String getUpdateSmsOrEmailSettingsUrl(String setting, boolean isOn) {
        String lang = ODPApplication.getSelectedLanguage();
        if (TextUtils.isEmpty(lang))
            lang = Locale.getDefault().getLanguage();

        // The caller's setting string becomes a parameter name with the value "true" or "false",
        // sent alongside login and password through CipherUrlCreator.
        String url = new CipherUrlCreator("lkUpdateNotifType")
                .addParam("reg", ODPApplication.getSelectedRegionCode())
                .addParam("lang", lang)
                .addParam("u", ODPApplication.getLogin())
                .addParam("p", ODPApplication.getPassword())
                .addParam(setting, String.valueOf(isOn))
                .getUrl();

        // the url carries the user's credentials, so it is not logged
        L.e("bam: getUpdateSmsOrEmailSettingsUrl: url created");
        return url;
    }

    public String getSettingsListUrl() {
        StringBuilder url = new StringBuilder(ODPApplication.getInstance().getBaseUrl())
                .append("SettingsList.aspx?");
        try {
            // The platform passes through URLEncoder twice, so a space becomes + and then %2B; the
            // language is not encoded.
            url.append("app=").append(URLEncoder.encode(ODPApplication.getAppId(), "utf-8"))
                    .append("&pl=").append(URLEncoder.encode(URLEncoder.encode(ODPApplication.getPlatform(), "utf-8")))
                    .append("&lang=").append(ODPApplication.getSelectedLanguage())
                    .append("&reg=").append(URLEncoder.encode(ODPApplication.getSelectedRegionCode(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        L.e("odp: btj: getSettingsListUrl: url: " + url.toString());
        return url.toString();
    }

    /**
     * Returns the process-wide LoadMaster, so every caller shares one queue of executors.
     */
    public LoadMaster getLoadMaster() { return LoadMaster.getInstance(); }
}
