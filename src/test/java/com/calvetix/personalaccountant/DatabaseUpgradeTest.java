/*
 * Robolectric tests of how the database is created and how a version-1 file is upgraded. The first
 * test lets the app launch create the database, then checks version 3, the six tables, the General
 * category and a single admin user. The second writes a version-1 file by hand, in which a ledger
 * or entry name carries its date after a colon. After the app launches, it checks the ledger list,
 * the split columns and the BeforeUpdate copy left in PA_BackUps.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.data.AccountStore;

/** A new database gets its tables and first rows; a version-1 database is upgraded to 3. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private static String query(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Columns are joined by commas and each row ends with "; ", so one row reads
                // 1,General; and no rows give an empty string; a SQL NULL is appended as null.
                out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : "; ");
            }
        }
        c.close();
        return out.toString();
    }

    @Test
    public void newDatabaseGetsItsTablesTheGeneralCategoryAndTheAdmin() throws Exception {
        // Launching the app is what creates the database here.
        Screens.launch();
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication(), 1).open();
        assertEquals(3, store.db.getVersion());
        String tables = query(store.db, "select name from sqlite_master where type='table' order by name");
        for (String t : new String[] {"acountenttable", "filestable", "kategorytable", "oprecorder", "sptable", "userstable"}) {
            // Each name is matched together with its row terminator, so a longer table name that
            // merely begins with it does not count.
            assertTrue(tables, tables.contains(t + ";"));
        }
        assertEquals("1,General; ", query(store.db, "select _id, _kname from kategorytable"));
        // One admin row, with user type 1.
        assertEquals("1,admin,admin,1; ", query(store.db, "select _id, user_name, user_pass, user_type from userstable"));
        store.close();
    }

    @Test
    public void versionOneDatabaseIsSplitIntoNamesAndDatesAndBackedUpFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File path = app.getDatabasePath("acountentDB");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Version-1 layout: no date or category columns, and a date, when present, follows a colon
        // in the name or description; Car and Fuel have none.
        old.execSQL("CREATE TABLE acountenttable (_id integer PRIMARY KEY autoincrement,_file integer,_des text,_amount float,_type text);");
        old.execSQL("CREATE TABLE filestable (_id integer PRIMARY KEY autoincrement,_filename text);");
        old.execSQL("insert into filestable (_filename) values ('Home:3/4/2021'), ('Car')");
        old.execSQL("insert into acountenttable (_file,_des,_amount,_type) values"
                + " (1,'Rent:1/2/2021',-500,'out'), (1,'Salary:5/2/2021',1200,'in'), (2,'Fuel',-40,'out')");
        old.setVersion(1);
        old.close();

        // This launch runs the upgrade; Car, the newer ledger, comes first and shows - for its
        // empty date, while Home shows its date with no colon.
        Files files = Screens.next(Screens.launch());
        List<String> rows = Screens.rows((ListView) files.findViewById(R.id.lvFiles));
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("Car") && rows.get(0).contains("-"));
        assertTrue(rows.toString(), rows.get(1).contains("Home") && rows.get(1).contains("3/4/2021")
                && !rows.get(1).contains(":"));

        AccountStore store = new AccountStore(app, 1).open();
        assertEquals(3, store.db.getVersion());
        // Name and date are split at the colon; rows without one get an empty date, not null.
        assertEquals("1,Home,3/4/2021; 2,Car,; ", query(store.db, "select _id, _filename, _fdate from filestable"));
        assertEquals("1,1,Rent,1/2/2021,-500; 2,1,Salary,5/2/2021,1200; 3,2,Fuel,,-40; ",
                query(store.db, "select _id, _file, _des, _date, _amount from acountenttable order by _id"));
        // The upgrade also adds General and the admin, and leaves the log empty.
        assertEquals("1,General; ", query(store.db, "select _id, _kname from kategorytable"));
        assertEquals("admin,1; ", query(store.db, "select user_name, user_type from userstable"));
        assertEquals("", query(store.db, "select * from oprecorder"));
        store.close();

        // Exactly one BeforeUpdate_ copy, still at version 1 with the unsplit names.
        String[] backups = new File(Environment.getExternalStorageDirectory(), "PA_BackUps").list();
        assertEquals(1, backups.length);
        assertTrue(backups[0], backups[0].startsWith("BeforeUpdate_") && backups[0].endsWith(".pab"));
        SQLiteDatabase before = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory(),
                "PA_BackUps/" + backups[0]).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, before.getVersion());
        assertEquals("1,Home:3/4/2021; 2,Car; ", query(before, "select * from filestable"));
        before.close();
    }
}
