/*
 * Lists the available languages as radio-button rows. initializeComponents binds the views,
 * applies the shared typeface, loads the languages from ParusApi on an AsyncTask and sends item
 * clicks to the adapter. The adapter only exists after that load has finished.
 */
package com.evsario.odp.beeline.parus.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.parus.adapters.LanguageListAdapter;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.parus.models.Language;

import java.util.ArrayList;

import tj.beeline.odp.R;

public class LanguageListFragment extends FragmentBase {
	private TextView labelChoose;
	private Button saveButton;
	/**
	 * Package-private and null until the background load completes; it is assigned in
	 * onPostExecute and read by the click listener.
	 */
	LanguageListAdapter adapter;
	private ListView listView;
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.language_list, container, false);
		initializeComponents();
		return rootView;
	}

	private void initializeComponents() {

		listView = (ListView) rootView.findViewById(R.id.language_list_listview);

		final ODPApplication application = (ODPApplication) getActivity().getApplication();

		Typeface normalTypeface = ODPApplication.normalTypeface;

		saveButton = (Button) rootView.findViewById(R.id.language_list_save_button);
		saveButton.setTypeface(normalTypeface);
		labelChoose = (TextView) rootView.findViewById(R.id.language_list_label);
		labelChoose.setTypeface(normalTypeface);

		// If the layout has no list view, both the language load and the click wiring are skipped.
		if (listView != null) {
			new AsyncTask<String, Void, ArrayList<Language>>() {

				@Override
				protected ArrayList<Language> doInBackground(String... params) {
					ParusApi api = application.getApi();
					return api.getLanguages();
				}

				protected void onPostExecute(ArrayList<Language> result) {
					// Built on the UI thread from the fetched list; the row layout is a
					// radio-button item.
					adapter = new LanguageListAdapter(getActivity(), R.layout.list_radio_button_item, result);
					listView.setAdapter(adapter);
				};
			}.execute();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Clicks that arrive before the languages have loaded find adapter null and
					// are ignored.
					if (adapter != null) {
						adapter.onItemSelected(view, position);
					}

				}
			});
		}

	}
}
