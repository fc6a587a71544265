package com.test.auto3gPro.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

/**
 * Daily wall-clock alarm for the configured night-mode end time.
 */
public class TimerNightModeOff {

	// intent extra
	public final static String TIMER_NM_OFF_DONE = "timeNmOffFinished";
	
	/**
	* imposta il timer della modalità notte (off)
	*
	* @param context - l'applicatione
	* 
	*/
	public void SetAlarm(Context context)
	{
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		// Alarm time is today's date with the saved hour and minute; milliseconds keep their
		// current value.
		Calendar cal = getAlarmTime(context);
		
		// A time already past today is moved to tomorrow, e.g. now 23:30 and setting 07:00 gives
		// 07:00 tomorrow.
		if(isToday(context) == false){
			// magari è per domani
			cal.add(Calendar.DAY_OF_YEAR, 1);
			Log.i("nightMode", "is not today(off)");
		}
		
		// RTC_WAKEUP follows wall-clock time, so clock or timezone changes shift when it fires.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	/**
	 * per cancellare il timer
	 * 
	 */
	public void CancelAlarm(Context context)
	{
		try{
			// Flags do not affect matching; action and request code are enough to find the alarm.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, getIntent(), 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
		} catch (Exception ex){
			
		}
	}
	
	/**
	 * ottiene l'ora dell'allarme da preferenze
	 * 
	 */
	private Calendar getAlarmTime(Context context){
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, preferenze.getInt("TimePickerOff.hour", 0));
		calendar.set(Calendar.MINUTE, preferenze.getInt("TimePickerOff.minute", 1));
		// Off defaults to 00:01:01, one minute and one second after the on default of 00:00:00.
		calendar.set(Calendar.SECOND, 1);
		return calendar;
	}
	
	/**
	 * controlla se con l'ora attuale il timer è ancora da passare oggi 
	 * 
	 */
	private boolean isToday(Context context){
		Calendar c = Calendar.getInstance();
		// >= counts a time equal to now as still today.
		if(getAlarmTime(context).getTimeInMillis() >= c.getTimeInMillis()){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	* Utile per ottenere l'intent cun l'extra
	*
	* @return intent - intent
	* 
	*/
	private Intent getIntent(){
		Intent i = new Intent();
	    i.setAction(TIMER_NM_OFF_DONE);
	    return i;
	}
}
