/*
 * Runs the setup screen where the user picks a language and a region and accepts the terms, and
 * fills in the views declared by BaseSelectLanguageFragment. onCreateView keeps the container and
 * builds the layout with inflateAll. inflateLanguages rebuilds that layout, adds it to the
 * container itself, creates one radio button per language, shows the region, and enables Accept
 * only when a language, a region and the agreement are all set. The choices live in ODPApplication
 * statics. A language tap goes to SetupActivity.onLanguageSelected, the region button to
 * showSelectRegion, and Accept to startLoadingData, so the hosting activity is assumed to be
 * SetupActivity.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.SetupActivity;
import com.evsario.ui.widget.iRadioButton;
import com.evsario.ui.widget.iRadioGroup;
import com.evsario.ussdmenu.data.Language;
import com.evsario.ussdmenu.data.Languages;
import com.evsario.ussdmenu.data.ODP;
import com.evsario.ussdmenu.data.Region;
import com.evsario.ussdmenu.data.Regions;

import tj.beeline.odp.R;

public class SelectLanguageFragment extends BaseSelectLanguageFragment {

    /**
     * Radio button ids are this value plus the language index, so the third language gets 20003;
     * the group's listener turns an id back into its button with findViewById.
     */
    protected static final int SELECT_LANGUAGE_START_ID = 20001;
    public static final String TAG = SelectLanguageFragment.class.getName();

    protected CheckBox agree;

    protected Button terms;

    protected iRadioGroup languageGroup;

    protected ViewGroup containerViewGroup;
    protected TextView titleRegion;

    protected Button region;

    protected View selectRegion;

    protected Button accept;

    protected View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is kept so that inflateAll and inflateLanguages can swap the root view in
        // and out later.
        containerViewGroup = container;
        inflateAll();
        return root;
    }

    public void inflateAll() {

        // Removes the previous root before a fresh one is inflated, so a rebuild does not leave
        // two copies in the container.
        containerViewGroup.removeView(root);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached here: onCreateView returns the view, and inflateLanguages adds it to the
        // container itself.
        root = inflater.inflate(R.layout.select_language_fragment, containerViewGroup, false);

        // Every rebuild resets the service type to TYPE_B2C.
        ODPApplication.setSelectedTypeOfService(ODPApplication.TYPE_B2C);

        mTitle = (TextView) root.findViewById(R.id.title_choose_lang);
        mTitle.setTypeface(ODPApplication.boldTypeface);
        titleRegion = (TextView) root.findViewById(R.id.title_choose_reg);
        titleRegion.setTypeface(ODPApplication.boldTypeface);

        languageGroup = (iRadioGroup) root.findViewById(R.id.rg_languages);
        selectRegion = root.findViewById(R.id.select_region);

        mMessage = (TextView) root.findViewById(R.id.message);
        mProgressBar = (FrameLayout) root.findViewById(R.id.progressBar);
        mCircle = (ImageView) root.findViewById(R.id.circle);
        // The animation is loaded here but not started; showLoading loads a new one and starts it
        // on mCircle.
        mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        mRotation.setRepeatCount(Animation.INFINITE);
        mLanguages = (LinearLayout) root.findViewById(R.id.select_content);

        accept = (Button) root.findViewById(R.id.accept);
        accept.setTypeface(ODPApplication.boldTypeface);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Accept does nothing until the inherited mSetupActivity has been set.
                if (mSetupActivity != null) {
                    mSetupActivity.startLoadingData();
                }
            }
        });

        agree = (CheckBox) root.findViewById(R.id.agree);
        agree.setTypeface(ODPApplication.normalTypeface);
        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Accept needs the agreement together with a selected language and region.
                accept.setEnabled(b && !TextUtils.isEmpty(ODPApplication.getSelectedLanguage())
                        && !TextUtils.isEmpty(ODPApplication.getSelectedRegionCode()));
            }
        });

        terms = (Button) root.findViewById(R.id.terms);
        terms.setTypeface(ODPApplication.normalTypeface);
        // underline public offer
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((SetupActivity) getActivity()).showPublicOffer();
                }
            }
        });

        region = (Button) root.findViewById(R.id.btn_region);
        // 18sp, the same size as the language buttons.
        region.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        region.setTypeface(ODPApplication.normalTypeface);

        region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((SetupActivity) getActivity()).showSelectRegion();
                }
            }
        });

    }

    @Override
    public void inflateLanguages() {

        // Rebuilding from scratch drops the buttons from earlier calls instead of appending a
        // second set. The new group has no listener yet, so the initial checks below do not report
        // a selection.
        inflateAll();
        containerViewGroup.addView(root);

        // mSetupActivity must be non-null here.
        Languages languages = mSetupActivity.getODP().languages;

        int padding = ODPApplication.convertDipToPixels(12);
        if (languages != null) {
            int N = languages.size();
            for (int i = 0; i < N; i++) {
                Language lang = languages.get(i);
                iRadioButton button = new iRadioButton(getContext());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                button.setTypeface(ODPApplication.normalTypeface);
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.new_tj_black_text));
                button.setButtonDrawable(R.drawable.icheck_button);
                button.setId(SELECT_LANGUAGE_START_ID + i);
                button.setText(languages.get(i).getName());
                button.setTag(languages.get(i).getLocale());
                button.setPadding(padding, 0, padding, 0);

                button.setChecked(false);
                // getSelectedLanguage() must be non-null because isEmpty() is called on it. With
                // languages [a, b] and none chosen, i=0 stores a and checks it, and b then does
                // not match.
                if (ODPApplication.getSelectedLanguage().isEmpty()) {
                    ODPApplication.setSelectedLanguage(lang.getLocale());
                }
                // Locales are matched case-insensitively.
                if (lang.getLocale().equalsIgnoreCase(ODPApplication.getSelectedLanguage())) {
                    button.setChecked(true);
                }
                languageGroup.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ODPApplication.convertDipToPixels(48)));
                // Separators go only between buttons, so N languages get N-1 separators.
                if (i < (N -1)) {
                    UIHelper.addSeparatorTo(languageGroup);
                }
            }
        }
        // Regions come after the languages so that the region button reflects a language chosen by
        // default above.
        inflateRegions();
        hideLoading();
        mLanguages.setVisibility(View.VISIBLE);
        accept.setVisibility(View.VISIBLE);

        // Checked here because the agree listener runs only when the box changes.
        if (TextUtils.isEmpty(ODPApplication.getSelectedLanguage()) || TextUtils.isEmpty(ODPApplication.getSelectedRegionCode()) || !agree.isChecked()) {
            accept.setEnabled(false);
        } else {
            accept.setEnabled(true);
        }
    }

    /**
     * Shows the region for the selected language; if the stored code is not in that language's
     * list, the first region is stored instead. Nothing is shown if the language is not found;
     * assumes a language with regions has at least one region.
     */
    protected void inflateRegions() {

        if (!TextUtils.isEmpty(ODPApplication.getSelectedLanguage()) && getActivity() != null) {
            // Assumes the activity is a SetupActivity whose ODP has a non-null language list.
            Language l = ((SetupActivity) getActivity()).getODP().languages.findLanguage(ODPApplication.getSelectedLanguage());
            Regions r = l != null ? l.getRegions() : null;
            if (r != null) {
                Region r1 = r.findRegion(ODPApplication.getSelectedRegionCode());
                if (r1 == null) {
                    r1 = r.get(0);
                    ODPApplication.setSelectedRegionCode(r1.getCode());
                }
                region.setText(r1.getTitle());
            }
        }

        // The listener is attached after the buttons' initial checked states are set, so building
        // the list does not call onLanguageSelected.
        languageGroup.setOnCheckedChangeListener(new iRadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(iRadioGroup group, int checkedId) {

                View item = group.findViewById(checkedId);
                // The tag holds the locale that inflateLanguages stored on the button.
                if (item != null && item.getTag() != null && getActivity() != null) {
                    ((SetupActivity) getActivity()).onLanguageSelected((String) item.getTag());
                }
            }
        });
    }

    @Override
    protected void hideLoading() {
        // The null check makes a second call, or a call before showLoading, harmless.
        if (mRotation != null) {
            mRotation.cancel();
            mRotation = null;
        }

        mProgressBar.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        // The language list stays hidden while loading until inflateLanguages shows it again.
        mLanguages.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        mRotation.setRepeatCount(Animation.INFINITE);
        mCircle.startAnimation(mRotation);
        mMessage.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the region text on return, so a code stored elsewhere, for example by
        // SelectRegionFragment, is shown.
        ODP odp = null;

        if (getActivity() != null) {
            odp = ((SetupActivity) getActivity()).getODP();
        }

        if (odp != null && odp.languages != null) {
            Language l = odp.languages.findLanguage(ODPApplication.getSelectedLanguage());
            if (l == null) {
                // An unknown language falls back to the first one without storing it, while a
                // fallback region is stored. Both lists, and getRegions(), are assumed to be
                // non-empty and non-null.
                l = odp.languages.get(0);
            }

            Region r = l.getRegions().findRegion(ODPApplication.getSelectedRegionCode());
            if (r == null) {
                r = l.getRegions().get(0);
                ODPApplication.setSelectedRegionCode(r.getCode());
            }

            region.setText(r.getTitle());
        }
    }
}
