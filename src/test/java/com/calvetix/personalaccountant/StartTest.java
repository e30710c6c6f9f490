/*
 * Walks through a first run: the launcher leads to Files, the add button opens FileName, and
 * saving "Rent" finishes that screen. After Files is brought back to the front, its list must hold
 * exactly one row containing the name and today's date.
 */
package com.calvetix.personalaccountant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutPasswordReachesFilesAndListsANewLedger() {
        Activity pass = Screens.launch();
        Files files = Screens.next(pass);
        assertEquals(Files.class, files.getClass());

        files.findViewById(R.id.btnAddFile).performClick();
        FileName fileName = Screens.next(files);
        ((EditText) fileName.findViewById(R.id.edtxtFileName)).setText("Rent");
        fileName.findViewById(R.id.btnSaveFileName).performClick();
        assertTrue(fileName.isFinishing());
        // The list is read only after this replays Files' pause, stop, restart, start and resume,
        // as happens when FileName closes on a device.
        Screens.back(files);

        Calendar c = Calendar.getInstance();
        // Builds the date as day/month/year with no zero padding. The +1 is needed because
        // Calendar months start at 0, so month index 2 becomes 3.
        String today = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
        List<String> rows = Screens.rows((ListView) files.findViewById(R.id.lvFiles));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Rent") && rows.get(0).contains(today));
    }
}
