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
 * Daily wall-clock alarm for the configured night-mode start time.
 */
public class TimerNightModeOn {

	// intent extra
	public final static String TIMER_NM_ON_DONE = "timeNmOnFinished";
	
	/**
	* imposta il timer della modalità notte (on)
	*
	* @param context - l'applicatione
	* 
	*/
	public void SetAlarm(Context context)
	{
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		// Uses today's date with the saved hour and minute, seconds zeroed, milliseconds left as
		// they are.
		Calendar cal = getAlarmTime(context);
		
		// If that time has passed, the alarm moves one day ahead.
		if(isToday(context) == false){
			// magari è per domani
			cal.add(Calendar.DAY_OF_YEAR, 1);
			Log.i("nightMode", "is not today(on)");
		}
		
		// RTC_WAKEUP fires by wall-clock time and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	/**
	 * per cancellare il timer
	 * 
	 */
	public void CancelAlarm(Context context)
	{
		try{
			// Flag 0 is fine here; cancel matches by action and request code only.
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
		calendar.set(Calendar.HOUR_OF_DAY, preferenze.getInt("TimePickerOn.hour", 0));
		calendar.set(Calendar.MINUTE, preferenze.getInt("TimePickerOn.minute", 0));
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}
	
	/**
	 * controlla se con l'ora attuale il timer è ancora da passare oggi 
	 * 
	 */
	private boolean isToday(Context context){
		Calendar c = Calendar.getInstance();
		// An alarm time equal to now still counts as today.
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
	    i.setAction(TIMER_NM_ON_DONE);
	    return i;
	}
}
