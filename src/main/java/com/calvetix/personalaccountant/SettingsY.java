/*
 * Builds the settings menu: it reads the stored admin number, looks up that user's type in the
 * userstable of an AccountStore, and uses the type plus the "ads" preference to hide or show
 * buttons. Each button that remains then starts another activity when clicked. The store is opened
 * in onCreate and closed in onDestroy, so it stays open for the whole life of the screen.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import app.data.AccountStore;

import java.sql.SQLException;

public class SettingsY extends AppCompatActivity {

	/**
	 * Assigned and opened in onCreate and closed in onDestroy, so onDestroy relies on onCreate
	 * having set it.
	 */
	public AccountStore dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		//---find the button views---

		Button btnSAdminPack = findViewById(R.id.btnSAdminPack);
		Button btnSAdminOp = findViewById(R.id.btnSAdminOp);
		Button btnSAdminPass = findViewById(R.id.btnSAdminPass);
		Button btnSAdminKatequries = findViewById(R.id.btnSAdminKatequries);
		Button btnSAdminALLOp = findViewById(R.id.btnSAdminALLOp);
		Button btnNewFeatures = findViewById(R.id.btnNew);
		btnNewFeatures.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));

		SharedPreferences pref = getSharedPreferences(getString(R.string.shared_ref), MODE_PRIVATE);
		// The admin number defaults to 1 when none is stored, and it selects the userstable row read
		// below.
		int adminNo = pref.getInt("adminNo", 1);
		int adminUserType;

		dbHelper = new AccountStore(SettingsY.this,adminNo);

		try {
			// A failed open is only logged, and the query below still runs on dbHelper.db.
			dbHelper.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Cursor cursor;
		// Selects every column of the row whose _id equals adminNo, with the number concatenated
		// into the where clause.
		cursor=dbHelper.db.query(true, "userstable", null, "_id = "+adminNo, null, null, null, null, null);
		// When no row matches, the type falls back to 2, so an adminNo with no userstable row gets
		// the restricted set of buttons.
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			adminUserType=cursor.getInt(cursor.getColumnIndex("user_type"));
			cursor.close();
		}
		else {
			cursor.close();
			adminUserType = 2;
		}

		// user type 2 gets no backups, operations or new-features buttons
		if(adminUserType==2)
		{
			btnSAdminOp.setVisibility(View.GONE);
			btnNewFeatures.setVisibility(View.GONE);
			btnSAdminPack.setVisibility(View.GONE);
		}

		// With "ads" false the operations and new-features buttons show, except for user type 2,
		// which keeps them hidden as above.
		if(pref.getBoolean("ads",true)) {
			btnSAdminOp.setVisibility(View.GONE);
			btnNewFeatures.setVisibility(View.GONE);
		}else if(adminUserType!=2){
			btnSAdminOp.setVisibility(View.VISIBLE);
			btnNewFeatures.setVisibility(View.VISIBLE);
		}

		//---register the button with a click listener---
		btnSAdminPack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Android 10 (version code Q) and later open AdminBackups2, and older versions
				// open AdminBackups.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
					intent = new Intent(SettingsY.this, AdminBackups2.class);
				else
					intent = new Intent(SettingsY.this, AdminBackups.class);

				startActivity(intent);
			}
		});
		btnSAdminOp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsY.this, AdminOperations.class);
				startActivity(intent);
			}
		});
		btnSAdminPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsY.this, AdminPassword.class);
				startActivity(intent);
			}
		});
		btnSAdminKatequries.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsY.this, AdminCategory.class);
				startActivity(intent);
			}
		});
		btnSAdminALLOp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsY.this, Amounts.class);
				// The extra tagAll is passed to Amounts as true.
				intent.putExtra("tagAll",true);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the store opened in onCreate.
		dbHelper.close();
	}
}
