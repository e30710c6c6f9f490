/*
 * Creates a category or renames an existing one, depending on the tag extra. "Update" comes with
 * an id and a name that prefill the field; any other tag inserts a new category. The store is
 * opened in onCreate with the admin number from preferences, written on Save, and closed in
 * onDestroy.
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

public class NewCategory extends AppCompatActivity {

    /**
     * Id of the category being renamed; it is set only in update mode.
     */
    public int categoryId;
    public String categoryName;
    public AccountStore dbHelper;
    public int adminNo = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // to hide title
        setContentView(R.layout.new_category);

        //get admin number
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);

        // Defaults to admin number 1 when the preference is absent.
        adminNo = prefs.getInt("adminNo", 1);

        dbHelper = new AccountStore(this, adminNo);

        try {
            dbHelper.open();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        final EditText knewName = findViewById(R.id.edtxtKnewName);
        final Button btnK_new = findViewById(R.id.btnKsave);
        Button btnKcancel = findViewById(R.id.btnKcancel);

        //recieve data from caller activity
        Intent callerIntent = getIntent();

        // Callers must always send a tag, because equals is called on it directly and a missing
        // extra would fail here.
        final String tag = callerIntent.getStringExtra("tag");
        if (tag.equals("Update")) {
            categoryId = callerIntent.getExtras().getInt("id");
            categoryName = callerIntent.getExtras().getString("name");

            knewName.setText(categoryName);
            // The prefilled name is set before the text watcher is added, so Save has to be
            // enabled here explicitly.
            btnK_new.setEnabled(true);
        }

        btnK_new.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The mode is checked again at click time. An update writes the new name to
                // categoryId; anything else inserts the text as a new category.
                if (tag.equals("Update")) {
                    dbHelper.updateCategory(categoryId, knewName.getText().toString());
                } else {
                    dbHelper.insertKategory(knewName.getText().toString());
                }
                finish();// close the window
            }
        });

        btnKcancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();// close the window

            }
        });

        knewName.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Save is enabled only while the name is non-empty, so blanking the field blocks
                // both insert and update.
                if (s.length() > 0)
                    btnK_new.setEnabled(true);
                else
                    btnK_new.setEnabled(false);
            }
        });

    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the store opened in onCreate.
        dbHelper.close();
    }
}
