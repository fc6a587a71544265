/*
 * Countdown that asks the keyguard at every tick whether the screen is locked and broadcasts
 * action schermoLock if it is. It broadcasts the same action once more when the countdown ends,
 * locked or not.
 */
package com.test.auto3gPro.timers;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.test.auto3gPro.util.Conn3GUtilPro;

public class TimerLock extends CountDownTimer{
	
	// flag per farmi riconoscere il suo intent
	public final static String schermoLock = "schermoLock";
	
	// context
	Context context;
	
	Conn3GUtilPro connessione3g;
	
	// costruttore
	public TimerLock(long startTime, long interval, Context c) {
	       super(startTime, interval);
	       context = c;
	       
	   }

	@Override
	public void onFinish() {
		Log.i("RicezioneEventoSchermo", "lock finito");
    	Intent intent = new Intent();
			intent.setAction(schermoLock);
			context.sendBroadcast(intent);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// controllo se è bloccato lo schermo
		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
					
		boolean locked = km.inKeyguardRestrictedInputMode();
		
	    // Ticks keep running after a lock is seen, so receivers can get schermoLock at every later
	    // tick and again from onFinish.
	    if(locked == true)
	    {
	    	Log.i("RicezioneEventoSchermo", "lock schermo bloccato");
	    	Intent intent = new Intent();
			intent.setAction(schermoLock);
			context.sendBroadcast(intent);
	    }
	}
}
