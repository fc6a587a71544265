/*
 * Main screen that starts or stops the ServizioAuto3GPro background service from a single button
 * and shows whether it is running. A click asks isMyServiceRunning, then calls attivaServizio or
 * disattivaServizio, which start or stop the service and recolor the screen through layoutOn or
 * layoutOff. checkServizioState repeats that check on start, on resume and whenever the
 * INTENT_NOTIFICATION_OFF broadcast arrives while the activity is resumed. Every preference change
 * is forwarded to the service as a PREF_CHANGED broadcast. On start the activity may also show a
 * root dialog on API 21+ and, once only, FreeVersionActivity; both are tracked in the
 * "showProManager" preferences.
 */
package com.test.auto3gPro;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norteto.auto3gPro.R;
import com.test.auto3gPro.dialogs.RootDialog;

public class MainActivity extends SherlockFragmentActivity {
	
	/**
	 * Built in the constructor so the same instance exists for onResume to register and onPause to
	 * unregister; it only listens while the activity is resumed.
	 */
	BroadcastReceiver notificationOffReceiver;
	public static final String INTENT_NOTIFICATION_OFF = "notOffAction.pro";
	SharedPreferences.OnSharedPreferenceChangeListener listener;
	SharedPreferences prefs;
	
	public static final String FRAG_ROOT_TAG = "frag_root";
	public static final String ROOT_OBTAINED = "rootOb";

	public MainActivity() {
		super();
		notificationOffReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				checkServizioState();
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("aSis", "onCreate_main");
		setContentView(R.layout.activity_main);
		
		// With "Exit me" set to true the activity finishes at once, so Android skips onStart,
		// onResume and onPause and goes straight to onDestroy; prefs, the listener and the button
		// are never set up.
		boolean ex = getIntent().getBooleanExtra("Exit me", false);
		if (ex) {
			finish();
		} else {
		
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // ogni modifica delle preferenze arriva al servizio con la sua chiave
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
				// The changed key travels in the REASON_PAUSE extra, so the service can tell which
				// setting moved.
				sendBroadcast(new Intent(ServizioAuto3GPro.PREF_CHANGED).putExtra(ServizioAuto3GPro.REASON_PAUSE, key));
			}
		};
		// The listener is kept in a field because SharedPreferences holds registered listeners
		// only weakly, and an anonymous local one could be collected and stop firing.
		prefs.registerOnSharedPreferenceChangeListener(listener);
		
		final View view = getWindow().getDecorView();

		final Button BottoneSet = (Button) findViewById(R.id.buttonSetServizio);
		final TextView TextServStatus = (TextView) findViewById(R.id.textView1);

		
		/********** CLICK SU BUTTON **********/
		BottoneSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The choice is made from the live list of running services at click time, not
				// from a stored flag, so it stays correct if the service was stopped elsewhere.
				if (!isMyServiceRunning(MainActivity.this))
					attivaServizio(TextServStatus, BottoneSet, view);
				else
					disattivaServizio(TextServStatus, BottoneSet, view);
			}
		});
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The root dialog is checked first, then the one-time free screen, and the button state is
		// refreshed last.
		checkLollipopRoot();
		
		checkFreeApp();
		// check layout on start
		checkServizioState();

	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("aSis", "onResume_main");
		// register receiver
		registerReceiver(notificationOffReceiver, new IntentFilter(
				INTENT_NOTIFICATION_OFF));
		
		
		// check layout on resume
		checkServizioState();
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("aSis", "onRestart_main");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("aSis", "onPause_main");
		// unregister receiver in background
		unregisterReceiver(notificationOffReceiver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("aSis", "onStop_main");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("aSis", "onDestroy_main");
	}

	
	/**
	 * The "shown" flag is written right after launching the screen, and commit() writes it
	 * synchronously, so every later onStart skips it.
	 */
	private void checkFreeApp() {
		SharedPreferences preferences = getSharedPreferences("showProManager", MODE_PRIVATE);
		boolean showDialogWarning = preferences.getBoolean("shown", false);
		
		if (!showDialogWarning) {
			Intent freeSplash = new Intent(MainActivity.this,
					FreeVersionActivity.class);
			freeSplash.putExtra("first", true);
			startActivity(freeSplash);
			
			
		    SharedPreferences.Editor editor = preferences.edit();
		    editor.putBoolean("shown", true);
		    editor.commit();
		}
	}

	/**
	 * This class only reads ROOT_OBTAINED; while it stays false on API 21 or higher, the dialog is
	 * offered again on every start.
	 */
	private void checkLollipopRoot() {
		// shared prefs check
		// true == root obtained so don't show dialog again
		// false = show dialog again until root obtained
		SharedPreferences preferences = getSharedPreferences("showProManager", MODE_PRIVATE);
		boolean rootObtained = preferences.getBoolean(ROOT_OBTAINED, false);

		// se false --> avvia dialog
		if((!rootObtained) && (Build.VERSION.SDK_INT >= 21)) {
			// check if the Fragment has been added previously
			Fragment fragNew = getSupportFragmentManager().findFragmentByTag(
					FRAG_ROOT_TAG);

			// Looking the dialog up by tag stops a second copy being stacked when onStart runs
			// again while one is already showing, for example after the activity is recreated.
			if (fragNew == null) {
				DialogFragment newFragment = new RootDialog();
				newFragment.show(getSupportFragmentManager(), FRAG_ROOT_TAG);
			}

		}
	}

	/**
	 * Views are looked up again here because this runs from the receiver and from lifecycle
	 * callbacks, where the locals from onCreate are out of reach.
	 */
	private void checkServizioState() {
	    final View view = getWindow().getDecorView();
		final Button BottoneSet = (Button) findViewById(R.id.buttonSetServizio);
		final TextView TextServStatus = (TextView) findViewById(R.id.textView1);
		
		if (!isMyServiceRunning(MainActivity.this))
			layoutOff(TextServStatus, BottoneSet, view);
		else
			layoutOn(TextServStatus, BottoneSet, view);
	}

	
	
	private void attivaServizio(final TextView TextServStatus, final Button BottoneSet, final View view) {
		startService(new Intent(MainActivity.this,
				ServizioAuto3GPro.class));
		// The layout is switched to on immediately, without waiting for the service to report that
		// it is running.
		layoutOn(TextServStatus, BottoneSet, view);
	}
	
	private void disattivaServizio(final TextView TextServStatus, final Button BottoneSet, final View view) {
		stopService(new Intent(MainActivity.this,
				ServizioAuto3GPro.class));
		layoutOff(TextServStatus, BottoneSet, view);
	}
	
	
	private void layoutOn(final TextView TextServStatus, final Button BottoneSet, final View view) {
		TextServStatus.setText(R.string.textview_on);
		BottoneSet.setBackgroundResource(R.drawable.green);
	}
	
	
	private void layoutOff(final TextView TextServStatus, final Button BottoneSet, final View view) {
		TextServStatus.setText(R.string.textview_off);
		BottoneSet.setBackgroundResource(R.drawable.red);
	}
	



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main_menu, menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toRet = true;
	    switch (item.getItemId()) {
	    case R.id.batteryInfo:
    		// apri tab battery info di android
	        Intent intentBatteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
	        startActivity(intentBatteryUsage);
	        
    		// This case returns directly, while the other two items break out and return toRet,
    		// which is also true.
    		return true;
	    case R.id.settingMenu:
    		// apri settings activity
    		Intent myIntent = new Intent(this, com.test.auto3gPro.SettingActivity.class);
    		this.startActivity(myIntent);
    		toRet = true;
	        break;
		case R.id.infoMenu:
    		// apri ifno activity
    		Intent i = new Intent(this, com.test.auto3gPro.InfoActivity.class);
    		this.startActivity(i);
    		toRet = true;
	        break;
        default:
            // Any item not handled here is passed to the superclass, which decides the returned
            // value.
            toRet = super.onOptionsItemSelected(item);
	    }
		return toRet;
	}
	
	
	/**
	 * Static so that any code holding a Context can ask; it scans the running services and matches
	 * on the fully qualified class name of ServizioAuto3GPro.
	 */
	public static boolean isMyServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (ServizioAuto3GPro.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
}
