/*
 * Schedules a one-shot broadcast with action awdelay after a delay given by the caller, and shows
 * a long toast with that delay as hh:mm:ss. The AlarmManager and PendingIntent are kept in static
 * fields, so the static Stop can cancel what the last SetAlarm scheduled, whichever instance
 * called it. SetAlarm calls Stop first, so only one such alarm stays pending.
 */
package com.test.auto3gPro.timers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norteto.auto3gPro.R;
import com.test.auto3gPro.dialogs.TimePickerCustPref;

public class TimerAWDelay {

	// intent extra
	public final static String EXTRA = "awdelay";
	
	Intent i;
	/**
	 * Shared by all instances and null until the first SetAlarm, so a Stop before then throws
	 * inside its try and only logs.
	 */
	static PendingIntent pi;
	static AlarmManager  am;
	
	/**
	* Utile per impostare l'alram
	* on dopo un po di tempo
	*
	* @param context - l'applicatione 
	* @param millsDelay - il tempo in millis
	*
	*/
	public void SetAlarm(Context context, long millsDelay)
	{
		// stop the previous alarm
		Stop();
		
		am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		i = new Intent(EXTRA);
		// Request code 0 with the same action matches the earlier PendingIntent, which
		// FLAG_UPDATE_CURRENT reuses.
		pi = PendingIntent.getBroadcast(context, 0,
		             i, PendingIntent.FLAG_UPDATE_CURRENT);

		long mills = SystemClock.elapsedRealtime();
		// The trigger time is on the since-boot clock: with elapsedRealtime at 100000 and a delay
		// of 60000, the alarm fires at 160000, and changes to the wall clock don't move it.
		mills += millsDelay;
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mills, pi);
		Log.i("appw46", "timer iniziato durata " + millsDelay);
		
		// toast con timer
		
		View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_layout, null);
	    TextView text = (TextView) layout.findViewById(R.id.toast_text);
	    
	    // timer
	    String timer = context.getResources().getString(R.string.aw_toast_text) +  " " + toStringTimer(context, millsDelay);
	    
	    text.setText(timer);
	    
	    Toast toast = new Toast(context);
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setView(layout);
	    toast.show();   
	}
	
	/**
	* mostra timer
	*
	* @param context - applicazione
	* @param mills - tempo in millis
	*
	*/
	public String toStringTimer(Context context, long mills){
		String timer = "";
		// Hours, minutes and seconds come from TimePickerCustPref and are each padded to two
		// digits, with the colon string from resources between them.
		timer += String.format("%02d", TimePickerCustPref.millsToHours(mills));
		timer += context.getResources().getString(R.string.colon);
		timer += String.format("%02d", TimePickerCustPref.millsToMins(mills));
		timer += context.getResources().getString(R.string.colon);
		timer += String.format("%02d", TimePickerCustPref.millsToSecs(mills));
		return timer;
	}
	
	/**
	* Utile per interrompere l'alarm
	* 
	*/
	public static void Stop()
	{
		try{
			am.cancel(pi);
			Log.i("appw46", "timerAW off interrotto");
		} catch (Exception ex){
			Log.i("appw46", "timerAW off interrotto exception");
		}
	}
	
}
