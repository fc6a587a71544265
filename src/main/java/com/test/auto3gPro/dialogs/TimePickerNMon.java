/*
 * DialogPreference like TimePickerNMoff but with a default of 00:00. It builds a 24-hour
 * TimePicker in code, loads the hour and minute from int preferences under the key plus ".hour"
 * and ".minute", and saves both when OK closes the dialog.
 */
package com.test.auto3gPro.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.norteto.auto3gPro.R;

public class TimePickerNMon extends DialogPreference {
    // Preference XML PARAM
    public static final String PREF_HOUR = ".hour";
    /**
     * These are appended to getKey(), so the two values live under separate keys. They match
     * TimePickerNMoff's suffixes, so the two preferences stay apart only through different keys.
     */
    public static final String PREF_MINUTE = ".minute";
    public static final int DEFAULT_HOUR_ON = 0;
    public static final int DEFAULT_MINUTE_ON = 0;
    private TimePicker timePicker;
    private Context mContext;

    public TimePickerNMon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected View onCreateDialogView() {
        /** Create a linearLayout to hold the TimePicker **/
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        linearLayout.setBackgroundResource(R.drawable.nm_back);
        params.gravity = Gravity.CENTER;
        // The timePicker field set here is reused by onBindDialogView and onDialogClosed, so this
        // method must run first, as DialogPreference calls it before binding.
        timePicker = new TimePicker(getContext().getApplicationContext());
        timePicker.setLayoutParams(params);
        linearLayout.addView(timePicker);
        return linearLayout;
    }

    @Override
    public void onBindDialogView(View view) {
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(getSharedPreferences().getInt(getKey() + PREF_HOUR, DEFAULT_HOUR_ON));
        timePicker.setCurrentMinute(getSharedPreferences().getInt(getKey() + PREF_MINUTE, DEFAULT_MINUTE_ON));
    }

    @Override
    protected void onDialogClosed(boolean okToSave) {
        super.onDialogClosed(okToSave);
        if (okToSave) {
            // Clear focus so that a typed value is committed before getCurrentHour and
            // getCurrentMinute read it.
            timePicker.clearFocus();
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(getKey() + PREF_HOUR, timePicker.getCurrentHour());
            editor.putInt(getKey() + PREF_MINUTE, timePicker.getCurrentMinute());
            editor.commit();
        }
    }
}
