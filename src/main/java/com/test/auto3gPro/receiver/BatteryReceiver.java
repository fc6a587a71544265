/*
 * Turns charger events into app-wide broadcasts: plugging in sends a PAUSE tagged with typePause
 * 4, and unplugging sends an unpause with the same tag.
 */
package com.test.auto3gPro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BatteryReceiver extends BroadcastReceiver {

	public static final int EXTRA_BATTERY_MODE = 4; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so no PAUSE is sent until the user turns charge_check on. The
		// unbraced if covers only the connect branch; the disconnect branch below runs whatever
		// this flag is.
		boolean checkCharge = preferenze.getBoolean("charge_check", false);
		if(checkCharge)
			if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
				Log.i("batteria","batteria in carica");
				Intent intentSync = new Intent();
				intentSync.setAction("PAUSE");
				intentSync.putExtra("typePause", EXTRA_BATTERY_MODE);
				context.sendBroadcast(intentSync);
			}
		if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
			Log.i("batteria","batteria in scarica");
			Intent intentSync = new Intent();
			intentSync.setAction("unpause");
			intentSync.putExtra("typePause", EXTRA_BATTERY_MODE);
			context.sendBroadcast(intentSync);
		}

	}
}
