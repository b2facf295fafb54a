/*
 * Collects the current password and a new password typed twice, then sends a password change
 * through a ChangePasswordRequestLoader run by the LoaderManager. A shared text watcher keeps the
 * change button enabled only while the current and first new fields are non-empty and both new
 * fields match. Pressing the button packs the login, current and new password into a Bundle,
 * restarts the loader and swaps the form for a spinning progress view. onLoadFinished restores the
 * form, parses the returned XML into SubscriberData and shows a success or error dialog;
 * confirming a success opens the main screen with the cabinet action. Subclasses can override
 * changePassword, passwordChangeRequestFinished, showResult and setupShowHidePassword.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.cabinet.ChangePasswordRequestLoader;
import com.evsario.odp.cabinet.SubscriberData;
import com.evsario.odp.model.PathSegment;
import com.evsario.utils.Util;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

public class ChangePasswordFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<String> {
	/**
	 * Id of the only loader this fragment runs; onCreateLoader and onLoadFinished both switch on
	 * it.
	 */
	private static final int LOADER_CHANGE_PASSWORD = 1;

	protected EditText mCurrent;
	protected EditText mNew1Password;
	protected EditText mNew2Password;
	protected Button mChangePassword;
			
    /**
     * Form container that is hidden while a request runs; mProgress is shown in its place.
     */
    private ViewGroup mLoginForm;
    private ViewGroup mProgress;

    private ImageView mCircle;
    /**
     * Kept between showProgress and hideProgress so the running animation can be cancelled. It is
     * null whenever no request is in progress.
     */
    private Animation mRotation;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.change_password_fragment,
				container, false);
		
        mLoginForm = (ViewGroup) root.findViewById(R.id.content);
        mProgress = (ViewGroup) root.findViewById(R.id.progress);
        mCircle = (ImageView) root.findViewById(R.id.circle);
		
		mCurrent = (EditText) root.findViewById(R.id.current);
		mCurrent.setTypeface(ODPApplication.normalTypeface);
		// The same watcher is attached to all three fields, so an edit in any of them re-evaluates
		// the button state.
		mCurrent.addTextChangedListener(passwordTextWatcher);

		mNew1Password = (EditText) root.findViewById(R.id.new1);
		mNew1Password.setTypeface(ODPApplication.normalTypeface);
		mNew1Password.addTextChangedListener(passwordTextWatcher);

		mNew2Password = (EditText) root.findViewById(R.id.new2);
		mNew2Password.setTypeface(ODPApplication.normalTypeface);
		mNew2Password.addTextChangedListener(passwordTextWatcher);

		// Installs tap-on-icon show/hide handling on each password field (see
		// setupShowHidePassword).
		setupShowHidePassword(mCurrent);
		
		setupShowHidePassword(mNew1Password);
		setupShowHidePassword(mNew2Password);
				
		mChangePassword = (Button) root.findViewById(R.id.change);
		mChangePassword.setTypeface(ODPApplication.boldTypeface);
		// The button starts disabled; only passwordTextWatcher enables it.
		mChangePassword.setEnabled(false);
		mChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
				hideKeyboard();
			}
		});
		
		return root;
	}

	public void hideKeyboard(){ 
		InputMethodManager imm = (InputMethodManager) getActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses mCurrent's window token; all fields share the same window, so the keyboard closes
		// whichever one has focus.
		imm.hideSoftInputFromWindow(mCurrent.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the title again and broadcasts a two-segment path, cabinet then change password,
		// each with an intent that reopens it.
		getActivity().setTitle(getActivity().getText(R.string.change_password));
		PathSegment cabinet = new PathSegment(getString(R.string.navigation_cabinet),
				new Intent("com.evsario.odp.intent.SHOW_CABINET"));
		PathSegment changePassword = new PathSegment(getString(R.string.change_password),
				new Intent("com.evsario.odp.intent.SHOW_CHANGE_PASSWORD"));
		Util.sendPathBroadcast(new PathSegment[]{cabinet, changePassword});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.setTitle(activity.getText(R.string.change_password));
	}
	
	private TextWatcher passwordTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {	
			// Enabled only when the current field is non-empty, the first new field is non-empty
			// and both new fields are equal. For example "abc"/"abc" enables the button, while
			// "abc"/"abd" or an empty current field disables it. Equality also guarantees the
			// second new field is non-empty.
			mChangePassword.setEnabled(!TextUtils.isEmpty(mCurrent.getText()) && 
					!TextUtils.isEmpty(mNew1Password.getText()) &&  
					mNew1Password.getText().toString().equals(mNew2Password.getText().toString()) );
		}
	};
	
	protected void changePassword() {
    	// The keys ctn, pass and new are read back in onCreateLoader.
    	Bundle args = new Bundle(); 
    	args.putString("ctn", ODPApplication.getLogin());
    	args.putString("pass", mCurrent.getText().toString());
    	args.putString("new", mNew1Password.getText().toString());
    	
    	// restartLoader, rather than initLoader, discards any earlier loader with this id. Each
    	// click therefore starts a new request with the current field values.
    	getLoaderManager().restartLoader(LOADER_CHANGE_PASSWORD, args, this);
    	showProgress();
    }

	private void showNoConnectionMessage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.network_not_available)
        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		}).create().show();
    }
	
	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// Any id other than LOADER_CHANGE_PASSWORD yields null.
		Loader<String> loader = null;
		switch (id) {
		case LOADER_CHANGE_PASSWORD:
			loader = new ChangePasswordRequestLoader(getActivity(), 
					args.getString("ctn"),
					args.getString("pass"),
					args.getString("new")
					);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// The form is restored before the result is handled, whatever the outcome.
		hideProgress();
		switch (loader.getId()) {
		case LOADER_CHANGE_PASSWORD:
			passwordChangeRequestFinished(data);
			// Destroying the loader after handling keeps the finished result from being delivered
			// to this fragment again.
			getLoaderManager().destroyLoader(LOADER_CHANGE_PASSWORD);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
		
	}
	
	protected void passwordChangeRequestFinished(String data) {
		// success stays false when data is empty or parsing throws, so all such cases are reported
		// as an error.
		boolean success = false;
		String message = "";
    	
		if (!TextUtils.isEmpty(data)) {
	        try {
	        	XmlPullParser  xmlParser = XmlPullParserFactory.newInstance()
	        			.newPullParser();
	    		// A null input encoding lets the parser determine the encoding from the stream.
	    		xmlParser.setInput(new ByteArrayInputStream(data.getBytes()), null);
				SubscriberData subscriberData = new SubscriberData(xmlParser);
				if (subscriberData != null) {
					success = subscriberData.isSuccess();
				}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
        // The fragment may have been detached while the request ran; without an activity, no
        // dialog is shown.
        if (getActivity() != null) {
        	showResult(success, message);
		}
	}
	    
    public void showResult(final boolean success, final String message) {
        String text = "";
        // In this version the dialog text depends on success alone: change_success or
        // change_error.
        if (success) {
            text = getString(R.string.change_success);
        } else {
            text = getString(R.string.change_error);
        }
    	
        new AlertDialog.Builder(getActivity())
        .setMessage(text)
        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                // Only after a success does OK start ODPMainScreen with the SHOW_CABINET action.
                // Cancelling the dialog just closes it.
                if (success) {
                    Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                    intent.setAction("com.evsario.odp.intent.SHOW_CABINET");
                    getActivity().startActivity(intent);
                }
			}
		}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				
			}
		}).create().show();
    }
    
    private void showProgress() {
        mLoginForm.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        
        // load the animation
        mRotation = AnimationUtils.loadAnimation(
        		getActivity(), R.anim.rotation);
        
        // An infinite repeat keeps the circle spinning until hideProgress cancels the animation.
        mRotation.setRepeatCount(Animation.INFINITE);
        mCircle.startAnimation(mRotation);
    }
    
    private void hideProgress() {
        mLoginForm.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        // The null check lets hideProgress run safely even when showProgress never started an
        // animation.
        if (mRotation != null) {
        	mRotation.cancel();
        	mRotation = null;
        }
    }
    
    protected void setupShowHidePassword(EditText editText) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v != null && v instanceof EditText) {
					L.e("odp: bge: (v instanceof EditText) == true");
					EditText et = (EditText) v;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Index 2 of getCompoundDrawables is the right-hand drawable. Only a touch
						// released within that drawable's width of the right edge toggles
						// visibility; for example, with a field 400 wide and an icon 48 wide, x
						// must be at least 352.
						if (et.getCompoundDrawables()[2] != null) {
							if (event.getX() >= (et.getWidth() - et
									.getCompoundDrawables()[2].getBounds()
									.width())) {
								// A non-null transformation method means the text is masked. In
								// that case it is cleared to show plain text and the icon switches
								// to "hide"; otherwise masking is restored with the "show" icon.
								if (et.getTransformationMethod() != null) {
									et.setCompoundDrawablesWithIntrinsicBounds(
											0, 0, R.drawable.btn_hide_password,
											0);
									et.setTransformationMethod(null);
								} else {
									et.setCompoundDrawablesWithIntrinsicBounds(
											0, 0, R.drawable.btn_show_password, 0);
									et.setTransformationMethod(new PasswordTransformationMethod());
								}
							}
						}

					}
				}

				// Returning false leaves the touch to the EditText, so focus and cursor placement
				// still work.
				return false;
			}
		});

	}
}
