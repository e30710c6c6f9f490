/*
 * Activity that creates a new file record. The save button is enabled only while the name field
 * has text. Pressing it inserts a row with that name and today's date into filestable, logs the
 * insertion through the store, shows a message and closes the screen. The store is opened for the
 * user id kept in shared preferences and closed in onDestroy.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.data.AccountStore;

import java.sql.SQLException;
import java.util.Calendar;

public class FileName extends AppCompatActivity {
    public AccountStore database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_name);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);
        // Falls back to user 1 when no "adminNo" has been saved.
        int userId = prefs.getInt("adminNo", 1);
        database = new AccountStore(this, userId);
        try {
            database.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Button newFile = findViewById(R.id.btnSaveFileName);
        Button cancel = findViewById(R.id.btnCancelFN);
        EditText fName = findViewById(R.id.edtxtFileName);
        fName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any text, even spaces, enables save; clearing the field disables it again.
                // Whether save starts enabled depends on the layout.
                if (charSequence.length() > 0) newFile.setEnabled(true);
                else newFile.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        newFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = fName.getText().toString();
                Calendar date = Calendar.getInstance();
                int y = date.get(Calendar.YEAR);
                int m = date.get(Calendar.MONTH);
                // Calendar months count from 0, so one is added: March gives 2 and is stored as 3.
                m = m + 1;
                int d = date.get(Calendar.DAY_OF_MONTH);
                // Stored as day/month/year without zero padding, so day 5 of month 3 starts with
                // "5/3/".
                String dateInsalled = d + "/" + m + "/" + y;
                ContentValues values = new ContentValues();
                values.put("_filename", fileName);
                values.put("_fdate", dateInsalled);
                // The returned value is tested with > 0 for success and, cast to int, logged as
                // the new file's id.
                long ins = database.db.insert("filestable", null, values);
                Toast t;
                if (ins > 0) {
                    database.insertOperation(database.context.getString(R.string.insertFile), 2, database.currentTime(), database.currentDate(), fileName, null, database.userId, (int) ins, -1);
                    t = Toast.makeText(database.context, R.string.Done, Toast.LENGTH_SHORT);
                } else {
                    t = Toast.makeText(database.context, "Error: 2", Toast.LENGTH_SHORT);
                }
                t.show();
                // The screen finishes on failure too, so the typed name is lost after the error
                // message.
                FileName.this.finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileName.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }
}
