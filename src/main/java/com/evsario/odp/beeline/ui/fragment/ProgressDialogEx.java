/*
 * newInstance stores the message in the arguments Bundle, which the framework keeps when it
 * recreates the fragment. onCreateView reads the message back from there. The view comes from
 * progress_dialog: the message gets the app typeface and the given text, and the circle image
 * starts a rotation that repeats endlessly. onStart then makes the dialog window's background
 * transparent, so only the layout itself is drawn.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;

import tj.beeline.odp.R;

/**
 * Progress dialog as a fragment: the app's rotating circle with an optional message, on a
 * transparent window like ODPApplication.getProgressDialog.
 */
public class ProgressDialogEx extends DialogFragment {
    /**
     * The class name serves as the tag under which callers can show and find this dialog.
     */
    public static final String TAG = ProgressDialogEx.class.getName();

    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogEx newInstance() {
        return newInstance(null);
    }

    /**
     * A null or empty message keeps the layout's own text.
     */
    public static ProgressDialogEx newInstance(String message) {
        ProgressDialogEx dialog = new ProgressDialogEx();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.progress_dialog, container, false);

        TextView message = (TextView) root.findViewById(R.id.progressMessage);
        if (message != null) {
            message.setTypeface(ODPApplication.normalTypeface);
            // The null check covers an instance created without newInstance, which has no
            // arguments.
            String text = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
            if (!TextUtils.isEmpty(text)) {
                message.setText(text);
            }
        }

        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        // Setting INFINITE here keeps the circle spinning whatever repeat count the rotation
        // resource declares.
        rotation.setRepeatCount(Animation.INFINITE);
        ((ImageView) root.findViewById(R.id.circle)).startAnimation(rotation);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
