/*
 * EditTextPreference that shows the c_time_picker layout and stores a duration under its key as a
 * string of milliseconds. onBindDialogView reads the stored string, or the XML default, shows its
 * hour, minute and second parts as hints, and keeps the value in Gap. onDialogClosed parses the
 * typed fields, takes any blank part from Gap, checks the result against the XML bounds and writes
 * it back. The hour field appears only when showHour is set in XML, and the static converters are
 * shared with TimePickerCustAW.
 */
package com.test.auto3gPro.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norteto.auto3gPro.R;

public class TimePickerCustPref extends EditTextPreference {
    // Preference XML PARAM
    private String DEFAULT_MILLS_CUST = "0"; // Value by Default as long
    int minMinutes = 0;
    int maxMinutes = 59;
    /**
     * Not read from XML, so the hour bound checked in onDialogClosed is always 23.
     */
    int maxHours = 23;
    boolean showHour = false;
    EditText eHour;
    EditText eMin;
    EditText eSec;
    long Gap = 0;
    Context mContext;

    public TimePickerCustPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Set the dialog layout "c_time_picker" to this preference
        setDialogLayoutResource(R.layout.c_time_picker);
        // Attribute indices 0 to 3 give show-hours, maximum minutes, minimum minutes, and the
        // default millisecond string used when the key holds nothing.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimePickerCustom);
        showHour = a.getBoolean(0, false); // By default mHours is not showed
        maxMinutes = a.getInt(1, 59); // from xml preferences
        minMinutes = a.getInt(2, 0); // from xml preferences
        DEFAULT_MILLS_CUST = a.getString(3);
        a.recycle();
    }

    @Override
    public void onBindDialogView(View view) {
        eHour = (EditText) view.findViewById(R.id.eTHour);
        eMin = (EditText) view.findViewById(R.id.eTMin);
        eSec = (EditText) view.findViewById(R.id.eTSec);
        // Gap keeps the loaded value so that any field left empty on OK keeps its old part.
        long Mills = Long.parseLong(getSharedPreferences().getString(getKey(), DEFAULT_MILLS_CUST));
        eHour.setHint("" + String.format("%02d", millsToHours(Mills)));
        eMin.setHint("" + String.format("%02d", millsToMins(Mills)));
        eSec.setHint("" + String.format("%02d", millsToSecs(Mills)));
        Gap = Mills;
        /** --------------- Mode/Off Values ------------------ **/
        if (!showHour) {
            final TextView tHour = (TextView) view.findViewById(R.id.textVHour);
            tHour.setVisibility(View.GONE);
            final TextView tdots = (TextView) view.findViewById(R.id.dotHM);
            tdots.setVisibility(View.GONE);
            eHour.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDialogClosed(boolean okToSave) {
        super.onDialogClosed(okToSave);
        // When the user selects "OK"
        if (okToSave) {
            eHour.clearFocus();
            eMin.clearFocus();
            eSec.clearFocus();
            // vHour stays 0 when hours are hidden, so the saved value then holds only minutes and
            // seconds, even if Gap had hours.
            long vHour = 0;
            long vMin;
            long vSec;
            try {
                vSec = Long.parseLong(eSec.getText().toString());
            } catch (Exception e) {
                vSec = millsToSecs(Gap); // Take the current value
            }

            try {
                vMin = Long.parseLong(eMin.getText().toString());
            } catch (Exception e) {
                vMin = millsToMins(Gap); // Take the current value
            }

            if (showHour) {
                try {
                    vHour = Long.parseLong(eHour.getText().toString());
                } catch (Exception e) {
                    vHour = millsToHours(Gap); // Take the current value
                }
            }

            // Starting from Gap means a rejected entry shows an alert and rewrites the previous
            // value unchanged.
            long Mills = Gap;
            // With hours shown, only a minimum for minutes and a maximum for hours are checked;
            // without hours, minutes must lie in minMinutes..maxMinutes. With bounds 1..59, typing
            // 0 min 30 s fails and Gap is kept.
            if (showHour) // --------- Avec Heures -----------
                if (vMin >= minMinutes && vHour <= maxHours) {
                    Mills = toMills(vHour, vMin, vSec);
                    // An accepted all-zero entry is stored as 1000 ms, one second.
                    if (Mills == 0) Mills = 1000;
                } else {
                    AlertDialog.Builder nBuilder = new AlertDialog.Builder(mContext);
                    nBuilder.setTitle(R.string.alert_custVal_title);
                    Resources res = mContext.getResources();
                    String text = String.format(res.getString(R.string.alert_custValDay_summary), minMinutes);
                    nBuilder.setMessage(text);
                    // The button listener is empty; the button only dismisses the alert.
                    nBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    nBuilder.create().show();
                }
            else // --------- Sans Heures -----------
                if (vMin >= minMinutes && vMin <= maxMinutes) {
                    Mills = toMills(vHour, vMin, vSec);
                    if (Mills == 0) Mills = 1000;
                } else {
                    AlertDialog.Builder nBuilder = new AlertDialog.Builder(mContext);
                    nBuilder.setTitle(R.string.alert_custVal_title);
                    Resources res = mContext.getResources();
                    String text = String.format(res.getString(R.string.alert_custVal_summary), minMinutes, maxMinutes);
                    nBuilder.setMessage(text);
                    nBuilder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    nBuilder.create().show();
                }

            SharedPreferences.Editor editor = getEditor();
            editor.putString(getKey(), "" + Mills);
            editor.commit();
        }
    }

    /**
     * Example: 1 h 2 min 3 s gives 3600000 + 120000 + 3000 = 3723000 ms.
     */
    public static long toMills(long lHours, long lMins, long lSecs) {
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
     * Whole days are dropped, so 90000000 ms gives 1. The minute and second helpers wrap at 60 the
     * same way, so 3723000 ms gives 2 and 3.
     */
    public static long millsToHours(long Mills) {
        return (Mills / (1000 * 60 * 60)) % 24;
    }

    public static long millsToMins(long Mills) {
        return (Mills / (1000 * 60)) % 60;
    }

    public static long millsToSecs(long Mills) {
        return (Mills / (1000)) % 60;
    }
}
