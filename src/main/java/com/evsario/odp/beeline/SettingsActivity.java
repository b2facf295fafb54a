/*
 * Settings screen where the user chooses manual or automatic updates, starts a sync, and picks the
 * type of service, language and region. The language and region lists stay disabled until
 * LoadLanguagesTask, started in each onResume, downloads the platforms XML and parses it into an
 * ODP. loadLanguages then fills the languages, and loadRegions fills the regions of the chosen
 * language. Choices are kept in the mNew* fields and written to ODPApplication only in onPause. If
 * any of them changed, a manual sync is requested and the main screen is opened. While the screen
 * is visible, a sync status observer enables "update now" only when no sync is running and
 * refreshes the last update time.
 */
package com.evsario.odp.beeline;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.Log;

import com.evsario.odp.beeline.sync.SyncAdapter;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.ussdmenu.data.Language;
import com.evsario.ussdmenu.data.ODP;
import com.evsario.ussdmenu.data.Region;
import com.evsario.utils.ParseUtils;
import com.evsario.utils.Util;

import java.io.InputStream;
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
 * A simple settings activity to check and force synchronization with the server.
 */
public class SettingsActivity extends PreferenceActivity {

    private static final String TAG = SettingsActivity.class.getName();
    private ListPreference mLanguagePreference;
    private ListPreference mRegionPreference;
  
    private CheckBoxPreference mUpdateManuallyPreference;
    private CheckBoxPreference mUpdateAutomaticallyPreference;

    /**
     * Registered in onResume and removed in onPause, so it only touches preferences while the
     * screen is visible.
     */
    private StatusObserver mSyncStatusObserver = new StatusObserver();
    /**
     * Handle returned by addStatusChangeListener; onPause needs it to unregister the observer.
     */
    private Object mContentProviderHandler;
    
    /**
     * Null until LoadLanguagesTask delivers a non-null result; loadLanguages, loadRegions and
     * their listeners all read from it.
     */
    private ODP mODP;
    /**
     * Pending choices, compared against the stored values in onPause; only a difference causes a
     * save and a sync.
     */
    private String mNewLanguage;
    private String mNewRegion;
    private int mNewTypeOfService;
    private boolean mNeedUpdate = false;
	private ListPreference mTypePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeding from the stored values means onPause detects no change unless the user picks
        // something new.
        mNewTypeOfService = ODPApplication.getSelectedTypeOfService();
        mNewLanguage = ODPApplication.getSelectedLanguage();
        mNewRegion = ODPApplication.getSelectedRegionCode();
        addPreferencesFromResource(R.xml.settings);
        
        mUpdateManuallyPreference = (CheckBoxPreference) findPreference(getString(R.string.preferences_update_manually_key));
        mUpdateManuallyPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean res = false;
                // The two checkboxes act as a radio pair: checking one unchecks the other and sets
                // the sync period. Unchecking is refused by returning false, so one of them always
                // stays checked.
                if ((Boolean) newValue) {
                	mUpdateAutomaticallyPreference.setChecked(false);
                	// The first entry of update_interval_values is the manual period, and the
                	// second entry is the automatic one.
                	ODPApplication.setPeriodicSync(getResources().getIntArray(R.array.update_interval_values)[0]);
                    res = true;
                }
                return res;
            }
        });
        mUpdateAutomaticallyPreference = (CheckBoxPreference) findPreference(getString(R.string.preferences_update_automatically_key));
        mUpdateAutomaticallyPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean res = false;
                if ((Boolean) newValue) {
                	mUpdateManuallyPreference.setChecked(false);
                    res = true;
                    ODPApplication.setPeriodicSync(getResources().getIntArray(R.array.update_interval_values)[1]);
                }
                return res;
            }
        });
        // Only a stored period equal to the second entry counts as automatic; any other value,
        // including one matching neither entry, checks manual.
        if (ODPApplication.getPeriodicSync() == getResources().getIntArray(R.array.update_interval_values)[1]) mUpdateAutomaticallyPreference.setChecked(true);
        else mUpdateManuallyPreference.setChecked(true);
                
        showLastUpdateValue();
        Preference pref = findPreference(getString(R.string.preferences_update_now_key));
        
        pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Avoids queuing a second sync while one is running; returning true marks the
                // click as handled in both cases.
                if (!ODPApplication.isSyncing()) {
                    ODPApplication.requestManualSync();
                }
                return true;
            }
        });
        
        
        // Language and region only get their preference objects here and stay disabled; they are
        // filled once the server data arrives.
        setupLanguagePreference();
        setupRegionPreference();
        setupTypePreference();
    }
    
    private void setupTypePreference() {
    	mNewTypeOfService = ODPApplication.getSelectedTypeOfService();
		mTypePreference = (ListPreference) findPreference(getString(R.string.preferences_selected_type_prefkey));
		mTypePreference.setValue(Integer.toString(mNewTypeOfService));
		// Any type other than TYPE_B2B is shown with the b2c label.
		mTypePreference.setSummary((ODPApplication.getSelectedTypeOfService() == ODPApplication.TYPE_B2B) ? R.string.b2b : R.string.b2c);
		mTypePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The list stores the type as text because setValue was given Integer.toString of
				// it, so parseInt recovers the number. The app setting itself changes only in
				// onPause.
				mNewTypeOfService = Integer.parseInt((String)newValue);
				mTypePreference.setSummary((mNewTypeOfService == ODPApplication.TYPE_B2B) ? R.string.b2b : R.string.b2c);
				return true;
			}
		});
	}

	private void setupRegionPreference() {
        mRegionPreference = (ListPreference) findPreference(getString(R.string.preferences_selected_region_prefkey));
        // Enabled later by loadRegions, once regions for the chosen language are known.
        mRegionPreference.setEnabled(false);
        
    }
    
    private void setupLanguagePreference() {
        mLanguagePreference = (ListPreference) findPreference(getString(R.string.preferences_selected_language_prefkey));
        mLanguagePreference.setEnabled(false);
    }

    private void showLastUpdateValue() {
        long lastUpdate = ODPApplication.getLastUpdate();
        Preference pref = findPreference(getString(R.string.preferences_last_update_key));
        
        // A value of zero or less means no update has happened yet, so no_data is shown.
        if (lastUpdate > 0) {
            pref.setSummary(ParseUtils.formatRUDateTime(new Date(lastUpdate)));
        } else {
            pref.setSummary(R.string.no_data);
        }
    }

    /**
     * Listen for changes in Sync status for the UI
     */
    private class StatusObserver implements SyncStatusObserver {
 
        @Override
        public void onStatusChanged(int which) {
            // With no current account, sync counts as inactive and the button stays enabled.
            updateRefresh(ODPApplication.getCurrentAccount() != null && ContentResolver.isSyncActive(ODPApplication.getCurrentAccount(),
                    getString(R.string.content_authority)));
        }

        private void updateRefresh(final boolean isSyncing) {
            // Sync status callbacks can arrive off the UI thread, so the preference changes are
            // posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Preference pref = findPreference(getString(R.string.preferences_update_now_key));
                    if (isSyncing) {
                        pref.setEnabled(false);
                    } else {
                        pref.setEnabled(true);
                    }
                    // Refreshed on every status change, so the time of a finished sync appears at
                    // once.
                    showLastUpdateValue();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for active-sync changes while the screen is visible. Server data is fetched
        // again on each resume, which refills the language and region lists.
        mContentProviderHandler = ContentResolver.addStatusChangeListener(
                            ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, mSyncStatusObserver);
        
        (new LoadLanguagesTask()).execute();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Uses the handle saved in onResume; without it the observer would keep a reference to
        // this activity.
        ContentResolver.removeStatusChangeListener(mContentProviderHandler);
        
        // Reset so that a change saved on an earlier pause does not trigger a new sync now.
        mNeedUpdate = false;
        
        if(mNewTypeOfService != ODPApplication.getSelectedTypeOfService()) {
        	ODPApplication.setSelectedTypeOfService(mNewTypeOfService);
        	
        	mNeedUpdate = true;
        }
        
		// Locale and region codes are compared case-insensitively, so a change in letter case
		// alone is not saved.
		if (!mNewLanguage.equalsIgnoreCase(ODPApplication.getSelectedLanguage())) {
			ODPApplication.setSelectedLanguage(mNewLanguage);
			
	        mNeedUpdate = true;
		}
	
		if (!mNewRegion.equalsIgnoreCase(ODPApplication.getSelectedRegionCode())) {
			ODPApplication.setSelectedRegionCode(mNewRegion);
	    	
			mNeedUpdate = true;
    	}
		
		// For example, if only the region changed, that region is saved, a sync is requested and
		// the main screen opens. This happens on every pause with changes, including when another
		// activity covers this one.
		if (mNeedUpdate) {
			ODPApplication.requestManualSync();
			
			final Intent intent = new Intent(SettingsActivity.this, ODPMainScreen.class);
			// The SHOW_HOME action tells ODPMainScreen which view to open.
			intent.setAction("com.evsario.odp.intent.SHOW_HOME");
			startActivity(intent);
		}
	}
	
    /**
     * Builds two parallel arrays, so index i of entries and entryValues refers to the same
     * language. The summary becomes the name of the language matching mNewLanguage; if none
     * matches, the summary is left as it was. Any exception is logged and the list stays disabled.
     */
    private void loadLanguages() {
        try {
            // Disabled first, so a failure partway through leaves the list unusable instead of
            // half-filled.
            mLanguagePreference.setEnabled(false);
            
            int count = mODP.languages.size();
            
            CharSequence[] entryValues = new CharSequence[count];
            CharSequence[] entries = new CharSequence[count];
            
            for (int i = 0; i < count; i++) {
                Language lang = mODP.languages.get(i);
                
                entryValues[i] = lang.getLocale();
                entries[i] = lang.getName();
                
                if (mNewLanguage.equalsIgnoreCase(lang.getLocale())) mLanguagePreference.setSummary(lang.getName());
            }
            
            mLanguagePreference.setEntries(entries);
            mLanguagePreference.setEntryValues(entryValues);
            mLanguagePreference.setValue(mNewLanguage);
            mLanguagePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Picking a language only records it and reloads the regions of that language.
                    // mNewRegion is kept, so its summary is updated only if the new language has a
                    // region with that code.
                    mNewLanguage = (String) newValue;
                
                	Language l = mODP.languages.findLanguage(mNewLanguage);
                	if (l != null) mLanguagePreference.setSummary(l.getName());
                    
                    loadRegions();
                                        
                    return true;
                }
            });
            mLanguagePreference.setEnabled(true);
            // Regions are filled after the languages so that they match the current language.
            loadRegions();
            
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    private void loadRegions() {
        try {
            mRegionPreference.setEnabled(false);
            
            // If the current locale is not among the languages, the region list stays disabled.
            Language l = mODP.languages.findLanguage(mNewLanguage);

            if (l != null) {
                int count = l.getRegions().size();
                
                CharSequence[] entryValues = new CharSequence[count];
                CharSequence[] entries = new CharSequence[count];
                
                for (int i = 0; i < count; i++) {
                    Region r = l.getRegions().get(i);
                    
                    entryValues[i] = r.getCode();
                    entries[i] = r.getTitle();
                    
                    if (mNewRegion.equalsIgnoreCase(r.getCode())) mRegionPreference.setSummary(r.getTitle());
                }
                
                mRegionPreference.setEntries(entries);
                mRegionPreference.setEntryValues(entryValues);
                mRegionPreference.setValue(mNewRegion);
                mRegionPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Records the pending region; the summary shows its title when that code
                        // exists in the current language.
                        mNewRegion = (String) newValue;

                        Language l = mODP.languages.findLanguage(mNewLanguage);
                        if (l != null) {
                        	Region r = l.getRegions().findRegion(mNewRegion);
                        	
                            if (r != null) mRegionPreference.setSummary(r.getTitle());
                        }
                        return true;
                    }
                });
                mRegionPreference.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
    
    /**
     * Downloads and parses the platforms XML in the background and hands the ODP to the UI thread
     * in onPostExecute.
     */
    private class LoadLanguagesTask extends AsyncTask<Void, Void, ODP> {

        @Override
        protected void onPostExecute(ODP result) {
            super.onPostExecute(result);
            
            // A null result (no network, a status other than 200, or a failed parse) leaves both
            // lists disabled.
            if (result != null) {
                mODP = result;
                loadLanguages();
            }
        }
        
        private void showAlertNoNetwork() {
        	
        }
    	
        @Override
        protected ODP doInBackground(Void... params) {
        	HttpEntity entity = null;
        	HttpClient client;
        	HttpRequestBase req;
        	HttpResponse rs;
        	
        	InputStream in;
    		XmlPullParser parser;
    		ODP odp = null;

            // Without network no request is made and null is returned.
            if (!ODPApplication.isNetworkAvaiable()) {
            	showAlertNoNetwork();
            } else {
            	client = ODPApplication.getInstance().getHttpClient();

        		try {
            		req = new HttpGet(SyncAdapter.getPlatformsUrl());
            		req.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
            		rs = client.execute(req);
            		entity = rs.getEntity();
            		if (entity != null) {
            			// Only a 200 response is parsed; any other status gives null.
            			if (rs.getStatusLine().getStatusCode() == 200) {
                			// A gzip-encoded body is wrapped so the parser reads the uncompressed
                			// XML.
                			if (HttpDownloader.isGZiped(entity)) in = new GZIPInputStream(entity.getContent());
                			else in = entity.getContent();

                			try {
                        		parser = XmlPullParserFactory.newInstance().newPullParser();
                        		parser.setInput(in, null);
                				odp = new ODP(parser);
                				
                				// If the parsed data carries a non-empty header MSISDN, it is
                				// stored on UserAccount.
                				if (odp.headerMsisdn != null && !TextUtils.isEmpty(odp.headerMsisdn.getHeaderMSISDN())) UserAccount.setHeMSISDN(odp.headerMsisdn.getHeaderMSISDN());
                			}catch (Exception x) {
                				// If the ODP constructor throws, odp stays null and the task
                				// returns null.
                				x.printStackTrace();
                			}
            			}
            		}
        		}catch (Exception x) {
        			Log.e(TAG, Log.getStackTraceString(x));
        		}
    			
    			// Releases the response body whether parsing succeeded or not.
    			Util.consumeContent(entity);    			
			}
    		
			return odp;
        }

    }
}
