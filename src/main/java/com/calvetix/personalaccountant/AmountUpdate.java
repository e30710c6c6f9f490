/*
 * Edits one account entry whose values arrive as Intent extras from the row menu. The form is
 * pre-filled with description, amount, date label, type radio and category spinner; the date
 * toggles, the calculator result and the spinner each write back into state read when save is
 * pressed. Save parses the amount, makes out and pout amounts negative, snapshots the row's old
 * values, updates acountenttable by id, logs old and new values through the store and finishes.
 * Three flags gate the save button through refreshSaveButton, and the category list is reloaded on
 * every resume so categories added in AdminCategory show up.
 */
package com.calvetix.personalaccountant;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountStore;
import app.data.DatePickerClickListener;
import app.data.KnameCursorAdapter;
import app.data.SelectToggleClickListener;
import app.data.TodayDateClickListener;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AmountUpdate extends AppCompatActivity {

    public static final int DEFAULT_ID = 0;
    /**
     * Opened in onCreate and closed in onDestroy; loadCategories and the save handler both query
     * it, and onResume's call to loadCategories comes after onCreate has opened it.
     */
    public AccountStore dbHelper;
    /**
     * A field rather than a local because onActivityResult writes the calculator result into it.
     */
    public EditText inAmount;
    /**
     * Holds in, out, pin or pout; starts as the row's stored type and is replaced by the radio
     * handlers, and decides the sign of the saved amount.
     */
    public String amountType;
    /**
     * Save is enabled only while all three flags are true; they start true because the form opens
     * already filled.
     */
    public boolean desTyped = true;
    public boolean amountTyped = true;
    public boolean inTyped = true;
    /**
     * The row's date as received; newDate later holds whatever the date label shows at save time.
     */
    public String date = "";
    public String newDate = "";
    /**
     * The entry's category until the category spinner reports another selection.
     */
    public int cateqId = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 55 is the request code used when the calculator is started; other requests and cancelled
        // results leave the amount untouched.
        if (requestCode == 55 && resultCode == RESULT_OK) {
            // Result is read as a string under "res" with "0" as the default. Text that is not
            // numeric (a lone ".") gives 0 and a toast.
            String result = data.getExtras().getString("res", "0");
            double cur_amount = 0;
            try {
                // abs drops any sign, so a calculator result of -12.5 shows as 12.5; the type
                // radio, not the sign, decides direction on save.
                cur_amount = Math.abs(Double.parseDouble(result));
            } catch (NumberFormatException e) {
                Toast.makeText(AmountUpdate.this, "Number Format Error", Toast.LENGTH_SHORT).show();
            }
            // 0.## with English symbols gives at most two decimals and a dot separator whatever
            // the device locale, e.g. 3.456 becomes 3.46 and 4.0 becomes 4, so Double.parseDouble
            // can read the text back.
            DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            String s = df.format(cur_amount);
            inAmount.setText(s);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.amount_update);
        //get row values
        Intent iNew = getIntent();
        // the entry's category, selected in the spinner by loadCategories
        cateqId = iNew.getExtras().getInt("categ");
        final String des = iNew.getExtras().getString("cdes");
        final int amoId = iNew.getExtras().getInt("cid");
        final int fid = iNew.getExtras().getInt("fid");
        // Stored out and pout amounts are negative; abs shows them positive, and save reapplies
        // the sign from amountType.
        double amount = Math.abs(iNew.getExtras().getDouble("mamount"));
        String type = iNew.getExtras().getString("mtype");
        date = iNew.getExtras().getString("mDate");
        amountType = type;

        setTitle(R.string.updateAmount);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_ref), MODE_PRIVATE);
        // adminNo falls back to 1 when unset, matching the row menu.
        int adminNo = sharedPreferences.getInt("adminNo", 1);

        dbHelper = new AccountStore(this, adminNo);
        try {
            // A SQLException from open is only printed, and the form is still built.
            dbHelper.open();
        } catch (SQLException e) {
            e.printStackTrace();

        }

        final Button okU = findViewById(R.id.btnIncomOKU);
        final Button cancelU = findViewById(R.id.btnIncomeCancelU);

        final EditText inDes = findViewById(R.id.edtxtInDescriptionU);
        inAmount = findViewById(R.id.edtxtInAmountU);
        if (inAmount != null) {
            DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            String s = df.format(amount);
            inAmount.setText(s);
        }

        final Button addCateqU = findViewById(R.id.btnAUaddCateg);
        if (addCateqU != null) {
            // Opens the category admin screen; categories added there appear on return because
            // onResume reloads the spinner.
            addCateqU.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AmountUpdate.this, AdminCategory.class);
                    startActivity(i);
                }
            });

        }
        final TextView dateUpdRow = findViewById(R.id.tvDateUpdRow);
        dateUpdRow.setText(date);

        inDes.setText(des);

        final ToggleButton todayToggleUpd = findViewById(R.id.tbToday);
        final ToggleButton manualToggleUpd = findViewById(R.id.tbOther);
        final ToggleButton previousToggleUpd = findViewById(R.id.tbPrevios);

        // Each date listener is given all three toggles and the date label; save reads the label
        // text, so whatever they put there becomes the new date.
        todayToggleUpd.setOnClickListener(new TodayDateClickListener(todayToggleUpd,
                manualToggleUpd, previousToggleUpd, dateUpdRow));
        previousToggleUpd.setOnClickListener(new SelectToggleClickListener(this, todayToggleUpd,
                manualToggleUpd, previousToggleUpd, dateUpdRow));
        manualToggleUpd.setOnClickListener(new DatePickerClickListener(this, todayToggleUpd,
                manualToggleUpd, previousToggleUpd, dateUpdRow));

        final RadioButton inType = findViewById(R.id.rbIN);
        final RadioButton outType = findViewById(R.id.rbOut);
        final RadioButton planIN = findViewById(R.id.rbpIN);
        final RadioButton planOUT = findViewById(R.id.rbpOut);
        // A type outside these four leaves every radio unchecked, and amountType is saved back as
        // it came unless a radio is clicked.
        switch (this.amountType) {
            case "in":
                inType.setChecked(true);
                break;
            case "out":
                outType.setChecked(true);
                break;
            case "pin":
                planIN.setChecked(true);
                break;
            case "pout":
                planOUT.setChecked(true);
                break;
        }

        // Each radio handler unchecks the other three itself and sets amountType to its own code
        // before refreshing the save button.
        inType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inType.setChecked(true);
                outType.setChecked(false);
                planIN.setChecked(false);
                planOUT.setChecked(false);
                inTyped = true;
                amountType = "in";
                refreshSaveButton();
            }
        });

        planIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inType.setChecked(false);
                outType.setChecked(false);
                planIN.setChecked(true);
                planOUT.setChecked(false);
                inTyped = true;
                amountType = "pin";
                refreshSaveButton();
            }
        });
        outType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inType.setChecked(false);
                outType.setChecked(true);
                planIN.setChecked(false);
                planOUT.setChecked(false);
                inTyped = true;
                amountType = "out";
                refreshSaveButton();
            }
        });

        planOUT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inType.setChecked(false);
                outType.setChecked(false);
                planIN.setChecked(false);
                planOUT.setChecked(true);
                inTyped = true;
                amountType = "pout";
                refreshSaveButton();
            }
        });

        inDes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty description disables save; any text, even spaces, enables it.
                desTyped = charSequence.length() > 0;
                refreshSaveButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        inAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // Any text enables save; whether it parses is only checked when save is pressed.
                amountTyped = charSequence.length() > 0;
                refreshSaveButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        okU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double incomeAmount = 0;
                try {
                    // The field must hold plain dot-separated digits; anything else leaves the row
                    // unchanged.
                    incomeAmount = Double.parseDouble(inAmount.getText().toString());
                } catch (NumberFormatException e) {
                    // nothing is saved, and the screen stays open for the amount to be mended
                    Toast.makeText(AmountUpdate.this, "Number Format Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                newDate = dateUpdRow.getText().toString();
                String description = inDes.getText().toString();


                // Sign comes from the type: 12 with out gives -12, 12 with in stays 12, and -12
                // with in stays -12 because only the out types apply abs.
                if ((amountType.equals("out")) || (amountType.equals("pout"))) {
                    incomeAmount = Math.abs(incomeAmount) * (-1d);
                }

                // previous values of the row, kept for the change log
                Cursor cursor = dbHelper.db.query(true, "acountenttable", null, "_id=" + amoId, null, null, null,
                        null, null);
                String oldValues;
                if (cursor.moveToFirst()) {
                    oldValues = cursor.getString(cursor.getColumnIndex("_des")) + ","
                            + cursor.getString(cursor.getColumnIndex("_type")) + ","
                            + cursor.getString(cursor.getColumnIndex("_date")) + ","
                            + cursor.getDouble(cursor.getColumnIndex("_amount")) + ","
                            + cursor.getInt(cursor.getColumnIndex("_kategor"));
                } else {
                    oldValues = "-";
                }
                cursor.close();
                String newValues = description + "," + amountType + "," + newDate + "," + incomeAmount + ","
                        + cateqId;

                // All five editable columns are written, including those the user did not touch.
                ContentValues values = new ContentValues();
                values.put("_date", newDate);
                values.put("_kategor", cateqId);
                values.put("_amount", incomeAmount);
                values.put("_des", description);
                values.put("_type", amountType);

                Toast toast;
                // update returns the number of rows changed; 0 skips the log entry and shows the
                // error toast.
                if (dbHelper.db.update("acountenttable", values, "_id = ?", new String[]{String.valueOf(amoId)}) > 0) {
                    // record the update (code 10) in the change log
                    dbHelper.insertOperation(dbHelper.context.getString(R.string.updateAmount), 10,
                            dbHelper.currentTime(), dbHelper.currentDate(), oldValues, newValues,
                            dbHelper.userId, fid, amoId);
                    toast = Toast.makeText(dbHelper.context, R.string.Done, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(dbHelper.context, "Error: 10", Toast.LENGTH_SHORT);
                }
                toast.show();

                // Reached after either outcome, so the screen also closes when the update changed
                // nothing.
                finish();

            }
        });

        cancelU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The calculator's result comes back through onActivityResult under request code 55.
        final Button calcButton = findViewById(R.id.btnCalc);
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AmountUpdate.this, Calc.class);
                startActivityForResult(i, 55);

            }

        });

        // Called here and again from onResume, so the spinner is built twice on first start; the
        // second pass closes the first pass's cursor.
        loadCategories();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    public void refreshSaveButton() {
        // Looked up by id on each call, so TextWatchers and radio handlers can call it without a
        // reference to okU.
        Button saveB = findViewById(R.id.btnIncomOKU);
        saveB.setEnabled(amountTyped && desTyped && inTyped);
    }

    @Override
    public void onResume() {
        // Reloads before super.onResume so categories added while away are listed and cateqId is
        // selected again.
        loadCategories();
        super.onResume();
    }

    /**
     * Rebinds the category spinner from the store and selects the row of cateqId. With no
     * categories no adapter is set and cateqId keeps its previous value. The previous cursor is
     * closed once the new one is shown, and an empty one at once.
     */
    public final void loadCategories() {

        // pobierz wprowadzone kategorie
        final Spinner adCateg = findViewById(R.id.spnrAUCateg);
        Cursor cursor = dbHelper.getAllCategories();
        if (cursor.moveToFirst()) {
            KnameCursorAdapter adapter = new KnameCursorAdapter(this, cursor, 0);
            CursorAdapter previous = (CursorAdapter) adCateg.getAdapter();
            adCateg.setAdapter(adapter);
            // The old cursor is closed only after setAdapter has swapped it out, so the spinner is
            // not left bound to a closed cursor.
            if (previous != null) previous.getCursor().close();
            // Walks every row; if no _id equals cateqId, setSelection is never called here.
            do {
                if (cursor.getInt(cursor.getColumnIndex("_id")) == cateqId) adCateg.setSelection(cursor.getPosition());
            } while (cursor.moveToNext());
        } else {
            cursor.close();
        }

        if (adCateg != null) {
            // The listener is set again on each load; the chosen row's _id becomes cateqId, which
            // save writes into _kategor.
            adCateg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The cursor adapter's item at a position is its cursor moved to that row, so
                    // _id is read from the chosen category.
                    Cursor cur = (Cursor) adCateg.getItemAtPosition(position);
                    cateqId = cur.getInt(cur.getColumnIndex("_id"));

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }
}
