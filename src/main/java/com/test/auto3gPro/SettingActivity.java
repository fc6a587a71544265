/*
 * Shows the settings screen by loading the preferences XML into a Sherlock preference activity;
 * the loader call is deprecated, which is why the warning is suppressed.
 */
package com.test.auto3gPro;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.norteto.auto3gPro.R;

public class SettingActivity extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xml-v11 usa i picker, xml le caselle di testo
		addPreferencesFromResource(R.xml.preferences);
	}
}
