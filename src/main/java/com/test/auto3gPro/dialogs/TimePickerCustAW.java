/*
 * Compound view that inflates c_time_picker and lets a caller set and read a duration in
 * milliseconds, split into hours, minutes and seconds. On API 11 and above it drives three
 * NumberPickers bounded 0–23, 0–59 and 0–59. Below that it uses three EditTexts whose hints show
 * the current parts, and Gap holds the value last passed to setMills, which supplies any part the
 * user leaves blank. All conversions go through the static helpers of TimePickerCustPrefV11 and
 * TimePickerCustPref.
 */
package com.test.auto3gPro.dialogs;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.norteto.auto3gPro.R;

public class TimePickerCustAW extends LinearLayout {
    private final int V11 = 11;
    NumberPicker pHour;
    NumberPicker pMin;
    NumberPicker pSec;
    final int MIN_GENERALE = 0;
    final int MAX_HOUR = 23;
    final int MAX_MIN = 59;
    final int MAX_SEC = 59;
    EditText eHour;
    EditText eMin;
    EditText eSec;
    long Gap = 0;

    public TimePickerCustAW(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.c_time_picker, this, true);
        // Only one widget set is looked up, so the pickers are null below API 11 and the EditTexts
        // are null otherwise; setMills and getMills repeat the same check.
        if (Build.VERSION.SDK_INT >= V11) {
            pHour = (NumberPicker) findViewById(R.id.numberPHour);
            pMin = (NumberPicker) findViewById(R.id.numberPMin);
            pSec = (NumberPicker) findViewById(R.id.numberPSec);
            pHour.setMinValue(MIN_GENERALE);
            pHour.setMaxValue(MAX_HOUR);
            pMin.setMinValue(MIN_GENERALE);
            pMin.setMaxValue(MAX_MIN);
            pSec.setMinValue(MIN_GENERALE);
            pSec.setMaxValue(MAX_SEC);
        } else {
            eHour = (EditText) findViewById(R.id.eTHour);
            eMin = (EditText) findViewById(R.id.eTMin);
            eSec = (EditText) findViewById(R.id.eTSec);
        }
    }

    public void setMills(final Long mills) {
        if (Build.VERSION.SDK_INT >= V11) {
            pHour.setValue(TimePickerCustPrefV11.millsToHoursV11(mills));
            pMin.setValue(TimePickerCustPrefV11.millsToMinsV11(mills));
            pSec.setValue(TimePickerCustPrefV11.millsToSecsV11(mills));
        } else {
            // Setting hints rather than text leaves the fields empty, so getMills returns Gap's
            // parts unless the user types. Hours wrap at 24, so 90000000 ms (25 h) shows as
            // 01:00:00.
            eHour.setHint("" + String.format("%02d", TimePickerCustPref.millsToHours(mills)));
            eMin.setHint("" + String.format("%02d", TimePickerCustPref.millsToMins(mills)));
            eSec.setHint("" + String.format("%02d", TimePickerCustPref.millsToSecs(mills)));
            Gap = mills;
        }
    }

    public long getMills() {
        long vHour, vMin, vSec = 0;
        if (Build.VERSION.SDK_INT >= V11) {
            // Clearing focus commits any number still being typed into a picker before getValue
            // reads it.
            pHour.clearFocus();
            pMin.clearFocus();
            pSec.clearFocus();
            vHour = pHour.getValue();
            vMin = pMin.getValue();
            vSec = pSec.getValue();
            return TimePickerCustPrefV11.toMillsV11(vHour, vMin, vSec);
        } else {
            eHour.clearFocus();
            eMin.clearFocus();
            eSec.clearFocus();
            // Each field is parsed on its own, and typed values are not range-checked. With Gap
            // 90000 (1 min 30 s) and only "10" typed as seconds, the result is 0 h 1 min 10 s =
            // 70000 ms.
            try {
                vSec = Long.parseLong(eSec.getText().toString());
            } catch (Exception e) {
                vSec = TimePickerCustPref.millsToSecs(Gap);
            }
            try {
                vMin = Long.parseLong(eMin.getText().toString());
            } catch (Exception e) {
                vMin = TimePickerCustPref.millsToMins(Gap);
            }
            try {
                vHour = Long.parseLong(eHour.getText().toString());
            } catch (Exception e) {
                vHour = TimePickerCustPref.millsToHours(Gap);
            }
            return TimePickerCustPref.toMills(vHour, vMin, vSec);
        }
    }
}
