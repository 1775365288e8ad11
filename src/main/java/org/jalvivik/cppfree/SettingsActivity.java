package org.jalvivik.cppfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, opened by the controller's event 64: the preferences the app reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
