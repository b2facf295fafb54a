/*
 * Runs a setup wizard that swaps fragments in one frame (welcome, server, language, public offer,
 * region, data download) and fetches the setup data it needs from the server. A background loader
 * downloads an XML response, unzipping it when gzip is detected, and parses it into an ODP object.
 * It also copies the app id, session limits and header MSISDN into application-wide settings. The
 * loaded ODP is kept in mODP, survives configuration changes, and drives which screen is shown
 * next. onCreate must build the loader before loadRegistration starts it, because onCreateLoader
 * hands back that prebuilt instance. Subclasses supply the broadcast receiver and the
 * language-selected handling.
 */
package com.evsario.odp.beeline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;

import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.net.ODPRequestUrl;
import com.evsario.odp.beeline.ui.fragment.BaseWelcomeFragment;
import com.evsario.odp.beeline.ui.fragment.ConfirmOfferFragment;
import com.evsario.odp.beeline.ui.fragment.DownloadDataFragment;
import com.evsario.odp.beeline.ui.fragment.SelectLanguageFragment;
import com.evsario.odp.beeline.ui.fragment.SelectRegionFragment;
import com.evsario.odp.beeline.ui.fragment.SelectServerFragment;
import com.evsario.odp.beeline.ui.fragment.SelectTypeOfServiceAndRegionFragment;
import com.evsario.odp.beeline.ui.fragment.WelcomeFragmentGE;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.ussdmenu.data.Language;
import com.evsario.ussdmenu.data.ODP;
import com.evsario.ussdmenu.data.Regions;
import com.evsario.utils.Util;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public abstract class BaseSetupActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<ODP>, ConfirmOfferFragment.onOfferConfirmListener {
    protected static final int MESSAGE_SHOW_WELCOME = 1002;

    /**
     * Null until a retained instance is restored or the loader delivers a non-null result;
     * showPublicOffer and onOfferConfirmed read mODP.languages directly, so they must run only
     * after data has loaded.
     */
    protected ODP mODP;

    private AsyncTaskLoader<ODP> registrationLoader;

    public ODP getODP() {
        return mODP;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // The platform accepts window features only before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        setContentView(R.layout.setup);
        // Recovers the ODP kept by onRetainCustomNonConfigurationInstance across a rotation; null
        // on a fresh start.
        mODP = (ODP) getLastCustomNonConfigurationInstance();
        // Must run before loadRegistration, since onCreateLoader returns this field rather than
        // building a loader.
        createRegistrationLoader();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // When nothing has loaded yet, the superclass value is returned instead of a null ODP.
        return mODP != null ? mODP : super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.evsario.odp.PRESYNC_COMPLETE");
        intentFilter.addAction("com.evsario.odp.SHOW_PATH");
        // Paired with unregisterReceiver in onPause; getReceiver must return the same instance
        // each call, because unregistering a receiver that was never registered throws.
        registerReceiver(getReceiver(), intentFilter);

        // With no data and no network the loader cannot fetch anything, so the welcome screen is
        // shown at once.
        if (mODP == null && !ODPApplication.isNetworkAvaiable()) {
            showWelcome();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(getReceiver());
    }

    public void showWelcome() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, new BaseWelcomeFragment());
        // Unlike commit, this does not throw if state has already been saved;
        // executePendingTransactions makes the swap take effect immediately.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    protected void showSelectServer() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, new SelectServerFragment(), SelectServerFragment.TAG);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    protected void showSelectLanguage() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag lets loadRegistration and onLoadFinished find this fragment and call
        // inflateLanguages; executing pending transactions right after makes it findable straight
        // away.
        transaction.replace(R.id.frame, new SelectLanguageFragment(), SelectLanguageFragment.TAG);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    public void showPublicOffer() {
        Fragment f = new ConfirmOfferFragment();
        // If the selected locale matches no language, the fragment gets no license argument.
        Language l = mODP.languages.findLanguage(ODPApplication.getSelectedLanguage());

        Bundle args = new Bundle();
        if (l != null) args.putString("license", FileCache.getLicense(l.getLocale()));
        f.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Kept on the back stack so onOfferConfirmed can return to the previous step with
        // onBackPressed.
        transaction.addToBackStack(null);
        transaction.replace(R.id.frame, f);
        transaction.commit();
    }

    protected void showSelectTypeOfServiceAndRegion() {
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frame, new SelectTypeOfServiceAndRegionFragment())
                .commit();
    }

    public void showSelectRegion() {
        // Does nothing when data is not loaded or the selected language is not in the list.
        if (mODP != null) {
            Language l = mODP.languages.findLanguage(ODPApplication.getSelectedLanguage());
            if (l == null) return;

            SelectRegionFragment f = new SelectRegionFragment();
            f.setRegions(l.getRegions());

            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.frame, f)
                    .commit();
        }
    }

    public void startLoadingData() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.frame, new DownloadDataFragment());
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();

        // The account is registered under the name from resources as soon as the download screen
        // is shown.
        ODPApplication.addAccount(getString(R.string.account_name));
    }

    // Start <LoaderCallbacks>
    @Override
    public Loader<ODP> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the prebuilt loader is returned for any request.
        return registrationLoader;
    }

    public void loadRegistration() {
        showSelectLanguage();
        // With languages already loaded, the language screen is just filled in; otherwise loader 0
        // is started.
        if (mODP != null && mODP.languages != null) {
            SelectLanguageFragment f = (SelectLanguageFragment)
                    getSupportFragmentManager().findFragmentByTag(SelectLanguageFragment.TAG);
            if (f != null) f.inflateLanguages();
        } else {
            // forceLoad is needed because this anonymous loader does not override onStartLoading,
            // so initLoader alone would not start the download.
            getSupportLoaderManager().initLoader(0, new Bundle(), this).forceLoad();
        }
    }

    @Override
    public void onLoadFinished(Loader<ODP> loader, ODP data) {
        if (data != null) {
            mODP = data;

            if (data.languages != null) {
                // The first language becomes the default only when none has been chosen yet.
                if (data.languages.size() > 0
                        && TextUtils.isEmpty(ODPApplication.getSelectedLanguage())) {
                    ODPApplication.setSelectedLanguage(data.languages.get(0).getLocale());
                }
            }
            if (data.languages == null) {
                showWelcome();
            } else {
                SelectLanguageFragment f = (SelectLanguageFragment)
                        getSupportFragmentManager().findFragmentByTag(SelectLanguageFragment.TAG);
                if (f != null) f.inflateLanguages();

                for (Language lang : data.languages) {
                    // Once a code is set, the empty check fails, so the first region of the first
                    // language that has regions wins. For example, languages [A without regions, B
                    // with regions X and Y] give X.
                    if (ODPApplication.getSelectedRegionCode().isEmpty() && lang.hasRegions()) {
                        ODPApplication.setSelectedRegionCode(lang.getRegions().get(0).getCode());
                    }

                    if (!TextUtils.isEmpty(lang.getLicense())) {
                        // Licenses are cached per locale so showPublicOffer can read them later
                        // through FileCache.getLicense.
                        FileCache.storeLicense(lang.getLocale(), lang.getLicense());
                    }
                }
            }
        } else {
            // A null result covers network failure, a non-200 status, a missing entity, or data
            // that could not be parsed.
            showWelcome();
        }
    }

    @Override
    public void onLoaderReset(Loader<ODP> loader) {
    }
    // end <LoaderCallbacks>

    private void createRegistrationLoader() {
        // Two phases with separate catches. A failure while fetching leaves data null, so parsing
        // is skipped and null is returned. A failure after new ODP(parser) succeeds still returns
        // that object.
        registrationLoader = new AsyncTaskLoader<ODP>(this) {

            @Override
            public ODP loadInBackground() {
                byte[] data = null;
                ODP odp = null;
                try {
                    String url = getRequestUrl();
                    L.e(url);
                    HttpRequestBase req = new HttpGet(url);
                    req.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
                    HttpResponse rs = ODPApplication.getInstance().getHttpClient().execute(req);
                    final HttpEntity entity = rs.getEntity();
                    try {
                        // Only a 200 response with an entity is read; any other status leaves data
                        // null.
                        if (entity != null && rs.getStatusLine().getStatusCode() == 200) {
                            if (HttpDownloader.isGZiped(entity)) {
                                data = FileCache.readFull(new GZIPInputStream(entity.getContent()));
                            } else {
                                data = FileCache.readFull(entity.getContent());
                            }
                        } else data = null;
                    } finally {
                        // The entity is consumed whether or not reading succeeded. After a
                        // failure data stays null.
                        Util.consumeContent(entity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (data != null) {
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        parser.setInput(new ByteArrayInputStream(data), null);
                        odp = new ODP(parser);
                        // Settings are copied only for a successful response, yet the ODP is
                        // returned either way and onLoadFinished treats it as loaded data.
                        if(odp.isSuccess()) {
                            if(odp.appId != null && !TextUtils.isEmpty(odp.appId.getId())) {
                                // Once an app id is stored, getRequestUrl switches later requests
                                // from the register URL to the platform URL.
                                ODPApplication.setAppId(odp.appId.getId());
                            }
                            if(odp.configuration != null) {
                                ODPApplication.setSessionLimit(odp.configuration.getSessionLimit());
                                // Only positive values are stored, so zero or a negative value
                                // keeps the earlier setting.
                                if(odp.configuration.getAssesstmentAplicationDay() > 0) {
                                    ODPApplication.setAssesstmentAplicationDay(odp.configuration.getAssesstmentAplicationDay());
                                }
                            }
                            if(odp.headerMsisdn != null && !TextUtils.isEmpty(odp.headerMsisdn.getHeaderMSISDN())) {
                                UserAccount.setHeMSISDN(odp.headerMsisdn.getHeaderMSISDN());
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return odp;
            }
        };
    }

    protected String getRequestUrl() {
        String url;
        // No stored app id means the device has not registered yet, so the register URL is used.
        if (TextUtils.isEmpty(ODPApplication.getAppId())) {
            url = ODPRequestUrl.getInstance().getRegister();
        } else {
            url = ODPRequestUrl.getInstance().getPlatformNewVer();
        }
        return url;
    }

    protected abstract class ActionsBroadcastReceiver extends BroadcastReceiver {
    }

    /**
     * Returned to onResume for registration and to onPause for unregistration.
     */
    abstract public BroadcastReceiver getReceiver();

    public abstract void onLanguageSelected(String locale);

    public void showBackButton(){};
    public void hideBackButton(){};

    public void onShowWelcomeGE() {
        FragmentTransaction transaction
                = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.frame, new WelcomeFragmentGE());
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    public void onFinishSetup() {
        L.e("finish setup");
        // An activity embedded in a parent reports its result through that parent.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK);
        } else {
            getParent().setResult(Activity.RESULT_OK);
        }
        finish();

        // The main screen is launched after this activity is marked finished.
        startActivity(new Intent(this, ODPMainScreen.class));
    }

    public void onFinishSetupWithAuthorize() {
        L.e("finish setup w/authorize");
        if (getParent() == null) {
            setResult(Activity.RESULT_OK);
        } else {
            getParent().setResult(Activity.RESULT_OK);
        }
        finish();

        Intent intent = new Intent(this, ODPMainScreen.class);
        // Same exit as onFinishSetup, but the action asks the main screen to open the cabinet.
        intent.setAction("com.evsario.odp.intent.SHOW_CABINET");
        startActivity(intent);
    }

    @Override
    public void onOfferConfirmed(int offerType) {
        Language l = mODP.languages.findLanguage(ODPApplication.getSelectedLanguage());
        if (l != null) {
            Regions regions = l.getRegions();
            // With more than one region the user goes back to choose one. One region, no regions,
            // or an unknown language go straight to the data download.
            if (regions != null && regions.size() > 1) {
                onBackPressed();
            } else {
                startLoadingData();
            }
        } else startLoadingData();
    }
}
