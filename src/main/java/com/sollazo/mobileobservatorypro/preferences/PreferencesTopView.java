package com.sollazo.mobileobservatorypro.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.sollazo.mobileobservatorypro.R;

/**
 * This class represents the Preferences menu of the top view.
 */
public class PreferencesTopView extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, so the warning is suppressed
	 * for this call only.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen's entries come entirely from the preferences_top_view XML resource, and this
		// class adds none itself.
		addPreferencesFromResource(R.xml.preferences_top_view);
	}

}
