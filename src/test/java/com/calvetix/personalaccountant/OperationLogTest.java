/*
 * Logs three writes through AccountStore under a pinned time zone, then opens AdminOperations from
 * SettingsY and checks each row's label, date, time and which optional fields are shown. The test
 * turns "ads" off first and expects the log button in SettingsY to be visible. It changes the
 * JVM's default time zone, which restoreZone puts back after each test so later tests keep the
 * real one.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AccountStore;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The operation log, opened from SettingsY once "ads" is false. */
@RunWith(RobolectricTestRunner.class)
public class OperationLogTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The default zone, captured when the test instance is created and before the test replaces
     * it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void everyLoggedWriteIsListedNewestFirstWithLabelTimeAndDate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.shared_ref), Context.MODE_PRIVATE)
                .edit().putBoolean("ads", false).commit();
        AccountStore store = new AccountStore(app, 1).open();
        // The offset is 15:30 minus the current UTC time of day, so local time reads about 15:30
        // while the writes happen; at 10:00 UTC the offset is +5.5 h, and it may be negative.
        long sinceMidnightUtc = System.currentTimeMillis() % 86400000L;
        long halfPastThree = (15 * 60 + 30) * 60000L;
        // Writes done within 30 minutes still fall in hour 15, which the time check below relies
        // on.
        TimeZone.setDefault(new SimpleTimeZone((int) (halfPastThree - sinceMidnightUtc), "afternoon"));
        store.insertKategory("Food");
        store.updateCategory(2, "Groceries");
        store.insertEntry("Bread", "1/2/2024", 2, -3.5, 1, "out");
        store.close();

        SettingsY settings = Screens.open(SettingsY.class);
        View button = settings.findViewById(R.id.btnSAdminOp);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AdminOperations log = Screens.next(settings);
        ListView list = log.findViewById(R.id.lvOperatins);
        // One row per write, newest first: the entry, then the rename, then the category insert.
        assertEquals(3, list.getAdapter().getCount());

        View entry = list.getAdapter().getView(0, null, list);
        View rename = list.getAdapter().getView(1, null, list);
        View insert = list.getAdapter().getView(2, null, list);
        assertEquals(log.getString(R.string.iAid), text(entry, R.id.tvItemOpNumber2));
        assertEquals(log.getString(R.string.uC), text(rename, R.id.tvItemOpNumber2));
        assertEquals(log.getString(R.string.iC), text(insert, R.id.tvItemOpNumber2));
        assertEquals(store.currentDate(), text(insert, R.id.tvItemOpDate));
        // Only the hour is pinned; minutes and seconds may vary with how long the writes take.
        assertTrue(text(insert, R.id.tvItemOpTime).matches("15:\\d+:\\d+"));

        assertEquals("Groceries", text(rename, R.id.tvItemOpTo));
        // Only the rename has a "to" value to show; the category insert hides that field.
        assertEquals(View.VISIBLE, rename.findViewById(R.id.llItemOpTo).getVisibility());
        assertEquals(View.GONE, insert.findViewById(R.id.llItemOpTo).getVisibility());
        assertEquals(View.GONE, insert.findViewById(R.id.llItemOpAmountNum).getVisibility());
        // The amount field is shown only for the entry write.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.llItemOpAmountNum).getVisibility());
        assertEquals("1", text(entry, R.id.tvItemOpAmount));
    }
}
