/*
 * Shows licence or offer text passed in the arguments and reports a confirmation to the hosting
 * activity. Tapping the button or the text calls onOfferConfirmed with the licence type from the
 * arguments, but only when the activity implements onOfferConfirmListener. onResume reads the
 * arguments and adjusts the button: it is labelled as close in the main screen and as confirm
 * elsewhere. When HIDE_BUTTON_SHOW_BACK is set, the button is hidden and the setup activity's back
 * button is shown in its place.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.odp.beeline.BaseSetupActivity;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;

import tj.beeline.odp.R;

public class ConfirmOfferFragment extends Fragment {

    public static final String ARG_LICENCE = "license";
    public static final String ARG_LICENSE_TYPE = "license_type";

    /**
     * Licence type values passed in through ARG_LICENSE_TYPE and back out to the callback.
     * GENERAL_OFFER is 0, so a missing argument also reads as GENERAL_OFFER.
     */
    public static final int GENERAL_OFFER = 0;
    public static final int ESHOP_OFFER = 1;

    private int mLicenseType = GENERAL_OFFER;

    public static interface onOfferConfirmListener {
        void onOfferConfirmed(int licenseType);
    }

    private TextView mText;
    private Button mConfirm;

    /**
     * Set in onAttach and again in each onResume, and cleared in onDetach, so clicks after detach
     * do nothing.
     */
    private onOfferConfirmListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.public_offer_fragment, container, false);
        TextView title = (TextView)result.findViewById(android.R.id.title);
        title.setTypeface(ODPApplication.boldTypeface);
        mConfirm = (Button) result.findViewById(android.R.id.button1);
        mConfirm.setTypeface(ODPApplication.boldTypeface);
        mConfirm.setOnClickListener(mOfferConfirmListener);
        mText = (TextView) result.findViewById(android.R.id.text1);
        mText.setTypeface(ODPApplication.normalTypeface);
        // The text is clickable too and does the same as the button.
        mText.setOnClickListener(mOfferConfirmListener);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof onOfferConfirmListener) {
            mCallback = (onOfferConfirmListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Arguments must be set before the fragment resumes; they are read again on every resume.
        mText.setText(getArguments().getString(ARG_LICENCE));
        mLicenseType = getArguments().getInt(ARG_LICENSE_TYPE);
        if (getActivity() != null && getActivity() instanceof onOfferConfirmListener)
            mCallback = (onOfferConfirmListener)getActivity();
        if(getActivity() instanceof ODPMainScreen)
        {
            ((ODPMainScreen) getActivity())
                    .restoreDefaultNavigationButton();
            getActivity().setTitle(R.string.setup_terms_of_use);
            mConfirm.setText(R.string.offer_close);
        }else{
            mConfirm.setText(R.string.confirm_offer);
        }
        // With HIDE_BUTTON_SHOW_BACK the confirm button is removed from the layout and, in a setup
        // activity, the back button is shown instead. onPause hides it again, so each show is
        // paired with a hide.
        if(getArguments().getBoolean("HIDE_BUTTON_SHOW_BACK", false))
        {
            mConfirm.setVisibility(View.GONE);
            if(getActivity() instanceof BaseSetupActivity)
                ((BaseSetupActivity)getActivity()).showBackButton();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(getArguments().getBoolean("HIDE_BUTTON_SHOW_BACK", false))
            if(getActivity() instanceof BaseSetupActivity)
                ((BaseSetupActivity)getActivity()).hideBackButton();
    }

    private final View.OnClickListener mOfferConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCallback != null)
                mCallback.onOfferConfirmed(mLicenseType);
        }
    };

}
