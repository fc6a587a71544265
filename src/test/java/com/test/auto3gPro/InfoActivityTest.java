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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class InfoActivityTest extends Telefono {

	@Test
	public void infoAndCredits() throws Exception {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.infoV3)).getText().toString());
		assertEquals(8, ((ListView) info.findViewById(R.id.listCredit)).getAdapter().getCount());

		info.findViewById(R.id.InfoRateButton).performClick();
		assertEquals("market://details?id=com.norteto.auto3g", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.InfoContactButton).performClick();
		assertEquals(Intent.ACTION_SENDTO, shadowOf(info).getNextStartedActivity().getAction());
		info.findViewById(R.id.buttonTranslatorsHelp).performClick();
		assertEquals("New translation", shadowOf(info).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		// the log: a device line, the apps, the settings, shared as a file
		prefs.edit().putBoolean("wifi_check", false).commit();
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
	}
}
