/*
 * Switches mobile data according to screen state. Screen-off starts a TimerLock. The 'schermoLock'
 * action marks the screen as truly locked, stops Timer3GOn and arms Timer3GOff. '3GOff' turns data
 * off and arms TimerSyncOff when sync is enabled; 'SyncOffPro' turns data on and arms TimerSyncOn;
 * 'SyncOnPro' turns it off again. Unlocking stops the off and sync timers and arms Timer3GOn, and
 * the '3GOn' action turns data back on. The realLock and timerLock fields keep state between
 * broadcasts only while the same receiver instance handles them.
 */
package com.test.auto3gPro.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.test.auto3gPro.ServizioAuto3GPro;
import com.test.auto3gPro.timers.Timer3GOff;
import com.test.auto3gPro.timers.Timer3GOn;
import com.test.auto3gPro.timers.TimerLock;
import com.test.auto3gPro.timers.TimerSyncOff;
import com.test.auto3gPro.timers.TimerSyncOn;
import com.test.auto3gPro.util.Conn3GUtilPro;
import com.test.auto3gPro.util.NotificationUtil;

/**
 * Questa classe è responsabile della gestione dei vari segnali mandati anche dall'esterno. 
 * Si occupa di far partire e bloccare i vari timers e di mandare le istruzioni alle altre classi relative al collegamento 3G.
 *
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver{
	
	/**
	 * Passed to Conn3GUtilPro.settaConnessione: off (false) turns data off, and on (true) turns it
	 * on.
	 */
	private boolean off= false;
	private boolean on= true;
	/**
	 * True while no lock has been handled since the last unlock. While true, screen-off may start
	 * a TimerLock; once 'schermoLock' sets it false, screen-on in normal mode runs ScreenUnlock.
	 */
	private boolean realLock = true;
	
	/**
	 * Null until the first screen-off, so the cancel calls below sit in try/catch blocks that also
	 * absorb that NullPointerException.
	 */
	TimerLock timerLock;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		
		/** Quando lo schermo viene acceso si blocca qualsiasi timer in attesa dello sblocco*/
		if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			Log.i("RicezioneEventoSchermo", "Schermo ON");
			
			
			// In comp_mode, screen-on alone counts as an unlock. Otherwise the keyguard must be
			// gone, and ScreenUnlock runs only if a lock had been handled.
			if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("comp_mode", false)){
				
				try{timerLock.cancel();
					Log.i("RicezioneEventoSchermo","lock bloccato");}catch (Exception e) {}
				ScreenUnlock(context);
				
			}else{
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				boolean locked = km.inKeyguardRestrictedInputMode();
				if(!locked){
					try{timerLock.cancel();
					Log.i("RicezioneEventoSchermo","lock bloccato");}catch (Exception e) {}
					
					if(!realLock){
						ScreenUnlock(context);
					}
				}
			}
			
			
			
			
	}
		
		/** Quando l'utente sblocca lo schermo viene eseguito lo stesso comportamento*/
		if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
			Log.i("RicezioneEventoSchermo", "Schermo PRESENT");
			ScreenUnlock(context);
		}
		
		
		/** Quando lo schermo viene spento parte il timer che attende il blocco*/
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			Log.i("RicezioneEventoSchermo", "Schermo OFF");
			if(realLock){
				if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("comp_mode", false)){
					// comp_mode passes 200 and 200 to TimerLock; normal mode passes 5200 (104*50)
					// and 50.
					timerLock = new TimerLock(2*100,2*100,context);
					timerLock.start();
					
				}else{
					timerLock = new TimerLock(104*50,50,context);
					timerLock.start();
				}
			}
		}
		
		/** Schermo bloccato: si fermano i timer di sblocco e parte il timer di spegnimento 3G*/
		if(intent.getAction().equals("schermoLock")){
			Log.i("RicezioneEventoSchermo", "Schermo LOCK");
			realLock = false;
				
			
				try{timerLock.cancel();}catch (Exception e) {}
				
				try{Timer3GOn.Stop(context);}catch (Exception e) {}
				Timer3GOff.SetAlarm(context);
				
				
				
			}
		
		
		/** Fine del timer 3GOff: si spegne la connessione e parte il timer sync off*/
		if(intent.getAction().equals("3GOff")){
			Log.i("timersync", "timer3GOff finito");
			Conn3GUtilPro.settaConnessione( off,context);
			StartSyncOff(context);
		}
		
		if(intent.getAction().equals("3GOn")){
			Conn3GUtilPro. settaConnessione(on,context);
			NotificationUtil.refreshNoty(ServizioAuto3GPro.STATO_ATTIVO_CONN_ON, context);
		}
		
		/** Fine della pausa: se lo schermo è bloccato riparte il timer sync off*/
		if(intent.getAction().equals("unpause2")){
			Log.i("RicezioneEventoSchermo", "Servizio UNPAUSE");
			
			// When unpauseSync is true, the sync-off timer is armed without checking the screen.
			// Otherwise realLock is set to the opposite of the measured lock state, using the same
			// test as isScreenLocked, and the timer is armed only when the screen is locked.
			Boolean unpauseSync = intent.getBooleanExtra("unpauseSync", false);
			
			if(unpauseSync){
				StartSyncOff(context);
				Log.i("RicezioneEventoSchermo", "timer attivato");
			}else{
				
				KeyguardManager km = null;
				PowerManager pm = null;
				boolean locked;
				
				if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("comp_mode", false)){
					pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					if(pm.isScreenOn()){
						locked= false;
					}else{
						locked= true;
					}
				}else{					
					km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					locked = km.inKeyguardRestrictedInputMode();
				}
				
				if(locked){
					realLock=false;
				}else{
					realLock=true;
				}				
					
				if(locked){
					StartSyncOff(context);
				}
			}
		}
		
		
		/** Fine del timer sync off: parte la sincronizzazione*/
		if(intent.getAction().equals("SyncOffPro")){
				Log.i("timersync", "timersync off finito");
				StartSyncOn(context);
		}
		
		if(intent.getAction().equals("SyncOnPro")){
			Log.i("timersync", "timersync on finito");
			EndSyncOn(context);
		}	
		
		
	}
	
	/**Questa funzione ferma tutti i timers*/

	public static void stopScreenTimers(Context context) {
		// Static, so code outside this receiver can halt every timer without an instance; it
		// leaves the data connection and realLock untouched.
		Log.i("RicezioneEventoSchermo", "fermo i timer (metodo static)");
		ForceEndSyncOn(context);
		TimerSyncOff.Stop(context);
		Timer3GOn.Stop(context);
		Timer3GOff.Stop(context);
	
	}
	
	/**Questo è il metodo che viene chiamato a schermo sbloccato*/
	private void ScreenUnlock(Context context){
		
		// Setting realLock to true lets the next screen-off start a fresh TimerLock; the off and
		// sync timers are stopped before Timer3GOn is armed.
		realLock = true;
		TimerSyncOff.Stop(context);
		Timer3GOff.Stop(context);
		
		ForceEndSyncOn(context);
		Timer3GOn.SetAlarm(context);
		
		
	}
	
	/**Questo metodo viene chiamato dal timersyncoff e fa partire il timersync on*/
	private void StartSyncOn(Context context){
		
			// Data is turned on and the notification set to STATO_AGGIORNAMENTO; EndSyncOn, run on
			// 'SyncOnPro', turns data off and sets STATO_ATTIVO_CONN_OFF.
			Conn3GUtilPro.settaConnessione(on,context);
			TimerSyncOn.SetAlarm(context);
			NotificationUtil.refreshNoty(ServizioAuto3GPro.STATO_AGGIORNAMENTO, context);
	}
	
	/**Ferma il TimerSyncOn*/
	private static void ForceEndSyncOn(Context context){
		TimerSyncOn.Stop(context);
		}
	
	/**Metodo chiamato a sincronizzazione finita: spegne la connessione e aggiorna la notifica*/
	private void EndSyncOn(Context context){
		Conn3GUtilPro.settaConnessione(off, context);
		NotificationUtil.refreshNoty(ServizioAuto3GPro.STATO_ATTIVO_CONN_OFF, context);
		
	}
	
	
	/**Metodo che fa partire il timersync off*/
	private void StartSyncOff(Context context){
		// sync_enable defaults to false, so with the setting unset nothing follows '3GOff' and
		// data stays off.
		boolean syncEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sync_enable", false);
		if(syncEnabled){
		TimerSyncOff.SetAlarm(context);}
	}
	
	/**Questa funzione si occupa di capire se lo schermo è bloccato o spento.*/
	public static boolean isScreenLocked(Context context){
		
		KeyguardManager km = null;
		PowerManager pm = null;
		boolean locked;
		
		// comp_mode treats a dark screen as locked and a lit one as unlocked. Otherwise the
		// keyguard's restricted-input state decides, so a lit but still locked screen counts as
		// locked.
		if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("comp_mode", false)){
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if(pm.isScreenOn()){
				locked= false;
			}else{
				locked= true;
			}
		}else{					
			km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			locked = km.inKeyguardRestrictedInputMode();
		}
		return locked;
	}
}
