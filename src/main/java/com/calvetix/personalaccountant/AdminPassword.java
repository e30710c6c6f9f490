/*
 * Turns password protection on or off and sets the password, storing them in shared preferences as
 * "PassCh" and "PassWord". Choosing protected only shows the password fields, while choosing
 * unprotected at once clears the password and sets PassCh false. OK saves the password and sets
 * PassCh true only when both entries match, then closes the screen. Two text watchers enable OK
 * only while both fields hold text.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

/***********************************************************************
 * Name:		AdminPassword (Activity)
 * Function:		change password
 ***********************************************************************/
public class AdminPassword extends AppCompatActivity {

	/******************* Variables ****************/
	public SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_password);
		setTitle(R.string.adminPass);

		prefs = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);

		RadioButton rbProtected = findViewById(R.id.rbPProtected);
		RadioButton rbUnproc= findViewById(R.id.rbPUnProtected);

		final LinearLayout llUsers= findViewById(R.id.llUsers);

		prefs = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);
		// get password check true or false
		if(prefs.getBoolean("PassCh", false)){
			rbProtected.setChecked(true);
			rbUnproc.setChecked(false);
			llUsers.setVisibility(View.VISIBLE);
		} else {
			rbProtected.setChecked(false);
			rbUnproc.setChecked(true);
			// INVISIBLE hides the fields but keeps their space in the layout, unlike GONE.
			llUsers.setVisibility(View.INVISIBLE);
		}


		// Nothing is saved here; protection is switched on only when OK stores a matching
		// password.
		rbProtected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				llUsers.setVisibility(View.VISIBLE);
			}
		});

		rbUnproc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				llUsers.setVisibility(View.INVISIBLE);

				prefs = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("PassCh", false);
				editor.putString("PassWord", "");
				editor.apply();
			}
		});


		/****************** Password *******************/

		final EditText edtxtPassword = findViewById(R.id.edtxtPassword);
		final EditText edtxtPassword2 = findViewById(R.id.edtxtPassword2);

		final Button btnPassowrdOK = findViewById(R.id.btnPassowrdOK);


		btnPassowrdOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String str = edtxtPassword.getText().toString();
				String str2 = edtxtPassword2.getText().toString();

				// both new passwords equal
				if (str.equals(str2)) {
					prefs = getSharedPreferences(getString(R.string.shared_ref),
							Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("PassWord", str);
					editor.putBoolean("PassCh", true);
					editor.apply();

					Toast.makeText(getBaseContext(), "Done", Toast.LENGTH_LONG).show();
					finish();

				} else {
					Toast.makeText(getBaseContext(),
							R.string.fifferentPass,
							Toast.LENGTH_LONG).show();
				}

			}
		});

		edtxtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Each watcher updates its own flag and then checks both, so typing in one field
				// cannot enable OK while the other field is empty.
				hasPasswordText = charSequence.length() > 0;
				btnPassowrdOK.setEnabled(hasPasswordText && hasConfirmText);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		edtxtPassword2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				hasConfirmText = charSequence.length() > 0;
				btnPassowrdOK.setEnabled(hasPasswordText && hasConfirmText);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		/*********************** END OF Password ********************/

	}// end of onCreate method

	/**
	 * Both flags start false, so OK is enabled only once each field has received text.
	 */
	public boolean hasConfirmText = false;
	public boolean hasPasswordText = false;

	/******************** Navigation Menu Button ***************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_pass, menu);
		return super.onCreateOptionsMenu(menu);
	}// end of onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The exit item closes the screen; the call to super still supplies the return value.
			case R.id.menu_i_user_exit:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}// end of onOptionsItemSelected()
	/************************* END OF Navigation Menu Button ****************************/
}// end of AdminPassword class
