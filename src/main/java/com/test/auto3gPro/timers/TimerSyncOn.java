package com.test.auto3gPro.timers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * One-shot alarm ending the sync-on phase, action "SyncOnPro".
 */
public class TimerSyncOn {

	// intent extra
	public final static String intentExtra = "SyncOnPro";
	
	/**
	* Utile per impostare la sync
	* on dopo un po di tempo
	*
	* @param context - l'applicatione
	* 
	*/
	@SuppressLint("Wakelock")
	public static void SetAlarm(Context context)
	{
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi=PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		long mills = SystemClock.elapsedRealtime();
		// On-phase length as a string preference; default 60000 ms is 1 minute, and a non-numeric
		// value throws.
		long tempoSyncOn = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("syncOn_time", "60000"));
		mills += tempoSyncOn;
		// Replaces any earlier pending SyncOn alarm because the intent and request code are the
		// same.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mills, pi);
		
		Log.i("timersync", "timersync on iniziato");
	}
	
	/**
	* Utile per interrompere l'alarm di sync
	* on
	*
	* @param context - l'applicatione
	* 
	*/
	public static void Stop(Context context)
	{
		try{
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Needs the same action and request code as SetAlarm for cancel to match.
			PendingIntent pi=PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
			Log.i("timersync", "timersync on interrotto");
		} catch (Exception ex){
			Log.i("timersync", "timersync on interrotto exception");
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
