/*
 * Schedules or cancels a one-shot broadcast with action WifiOff, fired after a delay read from
 * preferences. Both methods build the same intent with request code 0, so stop cancels exactly
 * what setAlarm scheduled.
 */
package com.test.auto3gPro.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

public class TimerWifiOff {

	public final static String ACTION = "WifiOff";
	
	
	public static void setAlarm(Context context)
	{
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
		boolean timerOffEnabled = preferenze.getBoolean("wifi_unused",false);
		
		// When wifi_unused is false, nothing is scheduled and nothing is sent. The interval string
		// defaults to 300000 ms, which is five minutes, and a non-numeric value makes parseLong
		// throw out of this method.
		if(timerOffEnabled){
			// get millis
			Long time = Long.parseLong(preferenze.getString("wifi_unused_interval", "300000"));
		
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			long mills = SystemClock.elapsedRealtime();
			mills += time;
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mills, pi);
		
			Log.i("timersync", "timerWifiOff iniziato");
		}
	}
	
	
	public static void stop(Context context)
	{
		try{
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// FLAG_UPDATE_CURRENT here only fetches the matching PendingIntent, so that cancel can
			// find it.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
			Log.i("timersync", "timerWifiOff interrotto");
		} catch (Exception ex){
			Log.i("timersync", "timerWifiOff interrotto exception");
		}
	}
	
	
	private static Intent getIntent(){
		Intent i = new Intent(ACTION);
	    return i;
	}
}
