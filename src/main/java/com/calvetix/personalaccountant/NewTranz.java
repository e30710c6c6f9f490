/*
 * Collects a description, an amount and a category for one transaction and stores it through
 * AccountStore with today's date, under the file number and type taken from the starting Intent.
 * The "type" extra picks the heading shown and, on save, both the sign and the type tag written:
 * IN and PIN store the amount as typed, OUT and POUT store it negated. OK is enabled only while
 * both text fields hold text, tracked by two flags that the two watchers share. A calculator
 * screen can fill the amount through a result with request code 55. The category spinner is
 * rebuilt on every resume, for example after returning from the category screen.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AccountStore;
import app.data.KnameCursorAdapter;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class NewTranz extends AppCompatActivity {

	/**
	 * Opened in onCreate and closed in onDestroy; every category query and insert here goes
	 * through it, and a failed open is only printed, so later calls still assume an open store.
	 */
	public AccountStore dbHelper;

	public boolean hasDescription = false;
	public boolean hasAmount = false;
	public EditText amountInput;
	/**
	 * Taken from the "fileN" extra, 0 when absent, and passed unchanged to every insertEntry.
	 */
	public int fileNo = 0;
	/**
	 * Only "IN", "OUT", "PIN" and "POUT" lead to an insert; any other value saves nothing, yet OK
	 * still closes the screen.
	 */
	public String tranzType = "";
	/**
	 * Starts at 1, follows the spinner's selection listener, and is used both to preselect a row
	 * in loadCategories and as the category of the saved entry.
	 */
	public int categoryId = 1;

	@Override
	public void onActivityResult(int req,int res,Intent in) {
		super.onActivityResult(req, res, in);
		// Only the calculator request started with code 55 and confirmed with RESULT_OK fills the
		// amount; other results are ignored.
		if (req == 55) {
			if (res == RESULT_OK) {
				String result = in.getStringExtra("res");
				double amount = 0;
				try {
					// An unparseable result shows a toast and leaves amount at 0, so the field is
					// set to "0".
					amount = Double.parseDouble(result);
				} catch (NumberFormatException e) {
					Toast.makeText(NewTranz.this, "Number Format Error", Toast.LENGTH_SHORT).show();
				}
				// Locale.ENGLISH keeps '.' as the decimal separator so Double.parseDouble in the
				// OK handler can read the text back; "0.##" drops trailing zeros, so 3.0 shows as
				// "3".
				DecimalFormat df = new DecimalFormat("0.##",
						DecimalFormatSymbols.getInstance(Locale.ENGLISH));
				// The sign is dropped because the OK handler applies it by transaction type, so
				// "-7.5" becomes "7.5".
				amountInput.setText(df.format(Math.abs(amount)));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android accepts window features only before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_tranz);
		SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_ref), MODE_PRIVATE);
		// The "adminNo" preference, 1 when missing, is the user id given to AccountStore.
		int userID = prefs.getInt("adminNo",1);
		dbHelper = new AccountStore(this,userID);

		try {
			dbHelper.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		Button okButton = findViewById(R.id.btnIncomOK);
		Button cancelButton = findViewById(R.id.btnIncomeCancel);
		Button addCate = findViewById(R.id.btnNTaddCateg);
		final EditText descriptionInput = findViewById(R.id.edtxtInDescription);
		amountInput = findViewById(R.id.edtxtInAmount);
		
		
		addCate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(NewTranz.this,AdminCategory.class);
				startActivity(i);
			}
		});

		descriptionInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each watcher sets only its own flag and recomputes the button from both, so
				// clearing either field disables OK.
				hasDescription = s.length() > 0 ? true : false;
				okButton.setEnabled(hasAmount && hasDescription);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasAmount = s.length() > 0 ? true : false;
				okButton.setEnabled(hasAmount && hasDescription);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String description = descriptionInput.getText().toString();
				double amount = 0;

				Calendar now = Calendar.getInstance();
				int year = now.get(Calendar.YEAR);
				int month = now.get(Calendar.MONTH) + 1; // Note: zero based!
				int day = now.get(Calendar.DAY_OF_MONTH);
				// Built as day/month/year with no zero padding, so single-digit days and months
				// take one character.
				String today = day + "/" + month + "/" + year;
				try {
					amount = Double.parseDouble(amountInput.getText().toString());
				} catch (NumberFormatException e) {
					// nothing is saved, and the screen stays open for the amount to be mended
					Toast.makeText(NewTranz.this, "Number Format Error", Toast.LENGTH_SHORT).show();
					return;
				}
				// For an amount of 40, OUT stores -40 tagged "out" while IN stores 40 tagged "in";
				// the planned types follow the same rule.
				switch (tranzType) {
					case "IN":
						dbHelper.insertEntry(description,today,categoryId,amount,fileNo,"in");
						break;
					case "OUT":
						dbHelper.insertEntry(description, today, categoryId, -1 * amount,fileNo, "out");
						break;
					case "PIN":
						dbHelper.insertEntry(description,today,categoryId,amount,fileNo,"pin");
						break;
					case "POUT":
						dbHelper.insertEntry(description, today, categoryId, -1 * amount,fileNo, "pout");
						break;
					default:
						break;
				}
				// Runs after every valid amount, including the default case that saved nothing.
				finish();
			}
		});


		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final Button calcBtn = findViewById(R.id.btnNTcalc); 
		calcBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NewTranz.this,Calc.class);
				// The request code 55 must match the check in onActivityResult, or the
				// calculator's result is ignored.
				startActivityForResult(i,55);				
			}
		});
		
		
		// The listeners above read tranzType and fileNo only when clicked, so setting them after
		// the listeners is enough.
		Intent in = getIntent();
		tranzType = in.getStringExtra("type");
		fileNo = in.getIntExtra("fileN", 0);
		TextView tvTR = findViewById(R.id.tvTR);
		String s;
		switch (tranzType) {
			case "IN":
				s = getString(R.string.add_income);
				break;
			case "OUT":
				s = getString(R.string.add_outgoing);
				break;
			case "PIN":
				s = getString(R.string.add_plannedIn);
				break;
			case "POUT":
				s = getString(R.string.add_plannedOut);
				break;
			default:
				s = "";
				break;
		}
		tvTR.setText(s);
		loadCategories();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the open in onCreate; the spinner's cursors are not closed here.
		dbHelper.close();
	}

	@Override
	public void onResume() {
		// Because the preselection uses categoryId, the user's current choice survives the
		// rebuild.
		loadCategories();
		super.onResume();
	}
	
	public final void loadCategories() {
		final Spinner spinner = findViewById(R.id.spnrTrnzCateg);
		// The chosen category stays selected, and the previous cursor is closed once the new one is
		// shown (an empty one at once).
		Cursor cursor = dbHelper.getAllCategories();
		// When the query has no rows the spinner keeps its previous adapter and cursor.
		if (cursor.moveToFirst()) {
			KnameCursorAdapter adapter = new KnameCursorAdapter(this,
					cursor, 0);
			// The cast holds because this method only ever sets KnameCursorAdapter, a
			// CursorAdapter.
			CursorAdapter previous = (CursorAdapter) spinner.getAdapter();
			spinner.setAdapter(adapter);
			if (previous != null) previous.getCursor().close();
			// Scans every row for the _id equal to categoryId; if categoryId is 3 and that row is
			// at position 2, the spinner is set to position 2.
			do {
				if (cursor.getInt(cursor.getColumnIndex("_id")) == categoryId) spinner.setSelection(cursor.getPosition());
			} while (cursor.moveToNext());
		} else {
			cursor.close();
		}
		// Replaced on every call; it reads _id from the cursor row at the chosen position, so
		// categoryId always matches what the spinner shows.
		spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
     
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  Cursor cursor = (Cursor) spinner.getItemAtPosition(position);
                  categoryId = cursor.getInt(cursor.getColumnIndex("_id"));
             }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
         });
	}


}
