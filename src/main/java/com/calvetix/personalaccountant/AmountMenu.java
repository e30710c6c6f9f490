/*
 * Shows one account entry's description, received through the launching Intent, and offers delete,
 * update and cancel on it. Delete opens a confirmation dialog whose yes-handler removes the row
 * from acountenttable by id, logs the deletion through the store and closes the screen, while its
 * no-handler closes the screen too. Update passes the row's values to AmountUpdate under that
 * screen's own extra keys, and Cancel just finishes. The AccountStore is opened in onCreate and
 * closed in onDestroy, and the delete confirmation reaches it through the enclosing activity.
 */
package com.calvetix.personalaccountant;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountStore;

import java.sql.SQLException;

public class AmountMenu extends AppCompatActivity {


    /**
     * Opened in onCreate and closed in onDestroy; the nested confirm listener reads its db,
     * context, userId and logging helpers.
     */
    public AccountStore dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.amount_menu);

        // adminNo falls back to 1 when the preference was never written, and the value goes to
        // AccountStore unchanged.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_ref), MODE_PRIVATE);
        int adminNo = sharedPreferences.getInt("adminNo",1);

        dbHelper = new AccountStore(this, adminNo);
        // A SQLException from open is only printed, and onCreate carries on building the screen.
        try {
            dbHelper.open();
        } catch (SQLException e) {
            e.printStackTrace();

        }

        final Button myDel = findViewById(R.id.btnDelMyMenu);
        final Button myUpd = findViewById(R.id.btnUpdMyMenu);
        final Button myCancel = findViewById(R.id.btnCancelMyMenu);
        final TextView txtDes =  findViewById(R.id.txtDesMyMenu);

        //get row values
        Intent iNew = getIntent();
        // Keys must match the ones the launching screen put; a missing int or double reads as 0
        // and a missing string as null.
        final String des = iNew.getExtras().getString("corrent_des");
        final int id = iNew.getExtras().getInt("corrent_id");
        final double amount = iNew.getExtras().getDouble("corrent_amount");
        final String type = iNew.getExtras().getString("corrent_type");
        final String date = iNew.getExtras().getString("corrent_Date");
        final int fid = iNew.getExtras().getInt("fid");
        final int categ = iNew.getExtras().getInt("categ");


        txtDes.setText(des);


        // Delete does not act at once: the listener keeps id, fid and description for the dialog
        // callbacks, which need them for the delete and its log entry.
        myDel.setOnClickListener(new DeleteClickListener(id, fid, des));

        // Re-sends each row value under the names AmountUpdate reads (cid, cdes, mamount, mtype,
        // categ, fid, mDate); this menu stays open underneath.
        myUpd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AmountMenu.this, AmountUpdate.class);
                i.putExtra("cid", id);
                i.putExtra("cdes", des);
                i.putExtra("mamount", amount);
                i.putExtra("mtype", type);
                i.putExtra("categ", categ);
                i.putExtra("fid", fid);
                i.putExtra("mDate", date);
                startActivity(i);
            }
        });

        myCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Holds the row's id, fid and description for its two dialog callbacks, which reach them
     * through their enclosing instance.
     */
    class DeleteClickListener implements View.OnClickListener {

        private final int id;
        private final int fid;
        private final String description;

        DeleteClickListener(int id, int fid, String description) {
            this.id = id;
            this.fid = fid;
            this.description = description;
        }

        @Override
        public void onClick(View view) {
            // A fresh dialog is built on each click, with title, message and labels taken from
            // string resources.
            AlertDialog.Builder adb = new AlertDialog.Builder(AmountMenu.this);
            String alertTitle = getString(R.string.waitaminit);
            adb.setTitle(alertTitle);
            adb.setMessage(R.string.delamount);
            String yesButton = getString(R.string.yess);
            adb.setPositiveButton(yesButton, new DeleteConfirmListener(this));
            String noButton = getString(R.string.noo);
            adb.setNegativeButton(noButton, new DeleteCancelListener(this));
            adb.create().show();
        }

        /**
         * Declining the delete closes the whole menu screen, not only the dialog.
         */
        class DeleteCancelListener implements DialogInterface.OnClickListener {

            private final DeleteClickListener deleteClickListener;

            DeleteCancelListener(DeleteClickListener deleteClickListener) {
                this.deleteClickListener = deleteClickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int i) {
                deleteClickListener.amountMenu.finish();
            }
        }

        class DeleteConfirmListener implements DialogInterface.OnClickListener {

            private final DeleteClickListener deleteClickListener;

            DeleteConfirmListener(DeleteClickListener deleteClickListener) {
                this.deleteClickListener = deleteClickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int i) {
                AccountStore store = deleteClickListener.amountMenu.dbHelper;
                Toast toast;
                // delete returns the number of rows removed; 0 means no row had this id, so
                // nothing is logged and the error toast is shown.
                if (store.db.delete("acountenttable", "_id = ?", new String[]{String.valueOf(id)}) > 0) {
                    // record the deletion (code 5) in the change log
                    store.insertOperation(store.context.getString(R.string.deleteAmount), 5, store.currentTime(),
                            store.currentDate(), description, null, store.userId, fid, id);
                    toast = Toast.makeText(store.context, R.string.Done, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(store.context, "Error: 5", Toast.LENGTH_SHORT);
                }
                toast.show();
                // The screen closes whether the delete succeeded or not.
                deleteClickListener.amountMenu.finish();
            }
        }

        /**
         * Gives the nested dialog listeners a path back to the activity for finish and for
         * dbHelper.
         */
        private final AmountMenu amountMenu = AmountMenu.this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the open in onCreate.
        dbHelper.close();
    }
}
