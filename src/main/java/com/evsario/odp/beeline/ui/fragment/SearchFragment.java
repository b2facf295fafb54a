/*
 * Runs a live search through a content provider and lists the results. Each text change, checkbox
 * toggle or resume restarts loader 0 with the query in a "SEARCH" bundle. onCreateLoader turns
 * that into a query on the search_suggest_query path of the search_authority provider. Rows show
 * their SUGGEST_COLUMN_TEXT_1 value, and a tap opens the row's intent data as an ACTION_VIEW on
 * ODPMainScreen. The full-text choice is kept in the default SharedPreferences under
 * "full_text_search". mAdapter is created in onAttach so that it exists when onCreateView attaches
 * it to the list.
 */
package com.evsario.odp.beeline.ui.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.log.LogDB;

import tj.beeline.odp.R;

public class SearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected CheckBox mFullTextSearch;
    protected EditText mSearchText;
    protected ListView mList;
    /**
     * Created in onAttach with no cursor; the loader callbacks swap its cursor in and out.
     */
    protected CursorAdapter mAdapter;
    protected ImageButton mClear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_fragment, container, false);

        mSearchText = (EditText) root.findViewById(R.id.search_text);
        mSearchText.setTypeface(ODPApplication.normalTypeface);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every keystroke restarts the loader, and each restart also logs the current text
                // through logSearchString.
                restartSearch(charSequence);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mClear = (ImageButton) root.findViewById(R.id.clear);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which runs a search for the empty string.
                mSearchText.setText("");
            }
        });

        mFullTextSearch = (CheckBox) root.findViewById(R.id.full_text);
        mFullTextSearch.setTypeface(ODPApplication.normalTypeface);
        // A saved preference wins; the layout's initial checked state is used only when nothing
        // has been stored.
        mFullTextSearch.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("full_text_search", mFullTextSearch.isChecked()));
        // The listener is attached after the saved value is restored, so restoring it neither
        // starts a search nor writes the preference.
        mFullTextSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The search reruns in the new mode before the choice is saved. commit() writes
                // synchronously.
                restartSearch();
                SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                pref.putBoolean("full_text_search", b);
                pref.commit();
            }
        });

        // Below API 17 the checkbox gets an extra 48dp of left padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mFullTextSearch.setPadding(mFullTextSearch.getPaddingLeft() + ODPApplication.convertDipToPixels(48), mFullTextSearch.getPaddingTop(), mSearchText.getCompoundPaddingRight(), mSearchText.getPaddingBottom());
        }

        mList = (ListView) root.findViewById(android.R.id.list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A list position equals the cursor row. The row's intent data column must hold a
                // URI string, which becomes the data of the view intent.
                Cursor c = mAdapter.getCursor();
                c.moveToPosition(position);
                Intent intent = new Intent(getActivity(), ODPMainScreen.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))));
                getActivity().startActivity(intent);
                hideKeyboard();
            }
        });

        // The back view is optional in the layout and is wired only when present.
        View v = root.findViewById(R.id.back);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        return root;
    }

    /**
     * While "full-text search" is ticked, non-empty text gets a "*" prefix, so "rock" is sent as
     * "*rock" and a card's texts and tables match too; otherwise the text is sent unchanged. s
     * must be non-null, because toString() is called on it in the other branch. The field's
     * current text is logged before the loader restarts.
     */
    protected void restartSearch(CharSequence s) {
        Bundle args = new Bundle();
        logSearchString();
        if (!TextUtils.isEmpty(s) && mFullTextSearch.isChecked()) {
            args.putString("SEARCH", String.format("*%s", s));
        } else {
            args.putString("SEARCH", s.toString());
        }
        // Reusing id 0 replaces the loader of the previous query, so only the latest query's
        // results reach onLoadFinished.
        getLoaderManager().restartLoader(0, args, this);
    }

    protected void restartSearch() {
        restartSearch(mSearchText.getText());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter starts without a cursor, and flags 0 turn off its automatic requery and
        // content observer.
        mAdapter = new SuggestionsAdapter(getActivity(), null, 0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("content").authority(getString(R.string.search_authority)).appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        // No projection, selection or sort order is given; the query text is the only selection
        // argument. args must be non-null, and restartSearch always supplies it.
        return new CursorLoader(getActivity(), b.build(), null, null, new String[]{args.getString("SEARCH")}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor, because the loader owns and closes its
        // cursors.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.swapCursor(null);
    }

    protected class SuggestionsAdapter extends CursorAdapter {

        public SuggestionsAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Each row view is the single TextView made by newView.
            TextView text = (TextView) view;
            text.setText(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView text = (TextView) inflater.inflate(R.layout.search_result_item, viewGroup, false);
            text.setTypeface(ODPApplication.normalTypeface);
            return text;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns the query with the current text and mode, so the results are fresh when the
        // screen returns.
        restartSearch();

        // When search is a separate screen, the action bar is hidden while it is visible; onPause
        // shows it again.
        if (getResources().getBoolean(R.bool.separate_search_fragment)) {
            if (getActivity() instanceof ODPMainScreen) {
                ((ODPMainScreen) getActivity()).hideActionBar();
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
    }

    public void showKeyboard() {
        // Queued on the view's handler rather than run now, and getActivity() is read only when
        // the task runs.
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(mSearchText, 0);
                mSearchText.requestFocus();
            }
        }, 0);

    }

    public void logSearchString() {
        // Empty text is not logged.
        if (!TextUtils.isEmpty(mSearchText.getText())) {
            LogDB.search(mSearchText.getText().toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getResources().getBoolean(R.bool.separate_search_fragment)) {
            if (getActivity() instanceof ODPMainScreen) {
                ((ODPMainScreen) getActivity()).showActionBar();
            }
        }

        // The keyboard is hidden on every pause.
        hideKeyboard();
    }
}
