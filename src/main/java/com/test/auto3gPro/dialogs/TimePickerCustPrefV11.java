/*
 * DialogPreference for API 11 and above that edits a duration with three NumberPickers from
 * c_time_picker and stores it under its key as a string of milliseconds. onBindDialogView sets the
 * picker ranges, loads the stored or XML default value, and hides the hour column unless showHour
 * is set. onDialogClosed reads the pickers, raises zero to one second and anything under
 * minMinutes to that floor with an alert, then saves. The static helpers return int parts for
 * NumberPicker.setValue and also serve TimePickerCustAW.
 */
package com.test.auto3gPro.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norteto.auto3gPro.R;

@TargetApi(11)
public class TimePickerCustPrefV11 extends DialogPreference {
    // Preference XML PARAM
    private String DEFAULT_MILLS_CUST = "0"; // Value by Default as long
    NumberPicker pHour;
    NumberPicker pMin;
    NumberPicker pSec;
    boolean showHour = false;
    Context mContext;
    int minMinutes = 0;
    /**
     * Replaced in the constructor by the XML value, or 59 if the attribute is absent.
     */
    int maxMinutes = 0;

    public TimePickerCustPrefV11(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Set the dialog layout "c_time_picker" to this preference
        setDialogLayoutResource(R.layout.c_time_picker);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimePickerCustom);
        // By default mHours is not showed
        showHour = a.getBoolean(0, false);
        maxMinutes = a.getInt(1, 59);
        minMinutes = a.getInt(2, 0);

        DEFAULT_MILLS_CUST = a.getString(3);
        a.recycle();
    }

    @Override
    public void onBindDialogView(View view) {
        pHour = (NumberPicker) view.findViewById(R.id.numberPHour);
        pMin = (NumberPicker) view.findViewById(R.id.numberPMin);
        pSec = (NumberPicker) view.findViewById(R.id.numberPSec);
        pHour.setMinValue(0);
        pHour.setMaxValue(23);
        pMin.setMinValue(0);
        // The top of the minute picker is the XML maximum, so minutes cannot exceed it here,
        // unlike the typed fields of TimePickerCustPref.
        pMin.setMaxValue(maxMinutes);
        pSec.setMinValue(0);
        pSec.setMaxValue(59);
        // Set the current value in the picker
        Long Mills = Long.parseLong(getSharedPreferences().getString(getKey(), DEFAULT_MILLS_CUST));
        pHour.setValue(millsToHoursV11(Mills));
        pMin.setValue(millsToMinsV11(Mills));
        pSec.setValue(millsToSecsV11(Mills));
        /** --------------- Mode/Off Values ------------------ **/
        if (!showHour) {
            final TextView tHour = (TextView) view.findViewById(R.id.textVHour);
            tHour.setVisibility(View.GONE);
            final TextView tdots = (TextView) view.findViewById(R.id.dotHM);
            tdots.setVisibility(View.GONE);
            // The hidden picker still holds the loaded hour and onDialogClosed reads it, so stored
            // hours survive saving.
            pHour.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDialogClosed(boolean okToSave) {
        super.onDialogClosed(okToSave);
        // When the user selects "OK"
        if (okToSave) {
            // Focus is cleared first so that a value typed into a picker's text field is committed
            // before getValue.
            pHour.clearFocus();
            pMin.clearFocus();
            pSec.clearFocus();
            long vHour = pHour.getValue();
            long vMin = pMin.getValue();
            long vSec = pSec.getValue();
            long Mills = toMillsV11(vHour, vMin, vSec);
            if (Mills == 0) Mills = 1000;
            // Example with minMinutes 5: 0 h 3 min 0 s is 180000 ms, below 300000, so 300000 is
            // saved and the alert is shown.
            if (Mills < minToMillsV11(minMinutes)) {
                Mills = minToMillsV11(minMinutes);
                AlertDialog.Builder nBuilder = new AlertDialog.Builder(mContext);
                nBuilder.setTitle(R.string.alert_custVal_title);
                Resources res = mContext.getResources();
                String text = String.format(res.getString(R.string.alert_custValDay_summary), minMinutes);
                nBuilder.setMessage(text);
                nBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = nBuilder.create();
                alertDialog.show();
            }
            // Saving runs whether or not the floor was applied; the alert only informs the user.
            SharedPreferences.Editor editor = getEditor();
            editor.putString(getKey(), "" + Mills);
            editor.commit();
        }
    }

    public static long minToMillsV11(long lMin) {
        long Mills = 0;
        // Convert mins to Mills
        Mills = Mills + (lMin * 60 * 1000);
        return Mills;
    }

    /**
     * Same arithmetic as TimePickerCustPref.toMills.
     */
    public static long toMillsV11(long lHours, long lMins, long lSecs) {
        long Mills = 0;
        // Convert hours to Mills
        Mills = Mills + (lHours * 60 * 60 * 1000);
        // Convert mins to Mills
        Mills = Mills + (lMins * 60 * 1000);
        // Convert secs to Mills
        Mills = Mills + (lSecs * 1000);
        return Mills;
    }

    /**
     * Cast to int for NumberPicker.setValue. Hours wrap at 24; minutes and seconds in the next two
     * helpers wrap at 60.
     */
    public static int millsToHoursV11(long Mills) {
        return (int) ((Mills / (1000 * 60 * 60)) % 24);
    }

    public static int millsToMinsV11(long Mills) {
        return (int) ((Mills / (1000 * 60)) % 60);
    }

    public static int millsToSecsV11(long Mills) {
        return (int) ((Mills / (1000)) % 60);
    }
}
