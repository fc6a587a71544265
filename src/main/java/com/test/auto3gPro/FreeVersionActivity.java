/*
 * Handles moving from the free edition to this one. It shows thanks and uninstall controls and
 * broadcasts a request for the free edition's settings. Each received setting is written into this
 * app's default preferences. A receiver guarded by ServizioAuto3GPro.PERMESSO is registered in
 * onCreate and onRestart and removed in onStop. It handles "prefForPro" (one key/value pair per
 * intent) and "endPrefForPro" (import finished). The toMain flag decides whether leaving the
 * screen opens MainActivity.
 */
package com.test.auto3gPro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.norteto.auto3gPro.R;

import java.util.List;

public class FreeVersionActivity extends SherlockActivity {

	/**
	 * Intent extra that forces the full first-time view even after the screen has been shown once.
	 */
	public static final String FIRST_SHOW = "first";
	public static final String FREEV_PACKAGE_NAME = "com.norteto.auto3g";
	/**
	 * Name of a private preferences file; the SHOWN flag in it is only read in this activity.
	 */
	public static final String PRO_MANAGER_FIRST_SHOW = "showProManager";
	public static final String SHOWN = "shown";
	/**
	 * Set when an import is requested, so that onStop opens MainActivity. It is reset on creation,
	 * on restart and when Uninstall is pressed.
	 */
	boolean toMain = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_manager);

		toMain = false;

		final SharedPreferences prefs = this.getSharedPreferences(
				PRO_MANAGER_FIRST_SHOW, Context.MODE_PRIVATE);
		boolean shown = prefs.getBoolean(SHOWN, false);
		// Once the screen has been shown, and unless FIRST_SHOW forces it, the thank-you text and
		// the uninstall controls are hidden.
		if (shown && !this.getIntent().getBooleanExtra(FIRST_SHOW, false)) {

			setContentView(R.layout.activity_free_manager);

			TextView textThx = (TextView) findViewById(R.id.textThx);
			textThx.setVisibility(View.GONE);

			TextView textUninstall = (TextView) findViewById(R.id.textUninstall);
			textUninstall.setVisibility(View.GONE);

			Button buttonUninstall = (Button) findViewById(R.id.buttonUninstall);
			buttonUninstall.setVisibility(View.GONE);

		}

		// This check runs separately from the one above: without the free package, the uninstall
		// controls are hidden in every case.
		if (!isFreeVInstalled(this)) {

			TextView textUninstall = (TextView) findViewById(R.id.textUninstall);
			textUninstall.setVisibility(View.GONE);

			Button buttonUninstall = (Button) findViewById(R.id.buttonUninstall);
			buttonUninstall.setVisibility(View.GONE);

		}

		try {
			endPrefFilter = new IntentFilter();
			endPrefFilter.addAction("prefForPro");
			endPrefFilter.addAction("endPrefForPro");
		} catch (Exception e) {
		}

		// Undone in onStop and redone in onRestart, so the receiver is registered once while the
		// activity is visible.
		registerReceiver(endPrefReceiver, endPrefFilter, ServizioAuto3GPro.PERMESSO, null);
	}

	protected void onRestart() {
		super.onRestart();

		toMain = false;

		registerReceiver(endPrefReceiver, endPrefFilter, ServizioAuto3GPro.PERMESSO, null);
	}

	protected void onStop() {
		super.onStop();

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which this catch absorbs.
			unregisterReceiver(endPrefReceiver);
		} catch (Exception e) {
			Log.i("batteria", "exception onStop");
		}

		if (toMain) {
			Intent intent = new Intent(FreeVersionActivity.this,
					MainActivity.class);
			startActivity(intent);
		}

	}

	IntentFilter endPrefFilter;

	public void ImportPrefonClick(View view) {

		// The request is broadcast only when the free package is present. Otherwise a dialog
		// reports that it is not installed and toMain stays unchanged.
		if (isFreeVInstalled(this)) {
			Intent i = new Intent();
			i.setAction("send.auto3g.preference");
			sendBroadcast(i);

			toMain = true;
		} else {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

			mBuilder.setTitle(R.string.alertNotInstTitle);
			mBuilder.setMessage(R.string.alertNotInstMessage);

			mBuilder.setNegativeButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			AlertDialog dialog = mBuilder.create();
			dialog.show();
		}

	}

	public void UninstallonClick(View view) {

		toMain = false;

		// Opens the system app-details page for the free package, where the user can uninstall it.
		// An exception from starting that page is ignored.
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.fromParts("package", FREEV_PACKAGE_NAME, null);
		intent.setData(uri);
		try {
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void OkonClick(View view) {
		finish();
	}

	/**
	 * Scans every installed package and stays false on an empty list. The loop does not stop at
	 * the first match.
	 */
	public static boolean isFreeVInstalled(Context context) {

		boolean isFreeVInstalled = false;

		final PackageManager pm = context.getPackageManager();
		// get a list of installed apps.
		List<PackageInfo> appInst = pm.getInstalledPackages(0);

		for (int i = 0; i < appInst.size(); i++) {

			PackageInfo p = appInst.get(i);

			if (p.packageName.equals(FREEV_PACKAGE_NAME))
				isFreeVInstalled = true;

		}
		return isFreeVInstalled;
	}

	/**
	 * The match is exact and case-sensitive, so only "true" and "false" are accepted; "True" or
	 * "1" throws.
	 */
	public static boolean stringToBool(String val) {

		if (val.equals("true"))
			return true;
		else if (val.equals("false"))
			return false;

		throw new IllegalArgumentException(val
				+ " is not a bool. Only 1 and 0 are.");
	}

	private BroadcastReceiver endPrefReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The values "true" and "false" are stored as booleans and anything else as a string.
			// So a numeric setting such as "1800000" stays a string, which is how DelayAWActivity
			// reads it. commit() writes each pair synchronously as it arrives.
			if (intent.getAction().equals("prefForPro")) {

				SharedPreferences preferenze = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor prefEditor = preferenze.edit();

				if (intent.getStringExtra("value").equals("true")
						|| intent.getStringExtra("value").equals("false"))
					prefEditor.putBoolean(intent.getStringExtra("key"),
							stringToBool(intent.getStringExtra("value")));
				else
					try {
						prefEditor.putString(intent.getStringExtra("key"),
								intent.getStringExtra("value"));
					} catch (Exception ex) {
					}
				prefEditor.commit();

			}
			// The dialog is built on the context handed to the receiver, which is this activity
			// because the receiver is registered here.
			if (intent.getAction().equals("endPrefForPro")) {

				Log.i("batteria", "end ricevuto");
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
				mBuilder.setTitle(R.string.alertImportDoneTitle);
				mBuilder.setMessage(R.string.alertImportDoneMessage);

				mBuilder.setNegativeButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				AlertDialog dialog = mBuilder.create();
				dialog.show();

			}
		}
	};

}
