/*
 * Reacts to two system broadcasts. After boot it starts ServizioAuto3GPro when both boot_setting
 * and enbabled_setting allow it. On an airplane mode change it sends a PAUSE or unpause broadcast
 * tagged with typePause 2, gated by am_check.
 */
package com.test.auto3gPro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.test.auto3gPro.ServizioAuto3GPro;

public class BootReceiver extends BroadcastReceiver {
	
	 public static final int EXTRA_AIRPLANE_MODE = 2;

@Override
public void onReceive(Context context, Intent intent) {
	SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
	if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
		// boot_setting defaults to true and enbabled_setting to false, so with the settings never
		// saved the service is not started at boot; with boot on but the service disabled, nothing
		// is logged.
		Boolean isBoot = preferenze.getBoolean("boot_setting", true);
		Boolean enbabledSetting = preferenze.getBoolean("enbabled_setting", false);
			if(isBoot){
				if(enbabledSetting){
					context.startService(new Intent(context, ServizioAuto3GPro.class));
					Log.i("onBoot", "servizio avviato");
				}
			}else{
				Log.i("onBoot", "servizio non avviato");
			} 
	}
	
	if(intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)){
		Log.i("onBoot","airplane mode changed");
		boolean statoAirplane= preferenze.getBoolean("am_check", true);
		if(statoAirplane){
			boolean isEnabled = Settings.System.getInt(context.getContentResolver(), 
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;

				boolean realMode = intent.getBooleanExtra("state", false); 
				
				// Acts only when the system setting agrees with the intent's state extra. For
				// example, setting 1 with state true sends PAUSE, and setting 0 with state false
				// sends unpause; a mismatch sends nothing.
				if(isEnabled == realMode){ 
					if(realMode){
						Intent intentSync = new Intent();
						intentSync.setAction("PAUSE");
						intentSync.putExtra("typePause", EXTRA_AIRPLANE_MODE);
						context.sendBroadcast(intentSync);
						
					}else{
						Intent intentSync = new Intent();
						intentSync.setAction("unpause");
						intentSync.putExtra("typePause", EXTRA_AIRPLANE_MODE);
						context.sendBroadcast(intentSync);
						
					}
				}			
		}
	}
}

}
