package app.data;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetix.personalaccountant.AdminBackups2;

/**
 * Asks for a backup name only when the saved folder passes hasPersistedPermission; otherwise the click does
 * nothing.
 */
public final class BackupNameClickListener implements View.OnClickListener {
    public final AdminBackups2 activity;

    public BackupNameClickListener(final AdminBackups2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The saved folder is copied into folderUri so that CreateBackupClickListener reads the
        // same URI when the dialog is confirmed.
        String savedUri = PrefsKt.getPreference("folder_uri1", "");
        activity.folderUri = savedUri;
        if (activity.hasPersistedPermission(savedUri)) {
            // The vertical layout stacks the label above the name field.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(16, 16, 16, 16);
            TextView textView = new TextView(activity);
            textView.setText("\u0627\u0633\u0645 \u0645\u0644\u0641 \u0627\u0644\u0646\u0633\u062e\u0629 \u0627\u0644\u0627\u062d\u062a\u064a\u0627\u0637\u064a\u0629");
            textView.setTextSize(16.0f);
            linearLayout.addView(textView);
            EditText editText = new EditText(activity);
            editText.setTextSize(16.0f);
            linearLayout.addView(editText);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(linearLayout);
            // The button gets the EditText itself, so the name is read when the button is pressed,
            // not now.
            builder.setPositiveButton("\u062d\u0641\u0638", new CreateBackupClickListener(activity, editText));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
