/*
 * Runs when the backup-name dialog is confirmed. It resolves activity.folderUri as a document tree
 * and creates a .pab file there, named from the typed text plus buildTimestamp. It then passes the
 * new file's URI to backupTo. If the folder can't be resolved or no longer exists, the grants are
 * dropped, the saved folder is cleared and the folder picker is opened again.
 */
package app.data;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.calvetix.personalaccountant.AdminBackups2;
import com.calvetix.personalaccountant.R;

public final class CreateBackupClickListener implements DialogInterface.OnClickListener {
    public final AdminBackups2 activity;
    public final EditText editText;

    public CreateBackupClickListener(final AdminBackups2 activity, final EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri folderUri = Uri.parse(activity.folderUri);
        String name = editText.getText().toString();
        activity.selectedDir = DocumentFile.fromTreeUri(activity, folderUri);
        DocumentFile folder = activity.selectedDir;
        if (folder != null) {
            if (folder.exists()) {
                // An empty name becomes "PA_Backup", giving "PA_Backup" + timestamp + ".pab".
                if (name.equals("")) {
                    name = "PA_Backup";
                }
                DocumentFile file = folder.createFile("*/pab", name + activity.buildTimestamp() + ".pab");
                // When createFile returns null the method returns with no backup and no message.
                if (file != null) {
                    activity.backupTo(file.getUri());
                    return;
                }
                return;
            }
        }
        // Reached when fromTreeUri gives null or the folder no longer exists.
        Log.e(activity.logTag, activity.getString(R.string.noDir));
        // Both the read and the write grant are released, and the stored URI is cleared, so the
        // folder must be picked again.
        activity.getContentResolver().releasePersistableUriPermission(folderUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PrefsKt.setPreference("folder_uri1", "");
        Toast.makeText(activity, activity.getString(R.string.folderIsDel), Toast.LENGTH_SHORT).show();
        activity.openFolderPicker();
    }
}
