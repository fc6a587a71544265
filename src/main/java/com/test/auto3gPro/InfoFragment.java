/*
 * Shows the app version and three actions: rate in the store, email the developer, and send a
 * diagnostic log. The log button runs an AsyncTask that rewrites the Logger file with the device
 * model, the installed apps that are not Google or Android packages, and every default preference.
 * It then shares that file by email. The progress dialog is kept in the pd field so onPostExecute
 * can close the one onPreExecute opened.
 */
package com.test.auto3gPro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.norteto.auto3gPro.R;
import com.test.auto3gPro.util.Logger;

import java.io.File;
import java.util.List;
import java.util.Map;

public class InfoFragment extends SherlockFragment {
	/**
	 * Set in onPreExecute; onPostExecute acts only when it is non-null.
	 */
	ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View V = inflater.inflate(R.layout.info_frag, container, false);

		TextView testoVers = (TextView) V.findViewById(R.id.infoV3);
		String version = getString(R.string.menu_info_v3);
		// Stays "Unknown" if the package lookup fails; the version name is appended to the
		// menu_info_v3 text.
		String versionName = "Unknown";
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;

		} catch (Exception e) {
		}
		version += versionName;
		testoVers.setText(version);

		Button bRate = (Button) V.findViewById(R.id.InfoRateButton);
		bRate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market URI uses the free package id, not this app's own package.
				intent.setData(Uri.parse("market://details?id="
						+ "com.norteto.auto3g"));
				startActivity(intent);
			}
		});
		Button bContact = (Button) V.findViewById(R.id.InfoContactButton);
		bContact.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(android.content.Intent.ACTION_SENDTO);
				i.setData(Uri.parse("mailto:developer@mail.example"));
				startActivity(i);
			}
		});

		final Button sendLog = (Button) V.findViewById(R.id.sendLogButton);
		sendLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button stays disabled until onPostExecute, so a second tap cannot start
				// another task writing the same log file.
				sendLog.setEnabled(false);
				// il contesto dell'app resta valido se il fragment viene staccato
				final Context contesto = getActivity().getApplicationContext();

				// collects the log in a background thread, then shares it
				new AsyncTask<Void, Void, Void>() {
					protected void onPreExecute() {
						pd = new ProgressDialog(getActivity());
						pd.setTitle(R.string.LogProgBar_title);
						pd.setMessage(getActivity().getString(
								R.string.LogProgBar_summary));
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();

					}

					@Override
					protected Void doInBackground(Void... arg0) {
						// The file is cleared first, so each log holds only this run.
						Logger.clearFile();

						Logger.log(Build.MANUFACTURER + "\t" + Build.MODEL + "\t"
								+ Build.VERSION.RELEASE + "\n");

						String prog;

						final PackageManager pm = contesto
								.getPackageManager();
						// get a list of installed apps.
						List<PackageInfo> appInst = pm.getInstalledPackages(0);

						for (int i = 0; i < appInst.size(); i++) {

							prog = "";

							PackageInfo p = appInst.get(i);

							// This is a substring test, so any package containing "com.google" or
							// "com.android" anywhere in its name is skipped; for example,
							// "com.android.chrome" is left out.
							if (!(p.packageName.contains("com.google") || p.packageName
									.contains("com.android"))) {

								try {
									final ApplicationInfo app = pm
											.getApplicationInfo(p.packageName,
													0);
									// A line reads label, tab, package name; if the label lookup
									// fails, it is just the package name.
									prog += pm.getApplicationLabel(app);

									prog += "\t";
								} catch (Exception e) {
								}
								prog += p.packageName;

								Logger.log(prog);

							}
						}

						// log preferences
						SharedPreferences preferenze = PreferenceManager
								.getDefaultSharedPreferences(contesto);
						// Each preference is logged as "key: value", with a blank line before the
						// first one.
						Map<String, ?> keys = preferenze.getAll();

						Logger.log("\n");
						// log preferences
						for (Map.Entry<String, ?> entry : keys.entrySet())
							Logger.log(entry.getKey() + ": "
									+ entry.getValue().toString());

						return null;
					}

					protected void onPostExecute(Void result) {
						if (pd != null) {

							sendLog.setEnabled(true);

							// girato lo schermo, il dialogo e' gia' chiuso con la sua activity
							if (isAdded())
								pd.dismiss();
							// The intent is started from the application context, which has no
							// task of its own, so FLAG_ACTIVITY_NEW_TASK is required.
							Intent intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra(android.content.Intent.EXTRA_EMAIL,
									new String[] { "developer@mail.example" });
							intent.putExtra(Intent.EXTRA_SUBJECT, "[LOG]");

							// The Logger file is attached as EXTRA_STREAM through a file URI, with
							// the subject "[LOG]".
							File file = Logger.getFile();

							Uri uri = Uri.fromFile(file);
							intent.putExtra(Intent.EXTRA_STREAM, uri);

							intent.setType("application/txt");
							contesto.startActivity(intent);
						}
					}
				}.execute((Void) null);

			}

		});
		return V;
	}

}
