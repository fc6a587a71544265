/*
 * Lets the user pick a delay and a connection state, then switches the data connection and arms a
 * timer through TimerAWDelay before closing itself. The starting values come from the "aw_conn"
 * and "aw_DefaultDelay" preferences. Every way out (Start, Cancel, or the screen going to the
 * background) goes through exit(), which returns to MainActivity with an "Exit me" extra.
 */
package com.test.auto3gPro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.norteto.auto3gPro.R;
import com.test.auto3gPro.dialogs.TimePickerCustAW;
import com.test.auto3gPro.timers.TimerAWDelay;
import com.test.auto3gPro.util.Conn3GUtilPro;

public class DelayAWActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This broadcast is sent before anything else when the activity is created.
		this.sendBroadcast(new Intent("stop.auto3gpro.serv.notAction"));

		setContentView(R.layout.activity_delay_aw);

		SharedPreferences preferenze = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Both preferences are stored as strings and parsed here. The delay default of 1800000 ms
		// is 30 minutes.
		final int connEn = Integer.parseInt(preferenze.getString("aw_conn",
				"1"));
		final long mills = Long.parseLong(preferenze.getString(
				"aw_DefaultDelay", "1800000"));

		final TimePickerCustAW picker = (TimePickerCustAW) findViewById(R.id.delayAWPicker);
		picker.setMills(mills);

		final RadioGroup connRG = (RadioGroup) findViewById(R.id.delayAWLinearRadio);

		if (connEn == 1)
			connRG.check(R.id.delayAWradioEn);
		else
			connRG.check(R.id.delayAWradioDis);

		final Button Start = (Button) findViewById(R.id.delayAWStart);

		Start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				long millsDelay = picker.getMills();

				boolean connEnabled = connRG.getCheckedRadioButtonId() == R.id.delayAWradioEn;

				// One day minus one second, 86,399,000 ms, is the upper bound for the picker
				// value.
				final long millsADay = 24 * 3600 * 1000 - 1000;

				// Clamps the delay into [1000, millsADay]; for example, 0 becomes 1000 and
				// 90,000,000 becomes 86,399,000.
				if (millsDelay < 1000 || millsDelay > millsADay) {
					if (millsDelay < 1000)
						millsDelay = 1000;
					if (millsDelay > millsADay)
						millsDelay = millsADay;
				}

				startTimer(millsDelay, connEnabled, DelayAWActivity.this);

				exit();
			}

		});

		final Button Cancel = (Button) findViewById(R.id.delayAWCancel);

		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				exit();
			}

		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Start e Cancel chiudono gia' con exit()
		if (!isFinishing())
			exit();
	}

	/**
	 * Static, so a caller without this activity can also arm the timer. The alarm is set before
	 * the connection is toggled.
	 */
	public static void startTimer(long millsDelay, boolean connEnabled,
			Context c) {
		TimerAWDelay timerDelay = new TimerAWDelay();

		timerDelay.SetAlarm(c, millsDelay);

		if (connEnabled)
			Conn3GUtilPro.settaConnessione(true, c);
		else
			Conn3GUtilPro.settaConnessione(false, c);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and removes the activities above it;
	 * MainActivity receives the "Exit me" extra.
	 */
	private void exit() {
		Intent intent = new Intent(DelayAWActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Exit me", true);
		startActivity(intent);
		DelayAWActivity.this.finish();
	}

}
