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
 * Schedules or fires the "3GOff" broadcast; every PendingIntent here uses request code 0 and the
 * same action, so they all refer to one alarm.
 */
public class Timer3GOff {

	// intent extra
	public final static String intentExtra = "3GOff";
	
	/**
	* Utile per impostare 3g
	* off dopo un po di tempo
	*
	* @param context - l'applicatione
	* 
	*/
	public static void SetAlarm(Context context)
	{
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
		boolean timerOffEnabled = preferenze.getBoolean("delayOff_enable",false);
		
		// When the delay is disabled the broadcast is sent at once, so listeners always get it.
		if(timerOffEnabled){
			// get millis
			long time = Long.parseLong(preferenze.getString("time_delayOff", "30000"));
		
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Scheduling again replaces any pending alarm for this action rather than adding a
			// second one.
			PendingIntent pi=PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			// Elapsed realtime counts sleep time and ignores wall-clock changes; with the default
			// 30000 the broadcast fires 30 s from now.
			long mills = SystemClock.elapsedRealtime();
			mills += time;
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mills, pi);
		
			Log.i("timersync", "timer3GOff on iniziato");
		} else {
			// timer non abilitato: invio subito l'intent
			context.sendBroadcast(getIntent());
			Log.i("timersync", "timer3GOff non abilitato");
		}
	}
	
	/**
	* Utile per interrompere l'alarm di 3g
	* off
	*
	* @param context - l'applicatione
	* 
	*/
	public static void Stop(Context context)
	{
		try{
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Cancel matches on action and request code, so rebuilding the same intent finds the
			// alarm set by SetAlarm.
			PendingIntent pi=PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
			Log.i("timersync", "timer3GOff interrotto");
		} catch (Exception ex){
			Log.i("timersync", "timer3GOff interrotto exception");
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
