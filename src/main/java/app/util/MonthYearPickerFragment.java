/*
 * Builds a month-and-year picker as a DialogFragment. Two NumberPickers start at the current month
 * and year and sit side by side in a centred horizontal layout. On OK their values go to the
 * listener given through setListener. The listener is a plain field and is kept in neither the
 * arguments nor the saved state, so it must be set on the instance that is shown.
 */
package app.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Dialog with a month picker and a year picker. On "OK" the listener receives
 * {@code onDateSet(null, year, month, 0)} with the month counted from 1 (January) to 12.
 */
public class MonthYearPickerFragment extends DialogFragment {

    private static final String[] MONTHS = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };
    /**
     * The year picker spans this many years on each side of the current year: 21 choices from year
     * − 10 to year + 10.
     */
    private static final int YEAR_RANGE = 10;

    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // setDisplayedValues needs one label per value, so MONTHS must keep exactly 12 entries to
        // match the range 1 to 12.
        monthPicker.setDisplayedValues(MONTHS);
        // Calendar.MONTH counts from 0, so adding 1 puts the current month on the picker's 1-based
        // scale.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(year - YEAR_RANGE);
        yearPicker.setMaxValue(year + YEAR_RANGE);
        yearPicker.setValue(year);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, OK only closes the dialog.
                        if (listener != null) {
                            // There is no DatePicker here, so the view argument is null and the
                            // day is always 0.
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }
}
