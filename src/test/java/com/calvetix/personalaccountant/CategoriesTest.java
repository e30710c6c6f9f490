/*
 * Robolectric tests of the category screen, reached from Settings or from the add and edit entry
 * screens. Categories are added and renamed through the NewCategory screen and deleted from a row
 * dialog. The screen's list and the entry screens' spinners are read back as id | name rows. The
 * first test also reads oprecorder to check that each change leaves one log row, in order.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.AccountStore;

/** Categories listed, added, renamed and deleted; "General" kept. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private static void add(AdminCategory admin, String name) {
        admin.findViewById(R.id.btnKaddNewKate).performClick();
        save(admin, name);
    }

    private static void save(AdminCategory admin, String name) {
        // Saving must finish the NewCategory screen before the list is read again.
        NewCategory dialog = Screens.next(admin);
        ((EditText) dialog.findViewById(R.id.edtxtKnewName)).setText(name);
        dialog.findViewById(R.id.btnKsave).performClick();
        assertTrue(dialog.isFinishing());
        Screens.back(admin);
    }

    /** Taps a row and picks item 0 (update) or 1 (delete) of the dialog it shows. */
    private static void pick(AdminCategory admin, int row, int item) {
        ListView list = admin.findViewById(R.id.lvKkategory);
        // The row tap opens a dialog; its list holds the update and delete items.
        list.performItemClick(null, row, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, 0);
    }

    private static List<String> rows(Activity admin) {
        // Rows read as id | name.
        return Screens.rows((ListView) admin.findViewById(R.id.lvKkategory));
    }

    @Test
    public void categoriesAreAddedRenamedDeletedAndLogged() throws Exception {
        Files files = Screens.next(Screens.launch());
        shadowOf(files).clickMenuItem(R.id.SETTINGS);
        SettingsY settings = Screens.next(files);
        settings.findViewById(R.id.btnSAdminKatequries).performClick();
        AdminCategory admin = Screens.next(settings);
        // A fresh database holds only General, id 1.
        assertEquals(Arrays.asList("1 | General"), rows(admin));

        admin.findViewById(R.id.btnKaddNewKate).performClick();
        NewCategory empty = Screens.next(admin);
        // Save stays disabled while the name is empty.
        assertFalse(empty.findViewById(R.id.btnKsave).isEnabled());
        empty.findViewById(R.id.btnKcancel).performClick();
        assertTrue(empty.isFinishing());

        add(admin, "Food");
        add(admin, "Fuel");
        // New categories take the next ids in order.
        assertEquals(Arrays.asList("1 | General", "2 | Food", "3 | Fuel"), rows(admin));

        pick(admin, 1, 0);
        // The rename screen is started with the current name in its name extra.
        Intent update = shadowOf(admin).peekNextStartedActivity();
        assertEquals("Food", update.getStringExtra("name"));
        save(admin, "Groceries");
        // Fuel is deleted; deleting General is refused, so General and the renamed row remain.
        pick(admin, 2, 1);
        pick(admin, 0, 1);
        assertEquals(Arrays.asList("1 | General", "2 | Groceries"), rows(admin));

        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication(), 1).open();
        // Log rows in insert order: flag, old value, new value.
        Cursor c = store.db.rawQuery("select opflag, opfrom, opto from oprecorder order by _id", null);
        List<String> log = new ArrayList<>();
        while (c.moveToNext()) {
            log.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        store.close();
        // Four rows for add, add, rename and delete; the refused General delete logs nothing, and
        // a missing new value reads back as null through string concatenation.
        assertEquals(Arrays.asList("3 Food null", "3 Fuel null", "11 Food Groceries", "7 Fuel null"), log);
    }

    @Test
    public void categoryAddedFromAnEntryScreenShowsInItsCategories() {
        Context app = RuntimeEnvironment.getApplication();
        // Both entry screens are opened straight from intents, each with its own category spinner.
        NewTranz tranz = Screens.open(new Intent(app, NewTranz.class).putExtra("fileN", 1).putExtra("type", "OUT"));
        AmountUpdate update = Screens.open(new Intent(app, AmountUpdate.class).putExtra("cid", 1).putExtra("fid", 1)
                .putExtra("cdes", "Bread").putExtra("mamount", -2.0).putExtra("mtype", "out").putExtra("mDate", "1/2/2024"));
        // Per screen: the button that opens the category screen and the spinner that should show
        // the new row.
        int[][] ids = {{R.id.btnNTaddCateg, R.id.spnrTrnzCateg}, {R.id.btnAUaddCateg, R.id.spnrAUCateg}};
        Activity[] screens = {tranz, update};
        for (int i = 0; i < 2; i++) {
            screens[i].findViewById(ids[i][0]).performClick();
            AdminCategory admin = Screens.next(screens[i]);
            add(admin, "Travel" + i);
            Screens.back(screens[i]);
            List<String> rows = Screens.rows((Spinner) screens[i].findViewById(ids[i][1]));
            // Each add takes the next id: after the first, 2 rows with Travel0 at index 1; after
            // the second, 3 rows with Travel1 at index 2.
            assertEquals(i + 2, rows.size());
            assertEquals((i + 2) + " | Travel" + i, rows.get(i + 1));
        }
    }
}
