/*
 * Works the settings screen under Robolectric the way a user would. A preference's row is found in
 * the list adapter and clicked. Dialog preferences are filled by keys or pickers and confirmed
 * with OK. Then the stored values, and their effect on a running service, are checked.
 */
package com.test.auto3gPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.DialogPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.norteto.auto3gPro.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SettingActivityTest extends Telefono {
	/**
	 * Every key that must be present and enabled; a missing key makes findPreference return null,
	 * which fails the test with a NullPointerException.
	 */
	private static final String[] CHIAVI = { "boot_setting", "am_check", "wifi_check", "wifiAp_check", "charge_check",
			"call_state", "sync_enable", "sync_only", "sync_interval", "syncOn_time", "delayOff_enable", "time_delayOff",
			"delayOn_enable", "time_delay", "wifi_unused", "wifi_unused_interval", "notification_low", "notification_fore",
			"comp_mode", "NightMode_enabled", "NightMode_wifi", "TimePickerOn", "TimePickerOff", "aw_conn",
			"aw_DefaultDelay", "aw_ShowAlways" };

	private SettingActivity impostazioni;

	@SuppressWarnings("deprecation")
	private void tocca(String chiave) {
		ListView lista = impostazioni.getListView();
		ListAdapter voci = lista.getAdapter();
		for (int i = 0; i < voci.getCount(); i++)
			if (voci.getItem(i) == impostazioni.findPreference(chiave))
				lista.performItemClick(null, i, i);
		idle();
	}

	@SuppressWarnings("deprecation")
	private AlertDialog dialogo(String chiave) {
		tocca(chiave);
		// Clicking a dialog preference opens its dialog, which is then read back from the
		// preference.
		return (AlertDialog) ((DialogPreference) impostazioni.findPreference(chiave)).getDialog();
	}

	private void ok(AlertDialog dialogo) {
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void everySettingIsEditable() {
		impostazioni = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (String chiave : CHIAVI)
			assertTrue(chiave, impostazioni.findPreference(chiave).isEnabled());
	}

	@Test
	public void changesReachTheRunningService() {
		// Wi-Fi connected with wifi_check at its default keeps data off. Clicking wifi_check
		// toggles it, and the running service turns data on at once.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ora(10, 0);
		prefs.edit().putBoolean("NightMode_enabled", true).putInt("TimePickerOn.hour", 12).putInt("TimePickerOff.hour", 13).commit();
		avviaServizio();
		assertFalse(dati());
		Robolectric.buildActivity(MainActivity.class).setup();
		impostazioni = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tocca("wifi_check");
		assertTrue(dati());
		assertEquals("Mobile data on", titolo());

		AlertDialog inizio = dialogo("TimePickerOn");
		// the hour typed on the keyboard into the focused hour field
		for (int azione : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			inizio.getCurrentFocus().dispatchKeyEvent(new KeyEvent(azione, KeyEvent.KEYCODE_1));
		ok(inizio);
		Calendar allarme = Calendar.getInstance();
		allarme.setTimeInMillis(allarme("timeNmOnFinished").triggerAtTime);
		// Pressing 1 twice types 11 into the hour field, so the next night start alarm is set for
		// 11:00.
		assertEquals(11, allarme.get(Calendar.HOUR_OF_DAY));
	}

	/** pickers on the phones from Android 3.0: the value is stored in ms, never under the minimum */
	@Test
	public void durationPickers() {
		impostazioni = Robolectric.buildActivity(SettingActivity.class).setup().get();
		AlertDialog ritardo = dialogo("time_delayOff");
		View vista = ritardo.getWindow().getDecorView();
		// time_delayOff hides the hour picker and starts at 30 seconds; 2 min 5 s is stored as the
		// string 125000.
		assertEquals(View.GONE, vista.findViewById(R.id.numberPHour).getVisibility());
		NumberPicker minuti = (NumberPicker) vista.findViewById(R.id.numberPMin);
		NumberPicker secondi = (NumberPicker) vista.findViewById(R.id.numberPSec);
		assertEquals(30, secondi.getValue());
		minuti.setValue(2);
		secondi.setValue(5);
		ok(ritardo);
		assertEquals("125000", prefs.getString("time_delayOff", null));

		AlertDialog sync = dialogo("sync_interval");
		vista = sync.getWindow().getDecorView();
		assertEquals(View.VISIBLE, vista.findViewById(R.id.numberPHour).getVisibility());
		((NumberPicker) vista.findViewById(R.id.numberPMin)).setValue(0);
		ok(sync);
		assertEquals("60000", prefs.getString("sync_interval", null));
		assertEquals("Choose at least 1 minutes.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
