package app.data;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvetix.personalaccountant.AmountUpdate;

import java.util.Calendar;

/**
 * Checks only toggleA and fills dateText with today's date.
 */
public final class TodayDateClickListener implements View.OnClickListener {
    public final TextView dateText;
    public final ToggleButton toggleA;
    public final ToggleButton toggleB;
    public final ToggleButton toggleC;

    public TodayDateClickListener(final ToggleButton toggleButton, final ToggleButton toggleButton2, final ToggleButton toggleButton3, final TextView textView) {
        this.toggleA = toggleButton;
        this.toggleB = toggleButton2;
        this.toggleC = toggleButton3;
        this.dateText = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int instanceId = AmountUpdate.DEFAULT_ID;
        this.toggleA.setChecked(true);
        this.toggleB.setChecked(false);
        this.toggleC.setChecked(false);
        Calendar instance = Calendar.getInstance();
        int i = instance.get(1);
        // Calendar months start at zero, so one is added; the text is day/month/year without
        // padding, and month index 2 shows as 3.
        int i2 = instance.get(2) + 1;
        this.dateText.setText(instance.get(5) + "/" + i2 + "/" + i);
    }
}
