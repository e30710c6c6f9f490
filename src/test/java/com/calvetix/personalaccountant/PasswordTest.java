/*
 * Tests the launch password: setting it through Files, Settings and AdminPassword, being asked for
 * it at launch, and the reset path after repeated wrong tries. prefs() opens the app's shared
 * preferences file, where the password is kept under "PassWord" and the lock switch under
 * "PassCh". The second test writes both keys directly, then counts wrong tries and Yes taps to
 * reach AdminPassword and unlock.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's password lock and the screen that sets it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.shared_ref), Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void enter(Activity pass, String password) {
        type(pass, R.id.edtxtPeassEnter, password);
        pass.findViewById(R.id.btnPassEnter).performClick();
    }

    @Test
    public void passwordSetInSettingsIsTheOneTheLauncherAsksFor() {
        Files files = Screens.next(Screens.launch());
        shadowOf(files).clickMenuItem(R.id.SETTINGS);
        SettingsY settings = Screens.next(files);
        settings.findViewById(R.id.btnSAdminPass).performClick();
        AdminPassword admin = Screens.next(settings);
        View ok = admin.findViewById(R.id.btnPassowrdOK);
        admin.findViewById(R.id.rbPProtected).performClick();
        // Choosing Protected reveals the llUsers section.
        assertEquals(View.VISIBLE, admin.findViewById(R.id.llUsers).getVisibility());

        type(admin, R.id.edtxtPassword, "abc");
        assertFalse(ok.isEnabled());
        type(admin, R.id.edtxtPassword2, "abd");
        ok.performClick();
        assertEquals(admin.getString(R.string.fifferentPass), ShadowToast.getTextOfLatestToast());
        // A mismatch leaves the stored password empty and the screen open.
        assertEquals("", prefs().getString("PassWord", ""));
        assertFalse(admin.isFinishing());

        type(admin, R.id.edtxtPassword2, "abc");
        ok.performClick();
        assertTrue(admin.isFinishing());

        Activity pass = Screens.launch();
        // With the password set, the launch screen starts nothing until the right password is
        // entered.
        assertNull(Screens.next(pass));
        enter(pass, "abd");
        assertEquals("Password is NOT CORRECT !!", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(pass));
        enter(pass, "abc");
        assertEquals(Files.class, Screens.next(pass).getClass());

        AdminPassword again = Screens.open(AdminPassword.class);
        // A reopened AdminPassword shows the protected state that was saved.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rbPProtected)).isChecked());
        shadowOf(again).clickMenuItem(R.id.menu_i_user_exit);
        assertTrue(again.isFinishing());
    }

    @Test
    public void fiveWrongTriesAskToResetAndTenYesTapsOpenThePasswordScreen() {
        prefs().edit().putString("PassWord", "secret").putBoolean("PassCh", true).commit();
        Activity pass = Screens.launch();
        View ask = pass.findViewById(R.id.tvAsk);
        View yes = pass.findViewById(R.id.tvYes);
        // Four wrong tries keep the reset question hidden; the fifth reveals it with its Yes
        // choice.
        for (int i = 0; i < 4; i++) {
            enter(pass, "wrong" + i);
        }
        assertEquals(View.INVISIBLE, ask.getVisibility());
        enter(pass, "wrong");
        assertEquals(View.VISIBLE, ask.getVisibility());
        assertEquals(View.VISIBLE, yes.getVisibility());

        // No hides the question, and a further wrong try does not bring it back.
        pass.findViewById(R.id.tvNo).performClick();
        assertEquals(View.INVISIBLE, ask.getVisibility());
        assertEquals(View.INVISIBLE, yes.getVisibility());
        enter(pass, "wrong");
        assertEquals(View.INVISIBLE, ask.getVisibility());

        // Nine Yes taps start nothing; the tenth opens AdminPassword.
        for (int i = 0; i < 9; i++) {
            yes.performClick();
        }
        assertNull(Screens.next(pass));
        yes.performClick();
        AdminPassword admin = Screens.next(pass);
        assertEquals(AdminPassword.class, admin.getClass());

        admin.findViewById(R.id.rbPUnProtected).performClick();
        // The default "x" shows that the key is now the empty string rather than missing, and with
        // "PassCh" false the launcher goes straight to Files.
        assertEquals("", prefs().getString("PassWord", "x"));
        assertFalse(prefs().getBoolean("PassCh", true));
        assertEquals(Files.class, Screens.next(Screens.launch()).getClass());
    }
}
