/*
 * Robolectric tests of a ledger's entries, built on the shared helpers of LedgersTest. Entries go
 * in through AccountStore or the entry screens. The tests read back the list rows, the label,
 * total and row count of each filter, the amount colours, the stored columns and the last log row.
 * The calculator is driven key by key, and its result reaches the entry screens as an activity
 * result that the test hands back by hand. Outgoing types are stored negative and listed without
 * their sign.
 */
package com.calvetix.personalaccountant;

import static com.calvetix.personalaccountant.LedgersTest.answer;
import static com.calvetix.personalaccountant.LedgersTest.click;
import static com.calvetix.personalaccountant.LedgersTest.color;
import static com.calvetix.personalaccountant.LedgersTest.files;
import static com.calvetix.personalaccountant.LedgersTest.idle;
import static com.calvetix.personalaccountant.LedgersTest.lastLog;
import static com.calvetix.personalaccountant.LedgersTest.ledger;
import static com.calvetix.personalaccountant.LedgersTest.query;
import static com.calvetix.personalaccountant.LedgersTest.rows;
import static com.calvetix.personalaccountant.LedgersTest.store;
import static com.calvetix.personalaccountant.LedgersTest.text;
import static com.calvetix.personalaccountant.LedgersTest.today;
import static com.calvetix.personalaccountant.LedgersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Entries and the rules they rest on: filter totals, signs and colours, the calculator. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    /**
     * Order in which totals presses them: all, in, out, planned in, planned out, real.
     */
    static final int[] FILTERS = {R.id.btnAall, R.id.btnAin, R.id.btnAout, R.id.btnApin, R.id.btnApout, R.id.btnAreal};

    /** Ledger Home (id 1) and Car (id 2) with entries in categories General (1) and Bills (2). */
    static AccountStore twoLedgers() throws Exception {
        // Home: 100 - 30 + 50 - 20.25 = 99.75 over four entries; Car: 7 - 3 = 4; Bills, id 2,
        // holds rent, bonus and fuel.
        AccountStore s = store();
        s.insertKategory("Bills");
        int home = ledger(s, "Home", "1/1/2024");
        int car = ledger(s, "Car", "1/1/2024");
        s.insertEntry("salary", "2/1/2024", 1, 100, home, "in");
        s.insertEntry("rent", "3/1/2024", 2, -30, home, "out");
        s.insertEntry("bonus", "4/1/2024", 2, 50, home, "pin");
        s.insertEntry("tax", "5/1/2024", 1, -20.25, home, "pout");
        s.insertEntry("sold", "6/1/2024", 1, 7, car, "in");
        s.insertEntry("fuel", "7/1/2024", 2, -3, car, "out");
        return s;
    }

    static Amounts openLedger(Files files, int position) {
        // The ledger list shows newer ledgers first, so Car is at 0 and Home at 1.
        shadowOf((ListView) files.findViewById(R.id.lvFiles)).performItemClick(position);
        return Screens.next(files);
    }

    /** Label, total and row count after each filter button, then after picking category Bills. */
    static String totals(Amounts a) {
        StringBuilder out = new StringBuilder();
        for (int id : FILTERS) {
            click(a, id);
            out.append(text(a, R.id.txtRaseed)).append(' ').append(text(a, R.id.txtBal)).append(' ')
                    .append(rows(a, R.id.lv).size()).append('\n');
        }
        // The category pick lists General, then Bills; Bills sums its entries of every type,
        // whatever filter was pressed last.
        click(a, R.id.btnSelectCateg);
        ListView categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("General", "Bills"), Screens.rows(categories));
        shadowOf(categories).performItemClick(1);
        return out.append(text(a, R.id.txtRaseed)).append(' ').append(text(a, R.id.txtBal)).append(' ')
                .append(rows(a, R.id.lv).size()).toString();
    }

    static int amountColor(Amounts a, int position) {
        ListView lv = a.findViewById(R.id.lv);
        // Builds the row's view from the adapter and reads the amount's text colour.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv2Amount)).getCurrentTextColor();
    }

    @Test
    public void ledgerShowsItsEntriesAndTheTotalOfEachFilter() throws Exception {
        twoLedgers();
        Amounts home = openLedger(files(), 1);
        assertEquals("Home", home.getTitle().toString());
        // Newest entry first, amounts without their sign.
        assertEquals(Arrays.asList("4 | tax | 20.25 | 5/1/2024 | General", "3 | bonus | 50 | 4/1/2024 | Bills",
                "2 | rent | 30 | 3/1/2024 | Bills", "1 | salary | 100 | 2/1/2024 | General"), rows(home, R.id.lv));
        // Worked: all 99.75 over 4; in 100; out -30; planned in 50; planned out -20.25; real 100 -
        // 30 = 70 over 2; Bills -30 + 50 = 20 over 2.
        assertEquals("Balance 99.75 4\nAll income 100 1\nAll outgoings -30 1\nAll planned income 50 1\n"
                + "All planned outgoings -20.25 1\nReal balance (income and outgoings) 70 2\n"
                + "Total of the category 20 2", totals(home));
        // A positive total shows green2; the out filter's -30 turns it red2.
        assertEquals(color(R.color.green2), ((TextView) home.findViewById(R.id.txtBal)).getCurrentTextColor());
        click(home, R.id.btnAout);
        assertEquals(color(R.color.red2), ((TextView) home.findViewById(R.id.txtBal)).getCurrentTextColor());
    }

    @Test
    public void allLedgersShowEveryEntryAndTotalsFromSettings() throws Exception {
        twoLedgers();
        Files files = files();
        shadowOf(files).clickMenuItem(R.id.SETTINGS);
        Activity settings = Screens.next(files);
        click(settings, R.id.btnSAdminALLOp);
        Amounts all = Screens.next(settings);
        assertEquals("All files", all.getTitle().toString());
        assertEquals(6, rows(all, R.id.lv).size());
        // With Car added: 99.75 + 4 = 103.75 over 6, in 107, out -33, real 74, Bills 20 - 3 = 17
        // over 3.
        assertEquals("Balance 103.75 6\nAll income 107 2\nAll outgoings -33 2\nAll planned income 50 1\n"
                + "All planned outgoings -20.25 1\nReal balance (income and outgoings) 74 4\n"
                + "Total of the category 17 3", totals(all));
        // This view has no row click and no add buttons.
        assertNull(((ListView) all.findViewById(R.id.lv)).getOnItemClickListener());
        assertFalse(all.findViewById(R.id.btnAddIncom).isShown());
    }

    @Test
    public void addsAnEntryOfEachTypeWithACategory() throws Exception {
        AccountStore s = store();
        s.insertKategory("Bills");
        // Car is made first, so Home, the newer ledger, sits at position 0.
        ledger(s, "Car", "1/1/2024");
        int home = ledger(s, "Home", "1/1/2024");
        Amounts amounts = openLedger(files(), 0);
        int[] buttons = {R.id.btnAddIncom, R.id.btnAddOutGoing, R.id.btnAddPlanedIN, R.id.btnAddPlanedOut};
        for (int i = 0; i < 4; i++) {
            assertTrue(amounts.findViewById(buttons[i]).isShown());
            click(amounts, buttons[i]);
            NewTranz add = Screens.next(amounts);
            type(add, R.id.edtxtInAmount, "1" + i + ".5");
            // OK stays off until both the amount and the description are filled.
            assertFalse(add.findViewById(R.id.btnIncomOK).isEnabled());
            type(add, R.id.edtxtInDescription, "e" + i);
            assertTrue(add.findViewById(R.id.btnIncomOK).isEnabled());
            ((Spinner) add.findViewById(R.id.spnrTrnzCateg)).setSelection(i % 2);
            idle();
            click(add, R.id.btnIncomOK);
            assertTrue(add.isFinishing());
            Screens.back(amounts);
        }
        assertEquals("1|Insert amount|e3|null|" + home + "|4", lastLog(s));
        String d = today();
        // Amounts 10.5 to 13.5, with out and pout stored negative, category ids 1 and 2, and
        // today's date.
        assertEquals("e0 10.5 in 1 2 " + d + "|e1 -11.5 out 2 2 " + d + "|e2 12.5 pin 1 2 " + d + "|e3 -13.5 pout 2 2 " + d + "|",
                query(s, "SELECT _des, _amount, _type, _kategor, _file, _date FROM acountenttable"));
        assertEquals(Arrays.asList("4 | e3 | 13.5 | " + d + " | Bills", "3 | e2 | 12.5 | " + d + " | General",
                "2 | e1 | 11.5 | " + d + " | Bills", "1 | e0 | 10.5 | " + d + " | General"), rows(amounts, R.id.lv));
        // Row 0 is the newest entry: pout pred, pin pgreen, out red, in green.
        assertEquals(Arrays.asList(color(R.color.pred), color(R.color.pgreen), color(R.color.red), color(R.color.green)),
                Arrays.asList(amountColor(amounts, 0), amountColor(amounts, 1), amountColor(amounts, 2), amountColor(amounts, 3)));
    }

    static Calc openCalc(Activity from, int button) {
        click(from, button);
        // The calculator is started for a result, so it is opened from that recorded intent.
        return Screens.open(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /** Presses keys (digits . + - x / = C and < for back-delete) and returns "top line|bottom line". */
    static String press(Calc calc, String keys) {
        // Each key's index in this string picks the button id at the same index.
        String all = "0123456789.+-x/=C<";
        int[] ids = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8,
                R.id.btn9, R.id.btnPoint, R.id.btnAdd, R.id.btnSub, R.id.btnMul, R.id.btnDev, R.id.btnEqual,
                R.id.btnClear, R.id.imbBackDel};
        for (char k : keys.toCharArray()) {
            click(calc, ids[all.indexOf(k)]);
        }
        return text(calc, R.id.tvPreResult) + "|" + text(calc, R.id.tvResult);
    }

    static void handBack(Activity to, Calc calc, int okOrCancel) {
        click(calc, okOrCancel);
        // Delivers the calculator's result code and intent back to the calling screen by hand.
        shadowOf(to).receiveResult(calc.getIntent(), shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());
    }

    /** Opens the calculator from a screen, presses the keys, closes it with a button and returns the amount field. */
    static String calcInto(Activity screen, int calcButton, String keys, int okOrCancel, int amountField) {
        Calc calc = openCalc(screen, calcButton);
        press(calc, keys);
        handBack(screen, calc, okOrCancel);
        return text(screen, amountField);
    }

    @Test
    public void calculatorHandsItsResultBackToNewEntryAndUpdate() throws Exception {
        AccountStore s = store();
        s.insertKategory("Bills");
        s.insertEntry("rent", "3/1/2024", 1, -30, ledger(s, "Home", "1/1/2024"), "out");
        Amounts amounts = openLedger(files(), 0);
        click(amounts, R.id.btnAddOutGoing);
        NewTranz add = Screens.next(amounts);
        ((Spinner) add.findViewById(R.id.spnrTrnzCateg)).setSelection(1);
        idle();
        Calc calc = openCalc(add, R.id.btnNTcalc);
        // An unfinished expression shows no result, and OK hands nothing back, so the amount stays
        // empty.
        assertEquals("12-|", press(calc, "12-"));
        handBack(add, calc, R.id.btnCalcOK);
        assertEquals("", text(add, R.id.edtxtInAmount));
        type(add, R.id.edtxtInDescription, "parts");
        // A lone point cannot be parsed, so saving shows a toast and the screen stays open.
        type(add, R.id.edtxtInAmount, ".");
        click(add, R.id.btnIncomOK);
        assertEquals("Number Format Error", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // 12 - 20 = -8 is filled in without its sign; the out type supplies it when stored.
        assertEquals("8", calcInto(add, R.id.btnNTcalc, "12-20", R.id.btnCalcOK, R.id.edtxtInAmount));
        // Cancel leaves the field as it was.
        assertEquals("8", calcInto(add, R.id.btnNTcalc, "5", R.id.btnCalcCancle, R.id.edtxtInAmount));
        Screens.back(add);
        idle();
        click(add, R.id.btnIncomOK);
        // parts is stored as -8 in Bills.
        assertEquals("rent -30 1|parts -8 2|", query(s, "SELECT _des, _amount, _kategor FROM acountenttable"));

        Screens.back(amounts);
        // Row 1 is rent, the older entry.
        shadowOf((ListView) amounts.findViewById(R.id.lv)).performItemClick(1);
        Activity menu = Screens.next(amounts);
        click(menu, R.id.btnUpdMyMenu);
        AmountUpdate update = Screens.next(menu);
        ((Spinner) update.findViewById(R.id.spnrAUCateg)).setSelection(1);
        idle();
        // The sum is shown in full, not in exponent notation.
        assertEquals("12345678.91", calcInto(update, R.id.btnCalc, "12345678.9+0.01", R.id.btnCalcOK, R.id.edtxtInAmountU));
        assertEquals("2.5", calcInto(update, R.id.btnCalc, "1.25x2", R.id.btnCalcOK, R.id.edtxtInAmountU));
        Screens.back(update);
        idle();
        // A lone point yields 0 along with the toast.
        assertEquals("0", calcInto(update, R.id.btnCalc, ".", R.id.btnCalcOK, R.id.edtxtInAmountU));
        assertEquals("Number Format Error", ShadowToast.getTextOfLatestToast());
        // 5/0 fills in a value that cannot be saved, so OK does not finish the screen.
        calcInto(update, R.id.btnCalc, "5/0", R.id.btnCalcOK, R.id.edtxtInAmountU);
        click(update, R.id.btnIncomOKU);
        assertFalse(update.isFinishing());
        type(update, R.id.edtxtInAmountU, "4");
        click(update, R.id.btnIncomOKU);
        assertTrue(update.isFinishing());
        // rent becomes -4: the out type is kept and the Bills choice made earlier holds.
        assertEquals("rent -4 2|", query(s, "SELECT _des, _amount, _kategor FROM acountenttable WHERE _des = 'rent'"));
    }

    @Test
    public void calculatorOperatorFlow() {
        // An operator pressed right after another replaces it, so the keys read as 12 - 3 = 9.0.
        assertEquals("12-3|9.0", press(Screens.open(Calc.class), "12+-x-3="));
        // An operator after a whole expression shows its result below without being added.
        assertEquals("2x3|6.0", press(Screens.open(Calc.class), "2x3+"));
        // The next operator moves that result up and goes on from it: 6.0 + 4 = 10.0.
        assertEquals("6.0+4|10.0", press(Screens.open(Calc.class), "2x3++4+"));
        // After =, further digits, a point and = leave both lines unchanged.
        assertEquals("2+3|5.0", press(Screens.open(Calc.class), "2+3=4.="));
        assertEquals("5/0|Infinity", press(Screens.open(Calc.class), "5/0="));
        // Shows 0.3 for .1 + .2.
        assertEquals(".1+.2|0.3", press(Screens.open(Calc.class), ".1+.2="));
        // Large results stay in plain notation.
        assertEquals("99999999+1|100000000.0", press(Screens.open(Calc.class), "99999999+1="));
        // The second point is ignored and < removes the 5.
        assertEquals("1.2+|", press(Screens.open(Calc.class), "1.2.5<+"));
        // C clears; a lone number then shows as typed on both lines, without .0.
        assertEquals("3|3", press(Screens.open(Calc.class), "5+C3="));
        // A lone leading point counts as 0 and raises the Calc 1 toast.
        assertEquals(".+2|2.0", press(Screens.open(Calc.class), ".+2="));
        assertEquals("Number Format Error Calc 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsEveryFieldOfAnEntryWithEachDateToggle() throws Exception {
        AccountStore s = twoLedgers();
        Amounts home = openLedger(files(), 1);
        // Position 2 is rent, the second entry.
        shadowOf((ListView) home.findViewById(R.id.lv)).performItemClick(2);
        Activity menu = Screens.next(home);
        assertEquals("rent", text(menu, R.id.txtDesMyMenu));
        click(menu, R.id.btnUpdMyMenu);
        AmountUpdate update = Screens.next(menu);
        assertEquals("rent|30|3/1/2024", text(update, R.id.edtxtInDescriptionU) + "|"
                + text(update, R.id.edtxtInAmountU) + "|" + text(update, R.id.tvDateUpdRow));
        click(update, R.id.btnIncomOKU);
        // Saving with nothing changed still logs an update, with before and after equal.
        assertEquals("10|Update amount|rent,out,3/1/2024,-30.0,2|rent,out,3/1/2024,-30.0,2|1|2", lastLog(s));

        click(menu, R.id.btnUpdMyMenu);
        update = Screens.next(menu);
        type(update, R.id.edtxtInDescriptionU, "");
        // OK turns off while the description is empty.
        assertFalse(update.findViewById(R.id.btnIncomOKU).isEnabled());
        type(update, R.id.edtxtInDescriptionU, "flat");
        type(update, R.id.edtxtInAmountU, "45.5");
        click(update, R.id.rbpOut);
        ((Spinner) update.findViewById(R.id.spnrAUCateg)).setSelection(0);
        click(update, R.id.tbToday);
        // Today sets today's date; previous restores the stored one.
        assertEquals(today(), text(update, R.id.tvDateUpdRow));
        click(update, R.id.tbPrevios);
        assertEquals("3/1/2024", text(update, R.id.tvDateUpdRow));
        click(update, R.id.tbOther);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is stored as month 12.
        picker.updateDate(2025, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(update, R.id.btnIncomOKU);
        // The log holds the old and new description, type, date, amount and category.
        assertEquals("10|Update amount|rent,out,3/1/2024,-30.0,2|flat,pout,24/12/2025,-45.5,1|1|2", lastLog(s));
        Screens.back(home);
        assertEquals("2 | flat | 45.5 | 24/12/2025 | General", rows(home, R.id.lv).get(2));
        // The edited row now shows the planned-out colour.
        assertEquals(color(R.color.pred), amountColor(home, 2));
    }

    @Test
    public void deletesAnEntryOnlyOnYes() throws Exception {
        AccountStore s = twoLedgers();
        Context app = RuntimeEnvironment.getApplication();
        // The log's opuser is taken from adminNo, checked below.
        app.getSharedPreferences(app.getString(R.string.shared_ref), Context.MODE_PRIVATE).edit().putInt("adminNo", 2).commit();
        Amounts car = openLedger(files(), 0);
        // No first, then yes; the menu finishes either way.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            shadowOf((ListView) car.findViewById(R.id.lv)).performItemClick(0);
            Activity menu = Screens.next(car);
            click(menu, R.id.btnDelMyMenu);
            answer(button);
            assertTrue(menu.isFinishing());
        }
        // Only the yes removed fuel; sold is all Car has left.
        assertEquals("5|Delete amount|fuel|null|2|6", lastLog(s));
        assertEquals("2|", query(s, "SELECT opuser FROM oprecorder ORDER BY _id DESC LIMIT 1"));
        Screens.back(car);
        assertEquals(Arrays.asList("5 | sold | 7 | 6/1/2024 | General"), rows(car, R.id.lv));
    }
}
