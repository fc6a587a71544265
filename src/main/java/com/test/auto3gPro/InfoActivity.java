/*
 * Shows the info screen; all of its content comes from the activity_info layout set in onCreate.
 */
package com.test.auto3gPro;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.norteto.auto3gPro.R;

public class InfoActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// il layout contiene InfoFragment e CreditFragment
		setContentView(R.layout.activity_info);
	}
}
