/*
 * Starts the app the way a launcher would. It resolves the launch intent from the manifest and
 * takes that activity through Robolectric's setup. It then prints the title, every visible text
 * with its background resource, any dialog still showing and the next activity the screen started.
 * It asserts nothing, and only prints.
 */
package com.test.auto3gPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Start of the app here: Robolectric, as the phone, opens the launcher activity that the manifest
 * names and prints what the screen shows (README: mvn test -Dtest=AvvioApp).
 */
@RunWith(RobolectricTestRunner.class)
public class AvvioApp {

	@Test
	public void avvia() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
		// and the next statement would then fail with a NullPointerException.
		Intent main = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		// The class name from the intent is loaded and narrowed to an Activity subclass; setup
		// takes it through create, start, resume and visible.
		Activity a = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		System.out.println("== " + a.getTitle() + " (" + a.getClass().getSimpleName() + ")");
		mostra(a.getWindow().getDecorView());
		// The latest alert dialog may already have been dismissed, hence the isShowing check
		// before printing it.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		if (dialogo != null && dialogo.isShowing())
			System.out.println("dialog: " + shadowOf(dialogo).getTitle() + " - " + shadowOf(dialogo).getMessage());
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null)
			System.out.println("opened on top: " + next.getComponent().getShortClassName());
	}

	/**
	 * Walks the view tree depth first and prints in layout order.
	 */
	private static void mostra(View v) {
		// Returning on a view that is not visible also skips its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// A background not loaded from a resource yields no positive id, and no background
			// name is printed for it.
			int bg = v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
			System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText()
					+ (bg > 0 ? "  [background " + v.getResources().getResourceEntryName(bg) + "]" : ""));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				mostra(((ViewGroup) v).getChildAt(i));
	}
}
