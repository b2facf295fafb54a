/*
 * Settings screen that lets the user start or cancel a sync, pick the automatic sync interval, and
 * choose service type, language and region. The update section is built in onCreateView from
 * values held by ODPApplication. The other three lists depend on a configuration that
 * ConfigurationLoader downloads and parses on each resume; onLoadFinished then runs loadLanguages,
 * which builds regions for the current language and then the type list. An interval pick is saved
 * at once, but type, language and region picks stay in fields until onPause calls updateIfNeeded,
 * which saves them, requests a sync and, for a language or region change, restarts the activity.
 * Between onResume and onPause a sync status observer swaps the update icon with a progress bar,
 * and each collapsible section keeps its open or closed state in its title view's tag.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.sync.SyncAdapter;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.ui.widget.iRadioButton;
import com.evsario.ui.widget.iRadioGroup;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.ussdmenu.data.Language;
import com.evsario.ussdmenu.data.ODP;
import com.evsario.ussdmenu.data.Region;
import com.evsario.ussdmenu.data.Regions;
import com.evsario.utils.ParseUtils;
import com.evsario.utils.Util;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * Settings fragment that is also the callback for its own configuration loader; the loaded ODP
 * feeds the language, region and service-type lists, while the update section works from
 * ODPApplication state alone.
 */
@SuppressWarnings("deprecation")
public abstract class BasePreferencesFragment extends Fragment implements LoaderManager.LoaderCallbacks<ODP> {
    private static final String TAG = PreferencesFragment.class.getName();

    /**
     * Base ids for the generated radio buttons; each group adds the item's index, so the third
     * interval gets 10003 and the third language 20003, keeping the ranges apart while a group has
     * fewer than 10000 items.
     */
    protected static final int UPDATE_INTERVAL_START_ID = 10001;
    protected static final int SELECT_LANGUAGE_START_ID = 20001;
    protected static final int SELECT_REGION_START_ID   = 30001;

    /**
     * Root of the inflated layout; loadRegions looks up the regions container through it.
     */
    protected View mRoot;

    private ImageButton mUpdateNow;
    private TextView mUpdateNowTitle;
    private ProgressBar mUpdateProgress;
    protected iRadioGroup mUpdateIntervals;
    private TextView mLastUpdateTitle;
    private TextView mLastUpdateValue;
    private TextView mFileVersionTitle;
    private TextView mFileVersionValue;

    protected LinearLayout mContent;

    protected ViewGroup mUpdateButton;
    protected ViewGroup mUpdateContainer;
    protected TextView mUpdateTitle;

    protected Button mTypesTitle;
    protected iRadioGroup mTypesList;
    /**
     * Service type picked in the list but not yet saved; updateIfNeeded compares it with the
     * stored value on pause.
     */
    protected int mNewTypeOfService;

    protected Button mLanguagesTitle;
    protected iRadioGroup mLanguagesList;
    /**
     * Locale picked in the language list; null until loadLanguages runs, and updateIfNeeded saves
     * nothing for language or region while it or mCurrentRegion is null.
     */
    protected String mCurrentLocale;

    protected Button mRegionsTitle;
    protected iRadioGroup mRegionsList;
    /**
     * Region code picked in the list; loadRegions resets it to the operator's market code on every
     * call, so switching language drops an earlier region pick.
     */
    protected String mCurrentRegion;

    /**
     * Configuration from the last finished load, or null before one finishes, after a failed load
     * or after the loader is reset; the language and region title handlers start a new load while
     * it is null.
     */
    protected ODP mODP = null;

    /**
     * Builds the update section, wires the language and region titles, and leaves languages shown
     * open and regions collapsed; the language and region lists stay empty until a load finishes.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = getLayoutInflater(savedInstanceState).inflate(R.layout.preferences, container, false);
        mContent = (LinearLayout) mRoot.findViewById(R.id.content);
        // enableTransitionType exists only from API 16, so the call is skipped on older releases.
        if ( Build.VERSION.SDK_INT >= 16 ) {
            mContent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        mUpdateContainer = (ViewGroup) mRoot.findViewById(R.id.update_container);
        mUpdateButton = (ViewGroup) mRoot.findViewById(R.id.update_title_button);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds whether the next click collapses; with no tag yet the first click
                // collapses, and each click then stores the opposite value.
                boolean close = true;
                if ( v.getTag() != null ) {
                    close = (Boolean) v.getTag();
                }
                v.setTag(!close);

                if ( close ) {
                    Drawable d = getResources().getDrawable(R.drawable.ic_expand);
                    // setCompoundDrawables draws nothing unless bounds are set; the intrinsic
                    // width is used for both sides, so the icon is drawn square.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
                    mUpdateTitle.setCompoundDrawables(null, null, d, null);

                    // the first child is the header, the rest are collapsed
                    int N = mUpdateContainer.getChildCount();
                    for (int i = 1; i < N; i++) {
                        mUpdateContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.ic_collapse);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
                    mUpdateTitle.setCompoundDrawables(null, null, d, null);

                    int N = mUpdateContainer.getChildCount();
                    for (int i = 1; i < N; i++) {
                        mUpdateContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mUpdateTitle     = (TextView)   mRoot.findViewById(R.id.update_title_text);
        mUpdateTitle.setTypeface(ODPApplication.boldTypeface);

        mUpdateNowTitle    = (TextView)   mRoot.findViewById(R.id.update_now_title);
        mUpdateNowTitle.setTypeface(ODPApplication.normalTypeface);

        mLastUpdateTitle   = (TextView)   mRoot.findViewById(R.id.last_update_title);
        mLastUpdateTitle.setTypeface(ODPApplication.normalTypeface);
        mLastUpdateValue   = (TextView)   mRoot.findViewById(R.id.last_update_value);
        mLastUpdateValue.setTypeface(ODPApplication.normalTypeface);
        // These values come straight from ODPApplication, so they show before any configuration is
        // loaded.
        showLastUpdateValue();

        mFileVersionTitle  = (TextView)   mRoot.findViewById(R.id.update_version_title);
        mFileVersionTitle.setTypeface(ODPApplication.normalTypeface);
        mFileVersionValue  = (TextView)   mRoot.findViewById(R.id.update_version_value);
        mFileVersionValue.setTypeface(ODPApplication.normalTypeface);
        showOperatorFileDate();

        mUpdateIntervals = (iRadioGroup) mRoot.findViewById(R.id.update_interval);
        mUpdateNow = (ImageButton) mRoot.findViewById(R.id.update_now);
        mUpdateProgress = (ProgressBar) mRoot.findViewById(R.id.update_progress);

        // The row and the icon inside it share the same toggle: a click during a sync cancels it,
        // otherwise it asks for a manual sync. The icon and progress swap comes later from
        // StatusObserver, not from here.
        mRoot.findViewById(R.id.update_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ODPApplication.isSyncing() ) {
                    ODPApplication.cancelSync();
                } else {
                    ODPApplication.requestManualSync();
                }
            }
        });

        mUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ODPApplication.isSyncing() ) {
                    ODPApplication.cancelSync();
                } else {
                    ODPApplication.requestManualSync();
                }
            }
        });
        loadUpdateIntervals();

        mLanguagesList = (iRadioGroup) mRoot.findViewById(R.id.languages);
        mLanguagesTitle = (Button) mRoot.findViewById(R.id.languages_title);
        mLanguagesTitle.setTypeface(ODPApplication.boldTypeface);
        mLanguagesTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tag is true while the section is closed
                if ( v.getTag() != null ) {
                    if ( (Boolean) v.getTag() ) {
                        // A closed section with no configuration starts a load instead of opening;
                        // hideDownload opens it once data arrives.
                        if ( mODP != null ) {
                            openLanguages(true);
                        } else {
                            loadConfiguration();
                        }
                    } else {
                        closeLanguages();
                    }
                }
            }
        });
        // openLanguages sets the tag to false, so the first click on the title closes the section.
        openLanguages(false);

        // The whole regions block stays hidden until loadRegions finds a language with more than
        // one region.
        mRoot.findViewById(R.id.regions_container).setVisibility(View.GONE);
        mRegionsList = (iRadioGroup) mRoot.findViewById(R.id.regions);
        mRegionsTitle = (Button) mRoot.findViewById(R.id.regions_title);
        mRegionsTitle.setTypeface(ODPApplication.boldTypeface);
        mRegionsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( v.getTag() != null ) {
                    if ((Boolean) v.getTag()) {
                        if ( mODP != null ) {
                            openRegions(true);
                        } else {
                            loadConfiguration();
                        }
                    } else {
                        closeRegions();
                    }
                }
            }
        });
        // closeRegions sets the tag to true, so the first click opens the list, or starts a load
        // if none has finished.
        closeRegions();

        return mRoot;
    }

    /**
     * The type title and list are looked up here rather than in onCreateView; they are used only
     * after a load finishes, through loadTypeList.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTypesTitle        = (Button)     view.findViewById(R.id.type_title);
        mTypesTitle.setTypeface(ODPApplication.boldTypeface);
        mTypesList         = (iRadioGroup)view.findViewById(R.id.types);
    }

    /**
     * restartLoader drops any earlier load with id 0 and calls onCreateLoader again, so each call
     * fetches the configuration anew; the empty bundle is not read.
     */
    protected void loadConfiguration() {
        getLoaderManager().restartLoader(0, new Bundle(), this);
    }

    /**
     * Builds one radio button per entry of the interval arrays, read pairwise, so values must be
     * at least as long as entries. The button whose value equals the stored period starts checked,
     * e.g. a stored period of 3600 checks the entry whose value is 3600; if none match, nothing is
     * checked.
     */
    protected void loadUpdateIntervals() {
        long current = ODPApplication.getPeriodicSync();
        String[] entries = getResources().getStringArray(R.array.update_interval_entries);
        int[] values = getResources().getIntArray(R.array.update_interval_values);

        int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);
        mUpdateIntervals.removeAllViews();
        int N = entries.length;
        for(int i = 0; i < N; i++ ) {
            iRadioButton button = new iRadioButton(getActivity());
            button.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Medium);

            button.setTypeface(ODPApplication.normalTypeface);
            button.setTextColor(getResources().getColor(R.color.text_color_dark));
            button.setId(UPDATE_INTERVAL_START_ID + i);
            // Boxed as Long because the listener casts the tag back to Long for setPeriodicSync.
            button.setTag((long)values[i]);
            button.setButtonDrawable(R.drawable.icheck_button);
            button.setText(entries[i]);
            button.setPadding(padding, 0, padding, 0);
            if ( current == values[i] ) {
                button.setChecked(true);
            }

            // Every generated row is full width and 48dp high, converted to pixels; the other
            // lists use the same size.
            mUpdateIntervals.addView(button, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ODPApplication.convertDipToPixels(48)));
        }
        // Unlike type, language and region, an interval pick is saved at once rather than on
        // pause.
        mUpdateIntervals.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(iRadioGroup group, int checkedId) {
                View item = group.findViewById(checkedId);
                if (item != null) {
                    if ( item.getTag() != null ) {
                        ODPApplication.setPeriodicSync((Long)item.getTag());
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the two service-type buttons, checks the one matching the stored type, and resets
     * the pending choice to the stored value; it runs from loadLanguages after each load that has
     * operator data.
     */
    protected void loadTypeList() {
        mTypesList.removeAllViews();
        mTypesList.setVisibility(View.GONE);

        int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);
        mNewTypeOfService = ODPApplication.getSelectedTypeOfService();

        iRadioButton b2c = new iRadioButton(getActivity());
        b2c.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Medium);

        b2c.setTypeface(ODPApplication.normalTypeface);
        b2c.setTextColor(getResources().getColor(R.color.text_color_dark));
        // Ids come from a resource integer: b2c takes it and b2b takes it plus one.
        b2c.setId(getResources().getInteger(R.integer.SELECT_TYPE_START_ID));
        b2c.setTag(ODPApplication.TYPE_B2C);
        b2c.setButtonDrawable(R.drawable.icheck_button);
        b2c.setText(R.string.b2c);
        b2c.setPadding(padding, 0, padding, 0);
        if ( mNewTypeOfService == ODPApplication.TYPE_B2C )
            b2c.setChecked(true);
        mTypesList.addView(b2c, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ODPApplication.convertDipToPixels(48)));

        iRadioButton b2b = new iRadioButton(getActivity());
        b2b.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Medium);

        b2b.setTypeface(ODPApplication.normalTypeface);
        b2b.setTextColor(getResources().getColor(R.color.text_color_dark));
        b2b.setId(getResources().getInteger(R.integer.SELECT_TYPE_START_ID) + 1);
        b2b.setTag(ODPApplication.TYPE_B2B);
        b2b.setButtonDrawable(R.drawable.icheck_button);
        b2b.setText(R.string.b2b);
        b2b.setPadding(padding, 0, padding, 0);
        if ( mNewTypeOfService == ODPApplication.TYPE_B2B )
            b2b.setChecked(true);
        mTypesList.addView(b2b, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ODPApplication.convertDipToPixels(48)));

        mTypesList.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(iRadioGroup group, int checkedId) {
                View item = group.findViewById(checkedId);
                if (item != null) {
                    if (item.getTag() != null) {
                        // The tag must be an Integer for this cast; the choice is only kept here
                        // until updateIfNeeded saves it.
                        mNewTypeOfService = (Integer) item.getTag();
                    }
                }
            }
        });

        mTypesTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the tag is true while open (openAccountType sets it to true), the reverse
                // of the language title; a click with no tag opens the section.
                boolean b = false;
                if ( v.getTag() != null )
                    b = (Boolean) v.getTag();
                v.setTag(!b);
                if ( b ) {
                    closeAccountType();
                } else {
                    openAccountType(true);
                }
            }
        });
        openAccountType(false);
    }

    /**
     * A stored time of zero or less shows the no-data text; otherwise it is read as milliseconds
     * since the epoch, as java.util.Date expects.
     */
    private void showLastUpdateValue() {
        long lastUpdate = ODPApplication.getLastUpdate();
        if (lastUpdate > 0) {
            mLastUpdateValue.setText(ParseUtils.formatRUDateTime(new Date(lastUpdate)));
        } else {
            mLastUpdateValue.setText(R.string.no_data);
        }
    }

    /**
     * Sets the tag to true, swaps in the collapse icon, gives the parent the open background and
     * shows all its children but the first. UIHelper.ensureVisible is called only when
     * ensureVisible is true, so the open done while building the list does not call it.
     */
    protected void openAccountType(boolean ensureVisible) {
        mTypesTitle.setTag(true);
        Drawable d = getResources().getDrawable(R.drawable.ic_collapse);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
        mTypesTitle.setCompoundDrawables(null, null, d, null);

        ViewGroup g = (ViewGroup)mTypesList.getParent();
        if ( g != null ) {
            g.setBackgroundResource(R.drawable.open_header_bg);
            for (int i = 1; i < g.getChildCount(); i++) {
                g.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        if ( ensureVisible ) {
            UIHelper.getInstance().ensureVisible(mTypesList, 500);
        }
    }

    /**
     * Mirror of openAccountType: tag false, expand icon, closed-header colour, and every child
     * after the first gone.
     */
    protected void closeAccountType() {
        mTypesTitle.setTag(false);
        Drawable d = getResources().getDrawable(R.drawable.ic_expand);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
        mTypesTitle.setCompoundDrawables(null, null, d, null);

        ViewGroup g = (ViewGroup)mTypesList.getParent();
        if ( g != null ) {
            g.setBackgroundColor(getActivity().getResources().getColor(R.color.close_header_bg));
            for (int i = 1; i < g.getChildCount(); i++) {
                g.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the date of the operator data held by ODPApplication, or the no-data text when there
     * is none.
     */
    private void showOperatorFileDate() {
        if ( ODPApplication.getInstance().getOperator() != null ) {
            mFileVersionValue.setText(ParseUtils.formatRUDateTime(ODPApplication.getInstance().getOperator().getDate()));
        } else {
            mFileVersionValue.setText(R.string.no_data);
        }
    }

    /**
     * Watches changes in active syncs and swaps the update icon with the progress bar.
     */
    private class StatusObserver implements SyncStatusObserver {
        @Override
        public void onStatusChanged(int which) {
            // A sync counts as running only when there is a current account and a sync is active
            // for this app's content authority; without an account the icon shows.
            updateRefresh(ODPApplication.getCurrentAccount() != null && ContentResolver.isSyncActive(ODPApplication.getCurrentAccount(), getResources().getString(R.string.content_authority)));
        }

        private void updateRefresh(final boolean isSyncing) {
            // Status callbacks may arrive off the main thread, so the view changes are posted to
            // it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( isSyncing ) {
                        mUpdateNow.setVisibility(View.GONE);
                        mUpdateProgress.setVisibility(View.VISIBLE);
                    } else {
                        mUpdateNow.setVisibility(View.VISIBLE);
                        mUpdateProgress.setVisibility(View.GONE);
                    }
                    // A finished sync can change the last update time, so it is read again here.
                    showLastUpdateValue();
                }
            });
        }
    }

    /**
     * Handle returned by addStatusChangeListener in onResume and given back to
     * removeStatusChangeListener in onPause.
     */
    private Object mContentProviderHandler;
    private StatusObserver mSyncStatusObserver = new StatusObserver();

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered only while the fragment is resumed.
        mContentProviderHandler = ContentResolver.addStatusChangeListener( ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, mSyncStatusObserver);
        // Title and navigation button are set only when the host is ODPMainScreen.
        if ( getActivity() != null ) {
            if ( getActivity() instanceof ODPMainScreen ) {
                ((ODPMainScreen) getActivity()).restoreDefaultNavigationButton();
                getActivity().setTitle(R.string.navigation_settings);
            }
        }
        // The configuration is fetched again on every resume.
        loadConfiguration();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observer is removed before updateIfNeeded runs, so a sync requested there does not
        // update this screen.
        ContentResolver.removeStatusChangeListener(mContentProviderHandler);
        updateIfNeeded();
    }

    /**
     * Saves pending choices and, if any changed, requests a sync. A type change alone only syncs;
     * a language or region change also restarts the activity.
     */
    protected void updateIfNeeded() {
        boolean needUpdate = false;
        boolean localeChanged = false;

        if ( mNewTypeOfService != ODPApplication.getSelectedTypeOfService() ) {
            ODPApplication.setSelectedTypeOfService(mNewTypeOfService);
            needUpdate = true;
        }
        // Both are set only after a load that had operator data; until then language and region
        // are left as stored.
        if ( mCurrentLocale != null && mCurrentRegion != null) {
            // Compared case-insensitively, so "EN" against "en" counts as unchanged; if either
            // differs, both are saved.
            if ( !mCurrentLocale.equalsIgnoreCase(ODPApplication.getSelectedLanguage()) || !mCurrentRegion.equalsIgnoreCase(ODPApplication.getSelectedRegionCode()) ) {
                ODPApplication.setSelectedLanguage(mCurrentLocale);
                ODPApplication.setSelectedRegionCode(mCurrentRegion);
                needUpdate = true;
                localeChanged = true;
            }
        }
        if ( needUpdate ) {
            ODPApplication.requestManualSync();
            if ( localeChanged ) {
                // restart the activity so the new locale is applied
                Intent intent = getActivity().getIntent();
                // Relaunching with the activity's own intent rebuilds its views in the new
                // language; overridePendingTransition(0, 0) drops the finish and start animations.
                getActivity().finish();
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Id and args are ignored; every id gets a ConfigurationLoader.
     */
    @Override
    public Loader<ODP> onCreateLoader(int id, Bundle args) {
        return new ConfigurationLoader(getActivity());
    }

    /**
     * A null result leaves the lists as they were and makes hideDownload do nothing, so the
     * sections keep their state.
     */
    @Override
    public void onLoadFinished(Loader<ODP> loader, ODP data) {
        mODP = data;
        if ( mODP != null ) {
            loadLanguages();
        }
        hideDownload();
    }

    /**
     * Rebuilds the language list from the loaded configuration; it needs both mODP and operator
     * data and otherwise changes nothing, not even the type list. The pending locale starts as the
     * operator's, and the language that matches it also builds the region list.
     */
    protected void loadLanguages() {
        if ( mODP != null && ODPApplication.getInstance().getOperator() != null ) {
            mCurrentLocale = ODPApplication.getInstance().getOperator().getLocale().toString();

            int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);
            mLanguagesList.removeAllViews();

            // When the configuration has no languages the list stays empty, but the type list is
            // still built.
            if ( mODP.languages != null ) {
                int N = mODP.languages.size();
                for (int i = 0; i < N; i++) {
                    Language lang = mODP.languages.get(i);
                    iRadioButton button = new iRadioButton(getActivity());
                    button.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Medium);

                    button.setTypeface(ODPApplication.normalTypeface);
                    button.setTextColor(getResources().getColor(R.color.text_color_dark));
                    button.setId(SELECT_LANGUAGE_START_ID + i);
                    // The locale string is the tag the listener reads back into mCurrentLocale.
                    button.setTag(lang.getLocale());
                    button.setButtonDrawable(R.drawable.icheck_button);
                    button.setText(lang.getName());
                    button.setPadding(padding, 0, padding, 0);
                    if (lang.getLocale().equalsIgnoreCase(mCurrentLocale)) {
                        button.setChecked(true);
                        // Regions are built here for the already selected language, before its
                        // button is added to the list.
                        loadRegions();
                    }

                    mLanguagesList.addView(button, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            ODPApplication.convertDipToPixels(48)));
                }
            }
            mLanguagesList.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(iRadioGroup group, int checkedId) {
                    View item = group.findViewById(checkedId);
                    if (item != null) {
                        if (item.getTag() != null) {
                            // A pick replaces the pending locale and rebuilds the regions for it,
                            // which also resets the pending region to the operator's market code.
                            mCurrentLocale = (String) item.getTag();
                            loadRegions();
                            onLanguageChanged();
                        }
                    }
                }
            });

            loadTypeList();
        }
    }

    /**
     * Called after each language pick once regions are rebuilt; it is empty here, so a subclass
     * can override it.
     */
    public void onLanguageChanged() {

    }

    /**
     * Rebuilds the region buttons for the language in mCurrentLocale. If no language matches, the
     * old buttons are removed and the container keeps its current visibility.
     */
    protected void loadRegions() {
        if ( mODP != null && ODPApplication.getInstance().getOperator() != null ) {
            mCurrentRegion = ODPApplication.getInstance().getOperator().getMarketCode();

            int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);
            mRegionsList.removeAllViews();
            Language lang = mODP.languages.findLanguage(mCurrentLocale);
            if ( lang != null ) {
                Regions regions = lang.getRegions();
                // For example, a language with one region hides the block, but that region's
                // button is still built and checked if it matches.
                if ( regions.size() > 1 ) {
                    mRoot.findViewById(R.id.regions_container).setVisibility(View.VISIBLE);
                } else {
                    mRoot.findViewById(R.id.regions_container).setVisibility(View.GONE);
                }

                int N = regions.size();
                for (int i = 0; i < N; i++) {
                    Region region = regions.get(i);
                    iRadioButton button = new iRadioButton(getActivity());
                    button.setTextAppearance(getActivity(), R.style.TextAppearance_AppCompat_Medium);

                    button.setTypeface(ODPApplication.normalTypeface);
                    button.setTextColor(getResources().getColor(R.color.text_color_dark));
                    button.setId(SELECT_REGION_START_ID + i);
                    button.setTag(region.getCode());
                    button.setButtonDrawable(R.drawable.icheck_button);
                    button.setText(region.getTitle());
                    button.setPadding(padding, 0, padding, 0);
                    if (region.getCode().equalsIgnoreCase(mCurrentRegion)) {
                        button.setChecked(true);
                    }

                    mRegionsList.addView(button, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            ODPApplication.convertDipToPixels(48)));
                }
                mRegionsList.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(iRadioGroup group, int checkedId) {
                        View item = group.findViewById(checkedId);
                        if (item != null) {
                            if (item.getTag() != null) {
                                mCurrentRegion = (String) item.getTag();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The language title's tag is false while open; opening shows every child of the list's parent
     * after the first and gives the parent the open background.
     */
    protected void openLanguages(boolean ensureVisible) {
        mLanguagesTitle.setTag(false);
        Drawable d = getResources().getDrawable(R.drawable.ic_collapse);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
        mLanguagesTitle.setCompoundDrawables(null, null, d, null);

        ViewGroup g = (ViewGroup)mLanguagesList.getParent();
        if ( g != null ) {
            g.setBackgroundResource(R.drawable.open_header_bg);
            for (int i = 1; i < g.getChildCount(); i++) {
                g.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        if ( ensureVisible ) {
            UIHelper.getInstance().ensureVisible(mLanguagesList, 500);
        }
    }

    protected void closeLanguages() {
        mLanguagesTitle.setTag(true);
        Drawable d = getResources().getDrawable(R.drawable.ic_expand);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
        mLanguagesTitle.setCompoundDrawables(null, null, d, null);

        ViewGroup g = (ViewGroup)mLanguagesList.getParent();
        if ( g != null ) {
            g.setBackgroundColor(getActivity().getResources().getColor(R.color.close_header_bg));
            for (int i = 1; i < g.getChildCount(); i++) {
                g.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Regions open by showing only the list itself; whether the surrounding container shows is
     * decided by loadRegions.
     */
    protected void openRegions(boolean ensureVisible) {
        mRegionsTitle.setTag(false);
        Drawable d = getResources().getDrawable(R.drawable.ic_collapse);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
        mRegionsTitle.setCompoundDrawables(null, null, d, null);
        mRegionsList.setVisibility(View.VISIBLE);
        if ( ensureVisible ) {
            UIHelper.getInstance().ensureVisible(mRegionsList, 500);
        }
    }

    private void closeRegions() {
        mRegionsTitle.setTag(true);
        Drawable d = getResources().getDrawable(R.drawable.ic_expand);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
        mRegionsTitle.setCompoundDrawables(null, null, d, null);
        mRegionsList.setVisibility(View.GONE);
    }

    /**
     * Opens the language and region sections, without scrolling, once a configuration is
     * available; with no configuration nothing changes.
     */
    public void hideDownload() {
        if ( mODP != null ) {
            openLanguages(false);
        }
        if ( mODP != null ) {
            openRegions(false);
        }
    }

    /**
     * Drops the configuration, so the next language or region title click starts a new load.
     */
    @Override
    public void onLoaderReset(Loader<ODP> loader) {
        mODP = null;
    }

    /**
     * Fetches and parses the configuration off the main thread; it returns null when there is no
     * network, when the response is not 200 with a body, or when reading or parsing fails.
     */
    protected static class ConfigurationLoader extends AsyncTaskLoader<ODP> {

        public ConfigurationLoader(Context context) {
            super(context);
        }

        @Override
        public ODP loadInBackground() {
            ODP menu = null;

            if ( !ODPApplication.isNetworkAvaiable() ) {
                showAlertNoNetwork();
            } else {
                HttpClient client = ODPApplication.getInstance().getHttpClient();
                byte[] data = null;
                HttpEntity entity = null;
                try {
                    HttpRequestBase req = new HttpGet(SyncAdapter.getPlatformsUrl());
                    req.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
                    HttpResponse rs = client.execute(req);
                    entity = rs.getEntity();
                    // Any other status or a missing body leaves data null, so no parsing is tried.
                    if ( entity != null && rs.getStatusLine().getStatusCode() == 200 ) {
                        // Gzip bodies are unwrapped before reading; both paths read the whole body
                        // into memory.
                        if ( HttpDownloader.isGZiped(entity) ) {
                            data = FileCache.readFull(new GZIPInputStream(entity.getContent()));
                        } else {
                            data = FileCache.readFull(entity.getContent());
                        }
                    } else {
                        data = null;
                    }
                } catch (Exception e) {
                    // Network and read errors are logged and end as a null result instead of
                    // reaching the loader manager.
                    Log.e(TAG, Log.getStackTraceString(e));
                } finally {
                    // Runs on success and on failure, so the response body is handled after every
                    // request.
                    Util.consumeContent(entity);
                }
                if (data != null) {
                    try {
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        // A null encoding lets the parser detect it from the XML itself.
                        parser.setInput(new ByteArrayInputStream(data), null);
                        menu = new ODP(parser);

                        // Side effect of each load: a non-empty header MSISDN in the configuration
                        // is stored on UserAccount.
                        if ( menu.headerMsisdn != null && !TextUtils.isEmpty(menu.headerMsisdn.getHeaderMSISDN())) {
                            UserAccount.setHeMSISDN(menu.headerMsisdn.getHeaderMSISDN());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return  menu;
        }

        private void showAlertNoNetwork() {

        }

        /**
         * forceLoad on every start, so each start, including the one after restartLoader, fetches
         * again instead of reusing an earlier result.
         */
        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }
    }
}
