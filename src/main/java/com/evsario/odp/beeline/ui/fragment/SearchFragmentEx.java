package com.evsario.odp.beeline.ui.fragment;

/**
 * The search drawer's fragment; it searches as SearchFragment does.
 */
public class SearchFragmentEx extends SearchFragment {
}
