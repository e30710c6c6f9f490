package app.data;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;

import com.calvetix.personalaccountant.AdminBackups2;

/**
 * Opens the system document picker at the saved folder and delivers the result under
 * activity.restoreRequest.
 */
public final class FolderPickerClickListener implements View.OnClickListener {
    public final AdminBackups2 activity;

    public FolderPickerClickListener(final AdminBackups2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.hasPersistedPermission(activity.folderUri)) {
            Uri initialUri = Uri.parse(activity.folderUri);
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // read and write grants on the picked document
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, activity.restoreRequest);
        }
    }
}
