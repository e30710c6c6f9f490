/*
 * Makes pickButton the only checked toggle of the three, then opens a date picker that starts at
 * the current date. DateSetTextListener writes the chosen date into dateText. The listener needs
 * the activity both as the dialog's context and to build that callback.
 */
package app.data;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvetix.personalaccountant.AmountUpdate;

import java.util.Calendar;

public final class DatePickerClickListener implements View.OnClickListener {
    public final AmountUpdate activity;
    public final TextView dateText;
    public final ToggleButton pickButton;
    public final ToggleButton toggleA;
    public final ToggleButton toggleC;

    public DatePickerClickListener(final AmountUpdate activity, final ToggleButton toggleA, final ToggleButton pickButton, final ToggleButton toggleC, final TextView dateText) {
        this.activity = activity;
        this.toggleA = toggleA;
        this.pickButton = pickButton;
        this.toggleC = toggleC;
        this.dateText = dateText;
    }

    @Override
    public final void onClick(View view) {
        // Unchecking the other two keeps the three toggles behaving as a single choice.
        this.toggleA.setChecked(false);
        this.pickButton.setChecked(true);
        this.toggleC.setChecked(false);
        Calendar calendar = Calendar.getInstance();
        // The picker starts at today, with the zero-based month; DateSetTextListener writes the
        // chosen date to dateText.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity, new DateSetTextListener(this.activity, this.dateText), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
