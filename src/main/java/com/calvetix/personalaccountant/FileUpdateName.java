/*
 * Lets the user rename one file record. The caller passes the current name and the id as extras,
 * the name is shown for editing, and Save writes it through AccountStore and then closes the
 * screen. The store is opened in onCreate with the admin number from shared preferences and closed
 * in onDestroy, so every database call here happens between those two.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.data.AccountStore;

import java.sql.SQLException;

public class FileUpdateName extends AppCompatActivity {

    public AccountStore dbHelper;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // to hide title
        setContentView(R.layout.file_update_name);

        //get admin number
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);

        // Falls back to admin number 1 when the preference has never been written.
        final int adminNo = prefs.getInt("adminNo", 1);

        dbHelper = new AccountStore(this, adminNo);
        try {
            dbHelper.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Button btnCancel = findViewById(R.id.btnCancelFNUpd);
        Button btnSave = findViewById(R.id.btnSaveFileNameUpd);
        final EditText edtxtName = findViewById(R.id.edtxtFileNameUpd);

        //recieve data from caller activity
        Intent callerIntent =getIntent();
        // getExtras returns null when the caller sent no extras, so callers must always supply at
        // least the filename.
        Bundle packageFromCaller =callerIntent.getExtras();

        String fname = packageFromCaller.getString("filename");
        // A missing id reads as 0, which the Save handler treats as invalid.
        final int fileId = callerIntent.getIntExtra("fid",0);

        //set data to views
        edtxtName.setText(fname);

        edtxtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Keeps Save disabled while the field is empty, so a blank name cannot be written.
                // The prefilled text was set before this watcher was added, so it does not trigger
                // this check.
                if (s.length()>0)
                    btnSave.setEnabled(true);
                else
                    btnSave.setEnabled(false);
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a positive id is updated. With fid absent (0), an error toast is shown
                // instead, and the screen closes in both cases.
                String filename = edtxtName.getText().toString();

                //if update
                if (fileId > 0) {
                    dbHelper.updateFile(filename, fileId);
                } else
                    Toast.makeText(FileUpdateName.this, "Error 250", Toast.LENGTH_SHORT).show();



                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();// close the window
            }
        });

    }
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

}
