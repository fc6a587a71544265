package com.test.auto3gPro.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Repeating alarm for the sync-off phase, action "SyncOffPro".
 */
public class TimerSyncOff {

	// intent extra
	public final static String intentExtra = "SyncOffPro";
	
	/**
	* Utile per impostare la sync
	* off dopo un po di tempo
	*
	* @param context - l'applicatione
	* 
	*/
	public static void SetAlarm(Context context)
	{
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi=PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		
		// get millis
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
		// Off phase length from a string preference; default 1800000 ms is 30 minutes.
		long time = Long.parseLong(preferenze.getString("sync_interval", "1800000"));
		
		long mills = SystemClock.elapsedRealtime();
		mills += time;
		
		// durata della sync on
		long tempoSyncOn = Long.parseLong(preferenze.getString("syncOn_time", "60000"));
		// Reads the same syncOn_time key as TimerSyncOn, so each cycle covers one off phase and
		// one on phase.
		long repeatInterval = tempoSyncOn;
		
		// l'intervallo di ripetizione comprende anche l'intervallo di sync
		repeatInterval += time;
		
		// First fire after the off interval, then repeats; defaults give 1800000 + 60000 = 1860000
		// ms (31 min).
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, mills, repeatInterval, pi);
		Log.i("timersync", "timersync off iniziato durata " + time);
	}
	
	/**
	* Utile per interrompere l'alarm di sync
	* off
	*
	* @param context - l'applicatione
	* 
	*/
	public static void Stop(Context context)
	{
		try{
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Cancel matches the repeating alarm through the same action and request code.
			PendingIntent pi=PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
			Log.i("timersync", "timersync off interrotto");
		} catch (Exception ex){
			Log.i("timersync", "timersync off interrotto exception");
		}
	}
	
	/**
	* Utile per ottenere l'intent cun l'extra
	*
	* @return intent - intent
	* 
	*/
	private static Intent getIntent(){
		Intent i = new Intent(intentExtra);
	    return i;
	}
}
