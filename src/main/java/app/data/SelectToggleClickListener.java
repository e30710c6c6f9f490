package app.data;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvetix.personalaccountant.AmountUpdate;

import java.util.Objects;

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

    public SelectToggleClickListener(final AmountUpdate activity_, final ToggleButton toggleButton, final ToggleButton toggleButton2, final ToggleButton toggleButton3, final TextView textView) {
        this.activity = activity_;
        this.toggleA = toggleButton;
        this.toggleB = toggleButton2;
        this.toggleC = toggleButton3;
        this.valueText = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Objects.requireNonNull(this.activity);
        this.toggleA.setChecked(false);
        this.toggleB.setChecked(false);
        this.toggleC.setChecked(true);
        this.valueText.setText(this.activity.date);
    }
}
