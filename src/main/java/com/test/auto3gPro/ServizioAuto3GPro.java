/*
 * A sticky background service that switches mobile data according to screen events, and suspends
 * that switching while airplane mode, Wi-Fi, a hotspot, charging or a call is active. On creation
 * it builds its intent filters, broadcasts a stop action, reads the live system state into the
 * pause flags, and then registers receivers: the screen receiver only when no pause flag is set,
 * all the others always. Pause and unpause broadcasts flip single flags and drop or restore the
 * screen receiver, and preference broadcasts re-read the system state. Night-mode alarms alternate
 * between a night state, which unregisters almost everything, and a normal state rebuilt by
 * checkStatoSistema followed by setSistema.
 */
package com.test.auto3gPro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.auto3g.library.WifiUtil;
import com.norteto.auto3gPro.R;
import com.test.auto3gPro.receiver.BatteryReceiver;
import com.test.auto3gPro.receiver.BootReceiver;
import com.test.auto3gPro.receiver.ScreenBroadcastReceiver;
import com.test.auto3gPro.receiver.WidgetReceiver;
import com.test.auto3gPro.receiver.WifiReceiver;
import com.test.auto3gPro.timers.TimerAWDelay;
import com.test.auto3gPro.timers.TimerNightModeOff;
import com.test.auto3gPro.timers.TimerNightModeOn;
import com.test.auto3gPro.util.Conn3GUtilPro;
import com.test.auto3gPro.util.NotificationUtil;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

public class ServizioAuto3GPro extends Service {
	/**
	 * Status codes handed to NotificationUtil.refreshNoty: active-on and active-off follow the
	 * connection chosen in registerSchermoReceiver, suspended is shown whenever the screen
	 * receiver is dropped, and night is shown by setNightModeOn.
	 */
	public final static int STATO_ATTIVO_CONN_ON = 1;
	public final static int STATO_ATTIVO_CONN_OFF = 2;
	public final static int STATO_SOSPESO = 3;
	public final static int STATO_AGGIORNAMENTO = 4;
	public final static int STATO_NIGHT = 5;

	public final static String PREF_CHANGED = "preferenze";
	public final static String STOP_SERV_DA_PRO = "stop.auto3g.servizio";
	public final static String STOP_SERVIZIO_NOT_ACTION  = "stop.auto3gpro.serv.notAction";
	final static public String PAUSE = "PAUSE";
	/**
	 * Extra key holding the pause reason for PAUSE and UNPAUSE; preferenceReceiver and
	 * nightModeReceiver reuse the same key to read which preference changed.
	 */
	final static public String REASON_PAUSE = "typePause";
	final static public String UNPAUSE = "unpause";
	/**
	 * Broadcast by registerSchermoReceiver each time monitoring resumes, with UNPAUSE_SYNC telling
	 * which mode was chosen; both screen filters also list it, so the screen receiver itself
	 * receives this broadcast.
	 */
	public static final String UNPAUSEBACK = "unpause2";
	// permesso di firma: solo questa app e la versione free inviano le sue azioni
	public final static String PERMESSO = "com.norteto.auto3gPro.PERMESSO";
	final static public String UNPAUSE_SYNC = "unpauseSync";
	final static public String AP_WIFI_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	
	/**
	 * Key in the "showProManager" preferences that records whether Wi-Fi was on when night mode
	 * began, so that setNightModeOff knows whether to turn it back on.
	 */
	public final static String PREF_WAS_WIFI_ENABLED = "wasEn";

	/**
	 * filter drives the full screen mode and filterSync the sync-only mode;
	 * registerSchermoReceiver picks one of them from syncOnly.
	 */
	IntentFilter filter ;
	IntentFilter filterSync;
	IntentFilter filterPause;
	IntentFilter filterWifi;
    IntentFilter filterBattery;
    IntentFilter filterPref;
    IntentFilter filterNightMode;

	BroadcastReceiver schermoReceiver = new ScreenBroadcastReceiver();
	BroadcastReceiver wifiReceiver = new WifiReceiver();
	BroadcastReceiver batteryReceiver = new BatteryReceiver();

	/**
	 * Static, so they outlive a service instance; each register method checks its flag first,
	 * which makes repeated setSistema calls harmless. Most unregister methods clear the flag
	 * before unregistering, but unRegisterNightModeReceiver clears it only after
	 * unregisterReceiver returns.
	 */
	static boolean screenReceiverReg = false;
	static boolean pauseReceiverReg = false;
	static boolean wifiReceiverReg = false;
	static boolean batteryReceiverReg = false;
	static boolean prefReceiverReg = false;
    static boolean nightModeReceiverReg = false;


	/**
	 * If any of these flags is true, the screen receiver stays off; checkStatoSistema sets them
	 * from the live system state and pauseReceiver sets them one at a time from broadcasts.
	 */
	boolean pauseByWifi = false;
	boolean pauseByAM = false;
	boolean pauseByAPWifi = false;
	boolean pauseByBattery = false;	
	boolean pauseByCall = false;
	
	

	boolean syncOnly = false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i("aSis","onBind_serv");
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		Log.i("aSis","onCreate_serv");
		
		//CREATE FILTERS
		try { filter = new IntentFilter();
		//screen filter
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Custom actions from the app go to the screen receiver together with the system screen
        // events.
        filter.addAction("schermoLock");
        filter.addAction("SyncOffPro");
        filter.addAction("SyncOnPro");
        filter.addAction("3GOff");
        filter.addAction("3GOn");    
        filter.addAction(UNPAUSEBACK);}catch (Exception e) {}
	
	
		try { filterSync = new IntentFilter();
		filterSync.addAction("SyncOffPro");
        filterSync.addAction("SyncOnPro");
        filterSync.addAction(UNPAUSEBACK); }catch (Exception e) {}
			
        try { filterPause = new IntentFilter();
        filterPause.addAction(PAUSE);
        filterPause.addAction(UNPAUSE);
        filterPause.addAction(STOP_SERVIZIO_NOT_ACTION);
        }catch (Exception e) {}

        try { //wifi
        filterWifi = new IntentFilter();        
        filterWifi.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filterWifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filterWifi.addAction(AP_WIFI_CHANGED);
        //pause per chiamte e stop per fine chiamata
        filterWifi.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filterWifi.addAction("WifiOff");
        }catch (Exception e) {}

        try { //battery
        filterBattery = new IntentFilter();
        filterBattery.addAction(Intent.ACTION_POWER_CONNECTED);
        filterBattery.addAction(Intent.ACTION_POWER_DISCONNECTED);}catch (Exception e) {}
       
        try { //preferenze
        filterPref = new IntentFilter();
        filterPref.addAction(ServizioAuto3GPro.PREF_CHANGED);}catch (Exception e) {}
        
        try { filterNightMode = new IntentFilter();
        // Both timer completions and every clock or timezone change lead to the night-mode timers
        // being recomputed; PREF_CHANGED is listed here as well, so one preference broadcast
        // reaches both preferenceReceiver and nightModeReceiver.
        filterNightMode.addAction("timeNmOnFinished");
        filterNightMode.addAction("timeNmOffFinished");
        filterNightMode.addAction(Intent.ACTION_TIME_CHANGED);
        filterNightMode.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filterNightMode.addAction(PREF_CHANGED);}catch (Exception e) {}
        
        //FINE FILTRI ***************************************************
        
        /* invia l'action per fermare gli altri servizi prima del suo avvio */
        sendStopFree();
        //cerca un eventule locker del cavolo e lo considera modalita compatibilita
		checkScreenLocker();
		/* Check Stato dei vari sistemi (wifi,usb...) */
		checkStatoSistema();
		/*se in pausa registra/unregistra i vari servizi che controllano*/
		setSistema();
		/* se abilitata aggiunge la nitifica */
		refreshNoty();
		/*aggiorna i widget */
		WidgetReceiver.updateAppWidget(this);
		/* Ferma il timer dell'anti-3g */
    	TimerAWDelay.Stop();
        // Stores true while the service runs; onDestroy stores false.
        CambiaPreferenzeBoot(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Log.i("aSis","onStartCommand_serv");
		// START_STICKY lets the system recreate the service after killing it, and onCreate then
		// rebuilds all state; the intent is ignored.
		return START_STICKY;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.i("aSis","onDestroy_serv");
		// onDestroy=true only stops the screen timers and unregisters, without touching the
		// connection; the unregister calls below swallow the exception thrown for receivers that
		// were never registered.
		unRegisterSchermoReceiver(false,true);
		unRegisterWifiReceiver();
    	unRegisterBatteryReceiver();
    	unRegisterPrefReceiver();
    	unRegisterNightModeReceiver();
    	unRegisterPauseReceiver();
    	stopForeground(true);
        CambiaPreferenzeBoot(false);
		WidgetReceiver.updateAppWidget(this);
	}

	/**
	 * Compares every installed package name with each entry of R.array.Locker, and any match
	 * stores comp_mode as true; this method never sets it back to false.
	 */
	private void checkScreenLocker (){
		boolean cLInst = false;
		String [] lockers = getResources().getStringArray(R.array.Locker);
		List<PackageInfo> appInst;
		appInst = getPackageManager().getInstalledPackages(0);
		for (int i=0; i<appInst.size(); i++){
			PackageInfo p = appInst.get(i);
			
			for (int z=0; z<lockers.length;z++){
			if (p.packageName.equals(lockers[z])) cLInst = true;}
		}

		if (cLInst) {
			SharedPreferences preferenze = PreferenceManager.
					getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefEditor = preferenze.edit();
			  	prefEditor.putBoolean("comp_mode", true);
			  	prefEditor.commit();
		}
	}

	/**
	 * Check preferences default to true for airplane, Wi-Fi and hotspot, and to false for
	 * charging; a disabled check forces its flag to false.
	 */
	private void checkStatoSistema(){
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(this);

		if (preferenze.getBoolean("am_check",true))
			pauseByAM = (Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON,0) != 0) ? true : false;
		else pauseByAM = false;
		if (preferenze.getBoolean("wifi_check",true))
			pauseByWifi =  WifiUtil.isWifiConnected(this);
		else pauseByWifi = false;
		
		if (preferenze.getBoolean("wifiAp_check", true)){
			int state = 0;
			WifiManager mWifiManager= (WifiManager)getSystemService(Context.WIFI_SERVICE);
			try {
				Method method = mWifiManager.getClass().getMethod("getWifiApState");
				state = ( (Integer) method.invoke(mWifiManager));
				// If reflection throws, state stays 0 and fixForICS is skipped.
				state = WifiReceiver.fixForICS(state);
			} catch (Exception e) {
				Log.i("wifi","exc 2");
			}

		// A state equal to neither constant leaves pauseByAPWifi at its previous value.
		if (state == WifiReceiver.EXTRA_AP_WIFI_ENABLED) pauseByAPWifi = true;
		if (state == WifiReceiver.EXTRA_AP_WIFI_DISABLED) pauseByAPWifi = false;}
		else pauseByAPWifi = false;
		
		if (preferenze.getBoolean("charge_check", false)) {
			boolean isCharging = false; 
			IntentFilter ifilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
		    // Registering a null receiver registers nothing and returns the sticky battery intent;
		    // both charging and full count as charging.
		    Intent batteryStatus = this.registerReceiver( null, ifilter );
		    int status = batteryStatus.getIntExtra( BatteryManager.EXTRA_STATUS, -1 );
		    isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
		                         status == BatteryManager.BATTERY_STATUS_FULL;

		if (isCharging) pauseByBattery = true;
		else pauseByBattery = false; }
		else pauseByBattery = false;
		
		syncOnly = preferenze.getBoolean("sync_only",false);
		
		// No call state is read here, so a call pause only comes later from a PAUSE broadcast.
		pauseByCall = false;
	}

	/**
	 * Must run after checkStatoSistema, because it reads the flags that method sets. Example: with
	 * only Wi-Fi connected, pauseByWifi is true, so the screen receiver is dropped while the
	 * pause, Wi-Fi, battery, preference and night-mode receivers still get registered.
	 */
	private void setSistema(){
		if (!pauseByAM && !pauseByWifi && !pauseByAPWifi && !pauseByBattery && !pauseByCall)
			registerSchermoReceiver(syncOnly);
		else  unRegisterSchermoReceiver(false,false);

		registerPauseReceiver();
		registerWifiReceiver();
		registerBatteryReceiver();
		registerPreferenceReceiver();
		registerNightModeReceiver();
	}

	/**
	 * Sent with no permission, before this service registers any receiver.
	 */
	private void sendStopFree(){
		Intent i = new Intent();
		i.setAction(STOP_SERV_DA_PRO);
		sendBroadcast(i);
	}

	private void registerPauseReceiver(){
		if(!pauseReceiverReg) {
			// Only senders that hold PERMESSO can deliver pause, unpause or stop actions.
			registerReceiver(pauseReceiver, filterPause, PERMESSO, null);
			pauseReceiverReg = true;
		}
	}

	private void registerWifiReceiver(){
		if(!wifiReceiverReg) {
			registerReceiver(wifiReceiver, filterWifi);
			wifiReceiverReg = true;
		}
	}

    private void registerBatteryReceiver(){
    	if(!batteryReceiverReg) {
    		registerReceiver(batteryReceiver, filterBattery);
    		batteryReceiverReg = true;
    	}
    }

    private void registerPreferenceReceiver(){
    	if(!prefReceiverReg) {
    		registerReceiver(preferenceReceiver, filterPref, PERMESSO, null);
    		prefReceiverReg = true;
    	}
    }
    
    /**
     * The flag is set before startTimerNightMode runs. When startTimerNightMode calls
     * setNightModeOff, which calls setSistema, this method therefore does nothing and does not
     * restart the timers.
     */
    private void registerNightModeReceiver(){
    	if(!nightModeReceiverReg) {
    		registerReceiver(nightModeReceiver, filterNightMode, PERMESSO, null);
    		nightModeReceiverReg = true;
    		startTimerNightMode(this);
    	}
    }


	/**
	 * Sync-only mode turns data off and listens only for the sync actions. Screen mode turns data
	 * on or off according to whether the screen is currently locked. In both cases an UNPAUSEBACK
	 * broadcast reports the chosen mode.
	 */
	private void registerSchermoReceiver(boolean syncOnly){
		if(!screenReceiverReg) {
			if (syncOnly){
				registerReceiver(schermoReceiver, filterSync, PERMESSO, null);
				NotificationUtil.refreshNoty(STATO_ATTIVO_CONN_OFF,this);
				Conn3GUtilPro.settaConnessione(false, this);
				Intent i = new Intent();
		        i.setAction(UNPAUSEBACK);
		        i.putExtra(UNPAUSE_SYNC,true);
		        sendBroadcast(i);
			}
			else {
				registerReceiver(schermoReceiver, filter);
				boolean locked = ScreenBroadcastReceiver.isScreenLocked(this);
				Log.i("callS46","locked "+locked);
				if (locked) {NotificationUtil.refreshNoty(STATO_ATTIVO_CONN_OFF,this);
				Conn3GUtilPro.settaConnessione(false, this);}	
				else {
					NotificationUtil.refreshNoty(STATO_ATTIVO_CONN_ON,this);
					Conn3GUtilPro.settaConnessione(true, this);
				}
				Intent i = new Intent();
		        i.setAction(UNPAUSEBACK);
		        i.putExtra(UNPAUSE_SYNC,false);
		        sendBroadcast(i);
			}
			screenReceiverReg = true;
		}
	}

	private void unRegisterWifiReceiver(){
		try {
			// The flag is cleared first, so a failed unregister, such as one for a receiver that
			// was never registered, still leaves the flag false.
			wifiReceiverReg = false;
			unregisterReceiver(wifiReceiver);
		} catch (Exception e) {
		} 
	}

	private void unRegisterBatteryReceiver(){
		try {
			batteryReceiverReg = false;
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		} 
	}
	
	private void unRegisterPrefReceiver(){
		try{
			prefReceiverReg = false;
			unregisterReceiver(preferenceReceiver);
		} catch (Exception e) {
		} 
	}
	
	private void unRegisterNightModeReceiver(){
		try{
			// The alarms are cancelled before unregistering, so no timer action is left pending
			// for a receiver that is gone.
			cancelTimerNightMode(this);
			unregisterReceiver(nightModeReceiver);
			nightModeReceiverReg = false;
			Log.i("nightMode","unReg "+nightModeReceiverReg);
		} catch (Exception e) {
		} 
	}

	private void unRegisterPauseReceiver(){
		try {
			pauseReceiverReg = false;
			unregisterReceiver(pauseReceiver);
		} catch (Exception e) {
		} 
	}

	/**
	 * For a plain pause, data stays on when Wi-Fi and airplane mode are off but a hotspot or
	 * charging pause is active (&& binds before ||). A call pause uses "call_state": 0 turns data
	 * off, 1 turns it on, and the default "2" leaves it unchanged. Every other case turns data
	 * off. night or onDestroy skips all of these changes.
	 */
	private void unRegisterSchermoReceiver(boolean night,boolean onDestroy){
		if (screenReceiverReg) {
			ScreenBroadcastReceiver.stopScreenTimers(this);
			if (!night && !onDestroy) {
				if (!pauseByWifi && !pauseByAM && pauseByAPWifi || !pauseByWifi && !pauseByAM && pauseByBattery)
					Conn3GUtilPro.settaConnessione(true, this);
				else if (pauseByCall) {
					SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(this);
					int stato = Integer.parseInt(preferenze.getString("call_state", "2"));	
					switch (stato){
					 case 0: Conn3GUtilPro.settaConnessione(false, this); break;
					 case 1: Conn3GUtilPro.settaConnessione(true,this);break; 	         
					}
				}
				else Conn3GUtilPro.settaConnessione(false, this);
			}
		}
		// Runs even when the receiver was not registered, so the notification and widget always
		// show the suspended state afterwards.
		try{
			screenReceiverReg = false;
			unregisterReceiver(schermoReceiver);
			Log.i("aSis","screen reg off");
		} catch (Exception e) {
		} 
		NotificationUtil.refreshNoty(STATO_SOSPESO,this);
		WidgetReceiver.updateAppWidget(this);
	}

	// motivi di pausa: 1 wifi, 2 modalita aereo, 3 hotspot wifi, 4 batteria, 7 chiamata
	private BroadcastReceiver pauseReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(STOP_SERVIZIO_NOT_ACTION)) {
				// Stops the service, whose onDestroy unregisters everything, and then tells other
				// components through notOffAction.pro.
				stopSelf();
				context.sendBroadcast(new Intent("notOffAction.pro"));
			}
			if(intent.getAction().equals(PAUSE)) {
				int type = intent.getIntExtra(REASON_PAUSE, 0);

				switch (type){
				 case WifiReceiver.EXTRA_WIFI_MODE: pauseByWifi = true;break;
				 case BootReceiver.EXTRA_AIRPLANE_MODE: pauseByAM = true;break;
				 case WifiReceiver.EXTRA_AP_WIFI_MODE: pauseByAPWifi = true;break;
				 case BatteryReceiver.EXTRA_BATTERY_MODE: pauseByBattery = true;break;
				 case WifiReceiver.EXTRA_CALL_MODE: pauseByCall = true;break; 	         
				}
				
				unRegisterSchermoReceiver(false,false);
				Log.i("EventoSchermo","PAUSE "+type);
				NotificationUtil.refreshNoty(STATO_SOSPESO,context);
			}
			if(intent.getAction().equals(UNPAUSE)) {
				int type = intent.getIntExtra(REASON_PAUSE, 0);

				switch (type){
				 case WifiReceiver.EXTRA_WIFI_MODE: pauseByWifi = false;break;
				 case BootReceiver.EXTRA_AIRPLANE_MODE: pauseByAM = false;break;
				 case WifiReceiver.EXTRA_AP_WIFI_MODE: pauseByAPWifi = false;break;
				 case BatteryReceiver.EXTRA_BATTERY_MODE: pauseByBattery = false;break;
				 case WifiReceiver.EXTRA_CALL_MODE: pauseByCall = false;break; 	         
				}
				
				// Clearing one reason while a hotspot or charging pause remains, with Wi-Fi and
				// airplane off, turns data back on even though the screen receiver stays off.
				if ((!pauseByWifi && !pauseByAM && pauseByAPWifi) || (!pauseByWifi && !pauseByAM && pauseByBattery)) 
					Conn3GUtilPro.settaConnessione(true,context);
				// Monitoring resumes only once every flag is clear; sync_only is read again here,
				// so a change made during the pause takes effect now.
				if (!pauseByAM && !pauseByWifi && !pauseByAPWifi && !pauseByBattery && !pauseByCall) {
					SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
					syncOnly = preferenze.getBoolean("sync_only",false);
					registerSchermoReceiver(syncOnly);}
				Log.i("EventoSchermo","UNPAUSE "+type);
			}
		}
	};

	private BroadcastReceiver preferenceReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(PREF_CHANGED)) {
				String key = intent.getStringExtra(REASON_PAUSE);
				Log.i("secret",""+key);
				// Any change to a check preference re-reads the system state and reapplies
				// registration, which can pause or resume monitoring right away.
				if (key.equals("wifi_check")||key.equals("wifiAp_check")||key.equals("am_check")||key.equals("charge_check")) {
					checkStatoSistema();
					setSistema();}
				if (key.equals("notification_low") || key.equals("notification_fore"))
					refreshNoty();
				//aggiorna i settaggi del servizio senza riavvarlo
				if ((key.equals("sync_only")|| key.equals("sync_interval")|| key.equals("syncOn_time")) && screenReceiverReg){
					unRegisterSchermoReceiver(false,false);
					SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
					boolean syncOnly = preferenze.getBoolean("sync_only",false);
					registerSchermoReceiver(syncOnly);
				}
			}
		}
	};
	
	/**
	 * Each timer schedules an alarm whose completion arrives as timeNmOnFinished or
	 * timeNmOffFinished.
	 */
	TimerNightModeOn timerNMon = new TimerNightModeOn();
	TimerNightModeOff timerNMoff = new TimerNightModeOff();
	
	private BroadcastReceiver nightModeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("timeNmOnFinished")) {
				Log.i("nightMode","timerOn finito");
				timerOnDone(context);
			}
			
			if(intent.getAction().equals("timeNmOffFinished")) {
				Log.i("nightMode","timerOff finito");
				timerOffDone(context);
			}
			
			if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
				Log.i("nightMode","time changed");
				refreshNightMode(context);
			}
		
			if(intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				Log.i("nightMode","timeZone changed");
				refreshNightMode(context);
			}
			
			 if(intent.getAction().equals(PREF_CHANGED)) {
			  Log.i("nightMode","pref changed");
			  String key = intent.getStringExtra(REASON_PAUSE);
			  if (key.equals("TimePickerOn.hour") || key.equals("TimePickerOff.hour") || key.equals("TimePickerOn.minute") || key.equals("TimePickerOff.minute"))
				  refreshNightMode(context);
			  // The else belongs to the inner if: turning night mode off restores normal operation
			  // and cancels both alarms.
			  if (key.equals("NightMode_enabled"))
				  if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NightMode_enabled",false))
					  startTimerNightMode(context);
				  else {
					  setNightModeOff();
					  cancelTimerNightMode(context);
				  }
			  }
            }
    };
    
    /**
     * Times become minutes since midnight, and an end earlier than the start means the window
     * crosses midnight. Example: start 22:00 = 1320 and end 06:00 = 360 give end 1800. At 02:00,
     * 120 < 360 becomes 1560, which lies in [1320, 1800), so the result is on; at 12:00, 720 stays
     * below 1320, so it is off. Equal start and end never give on.
     */
    private boolean hasNightModeToBeOn(Context context){
    	SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
    	Boolean onNM=false;
    	int minStart = preferenze.getInt("TimePickerOn.minute", 0) + (preferenze.getInt("TimePickerOn.hour", 0)*60);
    	int minEnd = preferenze.getInt("TimePickerOff.minute", 1) + (preferenze.getInt("TimePickerOff.hour", 0)*60);
    	
    	Calendar c = Calendar.getInstance();
        int minSys = c.get(Calendar.MINUTE) + (c.get(Calendar.HOUR_OF_DAY)*60);
        
        if (minStart <= minEnd){
        	if ((minSys >= minStart) && (minSys < minEnd)) onNM=true;
        }
        else{
        	if (minSys < minEnd) minSys=minSys+(60*24);
        	minEnd = minEnd+(60*24);
        	if ((minSys >= minStart) && (minSys < minEnd)) onNM=true;
        }
    	
        return onNM;
    }
    
    /**
     * Applies the state for the current time and schedules the alarm for the next boundary only;
     * disabled night mode changes nothing.
     */
    private void startTimerNightMode(Context context){
    	SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferenze.getBoolean("NightMode_enabled", false)){
			if (hasNightModeToBeOn(context)) {
				setNightModeOn();
				timerNMoff.SetAlarm(context);
			}
			else {
				setNightModeOff();
				timerNMon.SetAlarm(context);
			}
		}
    }
    
    private void cancelTimerNightMode(Context context){
    	Log.i("nightMode","end");
    	timerNMon.CancelAlarm(context);
    	timerNMoff.CancelAlarm(context);	
    }
    
    /**
     * The on and off handlers each schedule the opposite alarm, which keeps the cycle going with
     * one alarm at a time.
     */
    private void timerOnDone(Context context){
    	setNightModeOn();
    	timerNMoff.SetAlarm(context);
    }
    
    private void timerOffDone(Context context){
    	setNightModeOff();
    	timerNMon.SetAlarm(context);
    }
    
    private void refreshNightMode(Context context){
    	// Cancelling first makes sure a stale alarm does not fire after the new schedule is set.
    	cancelTimerNightMode(context);
    	startTimerNightMode(context);
    }
    
    /**
     * Unregisters every receiver except nightModeReceiver, so timer and clock events still arrive
     * during the night. night=true leaves the connection alone in unRegisterSchermoReceiver, and
     * data is turned off explicitly just after.
     */
    private void setNightModeOn(){
    	Log.i("nightMode","Setto NM on");
		unRegisterSchermoReceiver(true,false);
		unRegisterWifiReceiver();
    	unRegisterBatteryReceiver();
    	unRegisterPrefReceiver();
    	unRegisterPauseReceiver();
    	Conn3GUtilPro.settaConnessione(false, this);
    	if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NightMode_wifi", true)){
    		boolean wasWifiEnabled = false;
    		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    		if (wm.isWifiEnabled()) wasWifiEnabled=true;
    		Log.i("nightMode","wifi "+wasWifiEnabled+" prima in night mode");
    		// The Wi-Fi state is saved before Wi-Fi is turned off; without NightMode_wifi, false
    		// is stored so that setNightModeOff never turns Wi-Fi on.
    		SharedPreferences prefs = getSharedPreferences("showProManager", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PREF_WAS_WIFI_ENABLED, wasWifiEnabled);
			editor.commit();
    		if (wasWifiEnabled) wm.setWifiEnabled(false);
    	}
    	else {
    		SharedPreferences prefs = getSharedPreferences("showProManager", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PREF_WAS_WIFI_ENABLED, false);
			editor.commit();
    	}
    	NotificationUtil.refreshNoty(STATO_NIGHT,this);   
    }
    
    private void setNightModeOff(){
    	Log.i("nightMode","Setto NM off");
    	// Rebuilds the flags and receivers from the live state, because pause broadcasts were not
    	// received while their receiver was unregistered.
    	checkStatoSistema();
		setSistema();
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean isWifiEnabled = wm.isWifiEnabled();
		// Wi-Fi is turned on only if it is off now, NightMode_wifi is set and Wi-Fi was on before
		// night mode; the saved flag is then reset, so a second call does nothing.
		if ((!isWifiEnabled) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NightMode_wifi", true)){
			SharedPreferences prefs = getSharedPreferences("showProManager", 0);
			boolean wasWifiEnabled = prefs.getBoolean(PREF_WAS_WIFI_ENABLED, false);
			Log.i("nightMode","wifi "+wasWifiEnabled+" dopo in night mode");
			if (wasWifiEnabled) {
				wm.setWifiEnabled(true);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PREF_WAS_WIFI_ENABLED, false);
				editor.commit();}
		}
    }

    /**
     * notification_fore=false keeps the service in the foreground with a notification. If
     * startForeground throws, the preference is stored as true, so later calls take the
     * stopForeground branch.
     */
    private void refreshNoty(){
        SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(this);
        if (! preferenze.getBoolean("notification_fore",false)) {
        	try {
        		    startForeground(NotificationUtil.NOTIFICATION_ID, NotificationUtil.showNotification(NotificationUtil.RIPRISTINA_ULTIMO_STATO,this));    
        	} catch (Exception e) {
    			SharedPreferences.Editor prefEditor = preferenze.edit();
                prefEditor.putBoolean("notification_fore",true);
                prefEditor.commit();}
        	}
        else stopForeground(true);
           
    }
    
    /**
     * Stores whether the service is running under "enbabled_setting".
     */
    private void CambiaPreferenzeBoot(boolean onoff) {
        SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferenze.edit();
        editor.putBoolean("enbabled_setting", onoff);
	 	editor.commit();
    }

}
