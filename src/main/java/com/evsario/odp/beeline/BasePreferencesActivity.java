/*
 * Settings screen for sync interval, account type, and the language and region taken from a
 * configuration downloaded from the server. onCreate builds each collapsible section and wires its
 * title to expand or collapse it. onResume starts ConfigurationLoader, whose parsed result fills
 * the language list, and each language selection rebuilds the region list. The type, language and
 * region choices stay in fields until onBackPressed saves any that changed and requests one sync.
 * While the screen is resumed, StatusObserver swaps the "update now" icon for a progress bar
 * during a sync.
 */
package com.evsario.odp.beeline;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsario.odp.beeline.sync.SyncAdapter;
import com.evsario.odp.beeline.ui.fragment.UIHelper;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.ui.widget.iRadioButton;
import com.evsario.ui.widget.iRadioGroup;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.ussdmenu.data.Language;
import com.evsario.ussdmenu.data.ODP;
import com.evsario.ussdmenu.data.Region;
import com.evsario.ussdmenu.data.Regions;
import com.evsario.utils.ParseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public class BasePreferencesActivity extends AppCompatActivity
implements LoaderManager.LoaderCallbacks<ODP> {

	/**
	 * Base ids for the generated radio buttons of each group, 10000 apart; button i of a group
	 * gets base + i (the third interval gets 10003), and the group's listener finds it again by
	 * that id.
	 */
	private static final int UPDATE_INTERVAL_START_ID = 10001;
	private static final int SELECT_LANGUAGE_START_ID = 20001;
	private static final int SELECT_REGION_START_ID = 30001;
	private static final int SELECT_TYPE_START_ID = 40001;
	private TextView mTitleText;
	private LinearLayout mContent;
	private LinearLayout mUpdateContainer;
	private Button mLanguagesTitle;
	private ImageView mLanguagesDownload;
	private Animation mLanguagesDownloadAnimation;
	private iRadioGroup mLanguagesList;
	private Button mRegionsTitle;
	private ImageView mRegionsDownload;
	private Animation mRegionsDownloadAnimation;
	private iRadioGroup mRegionsList;
	private LinearLayout mUpdateButton;
	private iRadioGroup mUpdateIntervals;
	private ImageButton mUpdateNow;
	private ProgressBar mUpdateProgress;
	private TextView mUpdateTitle;
	private TextView mUpdateNowTitle;
	private TextView mLastUpdateTitle;
	private TextView mLastUpdateValue;
	private TextView mFileVersionTitle;
	private TextView mFileVersionValue;
	private Button mTypesTitle;
	private iRadioGroup mTypesList;
	/**
	 * Handle returned by addStatusChangeListener in onResume; onPause must pass this same object
	 * to remove the listener.
	 */
	private Object mContentProviderHandler;
	private StatusObserver mSyncStatusObserver = new StatusObserver();
	/**
	 * Last configuration delivered by the loader, or null before any load, after a failed one, or
	 * after a loader reset; the title click handlers use null to decide to download instead of
	 * just expanding.
	 */
	private ODP mODP = null;

	/**
	 * Pending account type; loadTypeList seeds it from the saved value, the radio listener changes
	 * it, and onBackPressed saves it only if it differs.
	 */
	private int mNewTypeOfService;
	/**
	 * Pending locale and region codes; both must be non-null before onBackPressed will save
	 * either, which happens only after a configuration load has run loadLanguages and loadRegions.
	 */
	private String mCurrentLocale;
	private String mCurrentRegion = null;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.preferences);
	   
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setTypeface(ODPApplication.boldTypeface);

		mContent = (LinearLayout) findViewById(R.id.content);
		
		// enableTransitionType exists only from Jelly Bean, hence the NewApi suppression; it
		// relies on the content layout already having a LayoutTransition, otherwise
		// getLayoutTransition returns null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mContent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
		}
		
		mUpdateContainer = (LinearLayout) findViewById(R.id.update_container);
		mUpdateButton = (LinearLayout) findViewById(R.id.update_title_button);
		mUpdateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null tag on first click counts as open, so the first tap collapses; the tag
				// stores the inverse so the next tap expands.
				boolean close = true;
				
				if (v.getTag() != null) {
					close = (Boolean)v.getTag();
				}

				v.setTag(!close);
				
				if (close) {
					Drawable d = getResources().getDrawable(R.drawable.ic_expand);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
					mUpdateTitle.setCompoundDrawables(null, null, d, null);
			        // Child 0 is skipped so it stays visible while children 1 to N-1 are hidden or
			        // shown.
			        final int N = mUpdateContainer.getChildCount();
			        for (int i = 1; i < N; i++) {
			        	mUpdateContainer.getChildAt(i).setVisibility(View.GONE);
			        }
				}
				else {
					Drawable d = getResources().getDrawable(R.drawable.ic_collapse);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
					mUpdateTitle.setCompoundDrawables(null, null, d, null);
			        final int N = mUpdateContainer.getChildCount();
			        for (int i = 1; i < N; i++) {
			        	mUpdateContainer.getChildAt(i).setVisibility(View.VISIBLE);
			        }
				}
			}
		});
		
		mUpdateTitle = (TextView) findViewById(R.id.update_title_text);
		mUpdateTitle.setTypeface(ODPApplication.boldTypeface);

		mUpdateNowTitle = (TextView) findViewById(R.id.update_now_title);
		mUpdateNowTitle.setTypeface(ODPApplication.normalTypeface);

		mLastUpdateTitle = (TextView) findViewById(R.id.last_update_title);
		mLastUpdateTitle.setTypeface(ODPApplication.normalTypeface);

		mLastUpdateValue = (TextView) findViewById(R.id.last_update_value);
		mLastUpdateValue.setTypeface(ODPApplication.normalTypeface);
		showLastUpdateValue();
		
		mFileVersionTitle = (TextView) findViewById(R.id.update_version_title);
		mFileVersionTitle.setTypeface(ODPApplication.normalTypeface);

		mFileVersionValue = (TextView) findViewById(R.id.update_version_value);
		mFileVersionValue.setTypeface(ODPApplication.normalTypeface);
		showOperatorFileDate();
		
		mUpdateIntervals = (iRadioGroup) findViewById(R.id.update_interval);
		mUpdateNow = (ImageButton) findViewById(R.id.update_now);
		mUpdateProgress = (ProgressBar) findViewById(R.id.update_progress);
		findViewById(R.id.update_now_button).setOnClickListener(
			new OnClickListener() {

				@Override
				public void onClick(View v) {

					// One button toggles: it cancels a running sync or starts a manual one;
					// StatusObserver then switches the icon and the progress bar.
					if (ODPApplication.isSyncing()) {
						ODPApplication.cancelSync();
					}
					else {
						ODPApplication.requestManualSync();
					}
				}
				
			}
		);
		
		loadUpdateIntervals();
		
		mLanguagesDownload = (ImageView) findViewById(R.id.language_download);
		mLanguagesList = (iRadioGroup) findViewById(R.id.languages);
		mLanguagesTitle = (Button) findViewById(R.id.languages_title);
		mLanguagesTitle.setTypeface(ODPApplication.boldTypeface);
		mLanguagesTitle.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For this title, tag true means collapsed and a tap should open;
					// openLanguages stores false and closeLanguages stores true.
					if (v.getTag() != null) {
						
						if ((Boolean)v.getTag()) {
							// With a configuration already loaded the list just opens; otherwise a
							// rotating download icon runs and a fresh load starts, and
							// hideDownload opens the list once data arrives.
							if (mODP != null) {
								openLanguages(true);
							}
							else {
								mLanguagesDownload.setVisibility(View.VISIBLE);
								mLanguagesDownloadAnimation = AnimationUtils.loadAnimation(BasePreferencesActivity.this, R.anim.rotation);
								mLanguagesDownloadAnimation.setAnimationListener(
									new AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation a) {
											mLanguagesDownload.setVisibility(View.VISIBLE);
										}
										
										@Override
										public void onAnimationRepeat(Animation a) {}
										
										@Override
										public void onAnimationEnd(Animation a) {
											mLanguagesDownload.setVisibility(View.GONE);
										}
									}
								);
								mLanguagesDownload.startAnimation(mLanguagesDownloadAnimation);
								loadConfiguration();
							}

						}
						else {
							closeLanguages();
						}
					}
				}
			}
		);
		// The language section starts expanded (empty until the loader fills it) and regions start
		// collapsed.
		openLanguages(false);
		
		mRegionsDownload = (ImageView) findViewById(R.id.regions_download);
		mRegionsList = (iRadioGroup) findViewById(R.id.regions);
		mRegionsTitle = (Button) findViewById(R.id.regions_title);
		mRegionsTitle.setTypeface(ODPApplication.boldTypeface);
		mRegionsTitle.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						// Same tag rule as the language title: true means collapsed and a tap
						// tries to open.
						if ((Boolean)v.getTag()) {
							if (mODP != null) {
								openRegions(true);
							}
							else {
								mRegionsDownload.setVisibility(View.VISIBLE);
								mRegionsDownloadAnimation = AnimationUtils.loadAnimation(BasePreferencesActivity.this, R.anim.rotation);
								mRegionsDownloadAnimation.setAnimationListener(
									new AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation a) {
											mRegionsDownload.setVisibility(View.VISIBLE);
										}
										
										@Override
										public void onAnimationRepeat(Animation a) {}
										
										@Override
										public void onAnimationEnd(Animation a) {
											mRegionsDownload.setVisibility(View.GONE);
										}
									}
								);
								mRegionsDownload.startAnimation(mRegionsDownloadAnimation);
								loadConfiguration();
							}
						}
						else {
							closeRegions();
						}
					}
				}
			}
		);
		closeRegions();

		mTypesTitle = (Button) findViewById(R.id.type_title);
		mTypesTitle.setTypeface(ODPApplication.boldTypeface);

		mTypesList = (iRadioGroup) findViewById(R.id.types);
		loadTypeList();
	}
	
	/**
	 * restartLoader discards any previous loader and its result, so each call starts a new
	 * download rather than reusing cached data.
	 */
	private void loadConfiguration() {
		getSupportLoaderManager().restartLoader(0, new Bundle(), this);
	}
	
	/**
	 * Builds one radio button per interval, with a separator before each and one after the last,
	 * so N entries give N + 1 separators; the entries and values arrays are read by the same
	 * index.
	 */
	private void loadUpdateIntervals() {
		final long current = ODPApplication.getPeriodicSync();
		final String[] entries = getResources().getStringArray(R.array.update_interval_entries);
		final int[] values = getResources().getIntArray(R.array.update_interval_values);
		iRadioButton b;
		final int padding = ODPApplication.convertDipToPixels(10);
		
		mUpdateIntervals.removeAllViews();
		
		final int N = entries.length;
		for (int i=0;i<N;i++) {
			UIHelper.getInstance().addSingleLightSeparator(this, mUpdateIntervals);

			b = new iRadioButton(this);
			b.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			b.setTypeface(ODPApplication.normalTypeface);
			b.setTextColor(getResources().getColor(R.color.text_color_dark));
			b.setId(i + UPDATE_INTERVAL_START_ID);
			// The tag holds the interval as a Long so the listener can pass it straight to
			// setPeriodicSync.
			b.setTag(Long.valueOf(values[i]));
			b.setButtonDrawable(R.drawable.icheck_button);
			b.setText(entries[i]);
			b.setPadding(padding, 0, 0, 0);
			
			// Checks the button whose value equals the current sync period; if none matches, no
			// interval is shown as selected.
			if (current == values[i]) {
				b.setChecked(true);
			}
			
			mUpdateIntervals.addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		UIHelper.getInstance().addSingleLightSeparator(this, mUpdateIntervals);
		
		// Unlike the other groups, an interval choice takes effect at once instead of waiting for
		// the back press.
		mUpdateIntervals.setOnCheckedChangeListener(
			new iRadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(iRadioGroup group, int checkedId) {
					View b = group.findViewById(checkedId);
					if (b != null) {
						if (b.getTag() != null) {
							ODPApplication.setPeriodicSync((Long)b.getTag());
						}
					}
				}
			}
		);
	}
	
	/**
	 * Builds exactly two fixed choices, B2C and B2B, whose tags hold the type constants read back
	 * by the listener.
	 */
	private void loadTypeList() {
		iRadioButton b;
		final int padding = ODPApplication.convertDipToPixels(10);
		
		mTypesList.removeAllViews();
		// The list is hidden here but made visible again by openAccountType(false) at the end of
		// this method.
		mTypesList.setVisibility(View.GONE);

		mNewTypeOfService = ODPApplication.getSelectedTypeOfService();
			UIHelper.getInstance().addSingleLightSeparator(this, mTypesList);

			b = new iRadioButton(this);
			b.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			b.setTypeface(ODPApplication.normalTypeface);
			b.setTextColor(getResources().getColor(R.color.text_color_dark));
			b.setId(SELECT_TYPE_START_ID);
			b.setTag(ODPApplication.TYPE_B2C);
			b.setButtonDrawable(R.drawable.icheck_button);
			b.setText(R.string.b2c);
			b.setPadding(padding, 0, 0, 0);

			if (mNewTypeOfService == ODPApplication.TYPE_B2C) {	
				b.setChecked(true);
			}
			
			mTypesList.addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			UIHelper.getInstance().addSingleLightSeparator(this, mTypesList);

			b = new iRadioButton(this);
			b.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			b.setTypeface(ODPApplication.normalTypeface);
			b.setTextColor(getResources().getColor(R.color.text_color_dark));
			b.setId(SELECT_TYPE_START_ID + 1);
			b.setTag(ODPApplication.TYPE_B2B);
			b.setButtonDrawable(R.drawable.icheck_button);
			b.setText(R.string.b2b);
			b.setPadding(padding, 0, 0, 0);
			
			if (mNewTypeOfService == ODPApplication.TYPE_B2B) { 			
				b.setChecked(true);
			}
			
			mTypesList.addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mTypesList.setOnCheckedChangeListener(
			new iRadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(iRadioGroup group, int checkedId) {
					View b = group.findViewById(checkedId);
					if (b != null) {
						if (b.getTag() != null) {
							// Only the pending field changes here; the saved type is updated in
							// onBackPressed.
							mNewTypeOfService = (Integer)b.getTag(); 
						}
					}
				}
			}
		);
		
		mTypesTitle.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This title uses the opposite tag rule from the language and region titles:
					// true means expanded, and a missing tag is treated as collapsed.
					boolean close = false;
					if (v.getTag() != null) {
						close = (Boolean) v.getTag();
					}

					v.setTag(!close);
					
					if (close) {
						closeAccountType();
					}
					else {
						openAccountType(true);
					}
				}
			}
		);
		openAccountType(false);
	}

	/**
	 * A timestamp of zero or less is shown as "no data"; this also runs after each sync status
	 * change, so the value refreshes when a sync ends.
	 */
	private void showLastUpdateValue() {
        final long update = ODPApplication.getLastUpdate();
        if (update > 0) {
			mLastUpdateValue.setText(ParseUtils.formatRUDateTime(new Date(update)));
        }
        else {
			mLastUpdateValue.setText(R.string.no_data);
        }
	}
	
	/**
	 * Stores true so the next tap on the type title collapses the list; ensureVisible scrolls it
	 * into view when the user opened it.
	 */
	private void openAccountType(boolean ensureVisible) {
		mTypesTitle.setTag(true);
		Drawable d = getResources().getDrawable(R.drawable.ic_collapse);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
		mTypesTitle.setCompoundDrawables(null, null, d, null);
		mTypesList.setVisibility(View.VISIBLE);

		if (ensureVisible) {
			UIHelper.getInstance().ensureVisible(mTypesList, 500);
		}
	}
	
	private void closeAccountType() {
		mTypesTitle.setTag(false);
		Drawable d = getResources().getDrawable(R.drawable.ic_expand);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
		mTypesTitle.setCompoundDrawables(null, null, d, null);
		mTypesList.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the operator file date in DateFormat's default locale short style, or "no data" when
	 * there is no operator; this runs only from onCreate.
	 */
	private void showOperatorFileDate() {
		
		if (ODPApplication.getInstance().getOperator() != null) {
			mFileVersionValue.setText(
				DateFormat.getInstance().format(
					ODPApplication.getInstance().getOperator().getDate()
				)
			);
		}
		else {
			mFileVersionValue.setText(R.string.no_data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The observer listens only for changes in active syncs; it is registered here and removed
		// in onPause so callbacks stop once the screen is no longer in front.
		mContentProviderHandler = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, mSyncStatusObserver);
		
		// Reloads the configuration on every resume, so the language and region lists are rebuilt
		// from a new download each time the screen returns.
		loadConfiguration();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ContentResolver.removeStatusChangeListener(mContentProviderHandler);
	}
	
	@Override
	public void onBackPressed() {
		boolean needUpdate = false;
		
	    // The account type is saved whenever it differs from the stored one, independently of
	    // language and region.
	    if (mNewTypeOfService != ODPApplication.getSelectedTypeOfService()) {
	    	ODPApplication.setSelectedTypeOfService(mNewTypeOfService);
	    	needUpdate = true;
	    }
    
		// Language and region are compared case-insensitively; if either differs, both are saved
		// together, and any saved change triggers a single manual sync before leaving.
		if ((mCurrentLocale != null) && (mCurrentRegion != null)) {
			if (
				(!mCurrentLocale.equalsIgnoreCase(ODPApplication.getSelectedLanguage())) ||
				(!mCurrentRegion.equalsIgnoreCase(ODPApplication.getSelectedRegionCode()))
			) {
				ODPApplication.setSelectedLanguage(mCurrentLocale);
	    
				if (mCurrentRegion != null) {
					ODPApplication.setSelectedRegionCode(mCurrentRegion);
				}
	    	
				needUpdate = true;
			}
		}
		
		if (needUpdate) {
			ODPApplication.requestManualSync();
		}
		
		super.onBackPressed();
	}

	@Override
	public Loader<ODP> onCreateLoader(int id, Bundle args) {
		// Loader id and arguments are ignored; the single loader id used is 0, from
		// loadConfiguration.
		return (new ConfigurationLoader(this));
	}

	@Override
	public void onLoadFinished(Loader<ODP> loader, ODP data) {
		// A null result means the download or parse failed; the lists keep their old contents, and
		// hideDownload leaves the sections closed so another tap retries.
		mODP = data;
		
		if (mODP != null) {
			loadLanguages();
		}
		
		hideDownload();
	}

	/**
	 * Resets the pending locale to the operator's current locale on each load, then builds one
	 * button per language; the matching language is checked and immediately loads its regions. If
	 * no language matches, regions stay unbuilt until the user picks one.
	 */
	private void loadLanguages() {
		if ((mODP != null) && (ODPApplication.getInstance().getOperator() != null)) {
			mCurrentLocale = ODPApplication.getInstance().getOperator().getLocale().toString();
			iRadioButton b;
			final int padding = ODPApplication.convertDipToPixels(10);
			Language lang;
			
			mLanguagesList.removeAllViews();
			
			final int N = mODP.languages.size();
			for (int i=0;i<N;i++) {
				UIHelper.getInstance().addSingleLightSeparator(this, mLanguagesList);
				
				lang = mODP.languages.get(i);

				b = new iRadioButton(this);
				b.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				b.setTypeface(ODPApplication.normalTypeface);
				b.setTextColor(getResources().getColor(R.color.text_color_dark));
				b.setId(i + SELECT_LANGUAGE_START_ID);
				// The tag is the locale code that the listener copies into mCurrentLocale.
				b.setTag(lang.getLocale());
				b.setButtonDrawable(R.drawable.icheck_button);
				b.setText(lang.getName());
				b.setPadding(padding, 0, 0, 0);
				
				if (lang.getLocale().equalsIgnoreCase(mCurrentLocale)) {
					b.setChecked(true);
					loadRegions();
				}
				
				mLanguagesList.addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}

			mLanguagesList.setOnCheckedChangeListener(
				new iRadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(iRadioGroup group, int checkedId) {
						View b = group.findViewById(checkedId);
						if (b != null) {
							if (b.getTag() != null) {
								mCurrentLocale = (String) b.getTag();
								// Picking a language rebuilds the region list, which also resets
								// mCurrentRegion to the operator's market code.
								loadRegions();
							}
						}
					}
				}
			);
		}
	}

	/**
	 * Resets the pending region to the operator's market code, then lists the regions of the
	 * language in mCurrentLocale and checks the one with that code; if the language is not found
	 * the list stays empty.
	 */
	private void loadRegions() {
		if ((mODP != null) && (ODPApplication.getInstance().getOperator() != null)) {
			mCurrentRegion = ODPApplication.getInstance().getOperator().getMarketCode();
			iRadioButton b;
			final int padding = ODPApplication.convertDipToPixels(10);
			
			mRegionsList.removeAllViews();
			
			Language lang = mODP.languages.findLanguage(mCurrentLocale);
			if (lang != null) {
				Region r;
				Regions regions = lang.getRegions();
				
				final int N = regions.size();
				for (int i=0;i<N;i++) {
					UIHelper.getInstance().addSingleLightSeparator(this, mRegionsList);
					
					r = regions.get(i);

					b = new iRadioButton(this);
					b.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					b.setTypeface(ODPApplication.normalTypeface);
					b.setTextColor(getResources().getColor(R.color.text_color_dark));
					b.setId(i + SELECT_REGION_START_ID);
					b.setTag(r.getCode());
					b.setButtonDrawable(R.drawable.icheck_button);
					b.setText(r.getTitle());
					b.setPadding(padding, 0, 0, 0);
					
					// Codes compare case-insensitively; when the new language has no region with
					// the operator's code, nothing is checked but mCurrentRegion still holds that
					// code.
					if (r.getCode().equalsIgnoreCase(mCurrentRegion)) {
						b.setChecked(true);
					}
					
					mRegionsList.addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}

				mRegionsList.setOnCheckedChangeListener(
					new iRadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(iRadioGroup group, int checkedId) {
							View b = group.findViewById(checkedId);
							if (b != null) {
								if (b.getTag() != null) {
									mCurrentRegion = (String) b.getTag();
								}
							}
						}
					}
				);
			}
		}
	}
	
	/**
	 * Stores false so the next tap on the title collapses the list; the scroll into view happens
	 * only when the user asked for it.
	 */
	private void openLanguages(boolean ensureVisible) {
		mLanguagesTitle.setTag(false);
		Drawable d = getResources().getDrawable(R.drawable.ic_collapse);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
		mLanguagesTitle.setCompoundDrawables(null, null, d, null);
		mLanguagesList.setVisibility(View.VISIBLE);

		if (ensureVisible) {
			UIHelper.getInstance().ensureVisible(mLanguagesList, 500);
		}
	}
	
	/**
	 * Stores true so the next tap either opens the list or, with no configuration loaded,
	 * downloads one first.
	 */
	private void closeLanguages() {
		mLanguagesTitle.setTag(true);
		Drawable d = getResources().getDrawable(R.drawable.ic_expand);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
		mLanguagesTitle.setCompoundDrawables(null, null, d, null);
		mLanguagesList.setVisibility(View.GONE);
	}
	
	private void openRegions(boolean ensureVisible) {
		mRegionsTitle.setTag(false);
		Drawable d = getResources().getDrawable(R.drawable.ic_collapse);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
		mRegionsTitle.setCompoundDrawables(null, null, d, null);
		mRegionsList.setVisibility(View.VISIBLE);

		if (ensureVisible) {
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
	 * Loads the configuration off the main thread; being static, it keeps no reference to the
	 * activity beyond the context given to the loader.
	 */
	private static class ConfigurationLoader extends AsyncTaskLoader<ODP> {

		public ConfigurationLoader(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();

			// Forces a load on every start, so no previously delivered result is reused.
			forceLoad();
		}

		private void showAlertNoNetwork() {
		}

		@Override
		public ODP loadInBackground() {
			// Stays null, and is returned as null, when no network is reported, the response has
			// no entity or a status other than 200, or creating the ODP throws.
			ODP odp = null;
			
			if (!ODPApplication.isNetworkAvaiable()) {
				showAlertNoNetwork();
			}
			else {
				HttpClient client = ODPApplication.getInstance().getHttpClient();
				
				try {
					HttpGet req = new HttpGet(SyncAdapter.getPlatformsUrl());
					
					req.setHeader("User-Agent", ODPApplication.getInstance().getUserAgent());
					
					HttpResponse rs = client.execute(req);
					
					HttpEntity entity = rs.getEntity();
					
					if (entity != null) {
						if (rs.getStatusLine().getStatusCode() == 200) {

							InputStream is;
							
							// Compressed bodies are wrapped in a GZIPInputStream; if that fails,
							// the entity is consumed to release the connection and the error goes
							// to the outer catch, which makes the result null.
							if (HttpDownloader.isGZiped(entity)) {
								try {
									is = new GZIPInputStream(entity.getContent());
								} catch (IOException e) {
									entity.consumeContent();
									throw e;
								}
							}
							else {
								is = entity.getContent();
							}
		
							XmlPullParserFactory factory;
							XmlPullParser parser;
							
							try {
								factory = XmlPullParserFactory.newInstance();
								parser = factory.newPullParser();
								// A null encoding lets the parser detect the character set from
								// the XML itself.
								parser.setInput(is, null);
								
								odp = new ODP(parser);

								// As a side effect, a non-empty header MSISDN in the configuration
								// is stored in UserAccount from this background thread.
								if ((odp.headerMsisdn != null) && (!TextUtils.isEmpty(odp.headerMsisdn.getHeaderMSISDN()))) {
									
									UserAccount.setHeMSISDN(odp.headerMsisdn.getHeaderMSISDN());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							finally {
								// The entity is always consumed after parsing, whether or not it
								// succeeded, so the connection is released.
								entity.consumeContent();
							}
						}
						else {
							entity.consumeContent();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return (odp);
		}
	}

	@Override
	public void onLoaderReset(Loader<ODP> loader) {
		// Drops the reference to data the loader no longer owns; the lists already built stay on
		// screen.
		mODP = null;
	}
	
	/**
	 * Handles only sections whose download animation was started from a title tap: cancelling ends
	 * the rotation, whose end listener hides the icon, and that section opens if data arrived.
	 */
	public void hideDownload() {
		if (mLanguagesDownloadAnimation != null) {
			mLanguagesDownloadAnimation.cancel();
			mLanguagesDownloadAnimation = null;
			
			if (mODP != null) {
				openLanguages(false);
			}
		}
		if (mRegionsDownloadAnimation != null) {
			mRegionsDownloadAnimation.cancel();
			mRegionsDownloadAnimation = null;
			
			if (mODP != null) {
				openRegions(false);
			}
		}
	}

	private class StatusObserver implements SyncStatusObserver {

		/** Callback invoked with the sync adapter status changes. */
		@Override
		public void onStatusChanged(int which) {
			// Reports syncing only when there is a current account and a sync is active for that
			// account and the app's content authority.
			updateRefresh(ODPApplication.getCurrentAccount() != null && ContentResolver.isSyncActive(ODPApplication.getCurrentAccount(), getString(R.string.content_authority)));
		}
		
		private void updateRefresh(final boolean isSyncing) {
			// Observer callbacks may arrive off the main thread, so all view changes are posted
			// with runOnUiThread.
			BasePreferencesActivity.this.runOnUiThread(new Runnable() {
			    public void run() {
			    	if (isSyncing) {
			    		mUpdateNow.setVisibility(View.GONE);
			    		mUpdateProgress.setVisibility(View.VISIBLE);
			    	}
			    	else {
			    		mUpdateNow.setVisibility(View.VISIBLE);
			    		mUpdateProgress.setVisibility(View.GONE);
			    	}
			    	// Refreshing here updates the last-update time after each sync starts or
			    	// finishes.
			    	showLastUpdateValue();
			    }
			});
		}
	}

}
