/*
 * Base class for Robolectric tests that simulates the device around ServizioAuto3GPro: clock,
 * mobile data, installed packages, running services, broadcasts, alarms and notifications.
 * Subclasses share the application, its default preferences and the service controller. Broadcasts
 * and fired alarms take effect only once the main looper idles, which invia and scatta do
 * themselves. After each test the service is destroyed and the default time zone is restored.
 */
package com.test.auto3gPro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** What the phone does around the app in the tests: it runs the service, delivers broadcasts, fires alarms. */
@RunWith(RobolectricTestRunner.class)
public abstract class Telefono {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	protected ServiceController<ServizioAuto3GPro> servizio;
	private final TimeZone zona = TimeZone.getDefault();

	/** the service's receiver flags are static: a process that ends resets them, here onDestroy */
	@After
	public void fermaServizio() {
		// Null when the test never started the service.
		if (servizio != null)
			servizio.destroy();
		// Undoes the zone that ora may have set.
		TimeZone.setDefault(zona);
	}

	/** the phone's clock shows this local time */
	protected void ora(int ore, int minuti) {
		long utc = System.currentTimeMillis() / 60000 % 1440;
		// Offset from UTC kept within 0..1439 minutes; e.g. UTC 22:00 (1320) and wanted 08:30
		// (510): (510-1320)%1440 = -810, +1440 gives 630, so GMT+10:30.
		long scarto = ((ore * 60 + minuti - utc) % 1440 + 1440) % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", scarto / 60, scarto % 60)));
	}

	protected ServizioAuto3GPro avviaServizio() {
		// Listed as running before onCreate, so ActivityManager already reports it while the
		// service starts.
		inEsecuzione(true);
		servizio = Robolectric.buildService(ServizioAuto3GPro.class).create();
		// Runs work that onCreate posted to the main looper.
		idle();
		return servizio.get();
	}

	/** the running services that ActivityManager reports */
	protected void inEsecuzione(boolean si) {
		List<ActivityManager.RunningServiceInfo> elenco = new ArrayList<ActivityManager.RunningServiceInfo>();
		if (si) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, ServizioAuto3GPro.class);
			elenco.add(info);
		}
		// Replaces the whole list; with false no service is reported.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(elenco);
	}

	/** an app installed on the phone; what it sends comes from it */
	protected Context installa(String pacchetto) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pacchetto;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pacchetto;
		shadowOf(app.getPackageManager()).installPackage(info);
		// A context of that package, so broadcasts sent through it carry its package name.
		return app.createPackageContext(pacchetto, 0);
	}

	protected void invia(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected boolean dati() {
		return ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
	}

	protected void dati(boolean accesi) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(accesi);
	}

	protected ShadowAlarmManager.ScheduledAlarm allarme(String azione) {
		// Matches on the action of the intent saved in each PendingIntent and returns the first
		// match, or null when none is scheduled.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (azione.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	/** the system fires the alarm that the app scheduled */
	protected void scatta(String azione) {
		ShadowAlarmManager.ScheduledAlarm a = allarme(azione);
		// fail throws, so fireAlarm is never reached with null.
		if (a == null)
			fail("no alarm " + azione);
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(a);
		idle();
	}

	protected Notification notifica() {
		// Null when no notification with id 44 is posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(44);
	}

	protected String titolo() {
		// Throws NullPointerException when there is no notification or it has no title.
		return notifica().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}
}
