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
 * Same scheme as Timer3GOff with action "3GOn"; distinct actions keep the two alarms apart despite
 * both using request code 0.
 */
public class Timer3GOn {

	// intent extra
	public final static String intentExtra = "3GOn";
	
	/**
	* Utile per impostare 3g
	* on dopo un po di tempo
	*
	* @param context - l'applicatione
	* 
	*/
	public static void SetAlarm(Context context)
	{
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
		boolean timerOnEnabled = preferenze.getBoolean("delayOn_enable",false);
		
		if(timerOnEnabled){
			// get millis
			long time = Long.parseLong(preferenze.getString("time_delay", "5000"));
		
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi=PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			long mills = SystemClock.elapsedRealtime();
			mills += time;
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mills, pi);
		
			Log.i("timersync", "timer3GOn on iniziato");
		} else {
			// timer non abilitato: invio subito l'intent
			context.sendBroadcast(getIntent());
			Log.i("timersync", "timer3GOn non abilitato");
		}
	}
	
	/**
	* Utile per interrompere l'alarm di 3g
	* on
	*
	* @param context - l'applicatione
	* 
	*/
	public static void Stop(Context context)
	{
		try{
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// An equal intent and request code are needed for cancel to match the scheduled alarm.
			PendingIntent pi=PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
			Log.i("timersync", "timer3GOn interrotto");
		} catch (Exception ex){
			Log.i("timersync", "timer3GOn interrotto exception");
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
