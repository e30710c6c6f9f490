/*
 * Opens the Files screen when the entered text equals the "PassWord" preference, or straight away
 * when that preference is empty or absent. Wrong entries are counted, and from the fifth on three
 * hidden views appear: tapping tvNo hides them and resets the count, while ten taps on tvYes open
 * the AdminPassword screen. An AccountStore with user id 0 is opened and closed at once on start,
 * with no query in this screen.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AccountStore;

import java.sql.SQLException;

/**
 * A login screen that asks for the saved password.
 */
public class Pass extends AppCompatActivity {

    public SharedPreferences prefs;
    /**
     * Reset only in onCreate and by the no view; a correct entry leaves it unchanged.
     */
    public int wrongAttempts = 0;
    /**
     * Counts taps on the yes view and returns to 0 when it reaches 10.
     */
    public int secretTapCount = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pass);
		
		// Opened and closed at once; a failed open is only printed.
		AccountStore dbHelper = new AccountStore(this, 0);
		try {
			dbHelper.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		dbHelper.close();
		
		
		wrongAttempts = 0;
		secretTapCount = 0;

        final Button enterPass = findViewById(R.id.btnPassEnter);
        final EditText passText = findViewById(R.id.edtxtPeassEnter);
        final TextView yesView = findViewById(R.id.tvYes);
        final TextView noView = findViewById(R.id.tvNo);
        final TextView askView = findViewById(R.id.tvAsk);

		prefs = getSharedPreferences(getString(R.string.shared_ref), MODE_PRIVATE);
		// A one-element array lets the anonymous listener below reassign the value, since captured
		// locals must be effectively final.
		final String[] savedPass = {prefs.getString("PassWord", "")};
		if (savedPass[0].equals("")) {
			// This screen is not finished here, so going back from Files returns to it.
			Intent i = new Intent(Pass.this, Files.class);
			startActivity(i);
		}
		
		enterPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userPassword = passText.getText().toString();
				// Re-read on every click, so a password changed while this screen stayed open is
				// the one compared.
				savedPass[0] = prefs.getString("PassWord", "");
				if (userPassword.equals(savedPass[0])) {
					Intent i = new Intent(Pass.this, Files.class);
					startActivity(i);
				} else {
					Toast.makeText(Pass.this.getBaseContext(),
							"Password is NOT CORRECT !!", Toast.LENGTH_SHORT)
							.show();
                    ++wrongAttempts;
				}
                // Checked after every click, so once the count reaches 5 the views are shown on
                // each further click, correct or not.
                if (wrongAttempts >= 5) {
                    yesView.setVisibility(View.VISIBLE);
                    noView.setVisibility(View.VISIBLE);
                    askView.setVisibility(View.VISIBLE);
                }
			}
		});

        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secretTapCount++;
                // The tenth tap opens the screen and resets the count, so opening it again needs
                // ten more taps.
                if (secretTapCount >= 10) {
                    secretTapCount = 0;
                    Intent intent = new Intent(Pass.this, AdminPassword.class);
                    startActivity(intent);
                }
            }
        });

        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrongAttempts = 0;
                yesView.setVisibility(View.INVISIBLE);
                noView.setVisibility(View.INVISIBLE);
                askView.setVisibility(View.INVISIBLE);
            }
        });

        passText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Enter is enabled only while the field holds text.
                enterPass.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

}
