/*
 * Checks the NewUser screen in its "New" and "Update" modes, chosen through the "tag" intent
 * extra, by reading userstable and the operation log back. The Update intent also carries the id,
 * type and name of the user being edited. users() prints each user as "id name password type" and
 * each log row as "flag from to filenum", replacing stored password hashes with "hashed" so the
 * expected string does not depend on the random salt.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.AccountStore;

/** NewUser adds or edits a userstable row and logs it. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String users(AccountStore store) {
        // Ordering by _id keeps the expected string stable.
        Cursor c = store.db.rawQuery("select _id, user_name, user_pass, user_type from userstable order by _id", null);
        String out = "";
        while (c.moveToNext()) {
            // a written password is kept only as a salted hash: "salt:hash" in Base64
            String pass = c.getString(2).matches("[A-Za-z0-9+/]{22}==:[A-Za-z0-9+/]{27}=") ? "hashed" : c.getString(2);
            out += c.getInt(0) + " " + c.getString(1) + " " + pass + " " + c.getInt(3) + "; ";
        }
        c = store.db.rawQuery("select opflag, opfrom, opto, opfilenum from oprecorder order by _id", null);
        while (c.moveToNext()) {
            out += c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + "; ";
        }
        c.close();
        return out;
    }

    @Test
    public void usersAreAddedAndUpdatedAndDifferentPasswordsRefused() throws Exception {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), NewUser.class).putExtra("tag", "New");
        NewUser user = Screens.open(add);
        type(user, R.id.edtxtNUuserName, "bob");
        type(user, R.id.edtxtPassword, "p1");
        // OK stays disabled until the confirmation field has text as well.
        assertFalse(user.findViewById(R.id.btnPassowrdOK).isEnabled());
        type(user, R.id.edtxtPassword2, "p2");
        user.findViewById(R.id.btnPassowrdOK).performClick();
        // Different passwords keep the screen open with an error toast and save nothing.
        assertEquals("Error: You've entered different passwords!", ShadowToast.getTextOfLatestToast());
        assertFalse(user.isFinishing());
        type(user, R.id.edtxtPassword2, "p1");
        user.findViewById(R.id.btnPassowrdOK).performClick();
        assertTrue(user.isFinishing());

        Intent update = new Intent(RuntimeEnvironment.getApplication(), NewUser.class)
                .putExtra("tag", "Update").putExtra("id", 2).putExtra("type", 2).putExtra("name", "bob");
        NewUser edit = Screens.open(update);
        assertEquals("bob", ((EditText) edit.findViewById(R.id.edtxtNUuserName)).getText().toString());
        type(edit, R.id.edtxtNUuserName, "robert");
        type(edit, R.id.edtxtPassword, "p3");
        type(edit, R.id.edtxtPassword2, "p3");
        ((CheckBox) edit.findViewById(R.id.chbAdministrator)).setChecked(true);
        edit.findViewById(R.id.btnPassowrdOK).performClick();
        assertTrue(edit.isFinishing());

        // Copying the Update intent and replacing id, type and name targets user 1; its
        // Administrator box must be disabled.
        Intent admin = new Intent(update).putExtra("id", 1).putExtra("type", 1).putExtra("name", "admin");
        assertFalse(Screens.open(admin).findViewById(R.id.chbAdministrator).isEnabled());

        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication(), 1).open();
        // User 2 is now "robert" with a hashed password and type 1, from the ticked Administrator
        // box, while "admin" keeps its stored password. The update's log row has flag 12, the old
        // name and type "bob,2" as from, the new ones "robert, 1" as to, and user id 2 as the file
        // number.
        assertEquals("1 admin admin 1; 2 robert hashed 1; 4 bob null 2; 12 bob,2 robert, 1 2; ", users(store));
        store.close();
    }
}
