/*
 * Backs up and restores the app's database file "acountentDB" through a folder the user picks with
 * the system document-tree picker. onCreate reads the folder URI stored under "folder_uri1" and
 * shows the backup and restore buttons only when one is stored. openFolderPicker starts the
 * picker, and onActivityResult under selectDirRequest keeps read/write access to the chosen tree
 * and saves its URI. A result under restoreRequest first writes a "BeforeRestore" copy of the
 * current database into the stored folder with backupTo. It then copies the chosen document into
 * app files with copyToAppFiles and overwrites the database file with that copy's bytes.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.data.BackupNameClickListener;
import app.data.FolderPickerClickListener;
import app.data.PrefsKt;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

public final class AdminBackups2 extends AppCompatActivity {

    public final String logTag = "LogTag";
    /**
     * Cached copy of the "folder_uri1" preference, where an empty string means no folder is
     * chosen; the restore branch parses it, so it must hold the stored tree URI by then.
     */
    public String folderUri = "";
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a folder pick
     * from a restore pick.
     */
    public final int selectDirRequest = 12123;
    public final int restoreRequest = 12563;
    /**
     * Set only in the restore branch from folderUri; null when that tree URI no longer resolves.
     */
    public DocumentFile selectedDir;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_backups); // load UI from XML layout file

        Button selectDirectory = findViewById(R.id.btnSelectDir);
        selectDirectory.setOnClickListener(v -> openFolderPicker()); // on click - run openFolderPicker() function
        // The empty default is the "no folder" marker, and hiding both buttons then keeps backup
        // and restore from running without a destination.
        folderUri = PrefsKt.getPreference("folder_uri1", "");
        if (Intrinsics.areEqual(folderUri, "")) {
            ((Button) findViewById(R.id.btnSelectDir)).setText(getString(R.string.selectBUD));
            findViewById(R.id.btnBackup).setVisibility(View.GONE);
            findViewById(R.id.btnRestore).setVisibility(View.GONE);
        } else {
            ((Button) findViewById(R.id.btnSelectDir)).setText(getString(R.string.changeBUD));
            findViewById(R.id.btnBackup).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRestore).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btnBackup).setOnClickListener(new BackupNameClickListener(this));
        findViewById(R.id.btnRestore).setOnClickListener(new FolderPickerClickListener(this));
    }

    /** Writes the database to the document; false when it could not be written. */
    public final boolean backupTo(Uri uri) {
        ParcelFileDescriptor pfd;
        // getDatabasePath only builds the file's path; readBytes below loads the whole file into
        // memory and throws if it is missing.
        File backupDB = getApplication().getDatabasePath("acountentDB");
        try {
            // Mode "w" opens the document for writing; a null descriptor skips the copy and falls
            // through to return false.
            pfd = getContentResolver().openFileDescriptor(uri, "w");
            if (pfd != null) {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                    try {
                        fileOutputStream.write(FilesKt.readBytes(backupDB));
                        Toast.makeText(this, getString(R.string.Done), Toast.LENGTH_SHORT).show();
                        // Returning inside the try still runs both finally blocks, closing the
                        // stream and then the descriptor.
                        return true;
                    } finally {
                        fileOutputStream.close();
                    }
                } finally {
                    pfd.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need RESULT_OK, so a cancelled picker changes nothing.
        if (resultCode == RESULT_OK && requestCode == selectDirRequest) {
            String uriString;
            Uri treeUri = data == null ? null : data.getData();

            if (treeUri == null) {
                return;
            }

            Log.i(logTag, "got uri: " + treeUri);
            String temp = Uri.decode(treeUri.toString());
            // A decoded tree URI that ends in ':' names a whole volume, such as
            // ".../tree/primary:", while a subfolder like "primary:Backups" passes, so only volume
            // roots are refused.
            if (StringsKt.endsWith(temp, ":", false)) {
                Toast.makeText(AdminBackups2.this,
                        "Cannot use root folder!",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // persist access permissions
            getContentResolver()
                    .takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uriString = treeUri.toString();

            // save to shared prefs
            PrefsKt.setPreference("folder_uri1", uriString);


            ((Button) findViewById(R.id.btnSelectDir)).setText(getString(R.string.changeBUD));
            findViewById(R.id.btnBackup).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRestore).setVisibility(View.VISIBLE);
            // Re-reading the preference leaves folderUri equal to the uriString just saved.
            folderUri = PrefsKt.getPreference("folder_uri1", "");
        } else if (resultCode == RESULT_OK && requestCode == restoreRequest) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            // The backup folder comes from the stored preference, while uri, the result's data, is
            // the backup document chosen for restoring.
            selectedDir = DocumentFile.fromTreeUri(AdminBackups2.this, Uri.parse(folderUri));
            // When the stored folder is gone or is not a directory, its grant is released, the
            // preference is cleared and the picker is reopened; the restore does not go on.
            if (selectedDir == null || !selectedDir.isDirectory()) {

                // null if folder is deleted
                Log.e(logTag, getString(R.string.noDir));
                String uriString = folderUri;
                // revoke permissions
                getContentResolver().releasePersistableUriPermission(Uri.parse(uriString),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                PrefsKt.setPreference("folder_uri1", "");

                Toast.makeText(this, getString(R.string.folderIsDel), Toast.LENGTH_SHORT).show();
                openFolderPicker();
                return;
            }
            // The safety copy's name carries buildTimestamp, so each restore leaves its own file
            // next to earlier ones.
            DocumentFile file = selectedDir.createFile("*/pab", "BeforeRestore" + buildTimestamp() + ".pab");
            if (file != null) {
                // run function to write backup to user selected directory; without it nothing is restored
                if (!backupTo(file.getUri())) {
                    Toast.makeText(this, "Backup before restore failed!", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // If the file cannot be created, the restore is dropped without a message.
                return;
            }
            String message;
            try {
                // copy the chosen backup into the app's files
                Intrinsics.checkNotNull(uri);
                // The copy is written to files/mFiles under the provider's display name, and an
                // existing file of that name is overwritten.
                String localDB = copyToAppFiles(this, uri, "mFiles");
                File f = new File(localDB);

                // specify DB to replace & open DB
                File backupDB = getApplication().getDatabasePath("acountentDB");
                // Mode "rwt" truncates the database file, so after the write it holds exactly the
                // bytes of the restored copy.
                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(
                        Uri.fromFile(backupDB), "rwt");

                // A null descriptor ends the restore with no message, and the database is left
                // untouched.
                if (pfd == null) {
                    return;
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());

                    try {
                        fileOutputStream.write(FilesKt.readBytes(f));
                        // show success message
                        Toast.makeText(this, getString(R.string.Done), Toast.LENGTH_SHORT).show();
                    } finally {
                        fileOutputStream.close();
                    }
                } finally {
                    pfd.close();
                }
                // Only a failure reaches the toast below, which shows the exception's text.
                return;
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
                message = fileNotFoundException.toString();
            } catch (IOException ioException) {
                ioException.printStackTrace();
                message = ioException.toString();
            }

            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }// end of onActivityResult

    /**
     * Both branches build the same ACTION_OPEN_DOCUMENT_TREE intent and differ only in the log
     * line; the result comes back to onActivityResult under selectDirRequest.
     */
    public final void openFolderPicker(){
        // Choose a directory using the system's file picker.
        Intent intent;
        String uriString = PrefsKt.getPreference("folder_uri1", "");

        if (Intrinsics.areEqual(uriString, "")) {
            Log.w(logTag, "uri not stored");
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        } else {
            Log.w(logTag, "uri permission not stored");
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
        // Launching the document picker
        startActivityForResult(intent, selectDirRequest);
    }


    /**
     * Scans the persisted grants from index 0 through the last one and returns true only for an
     * exact string match that has both read and write; an empty list gives last = -1, skips the
     * loop and returns false.
     */
    public final boolean hasPersistedPermission(String uriString) {
        List<UriPermission> list = getContentResolver().getPersistedUriPermissions();
        int first = 0;
        int last = list.size() - 1;
        if (first <= last) {
            while (true) {
                String permissionUri = list.get(first).getUri().toString();
                if (Intrinsics.areEqual(permissionUri, uriString) && list.get(first).isWritePermission() && list.get(first).isReadPermission()) {
                    return true;
                }
                if (first == last) {
                    break;
                }
                first++;
            }
        }
        return false;
    }


    /** Copies the document into the app's files and returns the copy's path; throws when the copy fails. */
    public final String copyToAppFiles(Context ctx, Uri uri, String subdirName) throws IOException {
        String displayName = null;
        String fileSize = null;
        // Asks the provider for the document's display name and size; checkNotNull throws if the
        // provider returns no cursor.
        Cursor returnCursor = ctx.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);

        /*
         * Get the column indexes of the data in the Cursor,
         * move to the first row in the Cursor and get the data.
         */

        Intrinsics.checkNotNull(returnCursor);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        displayName = returnCursor.getString(nameIndex);
        if (displayName != null) {
            // keep only the final name component of the provider's display name
            displayName = new File(displayName).getName();
        }
        fileSize = Long.toString(returnCursor.getLong(sizeIndex));
        returnCursor.close();

        File file;
        // check if subdir is provided
        if (!Intrinsics.areEqual(subdirName, "")) {
            File dir = new File(ctx.getFilesDir().toString() + "/" + subdirName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            file = new File(ctx.getFilesDir().toString() + "/" + subdirName + "/" + displayName);
        } else {
            file = new File(ctx.getFilesDir().toString() + "/" + displayName);
        }

        // both streams are closed however the copy ends, and a failed copy is passed on, so that
        // no empty or partial file replaces the database
        try (InputStream inputStream = ctx.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(file)) {
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int len;

            while (true) {
                // openInputStream may return null, and checkNotNull turns that into an exception
                // that the catch below wraps as an IOException.
                Intrinsics.checkNotNull(inputStream);
                int read = inputStream.read(buf);
                len = read;
                if (read == -1) {
                    break;
                }
                outputStream.write(buf, 0, len);
            }

        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e));
            // Non-IO failures are wrapped, so callers only need to handle IOException.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }

        return file.getPath();
    }

    /**
     * MONTH counts from zero, hence the +1, and no field is zero-padded, so 9:05:07 gives "-9-5-7"
     * and the names do not sort by time as text.
     */
    public final String buildTimestamp() {
        String timestamp;
        Calendar cal = Calendar.getInstance();
        timestamp = cal.get(Calendar.YEAR) + "-"
                + (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.DAY_OF_MONTH) + "-"
                + cal.get(Calendar.HOUR_OF_DAY) + "-"
                + cal.get(Calendar.MINUTE) + "-"
                + cal.get(Calendar.SECOND);
        return timestamp;
    }

}
