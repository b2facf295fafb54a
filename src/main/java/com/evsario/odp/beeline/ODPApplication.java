/*
 * Holds process-wide state for the app. At start-up it records the screen size, loads fonts and
 * the locale, opens the log databases and file cache, and parses the cached operator, news and
 * ring-back files, announcing each through a broadcast. Static helpers read and write default
 * shared preferences (credentials, balances, sync settings, widget ids) through the singleton set
 * in onCreate, so they must not run before it. Account and sync helpers drive AccountManager and
 * ContentResolver for a single account of the configured type. Instance members cache Parus data
 * read from ParusLocalDBHelper and apply translations to a UILocalization object by reflection.
 */
package com.evsario.odp.beeline;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.PeriodicSync;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.evsario.gcm.RegistrationService;
import com.evsario.odp.beeline.appwidget.BalanceWidgetProvider;
import com.evsario.odp.beeline.appwidget.LargeWidgetProvider;
import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.beeline.log.NewItemsDB;
import com.evsario.odp.beeline.parus.helpers.DataHelper;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.helpers.ParusFragmentHelper;
import com.evsario.odp.beeline.parus.helpers.ParusLocalDBHelper;
import com.evsario.odp.beeline.parus.models.AutoPayment;
import com.evsario.odp.beeline.parus.models.BankCard;
import com.evsario.odp.beeline.parus.models.Language;
import com.evsario.odp.beeline.parus.models.SettingItem;
import com.evsario.odp.beeline.parus.models.Subscriber;
import com.evsario.odp.beeline.parus.models.SubscriberStatus;
import com.evsario.odp.beeline.parus.models.Translation;
import com.evsario.odp.beeline.parus.models.UILocalization;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.odp.entertainment.BaseItem;
import com.evsario.odp.entertainment.Category;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.NewsItems;
import com.evsario.ussdmenu.data.ODP;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.Platform;
import com.evsario.utils.PermissionHandler;
import com.evsario.utils.PrefUtils;
import com.yandex.metrica.YandexMetrica;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * Main Application. Static methods for global application access
 */
public class ODPApplication extends Application {

    /**
     * Default Parus app id; clearUserRelatedData resets the current id back to this value.
     */
    public static final String PARUS_FIRST_APP_ID = "YOUR_PARUS_APP_ID";
    /**
     * Preference key holding an override for getBaseUrl; when it is empty, the base_url resource
     * is used instead.
     */
    public static final String PREFS_BASE_URL_KEY = "PREFS_BASE_URL_KEY";
    /**
     * Preference key under which setPlatformUpdate stores a Platform as JSON.
     */
    private static final String PREFS_PLATFORM = "ODPApplication.PREFS_PLATFORM";

    /**
     * One hour expressed in milliseconds (60 * 60 * 1000).
     */
    public static final int SYNC_TIME = 3600000; // 1h

    /**
     * Singleton assigned first thing in onCreate. Nearly every static helper dereferences it, so
     * calling them before the Application is created throws NullPointerException.
     */
    private static ODPApplication instance;
    private static final String TAG = ODPApplication.class.getName();
    /**
     * Root category parsed from the cached funtone file by loadRBTItems; stays null if the file is
     * missing or does not parse to a Category.
     */
    private static Category mRBTItems;
    /**
     * Operator tree parsed from operator.key; null means not loaded, which isOperatorLoaded
     * reports and clearLoadedData restores.
     */
    private static OperatorItem root;
    private static NewsItems news;
    /**
     * Pixel size of the default display, captured once in onCreate and not refreshed afterwards.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Cabinet session data; getLogin reads its ctn and isLoggedIn its success flag.
     */
    public static SubscriberData sAccount;

    /**
     * These fonts are reloaded whenever the language changes, using per-language asset files where
     * they exist.
     */
    public static Typeface normalTypeface;
    public static Typeface boldTypeface;
    public static Typeface italicTypeface;

    public static Typeface robotoRegular;

    /**
     * Broadcast actions sent by the notify methods; receivers are expected to re-read the static
     * data when one arrives.
     */
    public static String ACTION_OPERATOR_LOADED = "com.evsario.odp.intents.OPERATOR_LOADED";
    public static String ACTION_NEWS_LOADED = "com.evsario.odp.intents.NEWS_LOADED";
    public static String ACTION_FUNTONE_LOADED = "com.evsario.odp.intents.FUNTONE_LOADED";
    public static String ACTION_NEW_VERSION_AVAILABLE = "com.evsario.odp.intents.NEW_VERSION";
    /**
     * Defaults that onCreate replaces with the b2c and b2b integer resources, so values read
     * before onCreate can differ.
     */
    public static int TYPE_B2C = 0;
    public static int TYPE_B2B = 1;

    /**
     * True only when the show_open_tile_on_tablet resource is set and the device counts as a
     * tablet; computed once in onCreate.
     */
    private static boolean openTileOnHome = false;

    /**
     * Overwritten in onCreate from the log_home boolean resource.
     */
    public static boolean LOG_HOME = true;

    /**
     * Currency formatter fixed to the Russian locale, independent of the UI language chosen in
     * setLocale.
     */
    public static NumberFormat numberFormatter = NumberFormat.getCurrencyInstance(new Locale("ru",
            "RU"));
    /**
     * Locale.US keeps the digits formatted the same whatever default locale setLocale installs.
     */
    public static SimpleDateFormat shortDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    public static SimpleDateFormat longDate = new SimpleDateFormat("dd.MM.yyyy hh:mm", Locale.US);

    /**
     * versionName from the package manager, filled in onCreate; it stays empty if the lookup
     * fails, which makes getMajorMinorVersion return "0".
     */
    String version = "";

    /**
     * Locale forced by setLocale. It stays null until the selected language differs from the
     * configuration's, and onConfigurationChanged reapplies it only when it is set.
     */
    private Locale currentLocale = null;

    /**
     * Shows a short toast for the sent and delivered SMS actions; registered in onCreate and
     * unregistered in onTerminate.
     */
    private BroadcastReceiver mSMSStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Action names are compared ignoring case; any other action is ignored.
            if ("com.evsario.ussdmenu.SMS_SENT".equalsIgnoreCase(intent.getAction()))
                Toast.makeText(context, R.string.sms_sent, Toast.LENGTH_SHORT).show();
            else if ("com.evsario.ussdmenu.SMS_DELIVERED".equalsIgnoreCase(intent.getAction()))
                Toast.makeText(context, R.string.sms_delivered, Toast.LENGTH_SHORT).show();
        }
    };

    // global data objects for Api classes communication
    private String _parusAppID = PARUS_FIRST_APP_ID;
    /**
     * Filled lazily from ParusLocalDBHelper by the matching set methods; null means not yet
     * loaded, which isItemsSourceInitialized checks.
     */
    private ArrayList<Language> languages;
    private UILocalization uiLocalization;
    private Subscriber _subscriber;
    private ArrayList<Translation> _uiTexts;
    private ArrayList<SubscriberStatus> _subscriberStatuses;
    private ArrayList<SettingItem> _settings;
    /**
     * Translations grouped by language id, built once from _uiTexts by buildDictionary.
     */
    private HashMap<Integer, ArrayList<Translation>> dictionary;

    /**
     * Filled by setSettings with the CTN_CODE settings after "998" is prepended.
     */
    private ArrayList<SettingItem> _mobilePhoneProfexies = new ArrayList<SettingItem>();

    /**
     * FTTB_CODE prefixes with "800" prepended; setSettings makes sure the list holds at least one
     * entry.
     */
    private ArrayList<SettingItem> _ethernetPrefixes = new ArrayList<SettingItem>();

    /**
     * The MIN_SUMM and MAX_SUMM setting items, in the order they appear in the settings list.
     */
    private ArrayList<SettingItem> _amountThresholds = new ArrayList<SettingItem>();

    /**
     * Parsed from MIN_SUMM by setSettings (MAX_SUMM likewise for maxAmount); 0 until then.
     */
    private int minAmount;

    private int maxAmount;

    /**
     * Built by DataHelper on first access and then kept for the life of the process.
     */
    private ArrayList<SettingItem> monthes;

    private ArrayList<SettingItem> years;

    private ArrayList<SettingItem> days;

    /**
     * Rotation animation loaded by getProgressDialog and started by showProgressDialog; one
     * instance is shared by every dialog.
     */
    protected Animation mRotation;

    /**
     * Created on the first getter call; later calls return the same object.
     */
    private ParusFragmentHelper fragmentHelper;

    private ParusApi api = null;

    private ParusLocalDBHelper _dbHelper;

    /**
     * Shared HTTP client, created on demand by getHttpClient and discarded by onLowMemory.
     */
    private HttpClient httpClient;

    /**
     * Returns the singleton set in onCreate, or null before then.
     */
    public static ODPApplication getInstance() {
        return instance;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything below, because reloadTypefaces, setLocale and the load methods reach
        // the app through the static instance.
        instance = this;
        PrefUtils.init(this);

        // Service-type constants come from resources; getSelectedTypeOfService falls back to the
        // TYPE_B2C value read here.
        TYPE_B2C = getResources().getInteger(R.integer.b2c);
        TYPE_B2B = getResources().getInteger(R.integer.b2b);

        // Activates YandexMetrica with the key from resources and lets it track activity
        // lifecycles automatically.
        YandexMetrica.activate(getApplicationContext(), getString(R.string.yandex_metrika_api_key));
        YandexMetrica.enableActivityAutoTracking(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Universal Image Loader init
        initUIL();

        // Display.getSize exists only from API 13, so older devices use the deprecated getWidth
        // and getHeight.
        if (Build.VERSION.SDK_INT > 12) {
            Point outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
            screenWidth = outSize.x;
            screenHeight = outSize.y;
        } else {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }

        // Fonts load here once, and setLocale reloads them again for the selected language.
        reloadTypefaces();

        setLocale();

        LOG_HOME = getResources().getBoolean(R.bool.log_home);

        // The databases and file cache are set up before the load methods, which read the cached
        // files through FileCache.
        LogDB.initLogDB(this);
        NewItemsDB.initNewItemsDB(this);

        FileCache.initCache(getApplicationContext());

        // Operator data is parsed synchronously on the main thread and news on a worker thread, so
        // isNewsLoaded can still be false when onCreate returns; ACTION_NEWS_LOADED signals
        // completion.
        loadOperator();

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadNews();
            }
        }).start();

        // Ring-back items also load synchronously; their broadcast goes out only when the cached
        // file exists.
        loadRBTItems();

        // Registers the SMS status receiver for exactly the two actions it handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evsario.ussdmenu.SMS_DELIVERED");
        filter.addAction("com.evsario.ussdmenu.SMS_SENT");
        registerReceiver(mSMSStateReceiver, filter);

        // Combines the resource flag with the screen-size check in isTablet.
        openTileOnHome = instance.getResources().getBoolean(R.bool.show_open_tile_on_tablet)
                && isTablet();
        // Both preferences are forced on every start, automatic update off and manual update on,
        // regardless of what was saved before.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(getString(R.string.preferences_update_automatically_key), false)
                .commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(getString(R.string.preferences_update_manually_key), true).commit();

        // Reads versionName for getUserAgent and getMajorMinorVersion.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the three UI font styles from assets, trying "<style>.<language>.ttf" first and then
     * "<style>.ttf". For example, with language "ru" it tries light.ru.ttf, then light.ttf. Only
     * the first attempt is guarded, so an error on the fallback file propagates.
     */
    private void reloadTypefaces() {
        String language = getSelectedLanguage();

        try {
            normalTypeface = Typeface.createFromAsset(getAssets(), String.format(
                    "light.%s.ttf", language));
        } catch (Throwable t) {
            normalTypeface = Typeface.createFromAsset(getAssets(), "light.ttf");
        }

        try {
            boldTypeface = Typeface.createFromAsset(getAssets(), String.format("bold.%s.ttf",
                    language));
        } catch (Throwable t) {
            boldTypeface = Typeface.createFromAsset(getAssets(), "bold.ttf");
        }

        try {
            italicTypeface = Typeface.createFromAsset(getAssets(), String.format("italic.%s.ttf",
                    language));
        } catch (Throwable t) {
            italicTypeface = Typeface.createFromAsset(getAssets(), "italic.ttf");
        }

        // Roboto has no fallback: on failure the previous value stays, which is null on first
        // start.
        try {
            robotoRegular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        } catch (Throwable t) {

        }
    }

    /**
     * Unregisters the SMS receiver. The platform calls onTerminate only in emulated processes, so
     * on devices the receiver lives as long as the process.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(mSMSStateReceiver);
    }

    /**
     * Re-applies the locale chosen by setLocale before passing the change on, so a system
     * configuration change does not switch the app back to the device language. Nothing is altered
     * while currentLocale is null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (currentLocale != null) {
            newConfig.locale = currentLocale;
            Locale.setDefault(currentLocale);
            getBaseContext().getResources().updateConfiguration(newConfig,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Applies the saved language to the base context resources and to the JVM default locale, then
     * reloads fonts. The update is skipped when no language is saved or the configuration already
     * uses it. For example, saved "tg" on a device set to "ru" makes currentLocale "tg". Fonts are
     * reloaded in every case.
     */
    public void setLocale() {
        String language = getSelectedLanguage();

        Configuration config = getBaseContext().getResources().getConfiguration();

        if (!TextUtils.isEmpty(language) && !config.locale.getLanguage().equals(language)) {
            currentLocale = new Locale(language);
            Locale.setDefault(currentLocale);
            config.locale = currentLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        reloadTypefaces();
    }

    public static String getMajorMinorVersion() {
        if (instance.version != null && !instance.version.isEmpty()) {
            String[] arr = instance.version.split("\\.");
            String majorMinor = "";
            for (int i = 0; i < Math.min(arr.length, 3); i++) {
                majorMinor += arr[i] + ".";
            }
            // Drops the trailing dot the loop appends after the last part.
            majorMinor = majorMinor.substring(0, majorMinor.length() - 1);
            return majorMinor;
        } else {
            return "0";
        }
    }

    /**
     * Parses the cached operator.key file into the operator tree and stores its publication date
     * under PUB_DATE. A parse error is printed and leaves the previous tree in place. Unlike
     * loadNews and loadRBTItems, the loaded broadcast is sent even when the file is absent.
     */
    public void loadOperator() {
        byte[] operatorData = FileCache.getPermanentFile("operator.key");
        if (operatorData != null) {
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // A null encoding lets the pull parser detect it from the XML declaration or
                // content.
                parser.setInput(new ByteArrayInputStream(operatorData), null);

                ODP odp = new ODP(parser);
                root = odp.operator;

                PrefUtils.putString("PUB_DATE", root.getPubDate());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyOperatorLoaded();
    }

    /**
     * Parses news.key the same way as loadOperator. The broadcast is sent only when the file
     * exists, and a parse failure still broadcasts with the previous news value.
     */
    public void loadNews() {
        byte[] data = FileCache.getPermanentFile("news.key");
        if (data != null) {
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new ByteArrayInputStream(data), null);

                ODP odp = new ODP(parser);
                news = odp.news;
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyNewsLoaded();
        }
    }

    /**
     * Parses funtone.key through BaseItem.parseContent and keeps the result only when it is a
     * Category; other item types are dropped. The broadcast is sent only when the file exists.
     */
    public void loadRBTItems() {
        byte[] data = FileCache.getPermanentFile("funtone.key");
        if (data != null) {
            try {
                BaseItem item = BaseItem.parseContent(new ByteArrayInputStream(data));
                if (item instanceof Category) {
                    mRBTItems = (Category) item;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyFuntoneLoaded();
        }
    }

    /**
     * Returns the category kept by loadRBTItems, or null.
     */
    public static Category getRTBHotList() {
        return mRBTItems;
    }

    /**
     * Per-field values live in the PrefUtils store under a key made by formatting the
     * preferences_field_value string with the field name. A missing value yields ""; null is
     * returned only when resources are unavailable.
     */
    public static String getFieldValue(String fieldName) {
        Resources resources = instance.getResources();
        if (resources != null)
            return PrefUtils.getString(
                    resources.getString(R.string.preferences_field_value, fieldName), "");
        else
            return null;
    }

    /**
     * commit writes synchronously, so a following getFieldValue sees the new value.
     */
    public static void setFieldValue(String fieldName, String value) {
        Resources resources = instance.getResources();
        if (resources != null) {
            Editor editor = PrefUtils.edit();
            editor.putString(resources.getString(R.string.preferences_field_value, fieldName),
                    value);
            editor.commit();
        }
    }

    /**
     * Get selected language as String, "en", "ru", etc...
     * 
     * @return current language as string
     */
    public static String getSelectedLanguage() {
        // An empty string means no language was chosen; setLocale then leaves the device locale in
        // place.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
        return preferences.getString(instance.getString(R.string.preferences_selected_language_key),
                "");
    }

    /**
     * Maps the code "ka" (any case) to "ge"; every other code passes through unchanged.
     */
    public static String getCorrectedSelectedLanguage() {
        String lang = getSelectedLanguage();
        if ("ka".equalsIgnoreCase(lang))
            lang = "ge";
        return lang;
    }

    /**
     * The order matters: the value is committed before setLocale reads it back, then cached
     * operator and news data are dropped and the Parus translations are switched to the new code.
     */
    public static void setSelectedLanguage(String lang) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(instance.getString(R.string.preferences_selected_language_key), lang);
        editor.commit();
        instance.setLocale();
        instance.clearLoadedData();
        instance.changeApplicationLanguage(lang);
        notifyLanguageChanged();
    }

    /**
     * Returns "" when no region was chosen.
     */
    public static String getSelectedRegionCode() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
        return preferences.getString(instance.getString(R.string.preferences_selected_region_key),
                "");
    }

    /**
     * Saved with apply, so the write is asynchronous; getAssesstmentAplicationDay returns -1 until
     * a value exists.
     */
    public static void setAssesstmentAplicationDay(int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
        preferences
                .edit()
                .putInt(instance.getString(R.string.preferences_assesstment_application_day), value)
                .apply();
    }

    public static int getAssesstmentAplicationDay() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
        return preferences.getInt(
                instance.getString(R.string.preferences_assesstment_application_day), -1);
    }

    /**
     * Changing the region discards cached operator and news data, which also broadcasts both
     * loaded actions with null data.
     */
    public static void setSelectedRegionCode(String code) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(instance.getString(R.string.preferences_selected_region_key), code);
        editor.commit();
        instance.clearLoadedData();
        notifyRegionChanged();
    }

    /**
     * These three hooks have empty bodies, so calling them has no effect.
     */
    public static void notifyLocaleChanged() {
    }

    public static void notifyLanguageChanged() {
    }

    public static void notifyRegionChanged() {
    }

    public OperatorItem getOperator() {
        return root;
    }

    public NewsItems getNews() {
        return news;
    }

    /**
     * Loaded state is simply a non-null field; isDataLoaded requires both operator and news.
     */
    public boolean isOperatorLoaded() {
        return root != null;
    }

    public boolean isNewsLoaded() {
        return news != null;
    }

    public boolean isDataLoaded() {
        return isOperatorLoaded() && isNewsLoaded();
    }

    /**
     * Deletes the cached files first so later load calls find nothing, then nulls the fields and
     * broadcasts both loaded actions so listeners observe the empty state.
     */
    public void clearLoadedData() {
        FileCache.deletePermanentFile("operator.key");
        FileCache.deletePermanentFile("news.key");
        root = null;
        news = null;

        notifyOperatorLoaded();
        notifyNewsLoaded();
    }

    /**
     * Sends an implicit broadcast with no extras; receivers fetch the data through getOperator.
     */
    public static void notifyOperatorLoaded() {
        instance.sendBroadcast(new Intent(ACTION_OPERATOR_LOADED));
    }

    /**
     * Throws and catches a fresh exception only to capture the current call stack, then logs it at
     * error level; nothing propagates to the caller.
     */
    public static void showStackTraceInLog() {
        Exception e;
        try {
            throw new Exception();
        } catch (Exception e1) {
            e = e1;
        }
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void notifyNewsLoaded() {
        instance.sendBroadcast(new Intent(ACTION_NEWS_LOADED));
    }

    public static void notifyFuntoneLoaded() {
        instance.sendBroadcast(new Intent(ACTION_FUNTONE_LOADED));
    }

    /**
     * Get default language name
     */
    public static CharSequence getDefaultLanguageName() {
        // Reads the default_language string resource in the current locale.
        return getInstance().getResources().getText(R.string.default_language);
    }

    /**
     * Releases pooled HTTP connections under memory pressure; the next getHttpClient call builds a
     * new client.
     */
    @Override
    public void onLowMemory() {
        shutdownHttpClient();
        super.onLowMemory();
    }

    // Setup HTTP Client
    public HttpClient getHttpClient() {
        // Creates the client on first use, or again after shutdownHttpClient has cleared it.
        if (httpClient == null)
            httpClient = createHttpClient();
        return httpClient;
    }

    /**
     * Builds an HTTP/1.1 client over a thread-safe pooled connection manager, so the single shared
     * client can serve requests from several threads. Plain HTTP uses port 80, and HTTPS uses port
     * 443 with the default SSL socket factory.
     */
    private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // With expect-continue on, requests with a body send their headers first and wait for the
        // server's 100 Continue before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        return new DefaultHttpClient(conMgr, params);
    }

    /**
     * Shuts the pool down and clears the field only when a client and its manager exist; a second
     * call does nothing.
     */
    private void shutdownHttpClient() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * The user_agent resource followed by a space and versionName, so "Agent" with version "1.4.2"
     * gives "Agent 1.4.2".
     */
    public String getUserAgent() {
        return getResources().getString(R.string.user_agent) + " " + version;
    }

    /**
     * A saved override wins; an empty or absent override falls back to the base_url resource.
     */
    public String getBaseUrl() {
        String url = PreferenceManager.getDefaultSharedPreferences(instance).getString(
                PREFS_BASE_URL_KEY, "");
        if (TextUtils.isEmpty(url))
            url = getString(R.string.base_url);
        return url;
    }

    public void setBaseUrl(String value) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        edit.putString(PREFS_BASE_URL_KEY, value);
        edit.commit();
    }

    /**
     * Always built from the base_url resource, so an override saved by setBaseUrl does not affect
     * it.
     */
    public String getBaseEntertainmentUrl() {
        return getString(R.string.base_url) + "ContentProvider.aspx?param=";
    }

    /**
     * Returns true only when an active network reports itself connected, and false when there is
     * none or it is not connected.
     */
    public static boolean isNetworkAvaiable() {
        // stays true if the connectivity state can't be read
        boolean result = true;
        try {
            ConnectivityManager mConn = (ConnectivityManager) getInstance().getSystemService(
                    CONNECTIVITY_SERVICE);
            result = mConn.getActiveNetworkInfo() != null
                    && mConn.getActiveNetworkInfo().isConnected();
        } catch (Throwable t) {
            Log.e(TAG, Log.getStackTraceString(t));
        }
        return result;
    }

    /**
     * @return -1 if no connection, else ConnectivityManager.TYPE_*
     */
    public static int getNetworkType() {
        // Returns -1 when there is no active network or the lookup fails.
        int result = -1;
        try {
            ConnectivityManager mConn = (ConnectivityManager) getInstance().getSystemService(
                    CONNECTIVITY_SERVICE);
            if (mConn.getActiveNetworkInfo() != null) {
                result = mConn.getActiveNetworkInfo().getType();
            }
        } catch (Throwable t) {
            Log.e(TAG, Log.getStackTraceString(t));
        }
        return result;
    }

    /**
     * The stored timestamps and checksum default to 0 when nothing was saved.
     */
    public static long getLastUpdateNews() {
        return PreferenceManager.getDefaultSharedPreferences(instance).getLong(
                instance.getResources().getString(R.string.preferences_last_update_news_key), 0L);
    }

    public static int getNewsCS() {
        return PreferenceManager.getDefaultSharedPreferences(instance).getInt(
                instance.getResources().getString(R.string.preferences_last_news_cs_key), 0);
    }

    public static long getLastUpdate() {
        return PreferenceManager.getDefaultSharedPreferences(instance).getLong(
                instance.getResources().getString(R.string.preferences_last_update_operator_key),
                0L);
    }

    /**
     * Uses the loaded operator's own date rather than the stored last-update time, and 0 when no
     * operator is loaded.
     */
    public static long getOperatorUpdateTime() {
        return getInstance().getOperator() != null ? getInstance().getOperator().getDate()
                .getTime() : 0;
    }

    public static void setLastUpdateNews(long value) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putLong(instance.getResources().getString(R.string.preferences_last_update_news_key),
                value);
        editor.commit();
    }

    public static void setNewsCS(int value) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putInt(instance.getResources().getString(R.string.preferences_last_news_cs_key),
                value);
        editor.commit();
    }

    /**
     * Kept in the PrefUtils store rather than default preferences; "" until set.
     */
    public static void setAppVersion(String appVersion) {
        PrefUtils.edit().putString("APP_VERSION", appVersion).apply();
    }

    public static String getAppVersion() {
        return PrefUtils.getString("APP_VERSION", "");
    }

    /**
     * Stamps the current wall-clock time in milliseconds.
     */
    public static void setLastUpdateNewsNow() {
        setLastUpdateNews(Calendar.getInstance().getTimeInMillis());
    }

    public static void setLastUpdate(long value) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putLong(
                instance.getResources().getString(R.string.preferences_last_update_operator_key),
                value);
        editor.commit();
    }

    /**
     * Saved login that getLogin uses when no successful cabinet session exists.
     */
    public static void setLogin(String ctn) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(instance.getResources().getString(R.string.preferences_login_key), ctn);
        editor.commit();
    }

    /**
     * A logged-in session with a ctn wins. Otherwise the saved login is used, and when none was
     * saved, the device line number from getPhoneNumber, which is empty without the phone-state
     * permission.
     */
    public static String getLogin() {
        String value = null;
        if (isLoggedIn() && sAccount != null && sAccount.ctn != null)
            value = sAccount.ctn.getValue();
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
            value = prefs.getString(instance.getResources().getString(
                    R.string.preferences_login_key), getPhoneNumber());
        }
        return value;
    }

    public static void setPassword(String password) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(instance.getResources().getString(R.string.preferences_password_key),
                password);
        editor.commit();
    }

    /**
     * Reading an expired password also wipes the saved password and login, so after expiry both
     * come back empty.
     */
    public static String getPassword() {
        String string;
        if (!isPasswordExpired()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
            string = prefs.getString(instance.getResources().getString(
                    R.string.preferences_password_key), "");
        } else {
            setPassword("");
            setLogin("");
            string = "";
        }
        return string;
    }

    /**
     * Records the current time as the start of the password session; isPasswordExpired measures
     * from this stamp.
     */
    public static void setPasswordUsed() {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putLong(instance.getResources().getString(R.string.preferences_password_key_used),
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * The password expires only when remember-password is off and more than getSessionLimit
     * seconds have passed since setPasswordUsed. With the default 3600, a stamp 3601 seconds old
     * is expired. An unset stamp reads as 0, so an unstamped password counts as expired unless it
     * is remembered.
     */
    public static boolean isPasswordExpired() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        long lastUsed = prefs.getLong(instance.getString(R.string.preferences_password_key_used), 0);
        return !getRememberPassword()
                && (System.currentTimeMillis() - lastUsed > getSessionLimit() * 1000);

    }
    public static boolean getRememberPassword() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance);
        return pref.getBoolean(instance.getString(R.string.preferences_remember_password), false);
    }

    /**
     * Saved with apply, so the write is asynchronous.
     */
    public static void setParusLogin(String ctn) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(instance.getResources().getString(R.string.preferences_parus_login_key),
                ctn);
        editor.apply();
    }

    /**
     * Defaults to the device line number when no Parus login was saved.
     */
    public static String getParusLogin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        return prefs.getString(
                instance.getResources().getString(R.string.preferences_parus_login_key),
                getPhoneNumber());
    }

    /**
     * Saving a non-empty password also stamps its use time in the same edit, so both values are
     * written together. Saving "" leaves the old stamp untouched.
     */
    public static void setParusPassword(String password) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(instance.getResources().getString(R.string.preferences_parus_password_key),
                password);
        if (!TextUtils.isEmpty(password))
            setParusPasswordUsed(editor);
        editor.apply();
    }

    /**
     * Unlike getPassword, expiry clears only the Parus password and keeps the login.
     */
    public static String getParusPassword() {
        String result;
        if (!isParusPasswordExpired()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
            result = prefs.getString(
                    instance.getResources().getString(R.string.preferences_parus_password_key), "");
        } else {
            setParusPassword("");
            result = "";
        }
        return result;
    }

    public static void setParusPasswordUsed() {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        setParusPasswordUsed(editor);
        editor.apply();
    }

    /**
     * Puts the stamp into the caller's editor without applying it; the caller must apply or
     * commit.
     */
    private static void setParusPasswordUsed(Editor editor) {
        editor.putLong(
                instance.getResources().getString(R.string.preferences_parus_password_key_used),
                System.currentTimeMillis());
    }

    /**
     * Ignores the remember-password flag; expiry is purely time-based against getSessionLimit
     * seconds.
     */
    private static boolean isParusPasswordExpired() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        long lastUsed = prefs.getLong(
                instance.getString(R.string.preferences_parus_password_key_used), 0);
        return System.currentTimeMillis() - lastUsed > getSessionLimit() * 1000;
    }

    /**
     * Resetting the stamp to 0 makes isParusPasswordExpired true on the next check, so
     * getParusPassword then clears the stored password.
     */
    private static void forgetParusPassword() {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putLong(
                instance.getResources().getString(R.string.preferences_parus_password_key_used), 0);
        editor.apply();
    }

    public static long getPasswordUsed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        return prefs.getLong(instance.getString(R.string.preferences_password_key_used), 0);
    }

    /**
     * An empty balance also resets its timestamp to 0, and any other value records the current
     * time. Balance widgets are refreshed afterwards.
     */
    public static void setLastBalance(String balance) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(
                instance.getResources().getString(R.string.preferences_last_balance), balance);
        long l = TextUtils.isEmpty(balance) ? 0 : System.currentTimeMillis();
        editor.putLong(instance.getResources().getString(R.string.preferences_last_balance_time), l);
        editor.apply();
        updateBalanceWidgets();
    }

    /**
     * Also refreshes balance widgets so they reflect the new success flag.
     */
    public static void setLastBalanceSuccess(boolean value) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putBoolean(instance.getResources()
                                  .getString(R.string.preferences_last_balance_success), value);
        editor.apply();
        updateBalanceWidgets();
    }

    public static String getLastBalance() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        return prefs.getString(instance.getString(R.string.preferences_last_balance), "");
    }

    public static long getLastBalanceTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        return prefs.getLong(instance.getString(R.string.preferences_last_balance_time), 0);
    }

    public static boolean getLastBalanceSuccess() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        return prefs.getBoolean(instance.getString(R.string.preferences_last_balance_success), false);
    }



    /**
     * Each slot uses the base key followed by the position, e.g. position 2 uses the
     * preferences_balance string plus "2". A missing slot reads as "" and its type as 0.
     */
    public static void setBalance(String balance, int position) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(
                instance.getResources().getString(R.string.preferences_balance) + position,
                balance);
        editor.apply();
    }

    public static String getBalance(int position) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        return prefs.getString(instance.getString(R.string.preferences_balance) + position, "");
    }

    public static void setBalanceType(int type, int position) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putInt(
                instance.getResources().getString(R.string.preferences_balance_type) + position,
                type);
        editor.apply();
    }

    public static int getBalanceType(int position) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        return prefs.getInt(instance.getString(R.string.preferences_balance_type) + position, 0);
    }

    public static void setLastUpdateNow() {
        setLastUpdate(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * The long literals force 64-bit arithmetic: 30 days gives 2,592,000,000 rather than
     * overflowing int, and 1 day gives 86,400,000.
     */
    public static long daysToMillis(int days) {
        return days * 24L * 60L * 60L * 1000L;
    }

    // ///////////////////////////
    // Account related
    // ///////////////////////////

    /**
     * Get APP ID from shared preferences
     *
     * @return App ID, "" if not present
     */
    public static String getAppId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        String appId = prefs
                .getString(instance.getString(R.string.preferences_app_id_key), "");
        // Falls back to the "appid" user data of the sync account, but only when exactly one
        // account of the configured type exists. A value found there is written back through
        // setAppId, which also starts RegistrationService.
        if (TextUtils.isEmpty(appId)) {
            // fall back to the App ID stored in the sync account
            String AccountType = instance.getString(R.string.account_type);
            AccountManager am = AccountManager.get(instance);
            Account[] accounts = am.getAccountsByType(AccountType);
            if (accounts.length == 1) {
                appId = am.getUserData(accounts[0], "appid");
            }
            if (!TextUtils.isEmpty(appId)) {
                Log.d(TAG, "Using previous AppId");
                setAppId(appId);
            }
        }

        return appId;
    }

    /**
     * Save APP ID to shared preferences
     *
     * @param appId app ID
     */
    public static void setAppId(String appId) {
        Editor edit = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        edit.putString(instance.getString(R.string.preferences_app_id_key), appId);
        edit.apply();
        // Every call with a non-empty id starts RegistrationService again.
        if (!TextUtils.isEmpty(appId)) instance.startService(new Intent(instance, RegistrationService.class));
    }

    /**
     * Create the sync account for the given username and set up its synchronization
     */
    public static void addAccount(String username) {
        // An empty or null user name is only logged, and no account is created.
        if (TextUtils.isEmpty(username)) {
            Log.e(TAG, String.format("And how do I create account with empty username: %s?",
                    username));
            return;
        }

        // Create account
        String AccountType = instance.getString(R.string.account_type);

        Account account = new Account(username, AccountType);
        AccountManager am = AccountManager.get(instance);
        Bundle options = new Bundle();
        // addAccountExplicitly returns false when the account already exists or cannot be added;
        // in that case no sync is configured and no initial sync is requested.
        if (am.addAccountExplicitly(account, "", options)) {
            // Inform the system that this account is eligible for auto sync
            // (when the network is up)
            ContentResolver.setIsSyncable(account,
                    instance.getString(R.string.content_authority), 1);
            // Set a default periodic sync interval
            // so the user can see a periodic sync setting on the UI
            // If 0 (manual sync), then no periodic syncs
            long defaultInterval = instance.getResources().getIntArray(
                    R.array.update_interval_values)[1];
            // The default interval is the second entry of update_interval_values, while
            // isManualSync treats the first entry as manual. A value of zero or below skips the
            // periodic registration.
            if (defaultInterval > 0) {
                ContentResolver.addPeriodicSync(account,
                        instance.getString(R.string.content_authority),
                        new Bundle(), defaultInterval);
            }
            // Enable automatic synchronization
            ContentResolver.setSyncAutomatically(account,
                    instance.getString(R.string.content_authority), true);
            // Starts a first sync right away; when offline this only shows a toast.
            requestManualSync();
        }
    }

    /**
     * Has a side effect: with no app id the existing account is removed and the result is false.
     * Otherwise the result is true only when exactly one account exists.
     */
    public static boolean isAccountSetup() {
        boolean result = false;
        if (TextUtils.isEmpty(getAppId())) {
            removeAccount();
        } else {
            result = getCurrentAccount() != null;
        }
        return result;
    }

    /**
     * Removes the account only when exactly one exists. Removal completes asynchronously, and the
     * empty callback ignores the outcome. The Handler is bound to the calling thread's looper, so
     * the caller needs one.
     */
    public static void removeAccount() {
        String AccountType = instance.getString(R.string.account_type);

        AccountManager am = AccountManager.get(instance);
        Account[] accounts = am.getAccountsByType(AccountType);
        if (accounts.length == 1)
            am.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {

                }
            }, new Handler());
    }

    /**
     * Returns null when zero or several accounts of the type exist.
     */
    public static Account getCurrentAccount() {
        String AccountType = instance.getString(R.string.account_type);

        AccountManager am = AccountManager.get(instance);
        Account[] accounts = am.getAccountsByType(AccountType);
        return accounts.length == 1 ? accounts[0] : null;
    }

    // ///////////////////////////
    // System parameters
    // ///////////////////////////

    public static String getUID() {
        // Returns a newly generated random UUID on every call, so repeated calls give different
        // values.
        return UUID.randomUUID().toString();
    }

    public static String getPlatform() {
        return "A";
    }

    public static String getOSVersion() {
        // API level as a decimal string, e.g. "23".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    /**
     * Get currently selected type of service
     *
     * @return TYPE_B2C or TYPE_B2B
     */
    public static int getSelectedTypeOfService() {
        // Stored as a string and parsed back, with the TYPE_B2C read in onCreate as the default. A
        // non-numeric stored value throws NumberFormatException.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        return Integer.parseInt(prefs.getString(
                instance.getString(R.string.preferences_selected_type_key),
                Integer.toString(TYPE_B2C)));
    }

    /**
     * Set currently selected type of service
     *
     * @param value TYPE_B2C or TYPE_B2B
     */
    public static void setSelectedTypeOfService(int value) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(instance.getString(R.string.preferences_selected_type_key),
                Integer.toString(value));
        editor.apply();
        // Switching the service type discards cached operator and news data.
        instance.clearLoadedData();
    }

    /**
     * When offline only a toast is shown. Otherwise an expedited manual sync is requested for the
     * single account, and nothing happens when no account exists.
     */
    public static void requestManualSync() {
        if (!isNetworkAvaiable())
            Toast.makeText(instance, R.string.network_not_available, Toast.LENGTH_LONG).show();
        else {
            Account account = getCurrentAccount();
            if (account != null) {
                // Pass the settings flags by inserting them in a bundle
                Bundle bundle = new Bundle();
                // Expedited puts the sync ahead of queued ones, and manual makes it ignore the
                // auto-sync setting and backoff.
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                /*
                 * Request the sync for the current account, authority, and
                 * manual sync settings
                 */
                ContentResolver.requestSync(account, instance.getString(R.string.content_authority),
                        bundle);
            }
        }
    }

    public static void cancelSync() {
        Account account = getCurrentAccount();
        if (account != null)
            ContentResolver.cancelSync(account, instance.getString(R.string.content_authority));
    }

    public static boolean isSyncing() {
        Account account = getCurrentAccount();
        return account != null
                && ContentResolver.isSyncActive(account,
                instance.getString(R.string.content_authority));
    }

    /**
     * A value of 0 removes the account's periodic sync. Any other value adds it, or updates the
     * period of an existing one with the same empty extras, in seconds.
     */
    public static void setPeriodicSync(long value) {
        Account account = getCurrentAccount();
        if (account != null) {
            String authority = instance.getString(R.string.content_authority);
            if (value == 0)
                ContentResolver.removePeriodicSync(account, authority, new Bundle());
            else {
                ContentResolver.addPeriodicSync(account, authority, new Bundle(), value);
            }
        }
    }

    /**
     * Returns the period in seconds of the first registered periodic sync, or 0 when there is none
     * or no account.
     */
    public static long getPeriodicSync() {
        Account account = getCurrentAccount();
        if (account != null) {
            String authority = instance.getString(R.string.content_authority);
            List<PeriodicSync> sync = ContentResolver.getPeriodicSyncs(account, authority);
            if (sync.size() > 0)
                return sync.get(0).period;
            else
                return 0;
        } else
            return 0;
    }

    /**
     * Manual mode means the current period equals the first entry of update_interval_values; with
     * no account, the period compared is 0.
     */
    public static boolean isManualSync() {
        long syncPeriod = getPeriodicSync();
        int[] values = getInstance().getResources().getIntArray(R.array.update_interval_values);

        return syncPeriod == values[0];
    }

    public static String getPhoneNumber() {
        String s = "";

        // The line number is read only when READ_PHONE_STATE is granted; otherwise, or on any
        // exception, the empty string is returned.
        if (PermissionHandler.isPermissionGranted(instance, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) instance
                        .getSystemService(Context.TELEPHONY_SERVICE);
                s = tm.getLine1Number();
            } catch (Exception e) {
                // ignored, number stays empty
            }
        }
        return s;
    }

    public static String getDensityString() {
        DisplayMetrics dm = instance.getResources().getDisplayMetrics();
        // Maps exact densities: low, medium and high get their names, and extra-high gets "xdpi"
        // on API levels above 8. Every other density value falls through to "tvdpi".
        return dm.densityDpi == DisplayMetrics.DENSITY_LOW ? "ldpi" : dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM ? "mdpi"
                : dm.densityDpi == DisplayMetrics.DENSITY_HIGH ? "hdpi"
                        : Build.VERSION.SDK_INT > 8
                                && dm.densityDpi == DisplayMetrics.DENSITY_XHIGH ? "xdpi" : "tvdpi";
    }

    /**
     * Returns false when the telephony lookup throws.
     */
    public static boolean isRoaming() {
        boolean result = false;
        try {
            TelephonyManager tm = (TelephonyManager) instance
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.isNetworkRoaming();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return result;
    }

    public static int convertDipToPixels(int dip) {
        // The fraction is truncated by the int cast; 16 dp at a density factor of 1.5 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, instance
                .getResources().getDisplayMetrics());
    }

    /**
     * Checks for telephony hardware, so a device can be both a phone and a tablet.
     */
    public static boolean isPhone() {
        return instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isTablet() {
        // Screen-size bits of LARGE or XLARGE count as a tablet.
        return (instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean showOpenTileOnHome() {
        return openTileOnHome;
    }

    /**
     * Stores ids as one '#'-joined string: {12, 40} becomes "12#40", and an empty array becomes
     * "".
     */
    public static void saveLargeWidgetIds(int[] ids) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        StringBuilder sb = new StringBuilder();
        for (int index = 0, N = ids.length; index < N; ++index)
            sb.append(Integer.toString(ids[index])).append('#');
        // Removes the trailing '#' left by the loop.
        if (sb.length() > 0)
            sb.setLength(sb.length() - 1);
        editor.putString(instance.getString(R.string.preferences_large_widgets_ids_key),
                sb.toString());
        editor.apply();
    }

    /**
     * Reads the saved ids back and sends APPWIDGET_UPDATE explicitly to LargeWidgetProvider. A
     * part that does not parse becomes id 0. An empty saved string splits into one empty part, so
     * the broadcast still goes out with the ids {0}. Errors are logged and never thrown.
     */
    public static void updateLargeWidgets() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
            String[] stringIds = prefs.getString(
                    instance.getString(R.string.preferences_large_widgets_ids_key), "")
                    .split("#");
            if (stringIds.length > 0) {
                int[] ids = new int[stringIds.length];
                for (int index = 0, N = ids.length; index < N; ++index)
                    try {
                        ids[index] = Integer.parseInt(stringIds[index]);
                    } catch (Exception e) {
                        ids[index] = 0;
                    }

                Intent intent = new Intent(instance, LargeWidgetProvider.class);
                intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                intent.putExtra("appWidgetIds", ids);
                instance.sendBroadcast(intent);

            }
        } catch (Throwable t) {
            Log.e(TAG, Log.getStackTraceString(t));
        }
    }

    /**
     * Uses the same '#'-joined format as saveLargeWidgetIds, stored under the balance-widget key.
     */
    public static void saveBalanceWidgetIds(int[] ids) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        StringBuilder sb = new StringBuilder();
        for (int index = 0, N = ids.length; index < N; ++index)
            sb.append(Integer.toString(ids[index])).append('#');
        if (sb.length() > 0)
            sb.setLength(sb.length() - 1);
        editor.putString(instance.getString(R.string.preferences_balance_widgets_ids_key),
                sb.toString());
        editor.apply();
    }

    /**
     * Mirrors updateLargeWidgets for BalanceWidgetProvider; it runs after every balance or
     * balance-success change.
     */
    public static void updateBalanceWidgets() {
        Log.d(TAG, "updateBalanceWidgets");
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
            String[] stringIds = prefs.getString(
                    instance.getString(R.string.preferences_balance_widgets_ids_key), "")
                    .split("#");
            if (stringIds.length > 0) {
                int[] ids = new int[stringIds.length];
                for (int index = 0, N = ids.length; index < N; ++index)
                    try {
                        ids[index] = Integer.parseInt(stringIds[index]);
                    } catch (Exception e) {
                        ids[index] = 0;
                    }

                Intent intent = new Intent(instance, BalanceWidgetProvider.class);
                intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                intent.putExtra("appWidgetIds", ids);
                instance.sendBroadcast(intent);

            }
        } catch (Throwable t) {
            Log.e(TAG, Log.getStackTraceString(t));
        }
    }

    /**
     * Returns the size captured in onCreate, or 0 before it ran.
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Returns 0 when no count was saved.
     */
    public static int getFailedLoginCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance);
        return pref.getInt(instance.getString(R.string.preferences_failed_login_key), 0);
    }

    public static void setFailedLoginCount(int value) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putInt(instance.getString(R.string.preferences_failed_login_key), value);
        editor.apply();
    }

    /**
     * When send_http_request_only_if_logged_in is false, every caller counts as logged in.
     * Otherwise a cabinet session that reported success is required.
     */
    public static boolean isLoggedIn() {
        return !instance.getResources().getBoolean(R.bool.send_http_request_only_if_logged_in)
                || sAccount != null && sAccount.isSuccess();
    }

    /**
     * Session length in seconds, default 3600; both password-expiry checks multiply it by 1000
     * before comparing with milliseconds.
     */
    public static int getSessionLimit() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance);
        return pref.getInt(instance.getString(R.string.preferences_session_limit), 3600);
    }

    public static void setSessionLimit(int value) {
        Log.d(TAG, "setSessionLimit: " + value);
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putInt(instance.getString(R.string.preferences_session_limit), value);
        editor.apply();
    }

    public static void setRememberPassword(boolean value) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putBoolean(instance.getString(R.string.preferences_remember_password), value);
        editor.apply();
    }

    public static void setIgnoredUpdate(long ignoredUpdate) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putLong(instance.getString(R.string.ignored_update), ignoredUpdate);
        editor.apply();
    }

    /**
     * Returns -1 when no update was ignored.
     */
    public static long getIgnoredUpdate() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance);
        return pref.getLong(instance.getString(R.string.ignored_update), -1);
    }

    public static void setPlatformUpdate(Platform p) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        editor.putString(PREFS_PLATFORM, p.getJson());
        editor.apply();
    }

    /**
     * Returns null when nothing was saved; otherwise a Platform rebuilt from the stored JSON.
     */
    public static Platform getPlatformUpdate() {
        String s = PreferenceManager.getDefaultSharedPreferences(instance)
                .getString(PREFS_PLATFORM, "");
        return s.isEmpty() ? null : new Platform(s);
    }

    /**
     * Configures the image loader once per process with six threads and an in-memory LRU cache of
     * a third of the maximum heap, e.g. 64 MB for a 192 MB heap. The unlimited disk cache is added
     * only when a cache directory is available. Several sizes of one image are not kept in memory.
     */
    private void initUIL() {
        // Use an unlimited disc cache when a cache directory is available
        ImageLoaderConfiguration config;
        File f = StorageUtils.getCacheDirectory(getApplicationContext());
        if (f != null) {
            DiskCache diskCache = new UnlimitedDiscCache(f);

            config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .denyCacheImageMultipleSizesInMemory()
                    .threadPoolSize(6)
                    .memoryCache(
                            new LruMemoryCache((int) Runtime.getRuntime().maxMemory() / 3))
                    .diskCache(diskCache).build();
        } else {
            config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .denyCacheImageMultipleSizesInMemory()
                    .threadPoolSize(6)
                    .memoryCache(
                            new LruMemoryCache((int) Runtime.getRuntime().maxMemory() / 3)).build();
        }
        ImageLoader.getInstance().init(config);
    }

    public ParusFragmentHelper getFragmentHelper() {
        if (fragmentHelper == null) {
            fragmentHelper = new ParusFragmentHelper();
        }
        return fragmentHelper;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    /**
     * Blocks for one hour after the subscriber's last failed attempt: a failure at 10:00 blocks
     * until 11:00. After that the stored attempt date is cleared and the method returns false. A
     * subscriber must be set before calling.
     */
    public boolean getIsUserTemporarilyBlocked() {
        boolean result = false;
        Date date = _subscriber.getLastFailedAttemptDate();
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(new Date());
        if (date != null) {
            Calendar pendingDate = Calendar.getInstance();
            pendingDate.setTime(date);
            pendingDate.add(Calendar.HOUR, 1);

            if (pendingDate.before(currentTime)) {
                _subscriber.setLastFailedAttemptDate(null);
                // clear last attempt
            } else
                result = true;
        }
        return result;
    }

    public ParusApi getApi() {
        if (api == null) {
            api = new ParusApi();
        }
        return api;
    }

    /**
     * Resets to the default app id and empties the subscriber's bank card and autopayment lists in
     * place, so any other holder of those lists also sees them empty. It then drops the subscriber
     * and forgets the Parus password stamp.
     */
    public void clearUserRelatedData() {
        // Destroy user related data
        setParusAppId(PARUS_FIRST_APP_ID);
        if (_subscriber != null) {
            ArrayList<BankCard> bankCards = _subscriber.getBankCards();
            if (bankCards != null) {
                bankCards.clear();
            }
            ArrayList<AutoPayment> autoPayments = _subscriber.getAutoPayments();
            if (autoPayments != null) {
                autoPayments.clear();
            }
            _subscriber = null;
        }
        forgetParusPassword();
    }

    // getter and setters
    public String getParusAppId() {
        return _parusAppID;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    /**
     * Replaces the cached language list from the local database on every call.
     */
    public void setLanguages() {
        ParusLocalDBHelper dbHelper = getDbHelper();
        languages = dbHelper.getLanguages();
    }

    /**
     * Finds the id of the language whose ISO code matches the selected language, ignoring case, or
     * -1 when none matches. The languages list must be loaded first.
     */
    public int getParusLangId() {
        int id = -1;
        for (Language lang : languages) {
            if (getSelectedLanguage().equalsIgnoreCase(lang.getIsoCode())) {
                id = lang.getId();
                break;
            }
        }
        return id;
    }

    public void setParusAppId(String _parusAppID) {
        this._parusAppID = _parusAppID;
    }

    public UILocalization getUiLocalization() {
        return uiLocalization;
    }

    public Subscriber getSubscriber() {
        return _subscriber;
    }

    public void setSubscriber(Subscriber subscriber) {
        _subscriber = subscriber;
    }

    public ArrayList<Translation> getUiTexts() {
        return _uiTexts;
    }

    public void setUiTexts() {
        ParusLocalDBHelper dbHelper = getDbHelper();
        _uiTexts = dbHelper.getDictionary();
    }

    public ArrayList<SubscriberStatus> getSubscriberStatuses() {
        return _subscriberStatuses;
    }

    public void setSubscriberStatues() {
        ParusLocalDBHelper dbHelper = getDbHelper();
        _subscriberStatuses = dbHelper.getSubscriberStatuses();
    }

    private ArrayList<SettingItem> getSettings() {
        return _settings;
    }

    /**
     * Loads the settings and sorts them. CTN_CODE1/2 get "998" prepended, so "90" becomes "99890";
     * non-empty FTTB_CODE1/2 get "800"; MIN_SUMM and MAX_SUMM set the amount bounds. The prefixed
     * values are written into the SettingItem objects themselves.
     */
    public void setSettings() {
        ParusLocalDBHelper dbHelper = getDbHelper();

        _settings = dbHelper.getSettings();
        SettingItem item;
        String itemId;
        for (int i = 0, count = _settings.size(); i < count; i++) {
            item = _settings.get(i);
            itemId = item.getSettingId();
            if (itemId.equals("CTN_CODE1") || itemId.equals("CTN_CODE2")) {
                item.setSettingValue("998" + item.getSettingValue());
                _mobilePhoneProfexies.add(item);
            } else if (itemId.equals("FTTB_CODE1") || itemId.equals("FTTB_CODE2")) {
                if (!TextUtils.isEmpty(item.getSettingValue())) {
                    item.setSettingValue("800" + item.getSettingValue());
                    _ethernetPrefixes.add(item);
                }
            } else if (itemId.equals("MIN_SUMM")) {
                _amountThresholds.add(item);
                // Integer.parseInt throws NumberFormatException for a non-numeric amount, which
                // ends the loop early.
                minAmount = Integer.parseInt(item.getSettingValue());
            } else if (itemId.equals("MAX_SUMM")) {
                _amountThresholds.add(item);
                maxAmount = Integer.parseInt(item.getSettingValue());
            }
        }

        // if empty, we need add default (local!) operator
        if (_ethernetPrefixes.isEmpty()) {
            SettingItem settingItem = new SettingItem();
            settingItem.setSettingId("FTTB_CODE1");
            settingItem.setSettingValue("800");
            _ethernetPrefixes.add(settingItem);
        }
    }

    public ArrayList<SettingItem> getMobilePhonePrefixes() {
        return _mobilePhoneProfexies;
    }

    public ArrayList<SettingItem> getEthernetPrefixes() {
        return _ethernetPrefixes;
    }

    public ArrayList<SettingItem> getAmountThreshold() {
        return _amountThresholds;
    }

    public HashMap<Integer, ArrayList<Translation>> getDictionary() {
        return dictionary;
    }

    /**
     * Built from DataHelper on the first call and reused afterwards.
     */
    public ArrayList<SettingItem> getMonthes() {
        if (monthes == null) {
            monthes = DataHelper.getMonthes();
        }
        return monthes;
    }

    public ArrayList<SettingItem> getYears() {
        if (years == null) {
            years = DataHelper.getYears();
        }
        return years;
    }

    public ArrayList<SettingItem> getDays() {
        if (days == null) {
            days = DataHelper.getDays();
        }
        return days;
    }

    /**
     * Groups _uiTexts by language id, keeping source order in each list: texts with ids 1, 2, 1
     * give {1: [t1, t3], 2: [t2]}. It runs once, so later calls do nothing while dictionary is
     * set, and nothing is built while _uiTexts is null.
     */
    private void buildDictionary() {
        if (dictionary == null && _uiTexts != null) {
            dictionary = new HashMap<Integer, ArrayList<Translation>>();
            int length = _uiTexts.size();
            Translation translation;
            ArrayList<Translation> items;

            for (int i = 0; i < length; i++) {
                translation = _uiTexts.get(i);
                items = dictionary.get(translation.getLangId());
                if (items == null) {
                    dictionary.put(translation.getLangId(), new ArrayList<Translation>());
                    items = dictionary.get(translation.getLangId());
                }
                items.add(translation);
            }
        }
    }

    /**
     * Built with the Application from getInstance, so the helper does not hold an Activity
     * context.
     */
    public ParusLocalDBHelper getDbHelper() {
        if (_dbHelper == null) {
            _dbHelper = new ParusLocalDBHelper(getInstance());
        }
        return _dbHelper;
    }

    // progress dialog item
    public Dialog getProgressDialog(final Context context) {
        // Builds a title-less dialog with a transparent background from progress_dialog and loads
        // an endlessly repeating rotation into the shared mRotation. It must run before either
        // showProgressDialog, which starts that animation on the circle view.
        Dialog progress = new Dialog(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progress.setContentView(R.layout.progress_dialog);

        mRotation = AnimationUtils.loadAnimation(context, R.anim.rotation);
        mRotation.setRepeatCount(Animation.INFINITE);
        // The message uses the light font only when it was loaded.
        final Typeface normalFont = ODPApplication.normalTypeface;
        if (normalFont != null) {
            TextView textView = (TextView) progress.findViewById(R.id.progressMessage);
            textView.setTypeface(normalFont);
        }
        return progress;
    }

    public void showProgressDialog(Dialog dialog) {
        ImageView mCircle = (ImageView) dialog.findViewById(R.id.circle);
        mCircle.startAnimation(mRotation);
        dialog.show();
    }

    /**
     * Sets the message text when the layout has that view, then starts the spinner and shows the
     * dialog.
     */
    public void showProgressDialog(Dialog dialog, String title) {
        TextView textView = (TextView) dialog.findViewById(R.id.progressMessage);
        if (textView != null) {
            textView.setText(title);
        }
        ImageView mCircle = (ImageView) dialog.findViewById(R.id.circle);
        mCircle.startAnimation(mRotation);
        dialog.show();
    }

    /**
     * Stops the spinner and dismisses the dialog; null does nothing, and any exception raised on
     * the way is swallowed.
     */
    public void dismissProgressDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                ImageView mCircle = (ImageView) dialog.findViewById(R.id.circle);
                mCircle.clearAnimation();
                dialog.dismiss();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    // UI Localization
    public void changeApplicationLanguage(String langCode) {
        // Loads languages and texts if missing, resolves langCode to a language id by exact ISO
        // code match, and copies that language's translations into uiLocalization. An unknown code
        // leaves uiLocalization unchanged.
        int langId = -1;
        Language language;
        if (languages == null) {
            setLanguages();
        }
        if (_uiTexts == null) {
            setUiTexts();
        }
        if (uiLocalization == null) {
            uiLocalization = new UILocalization();
        }

        for (int i = 0; i < languages.size(); i++) {
            language = languages.get(i);
            if (language != null && language.getIsoCode() != null
                    && language.getIsoCode().equals(langCode)) {
                langId = language.getId();
                break;
            }
        }

        buildDictionary();

        if (langId > -1) {
            ArrayList<Translation> translations = dictionary.get(langId);
            if (translations != null) {
                Class[] paramString = new Class[1];
                paramString[0] = String.class;
                Translation translation;
                String key;
                Method method = null;
                Class cls = uiLocalization.getClass();

                // apply each translation through the matching UILocalization setter
                for (int i = 0, length = translations.size(); i < length; i++) {
                    translation = translations.get(i);
                    if (translation != null) {
                        // Keys map to setter names by dropping underscores and prefixing "set", so
                        // "Login_Button" becomes "setLoginButton". getDeclaredMethod finds only
                        // methods declared on UILocalization itself that take one String. A key
                        // without such a setter throws and is skipped silently.
                        key = translation.getTranslationKey().replace("_", "");
                        try {
                            key = "set" + key;
                            method = cls.getDeclaredMethod(key, paramString);
                            if (method != null) {
                                method.invoke(uiLocalization, translation.getTranslationValue());
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            }

        }

    }

    /**
     * Loads each missing source in order: translations must exist before buildDictionary. If the
     * dictionary is still null afterwards, a NullPointerException is thrown before languages and
     * statuses are loaded.
     */
    public void initializeItemsSources() {
        ArrayList<SettingItem> settings = getSettings();
        if (settings == null) {
            setSettings();
        }
        ArrayList<Translation> translations = getUiTexts();
        if (translations == null) {
            setUiTexts();
        }
        buildDictionary();
        HashMap<Integer, ArrayList<Translation>> dictionary = getDictionary();
        if (dictionary == null) {
            throw new NullPointerException("Dictionary empty");
        }
        ArrayList<Language> languages = getLanguages();
        if (languages == null) {
            setLanguages();
        }
        ArrayList<SubscriberStatus> statuses = getSubscriberStatuses();
        if (statuses == null) {
            setSubscriberStatues();
        }
    }

    /**
     * Returns true only when settings, texts, languages and statuses are all loaded; the
     * dictionary is not checked.
     */
    public boolean isItemsSourceInitialized() {
        ArrayList<SettingItem> settings = getSettings();
        ArrayList<Translation> uiTexts = getUiTexts();
        ArrayList<Language> languages2 = getLanguages();
        ArrayList<SubscriberStatus> subscriberStatuses = getSubscriberStatuses();
        return (uiTexts != null) && settings != null && languages2 != null
                && subscriberStatuses != null;
    }

}
