/*
 * Checks the info screen: the version label, the credit list and the intents started by its
 * buttons. The send-log button gathers the log in an AsyncTask, writes it to the Logger file and
 * shares it. Overriding the AsyncTask executor lets the test choose when that background step
 * runs, first inline and then after the screen has been recreated.
 */
package com.test.auto3gPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.ListView;
import android.widget.TextView;

import com.norteto.auto3gPro.R;
import com.test.auto3gPro.util.Logger;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class InfoActivityTest extends Telefono {

	@Test
	public void infoAndCredits() throws Exception {
		ActivityController<InfoActivity> schermo = Robolectric.buildActivity(InfoActivity.class).setup();
		InfoActivity info = schermo.get();
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.infoV3)).getText().toString());
		// The credit list must hold exactly 8 entries.
		assertEquals(8, ((ListView) info.findViewById(R.id.listCredit)).getAdapter().getCount());

		info.findViewById(R.id.InfoRateButton).performClick();
		// Each getNextStartedActivity call removes the intent it returns, so every assertion sees
		// only the intent of the button just clicked.
		assertEquals("market://details?id=com.norteto.auto3g", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.InfoContactButton).performClick();
		assertEquals(Intent.ACTION_SENDTO, shadowOf(info).getNextStartedActivity().getAction());
		info.findViewById(R.id.buttonTranslatorsHelp).performClick();
		assertEquals("New translation", shadowOf(info).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		// the log: a device line, the apps, the settings, shared as a file
		prefs.edit().putBoolean("wifi_check", false).commit();
		// Runnable::run executes the background step at once on the test thread; the share intent
		// appears only after idle, once the posted result step has run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		info.findViewById(R.id.sendLogButton).performClick();
		idle();
		Intent invio = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, invio.getAction());
		assertEquals(Uri.fromFile(Logger.getFile()), invio.getParcelableExtra(Intent.EXTRA_STREAM));
		String log = new String(Files.readAllBytes(Logger.getFile().toPath()));
		assertTrue(log, log.startsWith(Build.MANUFACTURER + "\t" + Build.MODEL));
		assertTrue(log, log.contains("Auto 3G Pro\tcom.norteto.auto3gPro\n"));
		assertTrue(log, log.contains("wifi_check: false"));

		// the screen turns while the log is collected: it is shared all the same
		List<Runnable> coda = new ArrayList<Runnable>();
		// coda::add only queues the background step, so the screen can be recreated while the log
		// is still pending.
		ShadowPausedAsyncTask.overrideExecutor(coda::add);
		info.findViewById(R.id.sendLogButton).performClick();
		schermo.recreate();
		// The queued step runs only after the first instance has been destroyed.
		coda.get(0).run();
		idle();
		// The share is read from the application, not from the destroyed info instance.
		assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
	}
}
