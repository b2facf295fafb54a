/*
 * Shared base for a setup-screen language picker that holds its SetupActivity while attached and,
 * on each resume, either shows a rotating loading indicator or asks the subclass to build the
 * language list. The list is built only once the activity's ODP data has languages; until then
 * loading stays visible.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsario.odp.beeline.SetupActivity;

import tj.beeline.odp.R;

public abstract class BaseSelectLanguageFragment extends Fragment {
    /**
     * Null when attached to any other activity and after detach; onResume treats null as still
     * loading.
     */
    protected SetupActivity mSetupActivity;
    protected TextView mTitle;
    protected TextView mMessage;
    protected LinearLayout mLanguages;
    protected FrameLayout mProgressBar;
    protected ImageView mCircle;

    protected Animation mRotation;


    public abstract void inflateLanguages();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SetupActivity) {
            mSetupActivity = (SetupActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSetupActivity = null;
    }

    /**
     * Cancels the rotation before hiding the progress and message; mLanguages is left as it is.
     */
    protected void hideLoading() {
        if (mRotation != null) {
            mRotation.cancel();
            mRotation = null;
        }
        mProgressBar.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
    }

    /**
     * Hides the language list so only the spinner shows.
     */
    protected void showLoading() {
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
        if ((mSetupActivity == null) || (mSetupActivity.getODP() == null) || (mSetupActivity.getODP().languages == null)) {
            showLoading();
        } else {
            inflateLanguages();
        }
    }
}
