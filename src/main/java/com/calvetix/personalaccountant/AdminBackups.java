package com.calvetix.personalaccountant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountStore;

import java.io.File;
import java.util.Arrays;

/**
 * Backups below API 29: the database is copied into PA_BackUps on external storage, and a .pab
 * picked from there is restored, both through AccountStore.
 */
public class AdminBackups extends AppCompatActivity {

    public AccountStore dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_backups);
        setTitle(R.string.backups);
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);
        dbHelper = new AccountStore(this, prefs.getInt("adminNo", 1));

        // The folder is fixed on these versions, so there is none to choose.
        findViewById(R.id.btnSelectDir).setVisibility(View.GONE);
        findViewById(R.id.btnBackup).setOnClickListener(v -> dbHelper.backupDatabase("PA_Backup_"
                + dbHelper.dateWithSeparator("-") + "_" + dbHelper.timeWithSeparator("-")));
        findViewById(R.id.btnRestore).setOnClickListener(v -> chooseBackup());
    }

    /**
     * Lists the .pab files of PA_BackUps by name; the one picked replaces the database.
     */
    public final void chooseBackup() {
        File folder = new File(Environment.getExternalStorageDirectory(), "PA_BackUps");
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".pab"));
        if (files == null || files.length == 0) {
            Toast.makeText(this, R.string.noBackups, Toast.LENGTH_SHORT).show();
            return;
        }
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.restoreBackup)
                .setItems(names, (dialog, which) -> dbHelper.restoreDatabase(files[which].getPath()))
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }
}
