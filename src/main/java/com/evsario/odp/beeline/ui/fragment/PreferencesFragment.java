/*
 * Builds the settings screen's radio lists for update interval, language, region and service type
 * from application-wide settings and the loaded operator data, then writes the user's choices
 * back. loadLanguages fills the language list, calls loadRegions for the checked locale and ends
 * by calling loadTypeList. Choices are kept in the inherited fields mCurrentLocale, mCurrentRegion
 * and mNewTypeOfService, which updateContent compares with the stored settings before applying
 * them. A region is picked in a separate fragment whose result comes back through
 * onActivityResult, and opening the screen requests a manual sync unless one is already running.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.ui.listener.CollapsableViewClickListener;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.ui.widget.iRadioButton;
import com.evsario.ui.widget.iRadioGroup;
import com.evsario.ussdmenu.data.Language;
import com.evsario.ussdmenu.data.Region;
import com.evsario.ussdmenu.data.Regions;

import java.util.HashMap;

import tj.beeline.odp.R;

public class PreferencesFragment extends BasePreferencesFragment {
  /**
   * Text size in sp used for every radio button this class creates.
   */
  private final static int FONT_SIZE = 18;
  /**
   * Request code passed to SelectRegionFragmentEx as its target-fragment code; onActivityResult
   * only acts on results carrying it.
   */
  public static final int REQUEST_CHANGE_REGION = 114;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no sync running, false is stored under the sync_manual_full key before the sync is
    // requested; updateContent stores true under the same key before its own requests.
    if (!ODPApplication.isSyncing()) {

      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ODPApplication.getInstance());
      final String sync_manual_full = getResources().getString(R.string.sync_manual_full);
      final SharedPreferences.Editor edit = sharedPrefs.edit();
      edit.putBoolean(sync_manual_full, false);
      edit.apply();

      L.e("btj: PreferencesFragment.onCreate: requestManualSync call");
      ODPApplication.requestManualSync();
    }

    // Seeds the pending type with the stored one, so updateContent sees no type change until the
    // user picks a different one.
    mNewTypeOfService = ODPApplication.getSelectedTypeOfService();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // Clears any click listener on the update button, so tapping it does nothing here;
    // updateContent still uses the button to post a delayed task.
    mUpdateButton.setOnClickListener(null);
    return v;
  }

  @Override
  protected void loadUpdateIntervals() {
    // Stored interval, compared with each value below to decide which button starts checked; if
    // none matches, no button is checked.
    long current = ODPApplication.getPeriodicSync();
    String[] entries = getResources().getStringArray(R.array.update_interval_entries);
    int[] values = getResources().getIntArray(R.array.update_interval_values);
    int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);

    mUpdateIntervals.removeAllViews();
    // entries and values are paired by index, so values needs at least as many items as entries.
    final int N = entries.length;
    for (int i = 0; i < N; i++) {
      iRadioButton button = new iRadioButton(getActivity());
      button.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
      button.setTypeface(ODPApplication.normalTypeface);
      button.setTextColor(ContextCompat.getColor(getContext(), R.color.new_tj_black_text));
      // IDs start at 10001, apart from language IDs (20001 up) and the region row (30002); the
      // third entry gets ID 10003 and its interval as a Long tag.
      button.setId(10001 + i);
      button.setTag(Long.valueOf(values[i]));
      button.setButtonDrawable(R.drawable.icheck_button);
      button.setText(entries[i]);
      button.setPadding(padding, 0, padding, 0);
      if (current == values[i]) {
        button.setChecked(true);
      }
      mUpdateIntervals.addView(button, 
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(48)));
      // Separators go only between rows: three entries give two separators.
      if (i < N - 1) {
        addSeparatorTo(mUpdateIntervals);
      }
    }
    mUpdateIntervals.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {

      public void onCheckedChanged(iRadioGroup group, int checkedId) {
        View selected = group.findViewById(checkedId);
        if (selected != null && selected.getTag() != null) {
          // The interval is saved as soon as a button is checked, without going through
          // updateContent.
          ODPApplication.setPeriodicSync((Long) selected.getTag());
        }
      }
    });
  }

  @Override
  protected void loadLanguages() {
    // Without ODP data or an operator nothing is built, no listener is set and loadTypeList is not
    // called.
    if (mODP == null || ODPApplication.getInstance().getOperator() == null) {
      return;
    }

    // Every rebuild starts from the operator's locale, replacing any locale picked earlier.
    mCurrentLocale = ODPApplication.getInstance().getOperator().getLocale().toString();

    int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);
    mLanguagesList.removeAllViews();

    // With no language list the rows stay empty, but the listener and the type list are still set
    // up.
    if (mODP.languages != null) {
      View languagesParent = mRoot.findViewById(R.id.language_container);
      languagesParent.setVisibility(View.VISIBLE);
      final int N = mODP.languages.size();
      for (int i = 0; i < N; i++) {
        Language lang = mODP.languages.get(i);
        iRadioButton button = new iRadioButton(getActivity());
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
        button.setTypeface(ODPApplication.normalTypeface);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.new_tj_black_text));
        button.setId(20001 + i);
        button.setTag(lang.getLocale());
        button.setButtonDrawable(R.drawable.icheck_button);
        button.setText(lang.getName());
        button.setPadding(padding, 0, padding, 0);
        // The locale match ignores case, and loadRegions runs here so the region row matches the
        // language that starts checked.
        if (lang.getLocale().equalsIgnoreCase(mCurrentLocale)) {
          button.setChecked(true);
          loadRegions();
        }
        mLanguagesList.addView(button, 
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(48)));
        if (i < N - 1) {
          addSeparatorTo(mLanguagesList);
        }
      }
    }
    mLanguagesList.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {

      public void onCheckedChanged(iRadioGroup group, int checkedId) {
        View selected = group.findViewById(checkedId);
        if (selected != null && selected.getTag() != null) {
          // A new language rebuilds the region row for that language first, then onLanguageChanged
          // runs updateContent, which may restart the screen.
          mCurrentLocale = (String) selected.getTag();
          loadRegions();
          onLanguageChanged();
        }

      }
    });

    loadTypeList();
  }

  @Override
  public void onLanguageChanged() {
    updateContent();
  }

  @Override
  protected void loadRegions() {
    if (mODP == null || ODPApplication.getInstance().getOperator() == null) {
      return;
    }

    View regionsParent = mRoot.findViewById(R.id.regions_container);
    regionsParent.setVisibility(View.VISIBLE);

    // The region is reset to the operator's market code on each rebuild; after a language change
    // it is kept only if the new language offers it.
    mCurrentRegion = ODPApplication.getInstance().getOperator().getMarketCode();
    int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);

    mRegionsList.removeAllViews();
    // A separator is placed before the single region row.
    addSeparatorTo(mRegionsList);
    // If the locale has no matching language, no region row is built, although the container is
    // already visible.
    Language lang = mODP.languages.findLanguage(mCurrentLocale);
    if (lang != null) {
      final Regions regions = lang.getRegions();
      if (regions.size() > 1) {
        regionsParent.setVisibility(View.VISIBLE);
      }
      Region region = regions.findRegion(mCurrentRegion);
      // Fallback: when the current code is not in this language's regions, the first region and
      // its code are used instead.
      if (region == null) {
        region = regions.get(0);
        mCurrentRegion = region.getCode();
      }

      // A single button with a dropdown icon shows the current region and works as a trigger, not
      // as one choice among several.
      iRadioButton button = new iRadioButton(getActivity());
      button.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
      button.setTypeface(ODPApplication.normalTypeface);
      button.setTextColor(ContextCompat.getColor(getContext(), R.color.new_tj_black_text));
      button.setId(30002);
      button.setTag(region.getCode());
      button.setButtonDrawable(R.drawable.dropdown_ic);
      button.setText(region.getTitle());
      button.setPadding(padding, 0, padding, 0);
      mRegionsList.addView(button, 
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(48)));
      mRegionsList.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {

        // Checking the row replaces the R.id.main content with the region picker, adds it to the
        // back stack and sets this fragment as its target, so the choice comes back to
        // onActivityResult.
        public void onCheckedChanged(iRadioGroup group, int checkedId) {
          if (getActivity() != null) {
            SelectRegionFragmentEx select = new SelectRegionFragmentEx();
            select.setTargetFragment(PreferencesFragment.this, REQUEST_CHANGE_REGION);
            select.setRegions(regions);
            final FragmentManager manager = getActivity().getSupportFragmentManager();
            manager.beginTransaction().addToBackStack(null).replace(R.id.main, select).commit();
          }
        }
      });
    }
  }

  @Override
  protected void loadTypeList() {
    // Builds two fixed rows, B2C and B2B, whose IDs are SELECT_TYPE_START_ID and that value plus
    // one.
    View typesParent = mRoot.findViewById(R.id.type_container);

    mTypesList.removeAllViews();
    mTypesList.setVisibility(View.VISIBLE);
    typesParent.setVisibility(View.VISIBLE);
    int padding = getResources().getDimensionPixelSize(R.dimen.margin_double);

    // Rereads the stored type, so any pending choice not yet applied is dropped on a rebuild.
    mNewTypeOfService = ODPApplication.getSelectedTypeOfService();
    addSeparatorTo(mTypesList);

    iRadioButton button = new iRadioButton(getActivity());
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
    button.setTypeface(ODPApplication.normalTypeface);
    button.setTextColor(ContextCompat.getColor(getContext(), R.color.new_tj_black_text));
    button.setId(getResources().getInteger(R.integer.SELECT_TYPE_START_ID));
    button.setTag(ODPApplication.TYPE_B2C);
    button.setButtonDrawable(R.drawable.icheck_button);
    button.setText(R.string.b2c);
    button.setPadding(padding, 0, padding, 0);
    if (mNewTypeOfService == ODPApplication.TYPE_B2C) {
      button.setChecked(true);
    }
    mTypesList.addView(button, 
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(48)));
    addSeparatorTo(mTypesList);

    button = new iRadioButton(getActivity());
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
    button.setTypeface(ODPApplication.normalTypeface);
    button.setTextColor(ContextCompat.getColor(getContext(), R.color.new_tj_black_text));
    button.setId(getResources().getInteger(R.integer.SELECT_TYPE_START_ID) + 1);
    button.setTag(ODPApplication.TYPE_B2B);
    button.setButtonDrawable(R.drawable.icheck_button);
    button.setText(R.string.b2b);
    button.setPadding(padding, 0, padding, 0);
    if (mNewTypeOfService == ODPApplication.TYPE_B2B) {
      button.setChecked(true);
    }
    mTypesList.addView(button, 
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(48)));

    mTypesList.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {

      // updateContent runs even when the checked view has no tag, in which case it compares the
      // previous pending type.
      public void onCheckedChanged(iRadioGroup group, int checkedId) {
        View selected = group.findViewById(checkedId);
        if (selected != null && selected.getTag() != null) {
          mNewTypeOfService = (Integer) selected.getTag();
        }

        updateContent();
      }
    });
    // Tapping the title shows or hides the type list.
    mTypesTitle.setOnClickListener(new CollapsableViewClickListener(mTypesTitle, mTypesList));
  }

  @Override
  public void onPause() {
    super.onPause();
    L.e("odp: btj: MainList: onPause(): ..................../ call /....................");
  }

  protected void updateContent() {
    L.e("odp: btj: MainList: updateContent(): ...............................................");
    // Only the language and region step sets this flag, so only that step restarts the screen.
    boolean updated = false;
    // A changed service type clears the loaded data, requests a sync (which brings that type's
    // menu) and refreshes the main screen's menu. This step does not set updated, so it alone
    // never restarts the screen.
    if (mNewTypeOfService != ODPApplication.getSelectedTypeOfService()) {
      ODPApplication.setSelectedTypeOfService(mNewTypeOfService);
      ODPApplication.requestManualSync();
      ODPApplication.getInstance().loadOperator();
      if (getActivity() != null) {
        ((ODPMainScreen)getActivity()).refreshMenu();
      }
    }

    // Both values must be set, and they are compared without regard to case: "ru" against a stored
    // "RU" counts as no change.
    if (mCurrentLocale != null && mCurrentRegion != null) {
      if (!mCurrentLocale.equalsIgnoreCase(ODPApplication.getSelectedLanguage()) 
          || !mCurrentRegion.equalsIgnoreCase(ODPApplication.getSelectedRegionCode())) {
        ODPApplication.setSelectedLanguage(mCurrentLocale);
        ODPApplication.setSelectedRegionCode(mCurrentRegion);
        updated = true;
      }
    }

    if (updated) {
      // Reloads subscriber data with the stored login and password, then finishes this activity
      // and starts the main screen with the SHOW_HOME action.
      final HashMap<String, String> params = UserAccount.buildParams(UserAccount.getLogin(), UserAccount.getPassword());
      final UserAccount ua = UserAccount.newInstance(ODPApplication.getInstance());
      ua.reloadSubscribeData(params, null);
      final Intent intent = new Intent(getActivity(), ODPMainScreen.class);
      intent.setAction("com.evsario.odp.intent.SHOW_HOME");
      getActivity().finish();
      getActivity().startActivity(intent);
      // The running sync is cancelled, then true is stored under sync_manual_full with commit, a
      // synchronous write, so it is saved before the sync requests below.
      ODPApplication.cancelSync();

      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ODPApplication.getInstance());
      final String sync_manual_full = getResources().getString(R.string.sync_manual_full);
      final SharedPreferences.Editor edit = sharedPrefs.edit();
      edit.putBoolean(sync_manual_full, true);
      edit.commit();

      ODPApplication.requestManualSync();
      // A second sync request is posted 300 ms later on the update button's message queue.
      mUpdateButton.postDelayed(new Runnable() {
        public void run() {
          ODPApplication.requestManualSync();
        }
      }, 300);
      // Drops the cached account.
      ODPApplication.sAccount = null;
    }
  }

  @Override
  protected void updateIfNeeded() {
    // Nothing;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Other request codes, or a result without data, only reach the superclass.
    if (requestCode == REQUEST_CHANGE_REGION && data != null) {
      // отсюда обновляется mCurrentRegion
      mCurrentRegion = data.getStringExtra("SelectRegionFragmentEx.KEY_SELECTED_REGION");
      // updateContent restarts the screen if the returned region differs from the stored one.
      updateContent();
    }
  }

  /**
   * Appends a full-width separator image 1 dp tall to the given group.
   */
  public void addSeparatorTo(ViewGroup parent) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(1));
    ImageView image = new ImageView(getContext());
    image.setImageResource(R.drawable.separator_line_margin);
    parent.addView(image, params);
  }
}
