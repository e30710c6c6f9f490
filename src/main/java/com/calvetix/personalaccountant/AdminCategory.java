/*
 * Lists the categories of the admin number stored in shared preferences and lets the user add,
 * edit or delete one. onCreate opens AccountStore and wires the add button to NewCategory with tag
 * "New". loadCategories runs from onCreate and again on every resume, so changes made in
 * NewCategory show on return. Tapping a row saves its _id and _kname and opens a two-item dialog
 * handled by itemActionListener: item 0 opens NewCategory in "Update" mode, and item 1 deletes the
 * row, records it and reloads the list. The store is closed in onDestroy.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.data.AccountStore;
import app.data.KnameCursorAdapter;

import java.sql.SQLException;

public class AdminCategory extends AppCompatActivity {

	/******************* Variables *****************/

	public AccountStore dbAdapter;
	/**
	 * Defaults to 1 when no "adminNo" preference exists; AccountStore is opened for this number.
	 */
	public int adminNo = 1;
	public String[] dialogItems;
	/**
	 * Set by a row tap and read by itemActionListener, so they are valid only after a row has been
	 * tapped.
	 */
	public int selectedId;
	public String selectedName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_category);
		setTitle(R.string.categories);

		/***************** Get Preferences **************/
		SharedPreferences preferences = getSharedPreferences(
				getString(R.string.shared_ref), Context.MODE_PRIVATE);
		adminNo = preferences.getInt("adminNo", 1);

		dbAdapter = new AccountStore(this, adminNo);

		// If open throws, only the stack trace is printed and the activity carries on.
		try {
			dbAdapter.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		/**** add new cat Button ****/
		Button addNewKate = findViewById(R.id.btnKaddNewKate);
		if (addNewKate != null) {
			addNewKate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(AdminCategory.this, NewCategory.class);
					i.putExtra("tag", "New");
					startActivity(i);

				}
			});
		}

	loadCategories();
	}//end of onCreate

	@Override
	public void onResume() {
		super.onResume();
		// Load Categories
		loadCategories();
	}// onResume()

	public final void loadCategories() {
		ListView listView = findViewById(R.id.lvKkategory);

		// Get all of the categories from the database and create the item list
		// The list's previous cursor is closed once the new one is shown, and an empty one at once.
		Cursor c = dbAdapter.getAllCategories();
		if (c.moveToFirst()) {
			KnameCursorAdapter categories = new KnameCursorAdapter(AdminCategory.this, c, 0);
			if (listView != null) {
				// The old cursor is closed only after the new adapter is set, so the list is never
				// left showing a closed cursor.
				CursorAdapter previous = (CursorAdapter) listView.getAdapter();
				listView.setAdapter(categories);
				if (previous != null) previous.getCursor().close();
			}
		} else {
			c.close();
		}

		if (listView != null) {
			// Set again on each load, which replaces the earlier listener.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item is the adapter's cursor moved to the tapped row, so the columns are
					// read from that row.
					Cursor c = (Cursor) listView.getItemAtPosition(position);

					selectedId = c.getInt(c.getColumnIndex("_id"));
					selectedName = c.getString(c.getColumnIndex("_kname"));
					AlertDialog.Builder builder = new AlertDialog.Builder(AdminCategory.this);
					builder.setTitle(selectedName);
					// The dialog's indexes follow the order of the DelUpdate array:
					// itemActionListener treats 0 as update and 1 as delete.
					dialogItems = getResources().getStringArray(R.array.DelUpdate);
					builder.setItems(dialogItems,
							itemActionListener);
					AlertDialog alert = builder.create();
					alert.show();
				}// onItemClick
			});// setOnItemClickListener
		}
	}//loadCategories

	@Override
	public void onDestroy() {
		super.onDestroy();
		dbAdapter.close();
	}

	/***********************************************************************************************************************************/
	/********************************* itemActionListener: dialog: (Delete, Update) ********************************************************/
	/*******************************************************************************************************************************/
	public DialogInterface.OnClickListener itemActionListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if(which==0) {
				Intent intent2 = new Intent(AdminCategory.this, NewCategory.class);
				intent2.putExtra("tag", "Update");
				intent2.putExtra("id", selectedId);
				intent2.putExtra("name", selectedName);
				startActivity(intent2);
			}

			else if(which==1) {
				// The category with id 1 is never deleted; choosing delete on it does nothing.
				if(selectedId!=1) {
					Toast toast;
					// delete returns the number of rows removed, so any value above zero counts as
					// success.
					if (dbAdapter.db.delete("kategorytable", "_id = ?",
							new String[]{String.valueOf(selectedId)}) > 0) {
						// record the deletion in the operation record
						dbAdapter.insertOperation(dbAdapter.context.getString(R.string.deleteCateg), 7,
								dbAdapter.currentTime(), dbAdapter.currentDate(), selectedName, null,
								dbAdapter.userId, selectedId, -1);
						toast = Toast.makeText(dbAdapter.context, R.string.Done,
								Toast.LENGTH_SHORT);
					}
					else
						toast = Toast.makeText(dbAdapter.context, "Error: 7",
								Toast.LENGTH_SHORT);
					toast.show();
					// Reloading removes the deleted row from the list.
					loadCategories();
				}
			}

		}
	};
	/**********************************************************************************************************************************/
	/*********************************** END OF itemActionListener: dialog: (Delete, Update) *******************************************/
	/*******************************************************************************************************************************/



}// end of AdminCategory class of Activity
