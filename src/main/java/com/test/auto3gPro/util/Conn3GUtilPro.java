/*
 * Switches mobile data through the library helper and, only if that call reports success,
 * refreshes the status notification to the connected or disconnected state.
 */
package com.test.auto3gPro.util;

import android.content.Context;

import com.auto3g.library.Conn3GUtil;
import com.test.auto3gPro.MainActivity;
import com.test.auto3gPro.ServizioAuto3GPro;

public class Conn3GUtilPro {

	/** SETTA CONNESSIONE DATI A ON OPPURE OFF **/
	public static void settaConnessione(boolean accendi, Context context) {
	if(Conn3GUtil.settaConnessione(accendi, context))
		updateNotification(accendi, context);
	}
		
	/** AGGIORNA STATUS NOTIFICATION **/
	private static void updateNotification(boolean stato_connessione, Context context) {
		// Skips the refresh when the service is not running, so no notification is posted for a
		// stopped service.
		if(MainActivity.isMyServiceRunning(context)){
			if(stato_connessione)
				NotificationUtil.refreshNoty(ServizioAuto3GPro.STATO_ATTIVO_CONN_ON, context);
			else
				NotificationUtil.refreshNoty(ServizioAuto3GPro.STATO_ATTIVO_CONN_OFF, context);
			}
	}

}
