/*
 * Drives the export button of ledger screens under Robolectric and reads each written .xls back
 * with Apache POI to compare its rows. Before each test a documents provider is registered and the
 * store is seeded. export() fills in the name dialog and hands its result back to Amounts, and
 * sheet() turns the first sheet into strings that are checked against HEADER and the expected
 * lines. The tests cover asking for a folder on API 29 and newer, writing under PA_Excel below API
 * 29, and asking for a folder again once the chosen one has been deleted.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.PrefsKt;
import documents.StorageDocumentsProvider;

/** Export of a ledger's entries, or of all entries, to .xls. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Before
    public void setUp() throws Exception {
        // Registered before the seeding, so both are in place before any test launches its first
        // screen.
        StorageDocumentsProvider.register(RuntimeEnvironment.getApplication());
        // The ledgers and entries that the expected sheet rows list, such as ledger "Home" with
        // its two entries, come from this seed.
        BackupTest.seed();
    }

    /** Export button, name typed into OneFildMultiUse, its answer handed back to Amounts. */
    static void export(Amounts amounts, String name, boolean dateSuffix) {
        amounts.findViewById(R.id.btnExportExcel).performClick();
        OneFildMultiUse dialog = Screens.next(amounts);
        // Save stays disabled until a name has been typed.
        assertFalse(dialog.findViewById(R.id.btnOneSaveFild).isEnabled());
        ((EditText) dialog.findViewById(R.id.edtxtOneFildVal)).setText(name);
        ((CheckBox) dialog.findViewById(R.id.chbAddDateToName)).setChecked(dateSuffix);
        dialog.findViewById(R.id.btnOneSaveFild).performClick();
        // The dialog was started for a result, and Robolectric does not deliver that result by
        // itself; the result code and intent the dialog set are passed to Amounts by hand, and
        // without this Amounts never sees the name.
        ShadowActivity.IntentForResult asked = shadowOf(amounts).getNextStartedActivityForResult();
        shadowOf(amounts).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Each row of the first sheet as "row: cells". */
    static List<String> sheet(File xls) throws Exception {
        List<String> rows = new ArrayList<>();
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            for (Row row : book.getSheetAt(0)) {
                // getRowNum is zero-based and iterating the sheet skips rows that were never
                // created, so gaps show up as jumps in the numbers; each cell is added through its
                // toString.
                StringBuilder line = new StringBuilder(row.getRowNum() + ":");
                row.forEach(cell -> line.append(' ').append(cell));
                rows.add(line.toString());
            }
        }
        return rows;
    }

    /**
     * The header sits at row index 1, so no created row comes before it.
     */
    static final String HEADER = "1: No. Entry ID Description Date Category Type Amount";

    Amounts ledger(Files files, int row) {
        // Clicking a ledger opens its entries screen, which Screens.next returns.
        shadowOf((ListView) files.findViewById(R.id.lvFiles)).performItemClick(row);
        return Screens.next(files);
    }

    @Test
    public void exportOnApi29AndNewerAsksForAFolderOnceThenWritesIntoIt() throws Exception {
        Files files = Screens.next(Screens.launch());
        Amounts amounts = ledger(files, 1);
        assertEquals("Home", amounts.getTitle());
        // With no folder chosen yet, this first export only asks for one; pick answers that
        // request with the "Excel" tree, and the second export writes the file.
        export(amounts, "Report", false);
        BackupTest.pick(amounts, BackupTest.PICK_FOLDER, BackupTest.tree("Excel"));
        export(amounts, "Report", false);
        assertEquals("File saved", ShadowToast.getTextOfLatestToast());
        List<String> rows = sheet(new File(BackupTest.folder("Excel"), "Report.xls"));
        // Entries are listed newest date first, and the total sits one row below the last entry:
        // 100 + (-30.5) = 69.5 on row 5.
        assertEquals(List.of(HEADER, "2: 1 2 Home fuel 2/1/2024 General Outgoings -30.5",
                "3: 2 1 Home pay 1/1/2024 General Income 100", "5: 69.5"), rows);
        // A monthly backup is expected to land in the same chosen folder, next to Report.xls.
        BackupTest.backUp(BackupTest.settingsButton(files, R.id.btnSAdminPack), "Monthly");
        assertEquals(2, BackupTest.folder("Excel").list().length);
    }

    @Test
    public void exportBelowApi29WritesUnderPA_Excel() throws Exception {
        // Forcing SDK_INT to 28 takes the pre-29 path, which also needs external storage to report
        // as mounted.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 28);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Amounts all = BackupTest.settingsButton(Screens.next(Screens.launch()), R.id.btnSAdminALLOp);
        export(all, "All", true);
        Calendar c = Calendar.getInstance();
        // The date suffix is day-month-year without zero padding, and one is added because
        // Calendar months start at 0; on 5 March 2024 the file is "All_5-3-2024.xls".
        String date = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
        List<String> rows = sheet(new File(BackupTest.folder("PA_Excel"), "All_" + date + ".xls"));
        // Six rows: the header, four entries on rows 2 to 5, and the total 139 on row 7.
        assertEquals(6, rows.size());
        assertEquals(HEADER, rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("2: 1 4 Car fuel"));
        assertTrue(rows.get(4), rows.get(4).startsWith("5: 4 1 Home pay"));
        assertEquals("7: 139", rows.get(5));
    }

    @Test
    public void aDeletedFolderClearsTheSettingAndReopensThePicker() {
        Amounts amounts = ledger(Screens.next(Screens.launch()), 0);
        export(amounts, "Report", false);
        BackupTest.pick(amounts, BackupTest.PICK_FOLDER, BackupTest.tree("Gone"));
        // Removing the folder behind the saved tree makes the next export fail its folder check.
        BackupTest.folder("Gone").delete();
        // Clearing the toasts means the next assertion sees only the toast from this export.
        ShadowToast.reset();
        export(amounts, "Report", false);
        assertEquals(amounts.getString(R.string.folderIsDel), ShadowToast.getTextOfLatestToast());
        // The saved "folder_uri1" setting is reset to empty and the persisted permission is
        // released, so the next export opens the picker again, which the pick below answers.
        assertEquals("", PrefsKt.getPreference("folder_uri1", ""));
        assertTrue(amounts.getContentResolver().getPersistedUriPermissions().isEmpty());
        BackupTest.pick(amounts, BackupTest.PICK_FOLDER, BackupTest.tree("Gone"));
        export(amounts, "Report", false);
        assertTrue(new File(BackupTest.folder("Gone"), "Report.xls").exists());
    }
}
