/*
 * Negative button of the delete-file dialog: dismisses the dialog and finishes the owning file
 * menu without deleting anything.
 */
package com.calvetix.personalaccountant;

import android.content.DialogInterface;

public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteFileClickListener owner;
    public CancelDeleteListener(DeleteFileClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.menu.finish();
    }
}
