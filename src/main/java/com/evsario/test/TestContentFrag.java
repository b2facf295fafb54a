/*
 * Builds a debug screen from the test_content_frag layout. Its buttons put one of three base URL
 * string resources into an edit field, save the field's text under the base URL preference key,
 * start or cancel a manual sync, share the app log text through a chooser, and clear the log
 * database. All work happens in click listeners wired up in onCreateView. The root view and the
 * edit field are kept as fields so those listeners can reach them after onCreateView returns.
 */
package com.evsario.test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.log.LogAppDB;
import com.evsario.utils.Util;

import tj.beeline.odp.R;

public class TestContentFrag extends Fragment {

    /**
     * Held as fields so the anonymous click listeners below can read and change them after
     * onCreateView has returned.
     */
    ViewGroup root;
    EditText edtxBaseUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The cast to ViewGroup is needed for the addView call further down.
        root = (ViewGroup) inflater.inflate(R.layout.test_content_frag, container, false);
        Button btnBaseUrlLocal = (Button) root.findViewById(R.id.test_content_frag_baseurl_local);
        Button btnBaseUrlTest = (Button) root.findViewById(R.id.test_content_frag_baseurl_test);
        Button btnBaseUrlProd = (Button) root.findViewById(R.id.test_content_frag_baseurl_prod);
        Button btnBaseUrlChange = (Button) root.findViewById(R.id.test_content_frag_baseurl_change);
        Button btnContentRefresh = (Button) root.findViewById(R.id.test_content_frag_content_refresh);
        Button btnLogout = (Button) root.findViewById(R.id.test_content_frag_content_LK_logout);
        edtxBaseUrl = (EditText) root.findViewById(R.id.test_content_frag_baseurl);

        btnBaseUrlLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three preset buttons only change the text in the field; nothing is stored
                // until the change button is pressed.
                edtxBaseUrl.setText(Util.getString(R.string.base_url_local));
            }
        });
        btnBaseUrlTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtxBaseUrl.setText(Util.getString(R.string.base_url_test));
            }
        });
        btnBaseUrlProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtxBaseUrl.setText(Util.getString(R.string.base_url_prod));
            }
        });
        btnBaseUrlChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Writes to the application's default SharedPreferences under PREFS_BASE_URL_KEY.
               // commit() writes synchronously, so the value is on disk before the click handler
               // returns.
               final SharedPreferences.Editor ed= PreferenceManager.getDefaultSharedPreferences(ODPApplication.getInstance()).edit();
                ed.putString("PREFS_BASE_URL_KEY", edtxBaseUrl.getText().toString());
                ed.commit();
            }
        });

        btnContentRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: a press while a sync is running cancels it, and any other
                // press requests a manual sync.
                if(ODPApplication.isSyncing()) {
                    ODPApplication.cancelSync();
                }else{
                    ODPApplication.requestManualSync();
                }
            }
        });

        // The button with the logout id is relabelled here and used to share the log text instead.
        btnLogout.setText("Send logs");
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain lets any app that accepts plain text receive the
                // log, and the chooser asks the user to pick one each time. The text is read from
                // a new LogAppDB when the button is clicked, so it holds the entries present at
                // that moment.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"LogAppDb");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, new LogAppDB(getContext()).getEntriesText());
                startActivity(Intent.createChooser(emailIntent, "send logs"));

            }
        });

        // This button is created in code rather than in the layout. It is appended as the last
        // child of root.
        Button btnClearLogAppDB = new Button(getContext());
        btnClearLogAppDB.setText("Clear LogAppDB");
        btnClearLogAppDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears through the shared instance from getInstance, not through a newly
                // constructed LogAppDB.
                LogAppDB.getInstance(getContext()).clearDbInternal();
            }
        });
        root.addView(btnClearLogAppDB);


        return root;
    }



}
