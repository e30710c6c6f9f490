/*
 * Tests SettingsY's buttons and their visibility. The first test reaches Settings the way a user
 * does, from the launcher through the Files menu, then checks the activity each button starts; for
 * backups it checks that SDK_INT picks between two activities. The second test writes an adminNo
 * and an ads flag to shared preferences, sometimes for a user row it inserts itself, and reads
 * back which of three buttons each state shows. Both tests depend on preferences and database rows
 * being present before the screen is built.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.data.AccountStore;

/** SettingsY's buttons and which of them each user and purchase state sees. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks the button and opens whatever activity that click started; if the click starts
     * nothing, Screens.next returns null and getClass throws NullPointerException, so the test
     * fails there.
     */
    private static Class<?> opens(SettingsY settings, int button) {
        settings.findViewById(button).performClick();
        return Screens.next(settings).getClass();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Files files = Screens.next(Screens.launch());
        shadowOf(files).clickMenuItem(R.id.SETTINGS);
        SettingsY settings = Screens.next(files);
        assertEquals(View.GONE, settings.findViewById(R.id.btnSAdminOp).getVisibility());
        assertEquals(AdminPassword.class, opens(settings, R.id.btnSAdminPass));
        assertEquals(AdminCategory.class, opens(settings, R.id.btnSAdminKatequries));

        // Amounts is checked from the raw intent rather than opened; the default of false means a
        // missing tagAll extra fails the assertion.
        settings.findViewById(R.id.btnSAdminALLOp).performClick();
        Intent all = shadowOf(settings).getNextStartedActivity();
        assertEquals(Amounts.class.getName(), all.getComponent().getClassName());
        assertTrue(all.getBooleanExtra("tagAll", false));

        // At the level this test runs under, the backups button starts AdminBackups2; once SDK_INT
        // is forced to 28, the same button starts AdminBackups.
        settings.findViewById(R.id.btnSAdminPack).performClick();
        assertEquals(AdminBackups2.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 28);
        settings.findViewById(R.id.btnSAdminPack).performClick();
        assertEquals(AdminBackups.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Sets SDK_INT back to 35 so that the forced 28 does not reach later code in the run.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
    }

    /** Visibility of backups, operations and new features, as "Pack Op New" with 1 = shown. */
    private static String shown(int adminNo, boolean ads) {
        // commit() writes synchronously, so the values are stored before Screens.open builds a new
        // SettingsY below.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.shared_ref), Context.MODE_PRIVATE)
                .edit().putInt("adminNo", adminNo).putBoolean("ads", ads).commit();
        SettingsY s = Screens.open(SettingsY.class);
        String out = "";
        // The array order fixes each digit's position: backups, operations, new. For example,
        // "100" means only the backups button is VISIBLE.
        for (int id : new int[] {R.id.btnSAdminPack, R.id.btnSAdminOp, R.id.btnNew}) {
            out += s.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return out;
    }

    @Test
    public void userTypeTwoAndTheAdsPreferenceHideButtons() throws Exception {
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication(), 1).open();
        ContentValues user = new ContentValues();
        user.put("user_name", "clerk");
        user.put("user_type", 2);
        // The insert's row id becomes the adminNo that points at this type-2 user;
        // SQLiteDatabase.insert returns -1 when the insert fails.
        int clerk = (int) store.db.insert("userstable", null, user);
        store.close();

        // Admin row 1 with ads on shows only backups, and with ads off it shows all three buttons.
        // The clerk shows none either way, and so does adminNo 99, for which no row was inserted.
        assertEquals("100", shown(1, true));
        assertEquals("111", shown(1, false));
        assertEquals("000", shown(clerk, true));
        assertEquals("000", shown(clerk, false));
        assertEquals("000", shown(99, true));
    }
}
