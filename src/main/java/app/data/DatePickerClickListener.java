package app.data;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvetix.personalaccountant.AmountUpdate;

import java.util.Calendar;
import java.util.Objects;

/**
 * Leaves the pick button as the only checked toggle of the three, then shows a date picker that
 * starts at today.
 */
public final class DatePickerClickListener implements View.OnClickListener {
    public final AmountUpdate activity;
    public final TextView dateText;
    public final ToggleButton pickButton;
    public final ToggleButton toggleA;
    public final ToggleButton toggleC;

    public DatePickerClickListener(final AmountUpdate activity_, final ToggleButton toggleButton, final ToggleButton toggleButton2, final ToggleButton toggleButton3, final TextView textView) {
        this.activity = activity_;
        this.toggleA = toggleButton;
        this.pickButton = toggleButton2;
        this.toggleC = toggleButton3;
        this.dateText = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Objects.requireNonNull(this.activity);
        this.toggleA.setChecked(false);
        this.pickButton.setChecked(true);
        this.toggleC.setChecked(false);
        Calendar instance = Calendar.getInstance();
        // Fields 1, 2 and 5 are the year, the zero-based month and the day of month;
        // DateSetTextListener writes the chosen date to dateText.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity, new DateSetTextListener(this.activity, this.dateText), instance.get(1), instance.get(2), instance.get(5));
        datePickerDialog.show();
    }
}
