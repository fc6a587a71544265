/*
 * Switches mobile data on or off. It first calls the platform's hidden data setter through
 * reflection. From API 21, if that call throws, it falls back to running svc data through su, and
 * the outcome is reported as a boolean.
 */
package com.auto3g.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Conn3GUtil {

	/**
	 * Accende (true) o spegne la connessione dati; ritorna true se il cambio è stato fatto.
	 * Sotto Android 5 con il metodo nascosto di ConnectivityManager, da Android 5 con quello di
	 * TelephonyManager, che il sistema nega alle app non di sistema: allora via root.
	 */
	public static boolean settaConnessione(boolean accendi, Context context) {
		try {
			if (Build.VERSION.SDK_INT < 21) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(cm, accendi);
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				TelephonyManager.class.getMethod("setDataEnabled", boolean.class).invoke(tm, accendi);
			}
			return true;
		} catch (Exception e) {
			// Below API 21 there is no root fallback, so any failure of the reflective call ends
			// in false, whether the method is missing or the call is refused.
			if (Build.VERSION.SDK_INT < 21)
				return false;
		}
		try {
			Process su = Runtime.getRuntime().exec(new String[] { "su", "-c", "svc data " + (accendi ? "enable" : "disable") });
			// Success is judged only by su's exit code, and waitFor blocks the caller until the
			// shell command ends; a missing su binary throws and gives false.
			return su.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
