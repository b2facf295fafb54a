/*
 * Builds the request URLs for the server pages this client calls. Each URL starts from the base
 * URL held by ODPApplication and adds query parameters from the application's current selections:
 * app id, language, region, type of service and platform. Most builders percent-encode values with
 * URLEncoder, some with UTF-8 and some with the one-argument form. A few values are appended as
 * they stand. getLoadMaster registers a SettingsListLoadExecutor with the shared LoadMaster, and
 * one instance of this class is shared through getInstance.
 */
package com.evsario.odp.beeline.net;

import android.text.TextUtils;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.net.LoadMaster;
import com.evsario.odp.net.ODPBaseRequestUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import tj.beeline.odp.R;

/**
 * Class to get url with specific addressing for a project.
 *
 */
public class ODPRequestUrl extends ODPBaseRequestUrl {
    /**
     * Lazily created shared instance. The private constructor makes getInstance the only way to
     * obtain one.
     */
    private static ODPRequestUrl instance;


    private ODPRequestUrl() {
    }

    /**
     * Returns singleton of ODPRequestUrl.
     * @return singleton
     */
    public static ODPRequestUrl getInstance() {

        if (instance == null) {
            instance = new ODPRequestUrl();
        }
        return instance;
    }

    @Override
    public String getRegister() {

        // The one-argument encode uses the platform's default charset. The platform value is sent
        // twice, under p and under pl.
        String queryStr = ODPApplication.getInstance().getBaseUrl() + "register.aspx?" +
                "u=" + URLEncoder.encode(ODPApplication.getUID()) +
                "&p=" + URLEncoder.encode(ODPApplication.getPlatform()) +
                "&d=" + URLEncoder.encode(ODPApplication.getDevice()) +
                "&o=" + URLEncoder.encode(ODPApplication.getOSVersion()) +
                "&clientver=" + URLEncoder.encode(ODPApplication.getMajorMinorVersion()) +
                "&pl=" + URLEncoder.encode(ODPApplication.getPlatform());

        // Logs the complete URL, including the encoded UID.
        L.e("btj: getRegister: call url: " + queryStr);
        return queryStr;

    }

    /**
     * Returns address to platform new version on OD
     *
     * @return address
     */
    @Override
    public String getPlatformNewVer() {

        String lang = ODPApplication.getSelectedLanguage();
        // An empty selected language falls back to the device locale's language code.
        if (TextUtils.isEmpty(lang)) {
            lang = Locale.getDefault().getLanguage();
        }
        // ver is the selected type of service minus one, while segment carries it unchanged. With
        // service 2, the query has ver=1 and segment=2.
        String queryStr = ODPApplication.getInstance().getBaseUrl() + "PlatformNewVer.aspx?"
                + "app=" + URLEncoder.encode(ODPApplication.getAppId())
                + "&ver=" + (ODPApplication.getSelectedTypeOfService() - 1)
                + "&lang=" + URLEncoder.encode(lang)
                + "&region=" + URLEncoder.encode(ODPApplication.getSelectedRegionCode())
                + "&clientver=" + URLEncoder.encode(ODPApplication.getMajorMinorVersion())
                + "&pl=" + URLEncoder.encode(ODPApplication.getPlatform())
                + "&segment=" + ODPApplication.getSelectedTypeOfService();

        L.e("btj: getPlatformNewVer: ver: " + ODPApplication.getSelectedTypeOfService() + "call url: " + queryStr);
        return queryStr;
    }

    /**
     * Builds URL to fetch items list.
     *
     * @return Url as a String.
     */
    @Override
    public String getMainTreeUrl() {
        StringBuilder builder = new StringBuilder(
                ODPApplication.getInstance().getBaseUrl());
        // The test_data resource flag picks the test list page instead of the normal one.
        if (ODPApplication.getInstance().getApplicationContext()
                .getResources().getBoolean(R.bool.test_data)) {
            builder.append("MainListTest.aspx?");
        } else {
            builder.append("MainList.aspx?");
        }
        // If encoding throws, parameters from the failing one onward are left out, and the URL is
        // still returned with the rest.
        try {
            builder.append("app=")
                    .append(URLEncoder.encode(ODPApplication.getAppId(),
                            "utf-8"));
            builder.append("&ver=").append(
                    ODPApplication.getSelectedTypeOfService()
                            - 1);
            builder.append("&lang=").append(
                    URLEncoder.encode(ODPApplication.getSelectedLanguage(),
                            "utf-8"));
            builder.append("&region=").append(
                    URLEncoder.encode(
                            ODPApplication.getSelectedRegionCode(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        // The mixed_content resource flag adds mixed=true.
        if (ODPApplication.getInstance().getApplicationContext()
                .getResources().getBoolean(R.bool.mixed_content)) {
            builder.append("&mixed=true");
        }
        builder.append("&segment=" + ODPApplication.getSelectedTypeOfService());

        L.e("btj: getMainTreeUrl: ver: " + ODPApplication.getSelectedTypeOfService() + "call url: " + builder.toString());
        return builder.toString();

    }

    /**
     * Builds URL to load image for item.
     *
     * @param item
     *            String item from Main tree list.
     * @param width  width of image
     * @param height height of image
     * @return Url as a String.
     */
    @Override
    public String getImageUrl(final String item, final int width, final int height) {
        final StringBuilder builder = new StringBuilder(ODPApplication.getInstance()
                .getBaseUrl());
        builder.append("MainListImage.aspx?");
        // The item id is appended without encoding.
        builder.append("id=" + item);
        // A width or height of zero leaves that parameter out. For example, width 120 and height 0
        // give only &w=120.
        if (width != 0) {
            builder.append("&w=" + width);
        }
        if (height != 0) {
            builder.append("&h=" + height);
        }
        // Language goes in unencoded here, while region is encoded with the default charset.
        builder.append("&lang=" + ODPApplication.getSelectedLanguage());
        builder.append("&region=" + URLEncoder.encode(ODPApplication.getSelectedRegionCode()));
        return builder.toString();
    }

    /**
     * Returns URL for getting 'Funtone' menu items
     *
     * @return Url
     */
    @Override
    public String getFuntoneUrl() {

        final StringBuilder builder = new StringBuilder(ODPApplication.getInstance()
                .getBaseUrl());
        builder.append("ContentProvider.aspx?");
        // A fixed parameter that selects funtone content from the shared content page.
        builder.append("param=funtone");
        try {
            builder.append("&lang="
                    + URLEncoder
                    .encode(ODPApplication.getSelectedLanguage(), "utf-8"));
            builder.append("&region="
                    + URLEncoder.encode(ODPApplication.getSelectedRegionCode(),
                    "utf-8"));
        } catch (UnsupportedEncodingException e) {

        }
        return builder.toString();
    }

    /**
     * Returns URL for getting 'Settings' menu items
     * @param param settings type to load
     * @return Url
     */
    @Override
    public String getSettingsUrl(final String param) {

        final StringBuilder builder = new StringBuilder(ODPApplication.getInstance()
                .getBaseUrl());
        builder.append("Settings.aspx?");

        try {
            builder.append("app=" + URLEncoder.encode(ODPApplication.getAppId(), "utf-8"));
            // Language is appended unencoded. The same region code is sent under both region and
            // reg.
            builder.append("&lang=" + ODPApplication.getSelectedLanguage());
            builder.append("&param=" + URLEncoder.encode(param, "utf-8"));
            builder.append("&region=" + URLEncoder.encode(ODPApplication.getSelectedRegionCode(), "utf-8"));
            builder.append("&reg=" + URLEncoder.encode(ODPApplication.getSelectedRegionCode(), "utf-8"));
            builder.append("&pl=" + URLEncoder.encode(URLEncoder.encode(ODPApplication.getPlatform(), "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        L.e("odp: btj: getSettingsUrl: url: " + builder.toString());
        return builder.toString();
    }

    /**
     * Returns url to help email by which user can write to technical support
     *
     * @return url
     */
    @Override
    public String getHelpEmail() {
        final StringBuilder builder = new StringBuilder(ODPApplication.getInstance()
                .getBaseUrl());
        builder.append("HelpEmail.aspx?");
        try {
            builder.append("app=" + URLEncoder.encode(ODPApplication.getAppId(), "utf-8"));
            builder.append("&lang=" + ODPApplication.getSelectedLanguage());
            // Language and region are appended without encoding.
            builder.append("&region=" + ODPApplication.getSelectedRegionCode());
        } catch (UnsupportedEncodingException e) {
        }
        return builder.toString();
    }

    @Override
    public LoadMaster getLoadMaster() {
        // Each call adds a new SettingsListLoadExecutor to the shared LoadMaster before returning
        // it.
        LoadMaster.getInstance().add(new SettingsListLoadExecutor());
        return LoadMaster.getInstance();
    }
}
