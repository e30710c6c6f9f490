/*
 * Robolectric tests that drive the backup screens from the ledger list through Settings. On API 29
 * and newer a folder is first chosen in the document-tree picker, and below that the fixed
 * PA_BackUps folder is used. Each test starts from two seeded ledgers and answers the pickers by
 * hand with URIs of the registered storage provider. It then compares backup files byte for byte
 * with the live database. Restores are judged by the ledger list they leave, by the safety copy
 * taken first, and by the toasts shown when a step fails.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import app.data.AccountStore;
import app.data.PrefsKt;
import documents.StorageDocumentsProvider;

/** Database backup and restore, through the document tree on API 29+ and PA_BackUps below. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Action the folder picker must carry; pick asserts it before answering.
     */
    static final String PICK_FOLDER = Intent.ACTION_OPEN_DOCUMENT_TREE;

    AccountStore store;

    @Before
    public void setUp() throws SQLException {
        // Registered before each test so the tree and document URIs built below, with their
        // primary: ids, can be resolved during backup and restore.
        StorageDocumentsProvider.register(RuntimeEnvironment.getApplication());
        // Kept in a field so tests can change the database behind the screens and see the effect
        // after a restore.
        store = seed();
    }

    /** Two ledgers with an income and an outgoing entry each. */
    static AccountStore seed() throws SQLException {
        // Admin number 1, the same default the screens read from the adminNo preference.
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication(), 1).open();
        for (String name : new String[]{"Home", "Car"}) {
            // Each ledger ends with 100 - 30.5 = 69.5, the total the ledger list shows for it.
            int id = addLedger(store, name);
            store.insertEntry(name + " pay", "1/1/2024", 1, 100, id, "in");
            store.insertEntry(name + " fuel", "2/1/2024", 1, -30.5, id, "out");
        }
        return store;
    }

    static int addLedger(AccountStore store, String name) {
        ContentValues values = new ContentValues();
        values.put("_filename", name);
        values.put("_fdate", "1/1/2024");
        // Writes straight to filestable without any screen and returns the new row id; a ledger
        // added this way has no entries, so its total is 0.
        return (int) store.db.insert("filestable", null, values);
    }

    /** A folder under external storage, as a tree URI of the storage provider ("" is the volume root). */
    static Uri tree(String folder) {
        // Creates the folder first so the picked folder exists on disk; with "" the id is just
        // primary:, the volume root, which the screens refuse.
        folder(folder).mkdirs();
        return DocumentsContract.buildTreeDocumentUri(StorageDocumentsProvider.AUTHORITY, "primary:" + folder);
    }

    /** Answers the picker that the screen started last, after checking it is the one expected. */
    static void pick(Activity screen, String action, Uri answer) {
        // Takes the recorded start off the queue, so each pick answers one started picker once.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(action, picker.intent.getAction());
        // Replies as the user would, with RESULT_OK and the chosen URI as the result data.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(answer));
    }

    static <T extends Activity> T settingsButton(Files files, int button) {
        // Opens Settings from the ledger list menu, taps one button and returns whatever screen it
        // started, typed by the caller.
        shadowOf(files).clickMenuItem(R.id.SETTINGS);
        SettingsY settings = Screens.next(files);
        settings.findViewById(button).performClick();
        return Screens.next(settings);
    }

    static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    static byte[] bytes(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    static byte[] database() throws Exception {
        // Read whole so a backup can be compared with it byte for byte.
        return bytes(RuntimeEnvironment.getApplication().getDatabasePath("acountentDB"));
    }

    static String ledgers(Files files) {
        // Returns to the ledger list first, then reads its rows as name | date | total.
        Screens.back(files);
        return Screens.rows((ListView) files.findViewById(R.id.lvFiles)).toString();
    }

    AdminBackups2 backupsWithFolder(Files files, String name) {
        AdminBackups2 backups = settingsButton(files, R.id.btnSAdminPack);
        // Until a folder is chosen the backup button stays hidden; it shows only after the pick.
        assertEquals(View.GONE, backups.findViewById(R.id.btnBackup).getVisibility());
        backups.findViewById(R.id.btnSelectDir).performClick();
        pick(backups, PICK_FOLDER, tree(name));
        assertEquals(View.VISIBLE, backups.findViewById(R.id.btnBackup).getVisibility());
        return backups;
    }

    static void backUp(AdminBackups2 backups, String name) {
        backups.findViewById(R.id.btnBackup).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper, so the file exists before the
        // test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A document URI as the picker hands it back for one file. */
    static Uri document(String path) {
        // A single-file URI, unlike the folder URI that tree builds.
        return DocumentsContract.buildDocumentUri(StorageDocumentsProvider.AUTHORITY, "primary:" + path);
    }

    static void restore(AdminBackups2 backups, String folder, String file) {
        backups.findViewById(R.id.btnRestore).performClick();
        // Restore starts a single-document picker, not the folder picker.
        pick(backups, Intent.ACTION_OPEN_DOCUMENT, document(folder + "/" + file));
    }

    @Test
    public void backupsOnApi29AndNewerGoThroughTheChosenFolder() throws Exception {
        Files files = Screens.next(Screens.launch());
        AdminBackups2 backups = backupsWithFolder(files, "Backups");
        backUp(backups, "Monthly");
        String[] made = folder("Backups").list();
        assertEquals(1, made.length);
        // One file, named from the typed name plus a stamp of dashes and digits, ending in .pab.
        assertTrue(made[0], made[0].matches("Monthly[-0-9]+\\.pab"));
        assertArrayEquals(database(), bytes(new File(folder("Backups"), made[0])));

        // Changes after the backup: Car removed, Boat added with no entries; the list shows newer
        // ledgers first.
        store.db.delete("filestable", "_filename = ?", new String[]{"Car"});
        addLedger(store, "Boat");
        assertEquals("[Boat | 1/1/2024 | 0, Home | 1/1/2024 | 69.5]", ledgers(files));
        // The restore brings Car back and drops Boat, so the database matches the backup again.
        restore(backups, "Backups", made[0]);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("[Car | 1/1/2024 | 69.5, Home | 1/1/2024 | 69.5]", ledgers(files));
    }

    @Test
    public void emptyNameBacksUpAsPABackupAndRestoreKeepsTheOldDatabaseFirst() throws Exception {
        AdminBackups2 backups = backupsWithFolder(Screens.next(Screens.launch()), "Backups");
        backUp(backups, "");
        String backup = folder("Backups").list()[0];
        // An empty name falls back to the PA_Backup prefix.
        assertTrue(backup, backup.matches("PA_Backup[-0-9]+\\.pab"));

        addLedger(store, "Boat");
        byte[] before = database();
        restore(backups, "Backups", backup);
        // Before restoring, the current database is saved in the same folder as a BeforeRestore
        // file, byte for byte as it was.
        File[] kept = folder("Backups").listFiles((dir, name) -> name.startsWith("BeforeRestore"));
        assertEquals(1, kept.length);
        assertArrayEquals(before, bytes(kept[0]));
        // Boat was added after the backup, so its absence shows the restore went through.
        assertEquals(0, store.db.query("filestable", null, "_filename = 'Boat'", null, null, null, null).getCount());

        // With the live file gone the safety copy cannot be made, so the restore stops with a
        // toast and the database is not created again.
        assertTrue(live().delete());
        restore(backups, "Backups", backup);
        assertEquals("Backup before restore failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(live().exists());
    }

    /** The live database file; once deleted, the safety backup before a restore cannot read it and fails. */
    static File live() {
        return RuntimeEnvironment.getApplication().getDatabasePath("acountentDB");
    }

    @Test
    public void aRestoreWhoseReadingBreaksOffLeavesTheDatabase() throws Exception {
        AdminBackups2 backups = backupsWithFolder(Screens.next(Screens.launch()), "Backups");
        backUp(backups, "Monthly");
        String backup = folder("Backups").list()[0];
        byte[] before = database();
        // the chosen file breaks off after its first bytes, with an error that carries no message
        shadowOf(backups.getContentResolver()).registerInputStream(document("Backups/" + backup), new InputStream() {
            // Gives 100 zero bytes, then throws on the 101st read, when left has reached 0.
            int left = 100;

            @Override
            public int read() throws IOException {
                if (left-- <= 0) throw new IOException();
                return 0;
            }
        });
        restore(backups, "Backups", backup);
        // With no message the toast shows the exception's class name, and the live database keeps
        // its old bytes.
        assertEquals("java.io.IOException", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, database());
    }

    @Test
    public void aDeletedFolderClearsTheSettingAndReopensThePicker() throws Exception {
        AdminBackups2 backups = backupsWithFolder(Screens.next(Screens.launch()), "Gone");
        // The chosen folder is removed from disk, then a backup is tried.
        folder("Gone").delete();
        backUp(backups, "Monthly");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.folderIsDel), ShadowToast.getTextOfLatestToast());
        // Both the saved folder setting and its persisted permission are cleared, and the folder
        // picker is started again.
        assertEquals("", PrefsKt.getPreference("folder_uri1", ""));
        assertTrue(backups.getContentResolver().getPersistedUriPermissions().isEmpty());
        pick(backups, PICK_FOLDER, tree("Gone"));

        backups.findViewById(R.id.btnRestore).performClick();
        // The restore picker is already open when the folder vanishes, so the missing folder is
        // found when the result arrives; the toast is reset so only the new one counts.
        ShadowActivity.IntentForResult picker = shadowOf(backups).getNextStartedActivityForResult();
        folder("Gone").delete();
        ShadowToast.reset();
        shadowOf(backups).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document("x.pab")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.folderIsDel), ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsKt.getPreference("folder_uri1", ""));
        pick(backups, PICK_FOLDER, tree("Gone"));
    }

    @Test
    public void rootFolderIsRefusedByBackupsAndExport() {
        Files files = Screens.next(Screens.launch());
        AdminBackups2 backups = settingsButton(files, R.id.btnSAdminPack);
        backups.findViewById(R.id.btnSelectDir).performClick();
        // Picking the volume root is refused and the backup button stays hidden.
        pick(backups, PICK_FOLDER, tree(""));
        assertEquals("Cannot use root folder!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, backups.findViewById(R.id.btnBackup).getVisibility());

        // Export from the all-entries screen refuses the root the same way and saves no folder.
        Amounts amounts = settingsButton(files, R.id.btnSAdminALLOp);
        ExportTest.export(amounts, "All", true);
        pick(amounts, PICK_FOLDER, tree(""));
        assertEquals("Cannot use root folder!", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsKt.getPreference("folder_uri1", ""));
    }

    @Test
    public void backupsBelowApi29UsePA_BackUps() throws Exception {
        // Makes the screens take the pre-29 path; the mounted state lets PA_BackUps be written.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 28);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files files = Screens.next(Screens.launch());
        // Below 29 the same Settings button opens AdminBackups, whose backup button is shown at
        // once.
        AdminBackups backups = settingsButton(files, R.id.btnSAdminPack);
        backups.findViewById(R.id.btnBackup).performClick();
        assertEquals("Backup Successful!", ShadowToast.getTextOfLatestToast());
        File[] made = folder("PA_BackUps").listFiles();
        assertEquals(1, made.length);
        assertArrayEquals(database(), bytes(made[0]));

        store.db.delete("filestable", "_filename = ?", new String[]{"Car"});
        assertEquals("[Home | 1/1/2024 | 69.5]", ledgers(files));
        backups.findViewById(R.id.btnRestore).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The restore list shows file names; item 0 is the only backup.
        assertEquals(made[0].getName(), list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertEquals("Import Successful!", ShadowToast.getTextOfLatestToast());
        // The BeforeRestore_ safety copy sits next to the backup it restored from.
        assertEquals(1, folder("PA_BackUps").list((dir, name) -> name.startsWith("BeforeRestore_")).length);
        assertEquals("[Car | 1/1/2024 | 69.5, Home | 1/1/2024 | 69.5]", ledgers(files));

        // Same failure as on the newer path: no live file, no safety copy, no restore.
        assertTrue(live().delete());
        backups.findViewById(R.id.btnRestore).performClick();
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("Backup before restore failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(live().exists());
    }
}
