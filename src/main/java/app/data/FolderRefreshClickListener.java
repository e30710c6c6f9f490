/*
 * Opens the folder picker again on click with no permission check, so a new backup folder can be
 * chosen even when the saved one is still usable.
 */
package app.data;

import android.view.View;

import com.calvetix.personalaccountant.AdminBackups2;

public final class FolderRefreshClickListener implements View.OnClickListener {
    public final AdminBackups2 activity;

    public FolderRefreshClickListener(final AdminBackups2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.openFolderPicker();
    }
}
