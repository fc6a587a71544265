package com.test.auto3gPro.util;

import android.content.Context;

import com.auto3g.library.Conn3GUtil;
import com.test.auto3gPro.MainActivity;

public class Conn3GUtilPro {

	/** SETTA CONNESSIONE DATI A ON OPPURE OFF **/
	public static void settaConnessione(boolean accendi, Context context) {
	// The notification is refreshed only when the library call returns true, so a failed switch
	// leaves the shown state unchanged.
	if(Conn3GUtil.settaConnessione(accendi, context))
		updateNotification(accendi, context);
	}
		
	/** AGGIORNA STATUS NOTIFICATION **/
	private static void updateNotification(boolean stato_connessione, Context context) {
		// Nothing is refreshed while the service is not running.
		if(MainActivity.isMyServiceRunning(context)){
			// 1 = connessione attiva, 2 = connessione disattiva
			if(stato_connessione)
				NotificationUtil.refreshNoty(1, context);
			else
				NotificationUtil.refreshNoty(2, context);
			}
	}

}
