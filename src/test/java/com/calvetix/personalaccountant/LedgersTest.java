/*
 * Robolectric tests of the ledger list (Files): its balances and dates, adding, renaming, deleting
 * and searching ledgers, the About and Exit menu items, and the ads switch. Each test checks its
 * results against the database through AccountStore. The static helpers open the store, insert
 * ledgers straight into filestable, type into fields, click and then drain the main looper, answer
 * the latest AlertDialog and read list rows; EntriesTest reuses them. lastLog reads the newest
 * oprecorder row and checks its time format and that its date is today, so each write test
 * confirms both what the screen shows and what was logged. Tests seed the store first and launch
 * Files afterwards, so the list shows the seeded rows.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;

import app.data.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Ledgers ("files"), About, Exit and the ads path; its helpers serve EntriesTest too. */
@RunWith(RobolectricTestRunner.class)
public class LedgersTest {

    static AccountStore store() throws Exception {
        // A fresh AccountStore over the application's database; each caller owns the returned
        // store.
        return new AccountStore(RuntimeEnvironment.getApplication(), 1).open();
    }

    static int ledger(AccountStore s, String name, String date) {
        ContentValues v = new ContentValues();
        v.put("_filename", name);
        v.put("_fdate", date);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; the id is narrowed to
        // int and serves as the ledger id in entries and log rows.
        return (int) s.db.insert("filestable", null, v);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Draining the main looper runs work the click posted, such as dialogs or list refreshes,
        // before the test asserts anything.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static List<String> rows(Activity a, int listId) {
        return Screens.rows((ListView) a.findViewById(listId));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Day/month/year without zero padding, with one added to Calendar's zero-based month: 3
        // April 2024 gives "3/4/2024".
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    /** The newest operation log row as flag|title|from|to|file|amount, after checking its time and date. */
    static String lastLog(AccountStore s) {
        Cursor c = s.db.rawQuery("SELECT * FROM oprecorder ORDER BY _id DESC LIMIT 1", null);
        assertTrue(c.moveToFirst());
        // Each part of the time may have one or two digits, such as "9:5:30"; on failure the
        // message shows the actual value.
        assertTrue(c.getString(c.getColumnIndex("optime")), c.getString(c.getColumnIndex("optime")).matches("\\d{1,2}:\\d{1,2}:\\d{1,2}"));
        assertEquals(today(), c.getString(c.getColumnIndex("opdate")));
        // Null text columns print as "null", and a logged operation with no entry has amount -1,
        // e.g. "2|Insert file|Rent|null|1|-1".
        String row = c.getInt(c.getColumnIndex("opflag")) + "|" + c.getString(c.getColumnIndex("optitle")) + "|"
                + c.getString(c.getColumnIndex("opfrom")) + "|" + c.getString(c.getColumnIndex("opto")) + "|"
                + c.getInt(c.getColumnIndex("opfilenum")) + "|" + c.getInt(c.getColumnIndex("opamountnum"));
        c.close();
        return row;
    }

    /** The rows of a query, columns joined by spaces, each row ended by "|". */
    static String query(AccountStore s, String sql) {
        StringBuilder out = new StringBuilder();
        Cursor c = s.db.rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Null values print as "null"; only the first column of a row has no leading
                // space.
                out.append(i == 0 ? "" : " ").append(c.getString(i));
            }
            out.append('|');
        }
        c.close();
        return out.toString();
    }

    static Files files() {
        return Screens.next(Screens.launch());
    }

    static Activity longPress(Activity a, int listId, int position) {
        ListView lv = a.findViewById(listId);
        // The listener is called directly with a null view and id 0, so this helper works only
        // while the listener reads just the position.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
        return Screens.next(a);
    }

    @Test
    public void listsLedgersNewestFirstWithColouredBalanceAndDate() throws Exception {
        AccountStore s = store();
        int rent = ledger(s, "Rent", "3/4/2024");
        // A ledger with an empty date is listed with "-" in place of the date.
        int food = ledger(s, "Food", "");
        s.insertEntry("bread", "3/4/2024", 1, -2.5, food, "out");
        s.insertEntry("pay", "3/4/2024", 1, 10, rent, "in");
        Files files = files();
        // The later insert, Food, is listed first, and each balance is the sum of that ledger's
        // entries: -2.5 for Food and 10 for Rent.
        assertEquals(Arrays.asList("Food | - | -2.5", "Rent | 3/4/2024 | 10"), rows(files, R.id.lvFiles));
        ListView lv = files.findViewById(R.id.lvFiles);
        // A negative balance is drawn in red2 and a positive one in green2.
        assertEquals(color(R.color.red2), ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvID)).getCurrentTextColor());
        assertEquals(color(R.color.green2), ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvID)).getCurrentTextColor());
    }

    @Test
    public void addsALedgerOnlyWithAName() throws Exception {
        Files files = files();
        click(files, R.id.btnAddFile);
        FileName add = Screens.next(files);
        View save = add.findViewById(R.id.btnSaveFileName);
        assertFalse(save.isEnabled());
        type(add, R.id.edtxtFileName, "R");
        // Typing and then clearing the name must disable Save again, not just leave it as it was.
        type(add, R.id.edtxtFileName, "");
        assertFalse(save.isEnabled());
        type(add, R.id.edtxtFileName, "Rent");
        click(add, R.id.btnSaveFileName);
        assertTrue(add.isFinishing());
        AccountStore s = store();
        // Flag 2 is an insert, 1 is the id of the first ledger, and -1 marks an operation with no
        // entry.
        assertEquals("2|Insert file|Rent|null|1|-1", lastLog(s));
        // After returning, Files shows the new ledger dated today with a zero balance.
        Screens.back(files);
        assertEquals(Arrays.asList("Rent | " + today() + " | 0"), rows(files, R.id.lvFiles));
    }

    @Test
    public void renamesALedgerFromItsMenu() throws Exception {
        AccountStore s = store();
        ledger(s, "Rent", "1/1/2024");
        int food = ledger(s, "Food", "1/1/2024");
        Files files = files();
        // Position 0 is Food, the newest ledger.
        FileMenu menu = (FileMenu) longPress(files, R.id.lvFiles, 0);
        assertEquals("Food", text(menu, R.id.txtDesMyMenuF));
        click(menu, R.id.btnChangeFName);
        FileUpdateName rename = Screens.next(menu);
        assertEquals("Food", text(rename, R.id.edtxtFileNameUpd));
        type(rename, R.id.edtxtFileNameUpd, "");
        assertFalse(rename.findViewById(R.id.btnSaveFileNameUpd).isEnabled());
        type(rename, R.id.edtxtFileNameUpd, "Groceries");
        click(rename, R.id.btnSaveFileNameUpd);
        assertTrue(rename.isFinishing());
        assertEquals("9|Rename file|Food|Groceries|" + food + "|-1", lastLog(s));
        Screens.back(files);
        assertEquals(Arrays.asList("Groceries | 1/1/2024 | 0", "Rent | 1/1/2024 | 0"), rows(files, R.id.lvFiles));
    }

    @Test
    public void deletesALedgerWithItsEntriesOnlyOnYes() throws Exception {
        AccountStore s = store();
        int rent = ledger(s, "Rent", "1/1/2024");
        int food = ledger(s, "Food", "1/1/2024");
        s.insertEntry("bread", "1/1/2024", 1, -2, food, "out");
        s.insertEntry("pay", "1/1/2024", 1, 9, rent, "in");
        Files files = files();
        // The No answer comes first and must leave the ledger in place; the Yes answer then
        // deletes it, and the menu closes both times.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Activity menu = longPress(files, R.id.lvFiles, 0);
            click(menu, R.id.btnDelMyMenuF);
            answer(button);
            assertTrue(menu.isFinishing());
        }
        assertEquals("6|Delete file with its entries|Food|null|" + food + "|-1", lastLog(s));
        Screens.back(files);
        assertEquals(Arrays.asList("Rent | 1/1/2024 | 9"), rows(files, R.id.lvFiles));
        // Food's entry "bread" goes with the ledger, so only Rent's "pay" remains.
        assertEquals("pay|", query(s, "SELECT _des FROM acountenttable"));
    }

    @Test
    public void searchNarrowsLedgersByNameAndOpensThem() throws Exception {
        AccountStore s = store();
        ledger(s, "Rent", "1/1/2024");
        int food = ledger(s, "Food", "1/1/2024");
        ledger(s, "Fast food", "1/1/2024");
        Files files = files();
        shadowOf(files).clickMenuItem(R.id.search_item_menu);
        FilesSearch search = Screens.next(files);
        // The search menu is built and expanded by hand to get a live searchView to type into.
        MenuBuilder menu = new MenuBuilder(search);
        search.onCreateOptionsMenu(menu);
        menu.findItem(R.id.search_item_menu).expandActionView();
        // The test expects "fo od" to keep "Food" and "Fast food", which contain both "fo" and
        // "od", and to drop "Rent".
        search.searchView.setQuery("fo od", false);
        // Filtering does not finish within the same call, so the test polls up to 250 times 20 ms
        // (5 s) until the count moves off 3.
        for (int i = 0; i < 250 && rows(search, R.id.lvFiles).size() == 3; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, rows(search, R.id.lvFiles).size());
        // Newest first: "Fast food" at 0, "Food" at 1.
        assertTrue(rows(search, R.id.lvFiles).get(1).startsWith("Food |"));
        menu.findItem(R.id.search_item_menu).collapseActionView();
        // Collapsing the search view brings back all three ledgers in the same order, so position
        // 1 below is again Food.
        assertEquals(3, rows(search, R.id.lvFiles).size());
        ListView lv = search.findViewById(R.id.lvFiles);
        shadowOf(lv).performItemClick(1);
        Amounts amounts = Screens.next(search);
        assertEquals(food, amounts.fileId);
        assertEquals("Food", amounts.getTitle().toString());
        assertEquals("Food", text(longPress(search, R.id.lvFiles, 1), R.id.txtDesMyMenuF));
    }

    @Test
    public void aboutOpensAndExitClosesFromEachMenu() throws Exception {
        ledger(store(), "Rent", "1/1/2024");
        Files files = files();
        shadowOf(files).clickMenuItem(R.id.SABOUTT);
        assertTrue(Screens.describe(Screens.next(files)).contains("Screen: About\nTitle: Personal Accountant"));
        shadowOf((ListView) files.findViewById(R.id.lvFiles)).performItemClick(0);
        Amounts amounts = Screens.next(files);
        shadowOf(amounts).clickMenuItem(R.id.ABOUT);
        assertEquals(About.class, Screens.next(amounts).getClass());
        shadowOf(amounts).clickMenuItem(R.id.EXIT);
        assertTrue(amounts.isFinishing());
        shadowOf(files).clickMenuItem(R.id.SEXITT);
        assertTrue(files.isFinishing());
        // AdminPassword is opened directly to check its own exit item.
        Activity password = Screens.open(AdminPassword.class);
        shadowOf(password).clickMenuItem(R.id.menu_i_user_exit);
        assertTrue(password.isFinishing());
    }

    @Test
    public void adsPathServesNoAdAndScreensWorkWithAdsOnAndOff() throws Exception {
        ledger(store(), "Rent", "1/1/2024");
        Files files = files();
        // By default ads are on and a banner view exists, while no interstitial is loaded under
        // the test.
        assertTrue(files.adsEnabled && files.adView != null);
        assertNull(files.interstitialAd);
        shadowOf((ListView) files.findViewById(R.id.lvFiles)).performItemClick(0);
        assertEquals(Amounts.class, Screens.next(files).getClass());

        // Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the next Files launch
        // already reads ads as off.
        RuntimeEnvironment.getApplication().getSharedPreferences(files.getString(R.string.shared_ref), 0)
                .edit().putBoolean("ads", false).commit();
        files = files();
        assertNull(files.adView);
        shadowOf((ListView) files.findViewById(R.id.lvFiles)).performItemClick(0);
        assertEquals(Amounts.class, Screens.next(files).getClass());
        shadowOf(files).clickMenuItem(R.id.search_item_menu);
        FilesSearch search = Screens.next(files);
        // With ads off, the search screen keeps its ad view but hides it with GONE.
        assertEquals(View.GONE, search.adView.getVisibility());
        assertEquals(1, rows(search, R.id.lvFiles).size());
    }
}
