/*
 * Shows the "oprecorder" table of the admin number stored in preferences, newest first by
 * descending _id, through OperationCursorAdapter. The cursor stays open while the list shows it
 * and is closed in onDestroy together with the store.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import app.data.AccountStore;
import app.data.OperationCursorAdapter;

import java.sql.SQLException;

/****************************************************
 * Name:	AdminOperations (Activity)
 * Function:	Show Operation Record
 ***************************************************/
public class AdminOperations extends AppCompatActivity {

    /******************* Variables *****************/
    public AccountStore dbAdapter;
    public int adminNo = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_operations);
        setTitle(R.string.adminOp);


        /***************** Get Preferences **************/
        SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);
        adminNo = preferences.getInt("adminNo", 1);


        dbAdapter = new AccountStore(this, adminNo);

        try {
            dbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A distinct query over all columns, with no filter, sorted by "_id DESC".
        Cursor cursor = dbAdapter.db.query(
                true, "oprecorder", null, null, null, null, null, "_id DESC", null);

        // An empty result is closed at once and no adapter is set, so onDestroy's adapter check
        // skips closing it a second time.
        if (cursor.moveToFirst()) {
            OperationCursorAdapter opAdapter = new OperationCursorAdapter(this, cursor, 0);
            ListView listView = findViewById(R.id.lvOperatins);
            if (listView != null) {
                listView.setAdapter(opAdapter);
            }
        } else {
            cursor.close();
        }


    }// end of onCreate method

    @Override
    public void onDestroy() {
        super.onDestroy();
        ListView listView = findViewById(R.id.lvOperatins);
        if (listView != null && listView.getAdapter() != null) {
            ((OperationCursorAdapter) listView.getAdapter()).getCursor().close();
        }
        dbAdapter.close();
    }

}
