/*
 * Maintains a home-screen widget whose image shows whether ServizioAuto3GPro is running, and whose
 * click sends the 'apclick' action back to this class. onReceive counts clicks in a static
 * counter: a single click toggles the service, and a second click within 500 ms opens
 * DelayAWActivity or starts its timer at once. updateAppWidget lets other code redraw every widget
 * instance after the service state changes.
 */
package com.test.auto3gPro.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.norteto.auto3gPro.R;
import com.test.auto3gPro.DelayAWActivity;
import com.test.auto3gPro.MainActivity;
import com.test.auto3gPro.ServizioAuto3GPro;

/**
 * Questa classe si occupa di gestire il widget dal punto di vista tecnico
 *
 */

public class WidgetReceiver extends AppWidgetProvider{

	public static final int APP_WIDGET_STATO_ON = 20;
	public static final int APP_WIDGET_STATO_OFF = 22;
	/**
	 * Static, so it survives between broadcasts handled by different receiver instances in the
	 * same process; it is reset to 0 by the delayed Runnable or by a double tap.
	 */
	private static int CONTATORE_CLICK = 0;
	
	public static String ACTION_HOME_WIDGET_CLICK = "apclick";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.i("appw46", "onUpdate");
		
		final int N = appWidgetIds.length;

		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
						
			RemoteViews remoteViews= getRemoteViews(context);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
		
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		if(intent.getAction().equals(ACTION_HOME_WIDGET_CLICK)){
			/* Il contatore serve per capire se cè stato un doppio click*/	
			CONTATORE_CLICK++;
			Handler handler= new Handler();
			final Runnable r = new Runnable() {
				//Metodo che resetta il contatore per i click
				public void run() {
					CONTATORE_CLICK=0;
				}
			};		
			
			//al primo click si avvia o si ferma il servizio auto3g
			//al doppio click si gestisce il ritardo
			
			if(CONTATORE_CLICK == 1){
				handler.postDelayed(r, 500);
				
			}else if(CONTATORE_CLICK==2){
				CONTATORE_CLICK=0;
				Log.i("appw46", "double Tap");
				
				SharedPreferences preferenze = 
					PreferenceManager.getDefaultSharedPreferences(context);
				
				boolean premiumAW = preferenze.getBoolean("aw_ShowAlways", true);
				
				// se la finestra non va mostrata sempre parte subito il timer con i valori predefiniti
				if(!premiumAW){
				
					
					// aw_conn is parsed as an int and counts as data only when it equals 1, and
					// aw_DefaultDelay defaults to "1800000". A stored value that is not numeric
					// makes parseInt or parseLong throw.
					boolean isDataConn = Integer.parseInt(preferenze.getString("aw_conn", "1")) == 1;
					long delay = Long.parseLong(preferenze.getString("aw_DefaultDelay", "1800000")); 
					
					DelayAWActivity.startTimer(delay, isDataConn, context);
				}else{
					Intent i = new Intent(context, DelayAWActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				
				
				
				return;}
			
			
		
			
			
			if(MainActivity.isMyServiceRunning(context)){
				
				context.stopService(new Intent(context, ServizioAuto3GPro.class));
				}					
			else{
				//avvio servizio
				context.startService(new Intent(context, ServizioAuto3GPro.class));
				}
			
		}
		
	}
	
	/**Questa funzione permette di aggiornare il widget dall'esterno*/
	public static void updateAppWidget(Context context) {
		RemoteViews updateViews =getRemoteViews(context);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName widgetComponent = new ComponentName(context, WidgetReceiver.class);
		widgetManager.updateAppWidget(widgetComponent, updateViews);
	}
	
	
	private static RemoteViews getRemoteViews(Context context){

		Intent intentHomeWidgetClick = new Intent(context, WidgetReceiver.class);
		intentHomeWidgetClick.setAction(WidgetReceiver.ACTION_HOME_WIDGET_CLICK);
		// Request code 0 and flag 0 give every widget instance the same PendingIntent, so all of
		// them send the same click broadcast.
		PendingIntent pendingIntentHomeWidgetClick = 
				PendingIntent.getBroadcast(context, 0 , intentHomeWidgetClick, 0);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.home_widget);
		remoteViews.setOnClickPendingIntent(R.id.imageViewW, pendingIntentHomeWidgetClick);
				
		// The icon is chosen when the views are built, so it changes only when onUpdate or
		// updateAppWidget rebuilds them.
		if(MainActivity.isMyServiceRunning(context)){
			remoteViews.setImageViewResource(R.id.imageViewW, R.drawable.w_on);
		}else{
			remoteViews.setImageViewResource(R.id.imageViewW, R.drawable.w_off);
		}
		return remoteViews;
	}

	

}
