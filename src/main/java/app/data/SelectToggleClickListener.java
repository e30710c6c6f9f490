/*
 * Restores the date held in the activity into valueText when toggleC is pressed, replacing
 * whatever text was there. It unchecks the other two toggles. The activity reference is kept only
 * for its date field.
 */
package app.data;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvetix.personalaccountant.AmountUpdate;

/**
 * Checks only toggleC and puts the activity's date back into valueText, so the three
 * toggles act as one choice.
 */
public final class SelectToggleClickListener implements View.OnClickListener {
    public final AmountUpdate activity;
    public final ToggleButton toggleA;
    public final ToggleButton toggleB;
    public final ToggleButton toggleC;
    public final TextView valueText;

    public SelectToggleClickListener(final AmountUpdate activity, final ToggleButton toggleA, final ToggleButton toggleB, final ToggleButton toggleC, final TextView valueText) {
        this.activity = activity;
        this.toggleA = toggleA;
        this.toggleB = toggleB;
        this.toggleC = toggleC;
        this.valueText = valueText;
    }

    @Override
    public final void onClick(View view) {
        this.toggleA.setChecked(false);
        this.toggleB.setChecked(false);
        this.toggleC.setChecked(true);
        // activity.date is read at click time, so the value it holds at that moment is the one
        // shown.
        this.valueText.setText(this.activity.date);
    }
}
