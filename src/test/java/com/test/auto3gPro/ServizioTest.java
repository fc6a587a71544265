/*
 * Runs the data-switching service under Robolectric and judges it by the data state and the
 * notification title. Time moves only through the main looper's fake clock and through alarms that
 * are fired by name. Each delay is therefore checked as a trigger time relative to now, then
 * triggered explicitly. Settings go into shared preferences before the service is started.
 */
package com.test.auto3gPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteto.auto3gPro.R;
import com.test.auto3gPro.dialogs.TimePickerCustPref;
import com.test.auto3gPro.dialogs.TimePickerCustPrefV11;
import com.test.auto3gPro.receiver.WidgetReceiver;
import com.test.auto3gPro.timers.TimerAWDelay;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class ServizioTest extends Telefono {
	/**
	 * Robolectric's WifiManager, whose enabled state is shared with the service under test.
	 */
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/**
	 * Sets the keyguard shadow's restricted input mode, which is what locked means to the service
	 * here.
	 */
	private void blocca(boolean bloccato) {
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(bloccato);
	}

	/**
	 * Advances the main looper's clock by ms, running every task and timer that falls due in that
	 * span.
	 */
	private void aspetta(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** screen off: the lock timer checks the keyguard every 50 ms */
	private void schermoSpento() {
		// The keyguard flag is raised before the broadcast, so the first check already sees a
		// locked phone; 100 ms covers two 50 ms checks.
		blocca(true);
		invia(new Intent(Intent.ACTION_SCREEN_OFF));
		aspetta(100);
	}

	private void sblocca() {
		// The keyguard flag is lowered first, then screen on and user present are sent in that
		// order.
		blocca(false);
		invia(new Intent(Intent.ACTION_SCREEN_ON));
		invia(new Intent(Intent.ACTION_USER_PRESENT));
	}

	/**
	 * Builds a Wi-Fi network state broadcast whose NetworkInfo is of type TYPE_WIFI, available,
	 * and in the given state.
	 */
	private Intent wifiRete(NetworkInfo.State stato) {
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, stato));
	}

	/**
	 * Enables night mode from inizio:00 to fine:00; TimePickerOn is the start and TimePickerOff
	 * the end, as nightWindow shows with 23 to 1.
	 */
	private void notte(int inizio, int fine) {
		prefs.edit().putBoolean("NightMode_enabled", true).putInt("TimePickerOn.hour", inizio).putInt("TimePickerOn.minute", 0)
				.putInt("TimePickerOff.hour", fine).putInt("TimePickerOff.minute", 0).commit();
	}

	@Test
	public void lockedDataOffUnlockedDataOn() {
		avviaServizio();
		// With no other setting, data is on while unlocked, and the title follows the data state.
		assertTrue(dati());
		assertEquals("Mobile data on", titolo());
		schermoSpento();
		assertFalse(dati());
		assertEquals("Mobile data off", titolo());
		sblocca();
		assertTrue(dati());
		assertEquals("Mobile data on", titolo());
	}

	@Test
	public void delaysBeforeDataOffAndOn() {
		// Both delays are enabled with no durations stored, so the defaults apply: 30000 ms before
		// data off and 5000 ms before data on.
		prefs.edit().putBoolean("delayOff_enable", true).putBoolean("delayOn_enable", true).commit();
		avviaServizio();
		schermoSpento();
		assertTrue(dati());
		// The off alarm is set at screen off, and the 100 ms tolerance covers the time
		// schermoSpento has already advanced the clock.
		assertEquals(30000, allarme("3GOff").triggerAtTime - SystemClock.elapsedRealtime(), 100);
		scatta("3GOff");
		assertFalse(dati());
		sblocca();
		// Unlocking does not bring data back at once; the on alarm does, exactly 5000 ms later,
		// because sblocca moves no clock time.
		assertFalse(dati());
		assertEquals(5000, allarme("3GOn").triggerAtTime - SystemClock.elapsedRealtime());
		scatta("3GOn");
		assertTrue(dati());
	}

	@Test
	public void backgroundSyncWhileLocked() {
		prefs.edit().putBoolean("sync_enable", true).commit();
		avviaServizio();
		schermoSpento();
		// While locked, sync sets a repeating alarm whose interval is 1860000 ms with the default
		// settings.
		assertEquals(1860000, allarme("SyncOffPro").interval);
		// Firing SyncOffPro turns data on under the Background sync title, and firing SyncOnPro
		// turns it off again.
		scatta("SyncOffPro");
		assertTrue(dati());
		assertEquals("Background sync", titolo());
		scatta("SyncOnPro");
		assertFalse(dati());
		assertEquals("Mobile data off", titolo());
	}

	@Test
	public void syncOnlyKeepsDataOffWhenUnlocked() {
		prefs.edit().putBoolean("sync_enable", true).putBoolean("sync_only", true).commit();
		avviaServizio();
		// With sync_only, data stays off even when unlocked and comes on only when a sync alarm
		// fires.
		assertFalse(dati());
		sblocca();
		assertFalse(dati());
		scatta("SyncOffPro");
		assertTrue(dati());
	}

	/** each pause, taken while locked, and what it leaves data at; its end locks again */
	@Test
	public void pausesAndTheDataTheyLeave() {
		// charge_check is on, and a sticky broadcast says the battery is discharging, so the
		// service does not start out in the charging pause.
		prefs.edit().putBoolean("charge_check", true).commit();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		avviaServizio();
		schermoSpento();
		// Wi-Fi connected: data on before, off during the pause. The hotspot and the charger both
		// go from off before to on during.
		pausa(wifiRete(NetworkInfo.State.CONNECTED), wifiRete(NetworkInfo.State.DISCONNECTED), true, false);
		pausa(new Intent(ServizioAuto3GPro.AP_WIFI_CHANGED).putExtra(WifiManager.EXTRA_WIFI_STATE, 13),
				new Intent(ServizioAuto3GPro.AP_WIFI_CHANGED).putExtra(WifiManager.EXTRA_WIFI_STATE, 11), false, true);
		pausa(new Intent(Intent.ACTION_POWER_CONNECTED), new Intent(Intent.ACTION_POWER_DISCONNECTED), false, true);
		// Airplane mode needs both the setting and the broadcast, and it is not run through pausa:
		// after it ends only the title is checked, not the data.
		ShadowSettings.setAirplaneMode(true);
		Intent aereo = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true);
		dati(true);
		invia(aereo);
		assertFalse(dati());
		assertEquals("Paused", titolo());
		ShadowSettings.setAirplaneMode(false);
		invia(aereo.putExtra("state", false));
		assertEquals("Mobile data off", titolo());
		// a call: call_state 0 data off, 1 data on, 2 as it was
		Intent squilla = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING);
		Intent fine = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_IDLE);
		prefs.edit().putString("call_state", "1").commit();
		pausa(squilla, fine, false, true);
		prefs.edit().putString("call_state", "0").commit();
		pausa(squilla, fine, true, false);
		prefs.edit().putString("call_state", "2").commit();
		pausa(squilla, fine, true, true);
		pausa(squilla, fine, false, false);
	}

	/**
	 * Sets data to datiPrima and sends the start intent, then expects datiInPausa under the Paused
	 * title. After the end intent, the still-locked phone must be back to data off.
	 */
	private void pausa(Intent inizio, Intent fine, boolean datiPrima, boolean datiInPausa) {
		dati(datiPrima);
		invia(inizio);
		assertEquals(datiInPausa, dati());
		assertEquals("Paused", titolo());
		invia(fine);
		assertFalse(dati());
		assertEquals("Mobile data off", titolo());
	}

	@Test
	public void unusedWifiSwitchedOff() {
		prefs.edit().putBoolean("wifi_unused", true).commit();
		avviaServizio();
		wifi.setWifiEnabled(true);
		// Wi-Fi enabled without a connection arms WifiOff 300000 ms ahead. Connecting cancels it
		// and disconnecting arms it again, so there is one to fire, and firing it switches Wi-Fi
		// off.
		invia(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		assertEquals(300000, allarme("WifiOff").triggerAtTime - SystemClock.elapsedRealtime());
		invia(wifiRete(NetworkInfo.State.CONNECTED));
		assertNull(allarme("WifiOff"));
		invia(wifiRete(NetworkInfo.State.DISCONNECTED));
		scatta("WifiOff");
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void nightModeTurnsDataAndWifiOffThenRestoresWifi() {
		// At 23:30 inside a 23 to 1 window the service starts straight into night mode with data
		// and Wi-Fi off. At 1:00 the end alarm restores both and sets the next start alarm.
		ora(23, 30);
		notte(23, 1);
		wifi.setWifiEnabled(true);
		avviaServizio();
		assertFalse(dati());
		assertFalse(wifi.isWifiEnabled());
		assertEquals("Night mode", titolo());
		ora(1, 0);
		scatta("timeNmOffFinished");
		assertTrue(dati());
		assertTrue(wifi.isWifiEnabled());
		assertNotNull(allarme("timeNmOnFinished"));
	}

	/** the night window, across midnight and within a day, checked again when the clock changes */
	@Test
	public void nightWindow() {
		notte(23, 1);
		ora(22, 0);
		avviaServizio();
		assertTrue(dati());
		// The window is checked again on both ACTION_TIME_CHANGED and ACTION_TIMEZONE_CHANGED, and
		// 1:00, the end, counts as outside.
		ora(0, 30);
		invia(new Intent(Intent.ACTION_TIME_CHANGED));
		assertFalse(dati());
		ora(1, 0);
		invia(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		assertTrue(dati());
		// In a 9 to 17 window within one day, 12:00 is inside and 17:00 is outside.
		notte(9, 17);
		ora(12, 0);
		invia(new Intent(Intent.ACTION_TIME_CHANGED));
		assertFalse(dati());
		ora(17, 0);
		invia(new Intent(Intent.ACTION_TIME_CHANGED));
		assertTrue(dati());
	}

	@Test
	public void notificationActionsOffAndSuspend() throws Exception {
		ServizioAuto3GPro s = avviaServizio();
		Notification n = notifica();
		// actions[1], Suspend, opens DelayAWActivity, while actions[0], Off, stops the service.
		assertEquals("Suspend", n.actions[1].title.toString());
		assertEquals(DelayAWActivity.class.getName(), shadowOf(n.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("Off", n.actions[0].title.toString());
		// another app's Off is not heard
		installa("com.altra").sendBroadcast(new Intent(ServizioAuto3GPro.STOP_SERVIZIO_NOT_ACTION));
		idle();
		assertFalse(shadowOf(s).isStoppedBySelf());
		// send fires the Off PendingIntent, and idle delivers it.
		n.actions[0].actionIntent.send();
		idle();
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void lowPriorityAndHiddenNotification() {
		// notification_low uses the app name as title and the minimum priority.
		prefs.edit().putBoolean("notification_low", true).commit();
		avviaServizio();
		assertEquals("Auto 3G Pro", titolo());
		assertEquals(Notification.PRIORITY_MIN, notifica().priority);
		// The service is destroyed and created again, without being started, so that
		// notification_fore applies. It must show no foreground notification at create, and none
		// after screen off either.
		servizio.destroy();
		prefs.edit().putBoolean("notification_fore", true).commit();
		servizio = Robolectric.buildService(ServizioAuto3GPro.class).create();
		assertNull(shadowOf(servizio.get()).getLastForegroundNotification());
		schermoSpento();
		assertNull(notifica());
	}

	@Test
	public void suspendForAChosenTimeThenRestart() {
		ServizioAuto3GPro s = avviaServizio();
		// With aw_conn at 0, data stays off during the suspension.
		prefs.edit().putString("aw_conn", "0").commit();
		DelayAWActivity attesa = Robolectric.buildActivity(DelayAWActivity.class).setup().get();
		idle();
		// Merely opening the suspend screen already stops the service.
		assertTrue(shadowOf(s).isStoppedBySelf());
		attesa.findViewById(R.id.delayAWStart).performClick();
		assertFalse(dati());
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("Auto 3G suspended for 00:30:00", ((TextView) toast.findViewById(R.id.toast_text)).getText().toString());
		// The default suspension is 1800000 ms, which the toast shows as 00:30:00; when its alarm
		// fires, the service is started again.
		assertEquals(1800000, allarme(TimerAWDelay.EXTRA).triggerAtTime - SystemClock.elapsedRealtime());
		scatta(TimerAWDelay.EXTRA);
		assertEquals(ServizioAuto3GPro.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void widgetPictureTapAndDoubleTap() {
		ShadowAppWidgetManager widget = shadowOf(AppWidgetManager.getInstance(app));
		int id = widget.createWidget(WidgetReceiver.class, R.layout.home_widget);
		ImageView immagine = (ImageView) widget.getViewFor(id).findViewById(R.id.imageViewW);
		assertEquals(R.drawable.w_off, shadowOf(immagine.getDrawable()).getCreatedFromResId());
		// A single tap starts the service, and a second tap right after it opens the suspend
		// screen instead.
		immagine.performClick();
		idle();
		assertEquals(ServizioAuto3GPro.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		immagine.performClick();
		idle();
		assertEquals(DelayAWActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// After 600 ms the next tap counts as a single tap again.
		aspetta(600);
		avviaServizio();
		// Robolectric's AppWidgetManager updates widgets by id only: the launcher asks for an update
		invia(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetReceiver.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		immagine = (ImageView) widget.getViewFor(id).findViewById(R.id.imageViewW);
		// Once the service runs and the widget is updated, the picture is w_on and a tap stops the
		// service.
		assertEquals(R.drawable.w_on, shadowOf(immagine.getDrawable()).getCreatedFromResId());
		immagine.performClick();
		idle();
		assertNotNull(shadowOf(app).getNextStoppedService());
		immagine.performClick();
		idle();
		assertEquals(DelayAWActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startAtBootWhenItWasRunning() {
		avviaServizio();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// A boot broadcast starts the service while it is running and boot_setting is not false.
		invia(boot);
		assertNotNull(shadowOf(app).getNextStartedService());
		prefs.edit().putBoolean("boot_setting", false).commit();
		invia(boot);
		assertNull(shadowOf(app).getNextStartedService());
		prefs.edit().putBoolean("boot_setting", true).commit();
		servizio.destroy();
		servizio = null;
		// Once the service has been destroyed, boot starts nothing, even with boot_setting back
		// on.
		invia(boot);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void screenLockerInstalledTurnsOnCompatibilityMode() throws Exception {
		installa("com.teslacoilsw.widgetlocker");
		avviaServizio();
		// The installed locker package turns comp_mode on as the service starts.
		assertTrue(prefs.getBoolean("comp_mode", false));
		// the locker app keeps the keyguard off: screen off alone locks after 200 ms
		invia(new Intent(Intent.ACTION_SCREEN_OFF));
		aspetta(300);
		// With comp_mode on, the keyguard flag is never raised here: screen off alone turns data
		// off, and screen on alone brings it back.
		assertFalse(dati());
		invia(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(dati());
	}

	@Test
	public void durationConversions() {
		// 1 h 2 min 3 s is 3600000 + 120000 + 3000 = 3723000 ms, and 5 min is 300000 ms.
		assertEquals(3723000, TimePickerCustPref.toMills(1, 2, 3));
		assertEquals(3723000, TimePickerCustPrefV11.toMillsV11(1, 2, 3));
		assertEquals(300000, TimePickerCustPrefV11.minToMillsV11(5));
		// 25 h 2 min 3 s: hours wrap at a day
		long mills = 90123000;
		assertEquals(1, TimePickerCustPref.millsToHours(mills));
		assertEquals(2, TimePickerCustPref.millsToMins(mills));
		assertEquals(3, TimePickerCustPref.millsToSecs(mills));
		assertEquals(1, TimePickerCustPrefV11.millsToHoursV11(mills));
		assertEquals(2, TimePickerCustPrefV11.millsToMinsV11(mills));
		assertEquals(3, TimePickerCustPrefV11.millsToSecsV11(mills));
		// The timer text is hh:mm:ss of the same wrapped value.
		assertEquals("01:02:03", new TimerAWDelay().toStringTimer(app, mills));
	}
}
