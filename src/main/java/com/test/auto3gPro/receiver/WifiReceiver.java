/*
 * Maps Wi-Fi, hotspot and phone-call system broadcasts to PAUSE and unpause broadcasts, each
 * tagged with a typePause code: 1 for Wi-Fi, 3 for the hotspot and 7 for calls. It also manages
 * TimerWifiOff, arming it when Wi-Fi is on but not connected or loses its connection, and stopping
 * it when Wi-Fi connects or is turned off. The 'WifiOff' action turns Wi-Fi off. wifi_check gates
 * the Wi-Fi state branch and the connect case, while disconnect and hotspot-off are handled
 * whatever the settings say.
 */
package com.test.auto3gPro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.auto3g.library.WifiUtil;
import com.test.auto3gPro.timers.TimerWifiOff;

public class WifiReceiver extends BroadcastReceiver {

	public static final int EXTRA_WIFI_MODE = 1 ;
	public static final int EXTRA_AP_WIFI_DISABLED = 1;
	public static final int EXTRA_AP_WIFI_ENABLED= 3;
	public static final int EXTRA_AP_WIFI_MODE = 3;
	public static final int EXTRA_CALL_MODE = 7;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		/*Questo metodo gestisce la connessione del wifi*/
		if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
			Log.i("wifi46", "WIFI_STATE_CHANGED");
			
			boolean wifiCheck = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wifi_check", true);
			
			if(wifiCheck){
				//statoWifi mi dice se il wifi è spento acceso o in spegnimento/accensione
				int statoWifi = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 
						WifiManager.WIFI_STATE_UNKNOWN);
				
				//WIFI SPENTO
				if(statoWifi == WifiManager.WIFI_STATE_DISABLED){
					Log.i("wifi46", "WIFI_spento");
					Intent intentWifi = new Intent();
					intentWifi.setAction("unpause");
					intentWifi.putExtra("typePause", EXTRA_WIFI_MODE);
					context.sendBroadcast(intentWifi);	
				
					TimerWifiOff.stop(context);
				}
				
				//WIFI ACCESO
				if(statoWifi == WifiManager.WIFI_STATE_ENABLED){
					Log.i("wifi46", "WIFI_acceso");
				
					
					//avvio un timer che spegne il wifi
					if(!WifiUtil.isWifiConnected(context)){
						
						TimerWifiOff.setAlarm(context);
					}
								
						
				}
				
				}
						
		}
		
		
		/*Questo metodo si occupa di fermare il connessione 3G quando mi connetto al WIFI*/
		if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
					
			Log.i("wifi46", "NETWORK_STATE_CHANGED");
			
			NetworkInfo mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			
			boolean wifiCheck = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wifi_check", true);
			
			if(wifiCheck){			
			//WIFI CONNESSO
			if(mNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
				Log.i("wifi46", "wifi connesso");
				Intent intentAP = new Intent();
				intentAP.setAction("PAUSE");
				intentAP.putExtra("typePause", EXTRA_WIFI_MODE);
				context.sendBroadcast(intentAP);
				
			TimerWifiOff.stop(context);
			}
			}
			if(mNetworkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){
			//WIFI DISCONNESSO/SPENTO
				
				Log.i("wifi46", "wifi disconnesso");
				Intent intentAP = new Intent();
				intentAP.setAction("unpause");
				intentAP.putExtra("typePause", EXTRA_WIFI_MODE);
				context.sendBroadcast(intentAP);
				
				TimerWifiOff.setAlarm(context);
			}
			
		}
		
		if(intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")){

			// A missing extra gives 0, which matches neither branch below.
			int state = intent.getIntExtra(
					WifiManager.EXTRA_WIFI_STATE,
					0);
			
			// Hotspot states are normalised by fixForICS before being compared with the
			// WifiManager Wi-Fi state constants.
			state = fixForICS(state);
			
			
			boolean wifiApCheck = PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("wifiAp_check", true);
			
			if (wifiApCheck && state == WifiManager.WIFI_STATE_ENABLED) {
				Log.i("wifi46", "ap acceso");
				Intent intentAP = new Intent();
				intentAP.setAction("PAUSE");
				intentAP.putExtra("typePause", EXTRA_AP_WIFI_MODE);
				context.sendBroadcast(intentAP);
				

			}
			// Hotspot shutdown sends unpause even when wifiAp_check is off, so this unpause can
			// arrive without a matching PAUSE.
			if (state == WifiManager.WIFI_STATE_DISABLED) {
				Log.i("wifi46", "ap spento");
			
				Intent intentAP = new Intent();
				intentAP.setAction("unpause");
				intentAP.putExtra("typePause", EXTRA_AP_WIFI_MODE);
				context.sendBroadcast(intentAP);
			}

			
		}
		
		
		if(intent.getAction().equals("android.intent.action.PHONE_STATE")){
			// Ringing and off-hook both send PAUSE with code 7, and idle sends unpause, so a call
			// stays paused from the first ring until hang-up.
			if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)){
				Log.i("CallS46", "Ringing");
				Intent intentCall = new Intent();
				intentCall.setAction("PAUSE");
				intentCall.putExtra("typePause", EXTRA_CALL_MODE);
				context.sendBroadcast(intentCall);
		
			}
			if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)){
				Log.i("CallS46", "idle");	
				Intent intentCall = new Intent();
				intentCall.setAction("unpause");
				intentCall.putExtra("typePause", EXTRA_CALL_MODE);
				context.sendBroadcast(intentCall);	
			
				
			}
			if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
				Log.i("CallS46", "off hook");	
				Intent intentCall = new Intent();
				intentCall.setAction("PAUSE");
				intentCall.putExtra("typePause", EXTRA_CALL_MODE);
				context.sendBroadcast(intentCall);	
			
				
			}

		}
		
		/**Questa azione spegne il wifi*/
		if(intent.getAction().equals("WifiOff")){
			// With wifi_check on, disabling Wi-Fi here leads to a WIFI_STATE_CHANGED broadcast
			// whose disabled branch above sends unpause and stops TimerWifiOff.
			WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);		
			wf.setWifiEnabled(false);			
		}
		
	}

	/**
	 * Subtracts 10 from values of 10 or more and leaves smaller ones alone: 13 becomes 3
	 * (WIFI_STATE_ENABLED), 11 becomes 1 (WIFI_STATE_DISABLED), and 3 stays 3.
	 */
	public static int fixForICS(int state) {
		if(state >= 10){
			state = state - 10;
		}
		return state;
	}

	
	
	
}
