/*
 * Tells whether Wi-Fi is connected right now, by reading the TYPE_WIFI network info from
 * ConnectivityManager.
 */
package com.auto3g.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiUtil {

	/** true se il wifi è connesso adesso */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null network info, as on a device without Wi-Fi, counts as not connected.
		return wifi != null && wifi.isConnected();
	}
}
