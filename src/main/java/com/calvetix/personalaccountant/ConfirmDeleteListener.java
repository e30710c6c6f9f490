/*
 * Positive button of the delete-file dialog: it deletes rows through the store owned by the file
 * menu, logs the deletion only when the file row went, shows a message and closes the menu on
 * success.
 */
package com.calvetix.personalaccountant;

import android.content.DialogInterface;
import android.widget.Toast;

import app.data.AccountStore;

// Deletes the file together with its amounts and records the operation.
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteFileClickListener owner;

    public ConfirmDeleteListener(DeleteFileClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast t;
        AccountStore db = owner.menu.database;
        // Amount rows are deleted whatever happens to the file delete below; their count only
        // chooses the logged description.
        int del1 = db.db.delete("acountenttable", "_file = ?", new String[]{String.valueOf(owner.fileId)});
        int del = db.db.delete("filestable", "_id = ?", new String[]{String.valueOf(owner.fileId)});
        if (del > 0) {
            String des;
            // The description records whether any amounts went with the file.
            if (del1 > 0) {
                des = db.context.getString(R.string.deleteFileWithAmounts);
            } else {
                des = db.context.getString(R.string.deleteFile);
            }
            db.insertOperation(des, 6, db.currentTime(), db.currentDate(), owner.fileName, null, db.userId, owner.fileId, -1);
            t = Toast.makeText(db.context, R.string.Done, Toast.LENGTH_SHORT);
        } else {
            t = Toast.makeText(db.context, "Error: 6", Toast.LENGTH_SHORT);
        }
        t.show();
        // On failure only the error message appears, and the menu stays open.
        if (del > 0) owner.menu.finish();
    }
}
