package com.evsario.odp.beeline.ui.fragment;

/**
 * The about screen opened from the navigation; it shows what AboutFragment shows.
 */
public class AboutFragmentEx extends AboutFragment {
}
