/*
 * Builds and refreshes the app's single ongoing status notification. showNotification turns a
 * state code into an icon and texts, or into a generic minimum-priority look when notification_low
 * is set. It also attaches off, suspend and open-app actions. refreshNoty posts the notification
 * under NOTIFICATION_ID while the service runs, unless notification_fore is set. Both methods pass
 * the state through updateStatus, which remembers it so that the restore code can replay it.
 */
package com.test.auto3gPro.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.norteto.auto3gPro.R;
import com.test.auto3gPro.DelayAWActivity;
import com.test.auto3gPro.MainActivity;
import com.test.auto3gPro.ServizioAuto3GPro;

public class NotificationUtil {
	/* CLASSE CHE CONTIENE I METODI RELATIVI ALLA NOTIFICATION*/

	public static final int NOTIFICATION_ID = 44;
	public static final int RIPRISTINA_ULTIMO_STATO = 6;

	
	/**
	 * Holds the last state passed in other than the restore code. It starts at 0 and exists only
	 * in memory, so it resets when the process restarts.
	 */
	private static int ultimo_stato = 0;

	
	
	/** METODO PER LA COSTRUZIONE DELLA NOTY **/
	public static Notification showNotification(int stato_app, Context context) {
	
		// Resolves the restore code before anything else, so the switch below always sees a stored
		// state rather than 6.
		stato_app = updateStatus(stato_app);

		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);

		NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context);

		notBuilder.setOngoing(true);
		Intent offIntent = new Intent("stop.auto3gpro.serv.notAction");
		// FLAG_ONE_SHOT lets this broadcast fire only once; tapping off sends the action string as
		// a broadcast rather than starting a component.
		PendingIntent pOffIntent = PendingIntent.getBroadcast(context, 0, offIntent, PendingIntent.FLAG_ONE_SHOT);
		
		notBuilder.addAction(R.drawable.not_action_off, context.getString(R.string.Noty_action_off_text), pOffIntent);
		Intent suspIntent = new Intent(context, DelayAWActivity.class);	
		PendingIntent pSuspIntent = PendingIntent.getActivity(context, 0, suspIntent, PendingIntent.FLAG_ONE_SHOT);
		notBuilder.addAction(R.drawable.not_suspend, context.getString(R.string.Noty_action_susp_text), pSuspIntent);
		

		// se notifica in bassa priorita
		if(preferenze.getBoolean("notification_low", false)){
			notBuilder.setSmallIcon(R.drawable.empty);
			notBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.light_big));
			notBuilder.setPriority(Notification.PRIORITY_MIN);
			notBuilder.setContentTitle(context.getString(R.string.Noty_title_gen));
			notBuilder.setContentText(context.getString(R.string.Noty_text_gen));
			
		}else{
		// notifica con dettaglio stato auto3g
			switch (stato_app){
			
			case ServizioAuto3GPro.STATO_ATTIVO_CONN_ON:
				notBuilder.setSmallIcon(R.drawable.conn_on);
				notBuilder.setContentTitle(context.getString(R.string.activeOn_title));
				notBuilder.setContentText(context.getString(R.string.activeOn_text));
				break;
			case ServizioAuto3GPro.STATO_ATTIVO_CONN_OFF:
				notBuilder.setSmallIcon(R.drawable.conn_off);
				notBuilder.setContentTitle(context.getString(R.string.activeOff_title));
				notBuilder.setContentText(context.getString(R.string.activeOff_text));
				break;
			case ServizioAuto3GPro.STATO_SOSPESO:
				notBuilder.setSmallIcon(R.drawable.pause_serv);
				notBuilder.setContentTitle(context.getString(R.string.pause_title));
				notBuilder.setContentText(context.getString(R.string.pause_text));
				break;
			case ServizioAuto3GPro.STATO_AGGIORNAMENTO:
				notBuilder.setSmallIcon(R.drawable.sync_bg);
				notBuilder.setContentTitle(context.getString(R.string.sync_title));
				notBuilder.setContentText(context.getString(R.string.sync_text));
				break;
			case ServizioAuto3GPro.STATO_NIGHT:
				notBuilder.setSmallIcon(R.drawable.night_mode);
				notBuilder.setContentTitle(context.getString(R.string.night_title));
				notBuilder.setContentText(context.getString(R.string.night_text));
				break;
			}
		}
		
		Intent resultIntent = new Intent(context, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the parent chain declared for MainActivity, so that Back from the opened activity
		// follows that chain.
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notBuilder.setContentIntent(resultPendingIntent);

		Log.i("noty", "not:"+stato_app);

		return notBuilder.build();
	}

	
	/** METODO PER L'AGGIORNAMENTO DELLA NOTIFICATION **/
	public static void refreshNoty(int stato_app, Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences preferenze = PreferenceManager.getDefaultSharedPreferences(context);
		// Once notification_fore is true, nothing is posted here. The state is only remembered, so
		// a later restore call still sees the latest value.
		if(!preferenze.getBoolean("notification_fore", false))
			try{
				if(MainActivity.isMyServiceRunning(context))
					mNotificationManager.notify(NotificationUtil.NOTIFICATION_ID, NotificationUtil.showNotification(stato_app,context));
			}catch (Exception e){
				// Any exception while posting sets notification_fore to true with a synchronous
				// commit. Every later refresh then takes the record-only path.
				SharedPreferences.Editor prefEditor = preferenze.edit();
				prefEditor.putBoolean("notification_fore", true);
				prefEditor.commit();
			}
		else
			updateStatus(stato_app);
	
	}

	/** SALVA L'ULTIMO STATO, OPPURE LO RIPRISTINA SE RICHIESTO **/
	private static int updateStatus(int stato_app) {
		// Example: updateStatus(STATO_NIGHT) stores and returns STATO_NIGHT. A following
		// updateStatus(6) returns STATO_NIGHT and leaves the stored value unchanged.
		if(stato_app != RIPRISTINA_ULTIMO_STATO)
			ultimo_stato = stato_app;
		else
			stato_app = ultimo_stato;
		return stato_app;
	}
}
