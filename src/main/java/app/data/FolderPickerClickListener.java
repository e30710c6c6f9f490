package app.data;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calvetix.personalaccountant.AdminBackups2;

/**
 * Opens the system document picker at the saved folder and delivers the result under
 * activity.restoreRequest.
 */
public final class FolderPickerClickListener implements View.OnClickListener {
    public final AdminBackups2 activity;

    public FolderPickerClickListener(final AdminBackups2 activity_) {
        this.activity = activity_;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AdminBackups2 activity = this.activity;
        if (activity.hasPersistedPermission(activity.folderUri)) {
            Uri initialUri = Uri.parse(activity.folderUri);
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.setType("*/*");
            intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
            intent.addCategory("android.intent.category.OPENABLE");
            // Flags 1 and 2 ask for read and write grants on the picked document.
            intent.addFlags(1);
            intent.addFlags(2);
            activity.startActivityForResult(intent, activity.restoreRequest);
        }
    }
}
