/*
 * Runs a feedback form where the user enters a subject, text, phone, name and email, picks exactly
 * one reply channel, and sends it all to the "HelpEmail" service through Ion. On each resume a
 * loader fetches settings XML, and its pipe-separated help subjects become the choices in the
 * subject picker dialog. A text watcher re-checks every field after each edit or channel change
 * and enables the send button only when the form is complete. The loading overlay is shown while
 * subjects load and while feedback is sent, and it is hidden when either finishes. The server's
 * reply, or an error text, appears in a dialog, and closing that dialog always opens the home
 * screen.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.parser.DocumentParser;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.dialogs.ListDialog;
import com.evsario.odp.beeline.log.L;
import com.evsario.odp.beeline.net.ODPUtils;
import com.evsario.odp.beeline.net.loader.SettingsListLoader;
import com.evsario.odp.cabinet.SettingsData;
import com.evsario.odp.cabinet.UserAccount;
import com.evsario.odp.model.PathSegment;
import com.evsario.utils.DialogUtils;
import com.evsario.utils.UrlCreator;
import com.evsario.utils.Util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tj.beeline.odp.R;

/**
 * provide interface for reply and get feedback from user
 *
 */
public class FeedbackFragment extends Fragment implements LoaderManager.LoaderCallbacks<String> {
    /**
     * Loader id shared by restartLoader in loadEmailSubjects and destroyLoader in onLoadFinished.
     */
    private static final int LOADER_GET_SUBJECTS = 1;
    protected Button btnSendFeedback;
    protected CheckBox chCall;
    protected CheckBox chSms;
    protected CheckBox chEmail;
    protected EditText edSubject;
    protected EditText edText;
    protected EditText edPhoneNumber;
    protected EditText edName;
    protected EditText edEmail;
    protected FrameLayout mProgressBar;
    protected TextView mMessage;
    protected ImageView mCircle;
    protected Animation mRotation;
    View root;

    protected CheckBoxGroup checkBoxGroup = new CheckBoxGroup();
    /**
     * Maps a reply checkbox's view id to the code sent as the "reply" parameter; it is filled in
     * onCreateView.
     */
    protected HashMap<Integer, String> replyTypes = new HashMap<>();
    /**
     * Subject choices, empty until the first successful load, so the picker opens nothing before
     * then; setEmailSubjects replaces the whole list rather than appending to it.
     */
    protected ArrayList<String> subjectList = new ArrayList<>();


    /**
     * interface for listening feedback requests result
     */
    public static interface ResultListener {
        void onComplete(String message);
        void onError(String errMsg, int errCode);
    }


    /**
     * Both outcomes hide the overlay and show the text in a dialog whose dismissal leads home, so
     * a failure also leaves the form.
     */
    protected ResultListener resultListener = new ResultListener() {
        @Override
        public void onComplete(String message) {
            hideLoading();
            showDialog(message);
        }

        @Override
        public void onError(String errMsg, int errCode) {
            hideLoading();
            showDialog(errMsg);
        }
    };


    protected ListDialog.ListDialogSelectItemListener selectItemListener = new ListDialog.ListDialogSelectItemListener() {
        @Override
        public void onItemSelected(int selectedItem) {
            if (edSubject != null) {
                // Ignores an index past the end of the list, for example if the list was replaced
                // by a shorter one while the dialog was open.
                if (subjectList.size() > selectedItem) {
                    edSubject.setText(subjectList.get(selectedItem));
                }
            }
        }
    };


    /**
     * Makes the reply checkboxes behave like radio buttons: exactly one stays checked and it
     * cannot be unchecked by tapping it.
     */
    private class CheckBoxGroup {
        private final HashSet<CheckBox> checkBoxes = new HashSet<>();


        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When a box is being unchecked, the listener is detached and the box is checked
                // again (isChecked is false here, so the expression yields true); detaching
                // prevents this setChecked from re-entering the listener.
                if (!isChecked) {
                    //never allow unchecking checkbox
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(isChecked ? false : true);
                    buttonView.setOnCheckedChangeListener(checkListener);
                } else {
                    // Each box is set with its listener detached, so only the tapped one ends up
                    // checked. Tapping SMS while Call is checked sets Call false, SMS true and
                    // Email false.
                    for (CheckBox item : checkBoxes) {
                        item.setOnCheckedChangeListener(null);
                        if (buttonView.getId() == item.getId()) {
                            item.setChecked(isChecked);
                        } else {
                            item.setChecked(!isChecked);
                        }
                        item.setOnCheckedChangeListener(checkListener);
                    }

                    // the whole form is checked: subject, text, name and the chosen reply type's contact
                    textWatcher.afterTextChanged(null);
                }
            }
        };

        /**
         * Clears any existing listener and installs the group's own before tracking the box.
         */
        public void add(CheckBox checkBox) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setOnCheckedChangeListener(checkListener);
            checkBoxes.add(checkBox);
        }

        /**
         * Returns the last checked box found. Because the group keeps them exclusive, there is at
         * most one, and it is null only if none is checked.
         */
        public CheckBox getChecked() {
            CheckBox checkBox = null;
            for (CheckBox item : checkBoxes) {
                if (item.isChecked()) {
                    checkBox = item;
                }
            }

            return checkBox;
        }
    }


    private View.OnClickListener subjectDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (subjectList.size() > 0) {
                ListDialog.showDialog(getActivity(), Util.getString(R.string.emailback_hint_subject), subjectList, selectItemListener);
            }
        }
    };

    protected View.OnClickListener sendFeedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UIHelper.hideKeyboard(root);
            // Looks up the reply code by the checked box's id, for example feedback_type_sms gives
            // "SMS".
            final String replyType = replyTypes.get(checkBoxGroup.getChecked().getId());
            showLoading();
            sendFeedback(replyType, resultListener);
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.feedback_fragment, container, false);

        initUI(root);

        // Prefills the phone with the digits of the login when a login exists; otherwise it uses
        // the default formatted phone.
        if (!TextUtils.isEmpty(UserAccount.getLogin())) {
            edPhoneNumber.setText(Util.stripDigits(UserAccount.getLogin()));
        } else {
            edPhoneNumber.setText(ODPUtils.getDefFormattedPhone());
        }
        edName.setText(UserAccount.getUserName());
        edEmail.setText(UserAccount.getEmail());

        // Call is checked before the boxes join the group, so the group listener does not fire and
        // Call is the starting channel.
        chCall.setChecked(true);
        replyTypes.put(R.id.feedback_type_call, "CALLBACK");
        replyTypes.put(R.id.feedback_type_sms, "SMS");
        replyTypes.put(R.id.feedback_type_email, "EMAIL");

        checkBoxGroup.add(chCall);
        checkBoxGroup.add(chSms);
        checkBoxGroup.add(chEmail);

        // When the view is rebuilt after subjects were already loaded, the first subject is shown
        // again without waiting for a new load.
        if (subjectList.size() >0) {
            edSubject.setText(subjectList.get(0));
        }

        edSubject.setOnClickListener(subjectDialogListener);
        root.findViewById(R.id.subject_title).setOnClickListener(subjectDialogListener);

        // Every field edit re-runs the same validation that decides whether the send button is
        // enabled.
        edSubject.addTextChangedListener(textWatcher);
        edText.addTextChangedListener(textWatcher);
        edPhoneNumber.addTextChangedListener(textWatcher);
        edName.addTextChangedListener(textWatcher);
        edEmail.addTextChangedListener(textWatcher);

        btnSendFeedback.setOnClickListener(sendFeedbackListener);


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        final PathSegment path = new PathSegment(Util.getString(R.string.navigation_feedback), new Intent());
        Util.sendPathBroadcast(new PathSegment[]{path});

        // Subjects are fetched on every resume, and the overlay stays up until setEmailSubjects
        // runs.
        loadEmailSubjects();
    }


    /**
     * method for checking of empty fields*/
    protected final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The rule is that subject, text and name must be filled, and then either the phone is
            // non-empty with SMS or Call chosen, or Email is chosen with a valid address. With
            // Email checked and the phone empty, a valid email enables sending; with Call checked
            // and the phone empty, it stays disabled.
            if (!isEmpty(edSubject) && !isEmpty(edText) && !isEmpty(edName) &&
                    (!isEmpty(edPhoneNumber) && (chSms.isChecked() || chCall.isChecked()) ||
                    chEmail.isChecked() && !isEmpty(edEmail) && Util.isValidEmail(edEmail.getText().toString()))) {
                btnSendFeedback.setEnabled(true);
            } else {
                btnSendFeedback.setEnabled(false);
            }
        }
    };


    private boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }


    /**
     * Binds the form views and applies the app's bold or normal typefaces. It must run before any
     * field is used in onCreateView.
     */
    private void initUI(View root) {
        final TextView txFeedbackInfo = (TextView) root.findViewById(R.id.feedback_info_title);
        final TextView txTitleSubject = (TextView) root.findViewById(R.id.subject_title);
        final TextView txTitleText = (TextView) root.findViewById(R.id.text_title);
        final TextView txTitlePhone = (TextView) root.findViewById(R.id.phone_title);
        final TextView txTitleName = (TextView) root.findViewById(R.id.name_title);
        final TextView txTitleEmail = (TextView) root.findViewById(R.id.email_title);
        final TextView txTitleChooseReplyType = (TextView) root.findViewById(R.id.choose_reply_title);

        txFeedbackInfo.setTypeface(ODPApplication.boldTypeface);
        txTitleSubject.setTypeface(ODPApplication.normalTypeface);
        txTitleText.setTypeface(ODPApplication.normalTypeface);
        txTitlePhone.setTypeface(ODPApplication.normalTypeface);
        txTitleName.setTypeface(ODPApplication.normalTypeface);
        txTitleEmail.setTypeface(ODPApplication.normalTypeface);
        txTitleChooseReplyType.setTypeface(ODPApplication.boldTypeface);

        edSubject = (EditText) root.findViewById(R.id.subject);
        edText = (EditText) root.findViewById(R.id.text_ed);
        edPhoneNumber = (EditText) root.findViewById(R.id.phone);
        edName = (EditText) root.findViewById(R.id.name_subscriber);
        edEmail = (EditText) root.findViewById(R.id.email);

        edSubject.setTypeface(ODPApplication.normalTypeface);
        edText.setTypeface(ODPApplication.normalTypeface);
        edPhoneNumber.setTypeface(ODPApplication.normalTypeface);
        edName.setTypeface(ODPApplication.normalTypeface);
        edEmail.setTypeface(ODPApplication.normalTypeface);

        chCall = (CheckBox) root.findViewById(R.id.feedback_type_call);
        chSms = (CheckBox) root.findViewById(R.id.feedback_type_sms);
        chEmail = (CheckBox) root.findViewById(R.id.feedback_type_email);
        chCall.setTypeface(ODPApplication.normalTypeface);
        chSms.setTypeface(ODPApplication.normalTypeface);
        chEmail.setTypeface(ODPApplication.normalTypeface);

        btnSendFeedback = (Button) root.findViewById(R.id.send_feedback);
        btnSendFeedback.setTypeface(ODPApplication.normalTypeface);

        mProgressBar = (FrameLayout) root.findViewById(R.id.progressBar);
        mCircle = (ImageView) root.findViewById(R.id.circle);
        // A rotation is prepared here, but showLoading loads its own fresh animation each time it
        // runs.
        mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        mRotation.setRepeatCount(Animation.INFINITE);
    }


    /**
     * Cancels the spinner and clears the field; a second call skips the cancel because mRotation
     * is already null.
     */
    protected void hideLoading() {
        if (mRotation != null) {
            mRotation.cancel();
            mRotation = null;
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Loads a new animation every time because hideLoading clears the previous one.
     */
    protected void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        mRotation.setRepeatCount(Animation.INFINITE);
        mCircle.startAnimation(mRotation);
    }



    private void showDialog(String message) {
        // A result that arrives after the screen was left has no activity to show it in.
        if (getActivity() == null) return;
        // OK and cancel do the same thing: go to the home screen, then close the dialog.
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showHome();
                dialog.dismiss();
            }
        };
        DialogInterface.OnCancelListener negativeClick = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showHome();
                dialog.dismiss();
            }
        };
        DialogUtils.showSimpleDialogOk(getActivity(), message, positiveClick, negativeClick);
    }


    /**
     * Starts the main screen with the home action and passes the title as a string resource id
     * under "title".
     */
    private void showHome() {
        final Intent intent = new Intent(getActivity(), ODPMainScreen.class);
        intent.setAction("com.evsario.odp.intent.SHOW_HOME");
        int titleId = R.string.navigation_home;
        intent.putExtra("title", titleId);
        getActivity().startActivity(intent);
    }


    /**
     * When the network is down, the listener is told at once and no request is made. Every
     * listener call is guarded, so a null listener is allowed.
     */
    public void sendFeedback(String replyType, final ResultListener listener) {
        if (!ODPApplication.isNetworkAvaiable()) {
            if (listener != null) listener.onError(Util.getString(R.string.network_not_available), com.evsario.odp.cabinet.Error.CONNECTION_ERROR);
            return;
        }

        FutureCallback<Response<Document>> callback = new FutureCallback<Response<Document>>() {
            @Override
            public void onCompleted(Exception e, Response<Document> response) {
                L.e("odp: btj: authorize.onCompleted:......................................");
                // A transport failure is reported with the same network-unavailable text and code
                // as the offline case.
                if (e != null) {
                    L.e("odp: btj: HelpEmail.onCompleted: exception: " + e.getMessage());
                    if (listener != null) listener.onError(Util.getString(R.string.network_not_available), com.evsario.odp.cabinet.Error.CONNECTION_ERROR);
                } else {
                    try {
                        Document doc = response.getResult();

                        final Element element = doc.getDocumentElement();
                        // The message of the first "error" element is passed to onComplete as the
                        // result text. A missing element or an unreadable document throws, which
                        // is reported as service unavailable.
                        final com.evsario.odp.cabinet.Error error = new com.evsario.odp.cabinet.Error((Element) element.getElementsByTagName("error").item(0));

                        if (listener != null) listener.onComplete(error.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        final String errMessage = Util.getString(R.string.service_unavailable);
                        if (listener != null) listener.onError(errMessage, com.evsario.odp.cabinet.Error.SERVICE_UNAVAILABLE);
                        L.e("odp: btj: HelpEmail.onCompleted: ex1: " + ex.getMessage());
                    }
                }
            }
        };

        // Every field is sent whatever channel is chosen, so for example the email goes along even
        // when Call is chosen; the chosen channel is carried only by "reply".
        final String url = new UrlCreator("HelpEmail")
                .addParam("region",ODPApplication.getSelectedRegionCode())
                .addParam("subject", edSubject.getText().toString())
                .addParam("phone", edPhoneNumber.getText().toString())
                .addParam("name", edName.getText().toString())
                .addParam("text", edText.getText().toString())
                .addParam("email", edEmail.getText().toString())
                .addParam("reply", replyType).getUrl();

        // The response body is parsed as a DOM Document and handed to the callback together with
        // the response.
        Ion.with(ODPApplication.getInstance()).load(url)
                .as(new DocumentParser())
                .withResponse()
                .setCallback(callback);
    }


    /**
     * restartLoader drops any earlier loader with this id, so each call starts a fresh fetch
     * instead of reusing a cached result.
     */
    protected void loadEmailSubjects() {
        showLoading();
        getLoaderManager().restartLoader(LOADER_GET_SUBJECTS, new Bundle(), this);
    }


    /**
     * The overlay is hidden first, whatever the outcome of the parse.
     */
    protected void setEmailSubjects(String xmlStr) {
        hideLoading();

        if (!TextUtils.isEmpty(xmlStr)) {
            try {
                final XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(new ByteArrayInputStream(xmlStr.getBytes()), null);

                final SettingsData data = new SettingsData(xpp);
                // Subjects arrive as one pipe-separated string; the pipe is escaped because split
                // takes a regex. For example, "A|B|C" gives three choices and shows "A".
                final String[] subjects = data.helpSubjectsEmail.split("\\|");
                if (edSubject != null && subjects.length > 0) {
                    edSubject.setText(subjects[0]);
                }
                // The list is replaced only after a successful parse. If parsing throws, the
                // earlier list and subject text are kept.
                subjectList = new ArrayList<String>(Arrays.asList(subjects));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (edSubject != null) {
                // An empty response shows "?" as the subject and leaves the earlier list in place.
                edSubject.setText("?");
            }
        }
    }

    @Override
    public Loader<String> onCreateLoader(int i, Bundle bundle) {
        return new SettingsListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String xmlStr) {
        setEmailSubjects(xmlStr);
        // The loader is destroyed after one delivery so that the next resume starts a new fetch.
        getLoaderManager().destroyLoader(LOADER_GET_SUBJECTS);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }
}
