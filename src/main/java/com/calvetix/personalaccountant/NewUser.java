/*
 * Creates a user or edits an existing one in "userstable", writing the name, a salted password
 * hash and a type of 1 when the administrator box is checked or 2 otherwise. The "tag" extra
 * chooses the mode: "Update" pre-fills the form from the id, type and name extras and saves with
 * an update by _id, and any other tag inserts a new row. Each successful write is logged through
 * insertOperation, with code 12 for an update and 4 for an insert. OK is enabled only while
 * password, confirmation and name all hold text, and the two passwords must match before anything
 * is written.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.data.AccountStore;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.SQLException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class NewUser extends AppCompatActivity {

	/**
	 * Opened in onCreate and closed in onDestroy; its db, context and userId fields are used
	 * directly for the writes and the log.
	 */
	public AccountStore dbHelper;

	/**
	 * Three flags, one per field, each set by its own watcher; OK needs all three.
	 */
	public boolean hasPassword = false;
	public boolean hasConfirm = false;
	public boolean hasUserName = false;
	public String userName;
	/**
	 * 1 when the administrator box is checked, 2 otherwise; read from the "type" extra in update
	 * mode.
	 */
	public int userType;
	/**
	 * Set only in update mode; it is both the row updated and the target recorded in the log.
	 */
	public int userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_user);
		SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_ref), MODE_PRIVATE);
		int userID = prefs.getInt("adminNo",1);
		dbHelper = new AccountStore(this,userID);

		try {
			// A failed open is only printed, and the save handler still uses dbHelper.db
			// afterwards.
			dbHelper.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		final Button okButton = findViewById(R.id.btnPassowrdOK);
		final EditText passwordInput = findViewById(R.id.edtxtPassword);
		final EditText confirmInput = findViewById(R.id.edtxtPassword2);
		final EditText userNameInput = findViewById(R.id.edtxtNUuserName);
		Button cancelButton = findViewById(R.id.btnNUcancle);
		final CheckBox adminChb = findViewById(R.id.chbAdministrator);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final Intent in = getIntent();
		final String tag = in.getStringExtra("tag");

		if (tag.equals("Update")) {
			userId = in.getExtras().getInt("id"); 
			userType = in.getExtras().getInt("type");
			userName = in.getExtras().getString("name");
			adminChb.setChecked(userType == 1);
			userNameInput.setText(userName);
			// Set by hand because setText above runs before the name watcher is attached, so no
			// watcher would record the pre-filled name.
			hasUserName = true;
			// For the user with id 1 the box stays locked at the state of its stored type, so that
			// user's type cannot be changed here.
			if (userId == 1) {
				adminChb.setEnabled(false);
			}
		}
		
		
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = passwordInput.getText().toString();
				boolean passConfirmed = pass.equals(confirmInput.getText().toString());
				// A mismatch writes nothing and keeps the screen open with a toast.
				if (passConfirmed) {
					userName = userNameInput.getText().toString();

					if (adminChb.isChecked()) {
						userType = 1;
					}else {
						userType = 2;
					}
					
					if (tag.equals("Update")) {
						// keep the previous name and type for the log entry
						Cursor cursor = dbHelper.db.query(true, "userstable", null, "_id=" + userId, null, null, null,
								null, null);
						// Stored as the name, a comma and the type, such as a name followed by
						// ",2" for a regular user; "-" when no row has that id.
						String oldValue = cursor.moveToFirst()
								? cursor.getString(cursor.getColumnIndex("user_name")) + ","
								+ cursor.getString(cursor.getColumnIndex("user_type")) : "-";
						cursor.close();
						// The update writes every column, so the edited user also gets a freshly
						// salted hash, null job and phone, and color 0.
						ContentValues values = new ContentValues();
						values.put("user_name", userName);
						values.put("user_pass", hashPassword(pass));
						values.put("user_type", userType);
						values.put("user_job", (String) null);
						values.put("user_phone", (String) null);
						values.put("user_color", 0);
						Toast toast;
						// update returns the number of rows changed, so 0 means no row had that id
						// and leads to "Error: 12".
						if (dbHelper.db.update("userstable", values, "_id = ?", new String[]{String.valueOf(userId)}) > 0) {
							// Logged under code 12 with the old value and the new one written as
							// name, comma, space and type.
							dbHelper.insertOperation(dbHelper.context.getString(R.string.updateUser), 12, dbHelper.currentTime(),
									dbHelper.currentDate(), oldValue, userName + ", " + userType, dbHelper.userId,
									userId, -1);
							toast = Toast.makeText(dbHelper.context, R.string.Done, Toast.LENGTH_SHORT);
						} else {
							toast = Toast.makeText(dbHelper.context, "Error: 12", Toast.LENGTH_SHORT);
						}
						toast.show();
					}else {
						ContentValues values = new ContentValues();
						values.put("user_name", userName);
						values.put("user_pass", hashPassword(pass));
						values.put("user_type", userType);
						values.put("user_job", (String) null);
						values.put("user_phone", (String) null);
						values.put("user_color", 0);
						// SQLiteDatabase.insert returns -1 on failure, so only a positive row id
						// counts as success.
						long rowId = dbHelper.db.insert("userstable", null, values);
						Toast toast;
						if (rowId > 0L) {
							// Logged under code 4 with the new name and the new row id narrowed to
							// int.
							dbHelper.insertOperation(dbHelper.context.getString(R.string.insertUser), 4, dbHelper.currentTime(),
									dbHelper.currentDate(), userName, null, dbHelper.userId, (int) rowId, -1);
							toast = Toast.makeText(dbHelper.context, R.string.Done, Toast.LENGTH_SHORT);
						} else {
							toast = Toast.makeText(dbHelper.context, "Error: 4", Toast.LENGTH_SHORT);
						}
						toast.show();
					}
					// Reached after either outcome, so a failed write still closes the screen
					// after its toast.
					finish();

				}else{
					Toast.makeText(getBaseContext(), "Error: You've entered different passwords!", Toast.LENGTH_LONG).show();
				}
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {



			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasPassword = s.length() > 0 ? true : false;
				okButton.setEnabled(hasPassword && hasConfirm && hasUserName);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		confirmInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasConfirm = (s.length() > 0 ) ? true : false;
				okButton.setEnabled(hasPassword && hasConfirm && hasUserName);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		userNameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasUserName = (s.length() > 0 ) ? true : false;
				okButton.setEnabled(hasPassword && hasConfirm && hasUserName);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	/**
	 * The password as it is stored: a PBKDF2 hash with a random salt, written as "salt:hash" in
	 * Base64, so the plain password never reaches the database.
	 */
	public static String hashPassword(String pass) {
		// A new 16-byte salt per call means two hashes of the same password differ, so checking
		// one needs the salt stored before the colon.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			// 100000 iterations and a 160-bit key give 20 bytes, the size of an SHA-1 output; in
			// Base64 the 16-byte salt takes 24 characters and the hash 28, so the stored string is
			// 53 characters long.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(pass.toCharArray(), salt, 100000, 160)).getEncoded();
			// NO_WRAP keeps line breaks out of both parts, so the string splits cleanly on ':'.
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A missing PBKDF2 algorithm surfaces as an unchecked exception instead of a stored
			// value.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	
}
