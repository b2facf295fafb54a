/*
 * Contract a setup wizard host exposes to its pages: current page, step navigation and enabling,
 * loading state, and the ODP data.
 */
package com.evsario.odp.beeline.ui.fragment;

import com.evsario.ussdmenu.data.ODP;

public interface InitialSetupWizard {
	int getCurrentPage ();
	String getAppId ();
	void nextStep ();
	boolean isLoading ();
	void setSuccess ();
	boolean hasRegions ();
	ODP getODP ();
	void enableNextStep ();
	void disableNextStep ();
}
