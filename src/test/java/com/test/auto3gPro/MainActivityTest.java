/*
 * Drives the main screen and the first-run screen under Robolectric. The service state is read
 * from the status text and from the start button's background resource. Started intents come from
 * the shadow queues. Broadcasts play the role of the free version answering with its settings.
 * State survives between two launches only through shared preferences, which the first-run and
 * root tests rely on.
 */
package com.test.auto3gPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norteto.auto3gPro.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends Telefono {

	/**
	 * Builds a new MainActivity on every call; nothing but stored preferences links two calls.
	 */
	private MainActivity avvia() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Checks the status label and the drawable resource the start button's background was created
	 * from.
	 */
	private void schermata(MainActivity a, String testo, int sfondo) {
		assertEquals(testo, ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		assertEquals(sfondo, shadowOf(a.findViewById(R.id.buttonSetServizio).getBackground()).getCreatedFromResId());
	}

	@Test
	public void buttonStartsServiceAndOffActionRefreshesScreen() throws Exception {
		MainActivity a = avvia();
		schermata(a, "Auto 3G is off", R.drawable.red);
		a.findViewById(R.id.buttonSetServizio).performClick();
		// The click only sends the start intent; the service object is created separately by
		// avviaServizio.
		assertEquals(ServizioAuto3GPro.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		schermata(a, "Auto 3G is on: mobile data goes off while the screen is locked", R.drawable.green);
		ServizioAuto3GPro s = avviaServizio();
		// actions[0] is the notification's Off action; sending its PendingIntent must stop the
		// service and bring the screen back to the off state.
		notifica().actions[0].actionIntent.send();
		inEsecuzione(false);
		idle();
		assertTrue(shadowOf(s).isStoppedBySelf());
		schermata(a, "Auto 3G is off", R.drawable.red);
	}

	@Test
	public void menuOpensBatteryUsageSettingsAndInfo() {
		MainActivity a = avvia();
		// onCreate has already started the first-run screen, so it is cleared and the menu intents
		// come next in the queue.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(a).clickMenuItem(R.id.batteryInfo);
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(a).getNextStartedActivity().getAction());
		shadowOf(a).clickMenuItem(R.id.settingMenu);
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.infoMenu);
		assertEquals(InfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstRunScreenOpensOnce() {
		// The first launch opens FreeVersionActivity with FIRST_SHOW true; a second launch opens
		// nothing, so the first one must have been recorded.
		Intent primo = shadowOf(avvia()).getNextStartedActivity();
		assertEquals(FreeVersionActivity.class.getName(), primo.getComponent().getClassName());
		assertTrue(primo.getBooleanExtra(FreeVersionActivity.FIRST_SHOW, false));
		assertNull(shadowOf(avvia()).getNextStartedActivity());
	}

	/**
	 * Picks a button by its position among textThx's siblings; positions 1, 3 and 4 are import,
	 * uninstall and OK, so reordering the layout breaks these tests.
	 */
	private Button bottone(FreeVersionActivity f, int posizione) {
		return (Button) ((ViewGroup) f.findViewById(R.id.textThx).getParent()).getChildAt(posizione);
	}

	@Test
	public void firstRunImportUninstallAndOk() throws Exception {
		FreeVersionActivity f = Robolectric.buildActivity(FreeVersionActivity.class).setup().get();
		// Without the free package, the uninstall button is hidden and import answers with a
		// dialog.
		assertEquals(View.GONE, f.findViewById(R.id.buttonUninstall).getVisibility());
		bottone(f, 1).performClick();
		assertEquals("The free version is not installed: there are no settings to import.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The screen is built again after installing, because the uninstall button's visibility is
		// only checked when the screen is created.
		installa(FreeVersionActivity.FREEV_PACKAGE_NAME);
		ActivityController<FreeVersionActivity> schermo = Robolectric.buildActivity(FreeVersionActivity.class).setup();
		f = schermo.get();
		assertEquals(View.VISIBLE, f.findViewById(R.id.buttonUninstall).getVisibility());
		bottone(f, 1).performClick();
		// The import request is the last broadcast sent.
		assertEquals("send.auto3g.preference", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		// the free version, signed alike, answers with its settings, then with the end; another app is not heard
		invia(new Intent("prefForPro").putExtra("key", "wifi_check").putExtra("value", "false"));
		invia(new Intent("prefForPro").putExtra("key", "time_delay").putExtra("value", "7000"));
		installa("com.altra").sendBroadcast(new Intent("prefForPro").putExtra("key", "time_delay").putExtra("value", "1"));
		invia(new Intent("endPrefForPro"));
		// The true default proves that false was written, and time_delay is stored as the string
		// it arrived in.
		assertEquals(false, prefs.getBoolean("wifi_check", true));
		assertEquals("7000", prefs.getString("time_delay", null));
		assertEquals("Settings imported", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		bottone(f, 3).performClick();
		Intent disinstalla = shadowOf(f).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", disinstalla.getAction());
		assertEquals("package:com.norteto.auto3g", disinstalla.getDataString());
		// leaving the screen stops it, and destroys nothing
		List<String> visti = new ArrayList<String>();
		// A proxy records the name of every lifecycle callback method it receives.
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (o, metodo, a) -> visti.add(metodo.getName())));
		// Only the pause and stop callbacks may appear, with no destroy, so leaving the screen
		// must not finish it.
		schermo.pause().stop();
		assertEquals(Arrays.asList("onActivityPrePaused", "onActivityPaused", "onActivityPostPaused",
				"onActivityPreStopped", "onActivityStopped", "onActivityPostStopped"), visti);
		// The screen is brought back to resumed before OK is pressed, and OK must finish it.
		schermo.restart().start().resume();
		bottone(f, 4).performClick();
		assertTrue(f.isFinishing());
	}

	/** runs the machine's own su: granted to root, as CI runs */
	@Test
	public void rootAskedUntilGranted() {
		MainActivity a = avvia();
		// On the first start the root dialog is present as a fragment under FRAG_ROOT_TAG.
		DialogFragment richiesta = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAG_ROOT_TAG);
		assertNotNull(richiesta);
		((AlertDialog) richiesta.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The grant is stored in the showProManager file, so the next launch adds no root
		// fragment.
		assertTrue(app.getSharedPreferences("showProManager", 0).getBoolean(MainActivity.ROOT_OBTAINED, false));
		assertNull(avvia().getSupportFragmentManager().findFragmentByTag(MainActivity.FRAG_ROOT_TAG));
	}
}
