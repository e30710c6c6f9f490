/*
 * Makes toggleA the only checked toggle and writes the current date into dateText. The format is
 * day/month/year, the same one DateSetTextListener uses.
 */
package app.data;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

public final class TodayDateClickListener implements View.OnClickListener {
    public final TextView dateText;
    public final ToggleButton toggleA;
    public final ToggleButton toggleB;
    public final ToggleButton toggleC;

    public TodayDateClickListener(final ToggleButton toggleA, final ToggleButton toggleB, final ToggleButton toggleC, final TextView dateText) {
        this.toggleA = toggleA;
        this.toggleB = toggleB;
        this.toggleC = toggleC;
        this.dateText = dateText;
    }

    @Override
    public final void onClick(View view) {
        this.toggleA.setChecked(true);
        this.toggleB.setChecked(false);
        this.toggleC.setChecked(false);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so +1 is needed. Day 9 with month index 0 shows as "9/1/"
        // plus the year, with no zero padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        this.dateText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + month + "/" + year);
    }
}
