/*
 * Activity offering actions on one file whose name, date and id arrive as the intent extras
 * "filename", "fdate" and "idf". It opens a store for the user id saved in shared preferences; the
 * delete listeners reach that store through the public database field. Rename starts
 * FileUpdateName with the same values, passing the id under "fid". The store is closed in
 * onDestroy.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.data.AccountStore;

import java.sql.SQLException;

public class FileMenu extends AppCompatActivity {
    public AccountStore database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_menu);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);
        // Falls back to user 1 when no "adminNo" has been saved.
        int userId = prefs.getInt("adminNo", 1);
        database = new AccountStore(this, userId);
        try {
            database.open();
        } catch (SQLException e) {
            // A failure is only printed here, and the screen still loads.
            e.printStackTrace();
        }
        Button del = findViewById(R.id.btnDelMyMenuF);
        Button change = findViewById(R.id.btnChangeFName);
        Button cancel = findViewById(R.id.btnCancelMyMenuF);
        TextView des = findViewById(R.id.txtDesMyMenuF);
        Intent i = getIntent();
        // getExtras() is used without a null check, so this activity has to be started with these
        // extras.
        String fileName = i.getExtras().getString("filename");
        String fdate = i.getExtras().getString("fdate");
        int fileId = i.getExtras().getInt("idf");
        des.setText(fileName);
        del.setOnClickListener(new DeleteFileClickListener(FileMenu.this, fileId, fileName));
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FileMenu.this, FileUpdateName.class);
                i.putExtra("filename", fileName);
                i.putExtra("fid", fileId);
                i.putExtra("fdate", fdate);
                startActivity(i);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }
}
