/*
 * Wraps the app's SQLite database: open() builds the helper and the writable handle kept in db,
 * which every query, insert and rename method uses, so open() must run before any of them. Query
 * methods return cursors or a single SUM over the entries, files and category tables. Each insert
 * or rename that succeeds also appends a row to the oprecorder operation log, tagged with userId,
 * a numeric flag and the current time and date. Backup copies the database file to external
 * storage; restore takes such a backup, overwrites the database file and reopens it. The nested
 * helper creates the schema and migrates version 1 databases.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.calvetix.personalaccountant.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.Calendar;

public class AccountStore {
	private static final String TABLE_ACOUNTENT_NAME = "acountenttable";
	public final Context context;
	public DbHelper dbHelper;
	/**
	 * Null until open() runs; every query and insert method dereferences it.
	 */
	public SQLiteDatabase db;
	/**
	 * Written as opuser into every operation-log row.
	 */
	public int userId;
	
	public AccountStore(Context context,int user){
		userId=user;
		this.context=context;

	}
	
	
	/**
	 * Copies the database file to PA_BackUps/<file_name>.pab under the external storage root.
	 * Returns true only when the copy completes. Returns false with no message when storage is not
	 * writable, and false with the exception in a long toast when any step throws.
	 */
	public boolean backupDatabase(String file_name){
		Log.d("myLog", "Backup call!");
	    File folder = new File(Environment.getExternalStorageDirectory(),
	            File.separator + "PA_BackUps/");
	   boolean success = false;
	   // mkdir returns false when the folder already exists, so this toast appears only when the
	   // folder is first created, and a false result does not stop the backup.
	   if (folder.mkdir()) {
		   Toast.makeText(context, "Directory PA_BackUps was created successfully.", Toast.LENGTH_SHORT).show();
	    } 
	    try {
	        File sd = Environment.getExternalStorageDirectory();

	        if (sd.canWrite()) {

	        String backupFileName = "//PA_BackUps//"+file_name+".pab";
	        File currentBackUpFile=context.getDatabasePath("acountentDB");
	        File backupFile = new File(sd, backupFileName);

	            // both channels are closed however the copy ends
	            try (FileChannel src = new FileInputStream(currentBackUpFile).getChannel();
	                 FileChannel dst = new FileOutputStream(backupFile).getChannel()) {
	                // The output stream was opened without append, so an older backup of the same
	                // name is truncated and then fully replaced by src.size() bytes.
	                dst.transferFrom(src, 0, src.size());
	            }
	            
	            Toast.makeText(context, "Backup Successful!", Toast.LENGTH_SHORT).show();
	        	Log.d("myLog", "Backup Successful!");
	         success=true;
	        }
	    } catch (Exception e) {

	    	Toast.makeText(context, "Backup Failed! \n"+e, Toast.LENGTH_LONG).show();

	    }
	    
	    return success;
	}
	
	/**
	 * Takes a safety backup named BeforeRestore_ plus the dash-separated, unpadded date and time,
	 * then copies the file at path over the live database and reopens it. If the safety backup
	 * fails, the live file is left untouched.
	 */
	public void restoreDatabase(String path){
		// Without the safety backup nothing is restored.
		if (!backupDatabase("BeforeRestore_"+dateWithSeparator("-")+"_"+timeWithSeparator("-"))) {
			Toast.makeText(context, "Backup before restore failed!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		try {
	        File currentDB  = context.getDatabasePath("acountentDB");
	        File backupDB = new File(path);

	        // both channels are closed however the copy ends
	        try (FileChannel src = new FileInputStream(backupDB).getChannel();
			 FileChannel dst = new FileOutputStream(currentDB).getChannel()) {

	        if(src==null){
				 Toast.makeText(context, "Import Error: 1", Toast.LENGTH_SHORT).show();
			 
			 }
			
			 if(src==null){
				 Toast.makeText(context, "Import Error: 2", Toast.LENGTH_SHORT).show();
			 
			 }
	        
	        // The destination was truncated on opening, so a shorter source leaves none of the old
	        // database bytes behind.
	        dst.transferFrom(src, 0, src.size());
	        }
	        
	        
	        Toast.makeText(context, "Import Successful!", Toast.LENGTH_SHORT).show();
				
				// Runs only when the copy did not throw, giving db a fresh handle on the replaced
				// file.
				this.open();
					
			

	    } catch (Exception e) {

	        // Any failure lands here, including a missing source file; the safety backup taken
	        // earlier stays on storage.
	        Toast.makeText(context, "Import Error 4: " + e, Toast.LENGTH_SHORT)
	                .show();
	        
	    }
	}
	
	
	/**
	 * Totals _amount over one file's entries. An aggregate without GROUP BY yields exactly one
	 * row, so moveToFirst always finds a row to read.
	 */
	public double sumByFile(int id_file) {

		Cursor mCursor = db.query(true, TABLE_ACOUNTENT_NAME,
				new String[] { " SUM(_amount) " }, "_file = ?",
				new String[] { String.valueOf(id_file) }, null, null, null,
				null);
		mCursor.moveToFirst();
		double sum = mCursor.getDouble(0);
		mCursor.close();
		return sum;
	}
	/**
	 * The same single-row aggregate, taken over every entry regardless of file or type.
	 */
	public double sumAll() {

		Cursor mCursor = db.query(true, TABLE_ACOUNTENT_NAME,
				new String[] { " SUM(_amount) " }, null,
				null, null, null, null,
				null);
		mCursor.moveToFirst();
		double sum = mCursor.getDouble(0);
		mCursor.close();
		return sum;
	}
	
	/**
	 * Both filters must match. The int file id is written straight into the clause, while the type
	 * is bound as an argument.
	 */
	public double sumByFileAndType(String type, int id_file) {

		Cursor mCursor = db.query(true, TABLE_ACOUNTENT_NAME,
				new String[] { " SUM(_amount) " }, "_file = " + id_file
						+ " and _type = ?", new String[] { type }, null, null,
				null, null);
		mCursor.moveToFirst();
		double sum = mCursor.getDouble(0);
		mCursor.close();
		return sum;
	}

	/**
	 * Totals one type across all files.
	 */
	public double sumByType(String type) {

		Cursor mCursor = db.query(true, TABLE_ACOUNTENT_NAME,
				new String[] { " SUM(_amount) " }, "_type = ?",
				new String[] { type }, null, null, null, null);
		mCursor.moveToFirst();
		double sum = mCursor.getDouble(0);
		mCursor.close();
		return sum;
	}

	// ---closes the database---
	public void close() {
		// Does nothing when open() never ran; db still holds its old reference after this.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Returns an open cursor, newest first by _id, which the caller must close.
	 */
	public Cursor getEntriesByFile(int id_file) {
		return db.query(true, TABLE_ACOUNTENT_NAME, null, "_file = ?",
				new String[] { String.valueOf(id_file) }, null, null,
				"_id DESC", null);
	}

	public Cursor getAllEntries() {

		return db.query(true, TABLE_ACOUNTENT_NAME, null, null, null, null,
				null, "_id DESC", null);
	}

	public Cursor getAllFiles() {
		return db.query(true, "filestable", null, null, null, null,
				null, "_id DESC", null);
	}
	
	/**
	 * Matches file names by substring: "rent" becomes "%rent%", so any name containing it is
	 * returned. A % or _ inside query still acts as a LIKE wildcard.
	 */
	public Cursor filesSearch(String query) {
		return db.query(true, "filestable", null, "_filename LIKE ?",
				new String[] { "%" + query + "%" }, null, null, "_id DESC", null);
	}

	public Cursor getAllCategories() {
		return db.query(true, "kategorytable", null, null, null, null,
				null, null, null);

	}

	public Cursor getEntriesByFileAndType(String type, int id_file) {

		return db.query(true, TABLE_ACOUNTENT_NAME, null, "_file = " + id_file
				+ " and _type = ?", new String[] { type }, null, null,
				"_id DESC", null);
	}

	public Cursor getEntriesByType(String type) {

		return db.query(true, TABLE_ACOUNTENT_NAME, null, "_type = ?",
				new String[] { type }, null, null, "_id DESC", null);
	}

	
	
	/**
	 * Returns the category's _kname, or "-" when no row has this id; the cursor is closed on both
	 * paths.
	 */
	public String getCategoryName(int id){
		Cursor mCursor = db.query(true, "kategorytable",
				null, "_id = " + id, null, null, null,
				null, null);
		
		if(mCursor.getCount()>0){
			mCursor.moveToFirst();
			String name=mCursor.getString(mCursor.getColumnIndex("_kname"));
			mCursor.close();
			return name;
		}else{
			mCursor.close();
			return "-";
		}
		
	}
	
	/**
	 * Calendar months count from 0, hence the +1. Fields are unpadded, so day, month and year give
	 * strings like 5/3/ followed by the year.
	 */
	public String currentDate() {
		Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH) + 1;
		int cday = c.get(Calendar.DAY_OF_MONTH);
		return (cday + "/" + cmonth + "/" + cyear);
	}
	
	public final String dateWithSeparator(String s) {
		Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH) + 1;
		int cday = c.get(Calendar.DAY_OF_MONTH);
		return (cday + s + cmonth + s + cyear);
	}
	/**
	 * Uses the 24-hour clock with no padding, so 9:05:07 is returned as 9:5:7.
	 */
	public final String currentTime() {
		Calendar c = Calendar.getInstance();

		int cHour = c.get(Calendar.HOUR_OF_DAY);
		int cMin = c.get(Calendar.MINUTE);
		int cSec = c.get(Calendar.SECOND);
		return (cHour+ ":" + cMin + ":" + cSec);
	}
	/**
	 * Same fields as currentTime with a caller-chosen separator; "-" turns 9:05:07 into 9-5-7,
	 * which is how backup file names get their time part.
	 */
	public final String timeWithSeparator(String s) {
		Calendar c = Calendar.getInstance();

		int cHour = c.get(Calendar.HOUR_OF_DAY);
		int cMin = c.get(Calendar.MINUTE);
		int cSec = c.get(Calendar.SECOND);
		return (cHour + s + cMin + s + cSec);
	}
	
	
	// ---insert an entry into the database and record the operation---
	public void insertEntry(String name, String date, int categor, double amount, int file, String type)
{

ContentValues initialValues = new ContentValues();
initialValues.put("_des", name);
initialValues.put("_file", file);
initialValues.put("_amount", amount);
initialValues.put("_type",type);
initialValues.put("_date",date);
initialValues.put("_kategor",categor);
long id=db.insert(TABLE_ACOUNTENT_NAME, null, initialValues);
// insert returns the new row id, or -1 on failure. Only a positive id is logged, with flag 1, the
// description as "from", the file number and the new entry id.
if(id >0){
	insertOperation(context.getString(R.string.insertAmount), 1, currentTime(), currentDate(), name, null, userId, file, (int) id);
	Toast.makeText(context, R.string.Done, Toast.LENGTH_SHORT).show();
	
}else{
	Toast.makeText(context, "error: 1", Toast.LENGTH_SHORT).show();
}   
}
	// ---renames a file and records the operation---
	public void updateFile(String name, int id) {
		// Logged with flag 9; the toast reads "Error: 9" when no file has this id.
		rename("filestable", "_filename", id, name, R.string.updateFile, 9);
	}

	// ---inserts a category and records the operation---
	public void insertKategory(String name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("_kname", name);
		long id = db.insert("kategorytable", null, initialValues);
		// The log row gets flag 3, the new category id in the file-number slot and -1 in the
		// amount slot.
		if (id > 0) {
			insertOperation(context.getString(R.string.insertCateg), 3, currentTime(), currentDate(), name, null, userId, (int) id, -1);
			Toast.makeText(context, R.string.Done, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "Error: 3", Toast.LENGTH_SHORT).show();
		}
	}

	// ---renames a category and records the operation---
	public void updateCategory(int id, String name) {
		// Logged with flag 11.
		rename("kategorytable", "_kname", id, name, R.string.updateCateg, 11);
	}

	// ---renames one row and records the operation from its old name to the new one---
	private void rename(String table, String column, int id, String name, int title, int flag) {
		String[] whereArgs = new String[] { String.valueOf(id) };
		Cursor mCursor = db.query(table, new String[] { column }, "_id = ?", whereArgs, null, null, null);
		// Reads the current value first so the log can record old and new values; a missing row
		// gives "-".
		String oldName = mCursor.moveToFirst() ? mCursor.getString(0) : "-";
		mCursor.close();
		ContentValues args = new ContentValues();
		args.put(column, name);
		// update returns the number of rows changed. 0 means no row has this id, and the error
		// toast then shows the flag as its code.
		if (db.update(table, args, "_id = ?", whereArgs) > 0) {
			insertOperation(context.getString(title), flag, currentTime(), currentDate(), oldName, name, userId, id, -1);
			Toast.makeText(context, R.string.Done, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "Error: " + flag, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends one row to oprecorder and ignores the insert result, so a failed log write goes
	 * unreported. fileNum and amoutnum carry whatever ids the caller passes, with -1 meaning none.
	 */
	public final void insertOperation(String title, int flag, String time,String date, String from, String to,int userId,int fileNum,int amoutnum) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("optitle", title);
		initialValues.put("optime", time);
		initialValues.put("opdate", date);
		initialValues.put("opfrom", from);
		initialValues.put("opto", to);
		initialValues.put("opuser", userId);
		initialValues.put("opflag", flag);
		initialValues.put("opfilenum", fileNum);
		initialValues.put("opamountnum", amoutnum);
		db.insert("oprecorder", null, initialValues);
	}
	// ---opens the database---
	public AccountStore open() throws SQLException {

		// Each call creates a new helper. getWritableDatabase creates or upgrades the schema on
		// first use, through onCreate or onUpgrade.
		dbHelper = new DbHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	// ---creates and upgrades the database---
	public class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			// Schema version 3; when the stored version is lower, the platform calls onUpgrade
			// with both versions.
			super(context, "acountentDB", null, 3);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// Creates all six tables in the current layout, so a new install needs no migration.
			db.execSQL("CREATE TABLE if not exists acountenttable (_id integer PRIMARY KEY autoincrement,_file integer,_des text,_amount float,_type text,_kategor integer,_sparetext text,_spareint integer,_date text);");
			db.execSQL("CREATE TABLE if not exists filestable (_id integer PRIMARY KEY autoincrement,_filename text,_fsparetext text,_fspareint integer,_fdate text);");
			db.execSQL("CREATE TABLE if not exists sptable (_id integer PRIMARY KEY autoincrement,_st1 text,_st2 text,_si1 integer,_si2 integer,_sf1 float);");
			db.execSQL("CREATE TABLE if not exists kategorytable (_id integer PRIMARY KEY autoincrement,_kname text,_ksparetext text,_kspareint integer);");
			
			db.execSQL("CREATE TABLE if not exists oprecorder (_id integer PRIMARY KEY autoincrement,opamountnum integer,opfrom text,opto text,opfilenum integer,optime text,opsptext text,opuser integer,optitle text,opflag integer,opdate text,opspint integer);");
			
			db.execSQL("CREATE TABLE if not exists userstable (_id integer PRIMARY KEY autoincrement,user_name text,user_pass text,user_color integer,user_job text,user_type integer,user_phone text);");

			// Seeds one category and one user row of type 1, so a new database starts with both.
			ContentValues initialValues = new ContentValues();
			initialValues.put("_kname", "General");
			db.insert("kategorytable", null, initialValues);
			
			ContentValues initialValues2 = new ContentValues();
			initialValues2.put("user_name", "admin");
			initialValues2.put("user_pass", "admin");
			initialValues2.put("user_type", 1);
			db.insert("userstable", null, initialValues2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("myLog","onUpgrade");
			// Only a version 1 database is migrated; from version 2 the upgrade goes straight to
			// the backup at the end.
			if (oldVersion==1 && (newVersion == 2 || newVersion==3)) {
				Log.d("myLog","oldVersion==1 && newVersion ==2 ---- true");
				// endTransaction in the finally block rolls everything back unless
				// setTransactionSuccessful was reached, so a failed step leaves the version 1
				// tables as they were.
				db.beginTransaction();

				try {

					db.execSQL("CREATE TABLE if not exists sptable (_id integer PRIMARY KEY autoincrement,_st1 text,_st2 text,_si1 integer,_si2 integer,_sf1 float);");
					
					db.execSQL("CREATE TABLE if not exists kategorytable (_id integer PRIMARY KEY autoincrement,_kname text,_ksparetext text,_kspareint integer);");
					
					db.execSQL("CREATE TABLE if not exists oprecorder (_id integer PRIMARY KEY autoincrement,opamountnum integer,opfrom text,opto text,opfilenum integer,optime text,opsptext text,opuser integer,optitle text,opflag integer,opdate text,opspint integer);");
					
					db.execSQL("CREATE TABLE if not exists userstable (_id integer PRIMARY KEY autoincrement,user_name text,user_pass text,user_color integer,user_job text,user_type integer,user_phone text);");

					// Adds the columns version 1 lacks, so the later insert-select can read them
					// from the staging table.
					db.execSQL("alter table acountenttable add column _kategor integer ;");
					db.execSQL("alter table acountenttable add column _date text ;");

					db.execSQL("alter table acountenttable add column _sparetext text ;");

					db.execSQL("alter table acountenttable add column _spareint integer ;");

					// A temporary staging table in the new column order; it holds copies of the
					// entries while the real table is rebuilt.
					db.execSQL("CREATE temporary TABLE  amount_temp (_id integer,_file integer,_des text,_amount float,_type text,_kategor integer,_sparetext text,_spareint integer,_date text);");

					String date,name;

					
					Cursor c = db.query(true,
							"acountenttable", null,
							null, null, null, null, null, null);
					Log.d("myLog", "start do while 1");
					if (c.moveToFirst()) {
						do {

							name = c.getString(c.getColumnIndex("_des"));
							String type=c.getString(c.getColumnIndex("_type")) ;
							int i=c.getInt(c.getColumnIndex("_id"));
							int file=c.getInt(c.getColumnIndex("_file"));
							double amount=c.getDouble(c.getColumnIndex("_amount"));
							Log.d("myLog", "name and date : "+ name+i);
							
							// old rows keep the date in the description as "name:date"
							String[] dateArra = name.split(":");
							// "Rent:x" gives name Rent and date x. Text after a second colon is
							// dropped, and a description with no colon keeps its name and gets an
							// empty date.
							if(dateArra.length>1){
								name = dateArra[0];
								date = dateArra[1];
							}else{
								date = "";
							}
							
							Log.d("myLog", "name: " + name);
							Log.d("myLog", "date: " + date);

							ContentValues initialValues = new ContentValues();
							initialValues.put("_des", name);
							initialValues.put("_type", type);
							initialValues.put("_id", i);
							initialValues.put("_file", file);
							initialValues.put("_amount", amount);
							initialValues.put("_date", date);
							db.insert("amount_temp", null, initialValues);
							Log.d("myLog", " insert to temp ");
						} while (c.moveToNext());
						Log.d("myLog", " finesh do while 1  ");
						// Rebuilds the table from the staging copy, keeping every _id. This runs
						// only when the table had rows; otherwise the altered table stays as it
						// is.
						db.execSQL("drop table acountenttable;");
						db.execSQL("CREATE TABLE if not exists acountenttable (_id integer PRIMARY KEY autoincrement,_file integer,_des text,_amount float,_type text,_kategor integer,_sparetext text,_spareint integer,_date text);");
						db.execSQL("insert into acountenttable select _id,_file,_des,_amount,_type,_kategor,_sparetext,_spareint,_date from  amount_temp;");
						db.execSQL("drop table amount_temp;");

					}

					c.close();
					db.execSQL("alter table filestable add column _fsparetext text ;");
					db.execSQL("alter table filestable add column _fspareint integer ;");
					db.execSQL("alter table filestable add column _fdate text ;");
					
					//Files
					
					Log.d("myLog", "start do while 2");
					Cursor c2 = db.query(true,
							"filestable", null,
							null, null, null, null, null, null);

					if (c2.moveToFirst()) {
						do {
							int i = c2.getInt(c2.getColumnIndex("_id"));
							name = c2.getString(c2.getColumnIndex("_filename"));
							
							Log.d("myLog", "file name and date" +  name);

							// File names are split the same way, with the part after the first
							// colon moved into _fdate.
							String[] s = name.split(":");
							date="";
							if(s.length>1){
								name = s[0];
								 date = s[1];
							}
							Log.d("myLog", "file name " +  name);
							Log.d("myLog", "file date" +  date);
							
							ContentValues args = new ContentValues();
							args.put("_filename", name);
							args.put("_fdate", date);
							db.update("filestable", args,
									"_id = " + i, null);
						} while (c2.moveToNext());

					}
					c2.close();
					//kategor
					ContentValues initialValues = new ContentValues();
					// Seeds the default category and user, as onCreate does, because version 1 had
					// neither table.
					initialValues.put("_kname", "General");
					db.insert("kategorytable", null,
							initialValues);
					
					ContentValues initialValues2 = new ContentValues();
					initialValues2.put("user_name", "admin");
					initialValues2.put("user_pass", "admin");
					initialValues2.put("user_type", 1);
					db.insert("userstable", null, initialValues2);
					
					db.setTransactionSuccessful();

				} finally {
					db.endTransaction();
					
				}
				

			}
			
			// Runs after every upgrade, migrated or not, and copies the database file to a
			// BeforeUpdate_ backup.
			backupDatabase("BeforeUpdate_"+dateWithSeparator("-")+"_"+timeWithSeparator("-"));
		
		}
	}
	

}
