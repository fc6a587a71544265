/*
 * Starts ServizioAuto3GPro on every broadcast delivered to this receiver, whatever its action;
 * nothing in the intent is read.
 */
package com.test.auto3gPro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.test.auto3gPro.ServizioAuto3GPro;

public class AWDelayReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("appw46","intent ricevuto");
		context.startService(new Intent(context, ServizioAuto3GPro.class));
	}
	

}
