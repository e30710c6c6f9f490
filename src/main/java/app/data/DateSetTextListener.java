/*
 * Writes the date picked in a DatePickerDialog into one TextView; the activity argument is
 * accepted but not stored.
 */
package app.data;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calvetix.personalaccountant.AmountUpdate;

public class DateSetTextListener implements DatePickerDialog.OnDateSetListener {
    public final TextView textView;

    public DateSetTextListener(AmountUpdate activity, TextView tv) {
        this.textView = tv;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker's month is zero-based, so month 2 with day 5 shows as "5/3/" followed by the
        // year, with no zero padding.
        this.textView.setText(day + "/" + (month + 1) + "/" + year);
    }
}
