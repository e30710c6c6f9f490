/*
 * Lists ledger entries for one account file, or for every file when launched in all-files mode,
 * with a balance line above the list, filter buttons, buttons to add entries and an export to an
 * XLS workbook. Filter buttons set filterMode (and, for category, categoryId), then call
 * refreshList, which picks a sum and a row cursor from showAll, fileId and those fields. The store
 * is opened in onCreate before the first refreshList and closed in onDestroy; onResume refreshes
 * again so entries added in other screens appear. Export runs in two hops: the export button asks
 * for a file name (request 63), and onActivityResult then calls exportToExcel. From Android Q on,
 * exportToExcel also needs a folder tree grant stored under folder_uri1, which the folder picker
 * (requestCodeFolderUri) supplies.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.data.AccountStore;
import app.data.AmountCursorAdapter;
import app.data.PrefsKt;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class Amounts extends AppCompatActivity {

    public static final int NO_FLAG = 0;

    /**
     * Set once in onCreate from the launching intent; when true, every sum and list query runs
     * over the whole table instead of filtering on fileId.
     */
    public boolean showAll ;
    /**
     * Opened in onCreate and closed in onDestroy; refreshList and exportToExcel both query it, so
     * neither may run before onCreate has opened it.
     */
    public AccountStore dbHelper;
    /**
     * Read from shared preferences in onCreate; onPause, onResume and onDestroy touch adView only
     * when this is true.
     */
    public boolean adsEnabled = true;
    /**
     * First visible list position and its pixel offset, saved in onPause and restored in onResume
     * after the list gets a fresh adapter.
     */
    public int scrollPosition = 0;
    public int scrollOffset = 0;
    public int filterMode = 1; // 1 all, 2 in, 3 out, 4 planned in, 5 planned out, 6 real (in and out), 7 by category
    /**
     * Only read when filterMode is 7; it keeps its default of 1 until a category is picked in the
     * dialog.
     */
    public int categoryId = 1;
    /**
     * Stays open while the category dialog is shown, because the dialog's click listener reads the
     * chosen row from it.
     */
    public Cursor categoryCursor;
    /**
     * Stays 0 in all-files mode; otherwise it is the file id every per-file query, new entry and
     * export filters on.
     */
    public int fileId = 0;
    /**
     * Used as the activity title and, after cleaning, as the sheet name inside the export, not as
     * the exported file's own name.
     */
    public String fileName = "fileName";
    /**
     * Tree URI string of the export folder, loaded from the folder_uri1 preference and updated
     * when the picker returns a folder.
     */
    public String folderUri = "";
    /**
     * Request code that links the folder picker's result back to the folder branch of
     * onActivityResult.
     */
    public int requestCodeFolderUri = 23322;
    /**
     * Set in onActivityResult from folderUri just before exportToExcel runs on Android Q and
     * later; the export creates its file inside this folder.
     */
    public DocumentFile documentFile;
    /**
     * Looked up again on each refreshList; onPause and onResume use it for the scroll position.
     */
    public ListView listView;
    public AdView adView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both handled results read extras or data from the intent, so a result that comes back
        // without one (such as a cancelled picker) is ignored.
        if (intent == null) return;

        // Handle result for export file name
        if (requestCode == 63 && resultCode == Activity.RESULT_OK) {

            // resVal carries the file name typed in the name dialog; a null or empty name ends the
            // export without a message.
            String valAsString=intent.getStringExtra("resVal");
            if (valAsString!=null){
              if (valAsString.length()>0) {
                  // Before Q the workbook goes straight to a folder on external storage; from Q on
                  // it must be written through the stored document tree grant.
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                      exportToExcel(this, valAsString, fileId, fileName);
                  } else {

                      try {
                          // Rebuilds the tree from the stored URI each time, so a folder removed
                          // since it was granted is found here rather than partway through the
                          // write.
                          android.net.Uri fullPath = android.net.Uri.parse(folderUri);
                          documentFile = DocumentFile.fromTreeUri(this, fullPath);

                          // Only an existing folder reaches the export; with a missing folder, the
                          // grant and the preference are cleared so the picker starts from
                          // scratch.
                          if (documentFile != null && documentFile.exists()) {

                              exportToExcel(this, (TextUtils.isEmpty(valAsString)) ? "XLS" : valAsString, fileId, fileName);

                          } else {
                              Log.e("LogTag", getString(R.string.noDir));
                              // Releases both read and write flags, matching the pair taken when
                              // the folder was granted.
                              getContentResolver().releasePersistableUriPermission(fullPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                              PrefsKt.setPreference("folder_uri1", "");
                              Toast.makeText(this, getString(R.string.folderIsDel), Toast.LENGTH_SHORT).show();
                              // Only the picker opens here; once a new folder comes back it is
                              // stored, and the user must press export again to write the file.
                              requestFolderAccess();
                          }
                      } catch (Exception ex) {
                          // Any failure while resolving the folder or writing, including an
                          // unparsable stored URI, is treated like a missing folder and asks for a
                          // new one.
                          Log.d("Ads", ex.toString());
                          Toast.makeText(this, getString(R.string.folderIsDel), Toast.LENGTH_SHORT).show();
                          requestFolderAccess();
                      }


                  }
              } }
        }

        // Handle result for folder access
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeFolderUri) {


            // The picker returns the chosen tree in the intent's data.
            android.net.Uri treeUri = intent.getData();
            if (treeUri != null) {
                Log.i("Ads","got uri: " + treeUri.toString());
                // Decoded so the colon in the tree's document id can be tested; a path ending in
                // ':' is the root of a storage volume, with no folder after it.
                String fullPath = android.net.Uri.decode(treeUri.toString());
                if (fullPath.endsWith(":")) {
                    Toast.makeText(this,"Cannot use root folder!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A persistable grant keeps read and write access across restarts, so backups can
                // use the folder too. The preference is read back so the field and the stored value
                // agree.
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                PrefsKt.setPreference( "folder_uri1", treeUri.toString());
                folderUri = PrefsKt.getPreference( "folder_uri1", "");
            }

        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amounts);
        // Loaded here so an export on Android Q and later can use a folder granted in an earlier
        // session.
        folderUri = PrefsKt.getPreference( "folder_uri1", "");
        Button btnIN = findViewById(R.id.btnAddIncom);
        Button btnOut = findViewById(R.id.btnAddOutGoing);
        Button btnPIN = findViewById(R.id.btnAddPlanedIN);
        Button btnPOUT = findViewById(R.id.btnAddPlanedOut);
        LinearLayout adContener = findViewById(R.id.LL2);


        Intent intent = getIntent();
        // In showAll mode the ad container is hidden and the title becomes the all files text.
        // fileId stays 0; the add buttons sit in that container, so they are hidden too.
        showAll = intent.getBooleanExtra("tagAll", false);
        if (showAll){
            if (adContener!=null){
                adContener.setVisibility(View.GONE);
            }
            fileName = getString(R.string.all_files);
        }
        else {

            // The file id and title come from idff and filenamee; a missing idff gives 0.
            fileId = intent.getIntExtra("idff",0);
            fileName = intent.getStringExtra("filenamee");
        }
        // Selects which account set the store opens; 1 is used when the preference is absent or
        // reading it fails.
        int adminId = 1;
        try {
            SharedPreferences preferences =  getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);
            adminId = preferences.getInt("adminNo", 1);
            adsEnabled = preferences.getBoolean("ads",true);

        } catch (Exception e) {
            Toast.makeText(this,"Error Pref: "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        // Load ads only if adsEnabled is true
        setTitle(fileName);
        // An ads failure only shows a toast, so the rest of onCreate still opens the store and
        // fills the list.
        try {
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this,new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adView = findViewById(R.id.adView2);

            // With ads turned off the view is found but no request is loaded.
            if (adsEnabled) {


                // Start loading the ad in the background.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.resume(); //  re-Show ads


            }
        } catch (Exception e) {
            // Handle random ads error
            Toast.makeText(this, "Error ads: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Initialize database and UI
        dbHelper = new AccountStore(this, adminId);
        // Must precede refreshList, which queries through the store's db handle.
        try {
            dbHelper.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            // First fill of the list with filterMode 1, the all-entries view.
            refreshList();
        } catch (SQLException e) {
            e.printStackTrace();
        }


        Button btnA_all = findViewById(R.id.btnAall);

        Button btnA_in = findViewById(R.id.btnAin);
        Button btnA_out = findViewById(R.id.btnAout);
        Button btnA_Pout = findViewById(R.id.btnApout);
        Button btnA_Pin = findViewById(R.id.btnApin);
        Button btnA_real = findViewById(R.id.btnAreal);
        Button btnSelectCat = findViewById(R.id.btnSelectCateg);
        int REQ = 10;
        // External storage permissions matter only for the pre-Q export path, which writes to a
        // plain folder on shared storage.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && ((ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
            ) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ);
                }

        Button exportExcel =  findViewById(R.id.btnExportExcel);
        if (exportExcel!=null){
            // Opens the one-field input screen to ask for the export file name; its result returns
            // to onActivityResult with request code 63.
            exportExcel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iM= new Intent(Amounts.this,OneFildMultiUse.class);

                    iM.putExtra("fieldDes", Amounts.this.getString(R.string.InputXlsFname));
                    iM.putExtra("fieldVal","");
                    iM.putExtra("title",getString(R.string.expToxls));
                    iM.putExtra("btnText",getString(R.string.Save));
                    iM.putExtra("icon",R.drawable.xls);
                    iM.putExtra("chbText",getString(R.string.add_date_to_file_name));
                    // today's date as day-month-year
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    // Calendar.MONTH is zero-based, hence the +1; there is no zero padding, so day
                    // 5 of the third month gives 5-3- followed by the year.
                    String today = calendar.get(Calendar.DAY_OF_MONTH) + "-" + month + "-" + year;
                    // Passed to the input screen along with the checkbox text about adding the
                    // date to the file name.
                    iM.putExtra("additonalText",today);
                    startActivityForResult(iM,63);
                }
            });}
        if (btnSelectCat != null) {
        btnSelectCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category cursor is kept in a field so the click listener can move it to the
                // clicked position, which follows the cursor's row order. The previous click's
                // cursor is closed first.
                if (categoryCursor != null) categoryCursor.close();
                // A fresh cursor per click means categories added since the last click show up in
                // the dialog.
                categoryCursor =    dbHelper.getAllCategories();

                AlertDialog.Builder builder = new AlertDialog.Builder(Amounts.this);
                builder.setTitle(getText(R.string.selectCategory));

                // The dialog shows each category row's _kname column as the item label.
                String COLUMN_NAME_T = "_kname";
                DialogInterface.OnClickListener kategoryClicklistener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Switches the list and the balance to the category filter before reading
                        // the chosen id.
                        filterMode = 7;
                        // The dialog position equals the cursor row, since the dialog was built
                        // straight from this cursor.
                        categoryCursor.moveToPosition(position);
                        categoryId = categoryCursor.getInt(categoryCursor.getColumnIndexOrThrow("_id"));
                        try {
                            refreshList();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // setCursor makes the dialog list one item per cursor row, in the cursor's order.
                builder.setCursor(categoryCursor, kategoryClicklistener, COLUMN_NAME_T);

                AlertDialog alert = builder.create();
                alert.show();


            }
        });
        }
        // Each filter button stores its mode number from the filterMode legend and redraws the
        // balance and the list at once.
        if (btnA_all != null) {
        btnA_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 1;
                try {
                    refreshList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        }

        if (btnA_in != null) {
        btnA_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 2;
                try {
                    refreshList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        }

        if (btnA_out != null) {
        btnA_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 3;
                try {
                    refreshList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        }

        if (btnA_Pin != null) {
        btnA_Pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 4;
                try {
                    refreshList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        }

        if (btnA_Pout != null) {
        btnA_Pout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 5;
                try {
                    refreshList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        });
        }

        if (btnA_real != null) {
        btnA_real.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 6;
                try {
                    refreshList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        });
        }


        if (btnIN != null) {
        btnIN.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the entry form for this file with the entry type code IN; the new entry
                // appears when onResume refreshes the list.
                Intent iM= new Intent(Amounts.this,NewTranz.class);
                iM.putExtra("fileN", fileId);
                iM.putExtra("type", "IN");
                startActivity(iM);
            }
        });
        }

        if (btnOut != null) {
        btnOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent iM= new Intent(Amounts.this,NewTranz.class);
                iM.putExtra("fileN", fileId);
                iM.putExtra("type", "OUT");
                startActivity(iM);
            }
        });
        }

        if (btnPIN != null) {
        btnPIN.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent iM= new Intent(Amounts.this,NewTranz.class);
                iM.putExtra("fileN", fileId);
                iM.putExtra("type", "PIN");
                startActivity(iM);
            }
        });
        }



        if (btnPOUT != null) {
        btnPOUT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent iM= new Intent(Amounts.this,NewTranz.class);
                iM.putExtra("fileN", fileId);
                iM.putExtra("type", "POUT");
                startActivity(iM);
            }
        });
        }

    }




    /**
     * Runs in two steps: first the balance for the current showAll and filterMode pair goes into
     * txtBal, with the matching label in txtRaseed, then a cursor for the same filter is handed to
     * a new list adapter.
     */
    public final void refreshList() throws SQLException {
        // Update balance display
        TextView balance = findViewById(R.id.txtBal);
        double amount;
        TextView txtRaseed = findViewById(R.id.txtRaseed);
        if (showAll){
            // Sums over the whole table; each case also sets the label that tells which total is
            // shown.
            switch(filterMode) {
                case 1 :// all
                    amount = dbHelper.sumAll();
                    txtRaseed.setText(R.string.balance);
                    break;
                case 2:// in
                    amount = dbHelper.sumByType("in");
                    txtRaseed.setText(R.string.AllIncome);
                    break;
                case 3:// out
                    amount = dbHelper.sumByType("out");
                    txtRaseed.setText(R.string.ALLoutgo);
                    break;
                case 4:// Pin
                    amount = dbHelper.sumByType("pin");
                    txtRaseed.setText(R.string.AllPIncome);
                    break;
                case 5:// Pout
                    amount = dbHelper.sumByType("pout");
                    txtRaseed.setText(R.string.ALLPoutgo);
                    break;
                case 6: // real (in and out)
                    // Real totals cover only in and out entries, so planned pin and pout amounts
                    // are left out.
                    Cursor curReal= dbHelper.db.query(true, "acountenttable", new String[] { " SUM(_amount) " },
                            "_type = ? or _type = ? ",
                            new String[] { "in","out" },
                            null,
                            null, null,
                            null);

                    // An aggregate query always gives one row; with no matching entries SUM is
                    // NULL, which getDouble reads as 0.
                    curReal.moveToFirst();
                    amount = curReal.getDouble(0);
                    curReal.close();
                    txtRaseed.setText(R.string.ALLReal);
                    break;

                case 7://filter by category
                    // Total of every entry in the chosen category across all files, planned types
                    // included.
                    Cursor cur= dbHelper.db.query(true, "acountenttable", new String[] { " SUM(_amount) " },
                            "_kategor = " + categoryId  ,
                            null,
                            null,
                            null, "_id DESC",
                            null);

                    cur.moveToFirst();
                    amount = cur.getDouble(0);
                    cur.close();
                    txtRaseed.setText(R.string.totalByCateg);
                    break;


                default :
                    // A mode outside 1 to 7 shows 0.
                    amount = 0.0;
            }
        }else {

            // Same totals as above, each limited to the entries whose _file equals fileId.
            switch(filterMode) {
                case 1 :// all
                    amount = dbHelper.sumByFile(fileId);
                    txtRaseed.setText(R.string.balance);
                    break;
                case 2:// in
                    amount = dbHelper.sumByFileAndType("in", fileId);
                    txtRaseed.setText(R.string.AllIncome);
                    break;
                case 3:// out
                    amount = dbHelper.sumByFileAndType("out", fileId);
                    txtRaseed.setText(R.string.ALLoutgo);
                    break;
                case 4:// Pin
                    amount = dbHelper.sumByFileAndType("pin", fileId);
                    txtRaseed.setText(R.string.AllPIncome);
                    break;
                case 5:// Pout
                    amount = dbHelper.sumByFileAndType("pout", fileId);
                    txtRaseed.setText(R.string.ALLPoutgo);
                    break;
                case 6: // real (in and out)
                    // Parentheses keep the file filter applied to both type tests; without them,
                    // 'in' rows of other files would be counted.
                    Cursor curReal= dbHelper.db.query(true, "acountenttable", new String[] { " SUM(_amount) " },
                            "_file = "+
                                    fileId +" and ("+
                                    "_type" + " = ? or " + "_type" + " = ? )",
                            new String[] { "in","out" },
                            null,
                            null, null,
                            null);

                    curReal.moveToFirst();
                    amount = curReal.getDouble(0);
                    curReal.close();
                    txtRaseed.setText(R.string.ALLReal);
                    break;

                case 7://filter by category
                    Cursor cur= dbHelper.db.query(true, "acountenttable", new String[] { " SUM(_amount) " },
                            "_file = "+ fileId +" and "+
                            "_kategor = "+ categoryId  ,
                            null,
                            null,
                            null, null,
                            null);

                    cur.moveToFirst();
                    amount = cur.getDouble(0);
                    cur.close();
                    txtRaseed.setText(R.string.totalByCateg);
                    break;


                default :
                    amount = 0.0;
            }
        }




        if (balance!=null){
            // Zero counts as non-negative, so a 0 balance is shown in green.
            int color =  amount>=0 ?   R.color.green2:  R.color.red2;
            balance.setTextColor(ContextCompat.getColor(this,color));
            // At most two decimals and no grouping, with English symbols so the decimal point is
            // '.' on every device locale; 12.5 shows as 12.5 and 7.0 as 7.
            DecimalFormat decim =  new DecimalFormat("0.##" , DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            balance.setText(decim.format(amount));
        }

            Cursor cur;

            // Row selection mirrors the sums above, newest first; any mode other than 2 to 7 falls
            // through to the unfiltered list.
            if (showAll){

                if (filterMode == 2){
                    cur = dbHelper.getEntriesByType("in" );
                }
                else if (filterMode == 3){
                    cur = dbHelper.getEntriesByType("out" );
                }
                else if (filterMode == 4){
                    cur = dbHelper.getEntriesByType("pin" );
                }
                else if (filterMode == 5){
                    cur = dbHelper.getEntriesByType("pout" );
                }
                else if (filterMode == 6){
                    // Lists only real in and out entries from all files, newest first.
                    cur = dbHelper.db.query(true, "acountenttable", null,
                            "_type = ? or _type = ? ",
                            new String[] { "in","out" },
                            null,
                            null,
                            "_id DESC",
                            null);
                }
                else if (filterMode == 7){
                    cur = dbHelper.db.query(true, "acountenttable", null,
                            "_kategor = "+ categoryId  ,
                            null,
                            null, null,
                            "_id DESC",
                            null);
                }
                else{//case 1 all
                    cur = dbHelper.getAllEntries();
                }
            }
            else {


                if (filterMode == 2){
                    cur = dbHelper.getEntriesByFileAndType("in", fileId);
                }
                else if (filterMode == 3){
                    cur = dbHelper.getEntriesByFileAndType( "out",fileId);
                }
                else if (filterMode == 4){
                    cur = dbHelper.getEntriesByFileAndType("pin" , fileId);
                }
                else if (filterMode == 5){
                    cur = dbHelper.getEntriesByFileAndType("pout" , fileId);
                }
                else if (filterMode == 6){
                    // Same real-only list, limited to this file; the parentheses keep the file
                    // test applied to both type tests.
                    cur = dbHelper.db.query(true, "acountenttable", null,
                            "_file = "+
                                    fileId +" and ("+
                                    "_type" + " = ? or " + "_type" + " = ? )",
                            new String[] { "in","out" },
                            null,
                            null,
                            "_id DESC",
                            null);
                }
                else if (filterMode == 7){
                    cur = dbHelper.db.query(true, "acountenttable", null,
                            "_kategor = "+ categoryId +" and "+
                                    "_file = "+
                                    fileId  ,
                            null,
                            null,
                            null,
                            "_id DESC",
                            null);
                }
                else{//case 1
                    cur = dbHelper.getEntriesByFile(fileId);

                }

            }

            // The adapter takes over this cursor; it is closed only when a later refreshList
            // replaces the adapter.
            cur.moveToFirst();

            // Specify an adapter
            AmountCursorAdapter ctC = new AmountCursorAdapter(this, cur,0);
            // Looked up on every call; onPause and onResume also read this field.
            listView = findViewById(R.id.lv);
            // Assign adapter to ListView, then close the cursor of the one it replaces
            CursorAdapter previous = (CursorAdapter) listView.getAdapter();
            listView.setAdapter(ctC);
            // The old cursor is closed only after the new adapter is set, so the list never draws
            // from a closed cursor.
            if (previous != null) previous.getCursor().close();
            // Tapping an entry opens its menu only in single-file mode; the all-files list has no
            // tap action.
            if (!showAll){
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick( AdapterView<?> adapterView, View view,
                                             int position, long id) {
                        // The adapter returns its cursor moved to the tapped row, so the reads
                        // below come from that entry.
                        Cursor x = (Cursor) listView.getItemAtPosition(position);

                        String des = x.getString(x.getColumnIndexOrThrow("_des"));
                        double amount= x.getDouble(x.getColumnIndexOrThrow("_amount"));
                        String type = x.getString(x.getColumnIndexOrThrow("_type"));
                        String dDate = x.getString(x.getColumnIndexOrThrow("_date"));
                        int cor_ID = x.getInt(x.getColumnIndexOrThrow("_id"));
                        int fid = x.getInt(x.getColumnIndexOrThrow("_file"));
                        int categ =  x.getInt(x.getColumnIndexOrThrow("_kategor"));
                        // Passes every field of the tapped entry so the menu screen can show or
                        // edit it without a query of its own.
                        Intent iM= new Intent(Amounts.this,AmountMenu.class);
                        iM.putExtra("corrent_id", cor_ID);
                        iM.putExtra("corrent_des", des);
                        iM.putExtra("fid", fid);
                        iM.putExtra("categ", categ);
                        iM.putExtra("corrent_amount", amount);
                        iM.putExtra("corrent_type", type);
                        iM.putExtra("corrent_Date", dDate);
                        startActivity(iM);
                    }
                });}
    }

    /**
     * Opens the system folder picker; its result returns through onActivityResult under
     * requestCodeFolderUri.
     */
    public final void requestFolderAccess() {
        Intent intent;
        // Both branches start the same picker; only the logged message differs.
        if (TextUtils.isEmpty(PrefsKt.getPreference( "folder_uri1", ""))) {
            Log.w("Ads","uri not stored");
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, requestCodeFolderUri);
        } else {
            Log.w("Ads","uri permission not stored");
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, requestCodeFolderUri);
        }
    }

    /**
     * Builds the workbook in memory with a styled header, one row per entry and a closing balance,
     * then writes it to external storage before Q or into documentFile from Q on; fileName is the
     * typed name and sheetName is the account title.
     */
    public final void exportToExcel(Context context, String fileName, int fileId, String sheetName) {
        String folderPath = "";
        // Strips the listed punctuation from the sheet name; for example My-File.1 becomes
        // MyFile1.
        sheetName = sheetName.replaceAll("[-+.^:,@/$%!;#~&*=]","");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Pre-Q target is PA_Excel at the external storage root; a failed mkdirs only shows a
            // toast and the export goes on.
            folderPath = Environment.getExternalStorageDirectory().toString() + "/PA_Excel/";
            File folder = new File(folderPath);
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    Toast.makeText(context, "Folder storage/PA_Excel is not exists!", Toast.LENGTH_SHORT).show();
                }
            }

            // Unmounted or read-only storage ends the export before any workbook is built.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
                Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Initiate workbook and excel sheet
        Workbook workbook = new HSSFWorkbook();

        // The header style: light blue fill, centred text, medium borders on all four sides.
        CellStyle myCellStyleTitle = workbook.createCellStyle();
        myCellStyleTitle.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
        myCellStyleTitle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        myCellStyleTitle.setAlignment(CellStyle.ALIGN_CENTER);
        myCellStyleTitle.setBorderBottom(CellStyle.BORDER_MEDIUM);
        myCellStyleTitle.setBorderTop(CellStyle.BORDER_MEDIUM);
        myCellStyleTitle.setBorderRight(CellStyle.BORDER_MEDIUM);
        myCellStyleTitle.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle myCellStyle = workbook.createCellStyle();
        myCellStyle.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
        myCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        myCellStyle.setBorderBottom(CellStyle.BORDER_MEDIUM);
        myCellStyle.setBorderTop(CellStyle.BORDER_MEDIUM);
        myCellStyle.setBorderRight(CellStyle.BORDER_MEDIUM);
        myCellStyle.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle myCellStyleT = workbook.createCellStyle();
        myCellStyleT.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
        myCellStyleT.setFillPattern(CellStyle.SOLID_FOREGROUND);
        myCellStyleT.setAlignment(CellStyle.ALIGN_CENTER);
        myCellStyleT.setBorderBottom(CellStyle.BORDER_MEDIUM);
        myCellStyleT.setBorderTop(CellStyle.BORDER_MEDIUM);
        myCellStyleT.setBorderRight(CellStyle.BORDER_MEDIUM);
        myCellStyleT.setBorderLeft(CellStyle.BORDER_MEDIUM);

        // Plain white cells with thin borders, used for the counter, id, description, date,
        // category, amount and balance cells.
        CellStyle iCellStyle = workbook.createCellStyle();
        iCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        iCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        iCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        iCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        iCellStyle.setBorderTop(CellStyle.BORDER_THIN);
        iCellStyle.setBorderRight(CellStyle.BORDER_THIN);
        iCellStyle.setBorderLeft(CellStyle.BORDER_THIN);

        CellStyle oCellStyle = workbook.createCellStyle();
        oCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        oCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        oCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        oCellStyle.setBorderTop(CellStyle.BORDER_THIN);
        oCellStyle.setBorderRight(CellStyle.BORDER_THIN);
        oCellStyle.setBorderLeft(CellStyle.BORDER_THIN);

        // One fill colour per entry type, used on the type column only: red for out, green for in,
        // light green for pin, light orange for pout.
        CellStyle oCellStyleT = workbook.createCellStyle();
        oCellStyleT.setFillForegroundColor(IndexedColors.RED.getIndex());
        oCellStyleT.setFillPattern(CellStyle.SOLID_FOREGROUND);
        oCellStyleT.setAlignment(CellStyle.ALIGN_CENTER);
        oCellStyleT.setBorderBottom(CellStyle.BORDER_MEDIUM);
        oCellStyleT.setBorderTop(CellStyle.BORDER_MEDIUM);
        oCellStyleT.setBorderRight(CellStyle.BORDER_MEDIUM);
        oCellStyleT.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle pINCellStyleT = workbook.createCellStyle();
        pINCellStyleT.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        pINCellStyleT.setFillPattern(CellStyle.SOLID_FOREGROUND);
        pINCellStyleT.setAlignment(CellStyle.ALIGN_CENTER);
        pINCellStyleT.setBorderBottom(CellStyle.BORDER_MEDIUM);
        pINCellStyleT.setBorderTop(CellStyle.BORDER_MEDIUM);
        pINCellStyleT.setBorderRight(CellStyle.BORDER_MEDIUM);
        pINCellStyleT.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle inCellStyleT = workbook.createCellStyle();
        inCellStyleT.setFillForegroundColor(IndexedColors.GREEN.getIndex());
        inCellStyleT.setFillPattern(CellStyle.SOLID_FOREGROUND);
        inCellStyleT.setAlignment(CellStyle.ALIGN_CENTER);
        inCellStyleT.setBorderBottom(CellStyle.BORDER_MEDIUM);
        inCellStyleT.setBorderTop(CellStyle.BORDER_MEDIUM);
        inCellStyleT.setBorderRight(CellStyle.BORDER_MEDIUM);
        inCellStyleT.setBorderLeft(CellStyle.BORDER_MEDIUM);

        CellStyle pCellStyleT = workbook.createCellStyle();
        pCellStyleT.setFillForegroundColor(IndexedColors.LIGHT_ORANGE.getIndex());
        pCellStyleT.setFillPattern(CellStyle.SOLID_FOREGROUND);
        pCellStyleT.setAlignment(CellStyle.ALIGN_CENTER);
        pCellStyleT.setBorderBottom(CellStyle.BORDER_MEDIUM);
        pCellStyleT.setBorderTop(CellStyle.BORDER_MEDIUM);
        pCellStyleT.setBorderRight(CellStyle.BORDER_MEDIUM);
        pCellStyleT.setBorderLeft(CellStyle.BORDER_MEDIUM);



        Sheet sheet;
        // If the library rejects the cleaned name for a sheet, the export still goes on with a
        // sheet called Sheet1.
        try {
            sheet =  workbook.createSheet(sheetName);
        } catch (Exception e) {
            sheet =  workbook.createSheet("Sheet1");
        }

        // Write the header row
        Row row =  sheet.createRow( 1);
        // Row and column indexes are zero-based, so the header sits on the sheet's second row
        // starting at column B, leaving row 1 and column A empty.
        Cell cTitle = row.createCell( 1);
        cTitle.setCellValue(getString(R.string.mosalsal));
        cTitle.setCellStyle(myCellStyleTitle);
        Cell cID = row.createCell( 2);
        // Widths are in 1/256ths of a character, so 2500 is about ten characters and 7500 about
        // twenty-nine.
        sheet.setColumnWidth(2,2500);
        cID.setCellValue(getString(R.string.tranzID));
        cID.setCellStyle(myCellStyleTitle);
        Cell cDescription = row.createCell( 3);
        cDescription.setCellValue(getString(R.string.Description));
        cDescription.setCellStyle(myCellStyleTitle);
        sheet.setColumnWidth(3,7500);
        Cell cDate = row.createCell( 4);
        cDate.setCellValue(getString(R.string.Date));
        cDate.setCellStyle(myCellStyleTitle);
        sheet.setColumnWidth(4,3000);
        Cell cGrop = row.createCell( 5);
        cGrop.setCellValue(getString(R.string.category));
        cGrop.setCellStyle(myCellStyleTitle);
        sheet.setColumnWidth(5,3500);
        Cell cType = row.createCell( 6);
        cType.setCellValue(getString(R.string.type));
        cType.setCellStyle(myCellStyleTitle);
        sheet.setColumnWidth(6,3500);
        Cell cAmount = row.createCell( 7);
        cAmount.setCellValue(getString(R.string.Amount));
        cAmount.setCellStyle(myCellStyleTitle);
        sheet.setColumnWidth(7,3500);

        // Data rows start right under the header at index 2.
        int rowNum = 2;

        // Write other rows from database
        Cursor cursor1;
        // Exports every entry of the file, or of all files in all-files mode, whatever filter the
        // list is showing.
        if (showAll){
            cursor1 = dbHelper.getAllEntries();
        }
        else {
            cursor1 = dbHelper.getEntriesByFile(fileId);
        }


        cursor1.moveToFirst();
        // Running number written in column B, starting at 1 for the first entry.
        int noDup = 0;
            int count = cursor1.getCount();
            int i = 0;
            while (i < count) {
                Row rowS =  sheet.createRow( rowNum++);
                Cell cellN = rowS.createCell(1);
                cellN.setCellStyle(iCellStyle);
                noDup = noDup + 1;
                Locale usedLocale = Locale.ENGLISH;
                // The counter is written as text, so 3 is stored as the string 3 rather than a
                // number.
                cellN.setCellValue( new DecimalFormat("0.##" ,  DecimalFormatSymbols.getInstance(usedLocale)).format(noDup) );
                // set TranzId
                Cell cellId = rowS.createCell(2);
                cellId.setCellStyle(iCellStyle);


                // The id is read as a string, so it too is stored as text.
                cellId.setCellValue( cursor1.getString(cursor1.getColumnIndexOrThrow("_id")));

                // set description
                Cell cellDes = rowS.createCell( 3);
                cellDes.setCellStyle(iCellStyle);
                cellDes.setCellValue(cursor1.getString(cursor1.getColumnIndexOrThrow("_des")));
                // set Date
                Cell cellDate = rowS.createCell(4);
                cellDate.setCellStyle(iCellStyle);
                cellDate.setCellValue(cursor1.getString(cursor1.getColumnIndexOrThrow("_date")));
                //set Category
                int categoryId = cursor1.getInt(cursor1.getColumnIndexOrThrow("_kategor"));
                Cell cellCat = rowS.createCell( 5);
                cellCat.setCellStyle(iCellStyle);
                // One store lookup per row turns the stored category id into its name.
                cellCat.setCellValue(  dbHelper.getCategoryName(categoryId));
                //set type
                String type=  cursor1.getString(cursor1.getColumnIndexOrThrow("_type"));
                Cell cellT = rowS.createCell(6);
                // A type other than the four codes leaves the type cell empty and without a style.
                switch (type) {
                    case "in":
                        cellT.setCellStyle(inCellStyleT);
                        cellT.setCellValue(getString(R.string.Income));
                        break;
                    case "out" :
                        cellT.setCellStyle(oCellStyleT);
                        cellT.setCellValue(getString(R.string.Outgoings));
                        break;
                    case "pin" :
                        cellT.setCellStyle(pINCellStyleT);
                        cellT.setCellValue(getString(R.string.pIncome));
                        break;
                    case "pout":
                        cellT.setCellStyle(pCellStyleT);
                        cellT.setCellValue(getString(R.string.pOutgoings));
                        break;
                }
                // set Amount
                Cell cellA = rowS.createCell( 7);
                cellA.setCellStyle(iCellStyle);
                double amount = cursor1.getDouble(cursor1.getColumnIndexOrThrow("_amount"));
                // Stored as text, using the same two-decimal English format as the on-screen
                // balance.
                String formatAmount = new DecimalFormat("0.##" ,  DecimalFormatSymbols.getInstance(usedLocale)).format(amount);
                cellA.setCellValue(formatAmount);
                // count was taken before the loop, so exactly that many rows are written and the
                // cursor is advanced once per row.
                cursor1.moveToNext();

                i++;
            }
            cursor1.close();



        // Leaves one blank row before the balance: with three entries the data fills indexes 2 to
        // 4, rowNum ends at 5 and the balance goes on index 6.
        rowNum ++;
        Row rowR =  sheet.createRow( rowNum);


        double amount;

        // The balance uses the same sum as filter 1 of the list, over the same entries the rows
        // came from.
        if (showAll){
            amount = dbHelper.sumAll();
        }
        else {
            amount = dbHelper.sumByFile(fileId);
        }
        DecimalFormat decim =  new DecimalFormat("0.##" , DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String formatAmount = decim.format(amount);
        // Set balance amount
        Cell cellFa = rowR.createCell(7);
        cellFa.setCellStyle(iCellStyle);
        // The balance is written in the amount column only, with no label beside it.
        cellFa.setCellValue(formatAmount);

        String fullPath = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The typed name plus .xls inside PA_Excel; a file already there with that name is
            // overwritten.
            fullPath = folderPath + fileName + ".xls";

            // Write the workbook in file system
            // Create a path where we will place our List of objects on external storage
            File file = new File( fullPath );
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                workbook.write(os);

                Toast.makeText(context, R.string.savedFile, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {

                Toast.makeText(context, "Error IO: " + e,Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

                Toast.makeText(context, "Error 2: " + e,Toast.LENGTH_SHORT).show();
            } finally {
                // Closing runs on success and on failure alike; a failed close only shows its
                // message.
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception ex) {
                    Toast.makeText(context, ex.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }


        } else {

            // createFile makes a new document in the granted folder.
            android.net.Uri fPath =  documentFile.createFile("*/xls",fileName+".xls").getUri();


            try {
                // Opens the new document for writing through the content resolver, since from Q on
                // the export has only the tree grant and no plain file path.
                ParcelFileDescriptor desc = getContentResolver().openFileDescriptor(fPath, "w");
                FileOutputStream fos = null;
                if (desc != null) {
                    fos = new FileOutputStream(desc.getFileDescriptor());
                    // Write the workbook to the OutputStream
                    workbook.write(fos);
                    fos.close();
                    Toast.makeText(context, R.string.savedFile, Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "Error IO: " + e,Toast.LENGTH_SHORT).show();
            }

        }




    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_amount, menu);
        // True makes the inflated menu appear.
        return true;
    }

    /**
     * adView is only touched when ads were enabled in onCreate. The store opened in onCreate is
     * closed.
     */
    @Override
    public void onDestroy() {
        try {
            if(adsEnabled){
                if (adView !=null){//ads
                    adView.destroy();}
            }   } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the store opened in onCreate, after any ad cleanup.
        dbHelper.close();
        super.onDestroy();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About opens its screen and Exit finishes this activity; other items are left to the
        // parent class.
        switch (item.getItemId()) {
            case R.id.ABOUT:
                Intent iM= new Intent(this,About.class);
                startActivity(iM);
                break;
            case R.id.EXIT:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            if(adsEnabled){
                if (adView !=null){//ads
                    adView.pause();}
            }   } catch (Exception e) {
            e.printStackTrace();
        }
        // Saves the first visible row and its top offset, because refreshList in onResume installs
        // a new adapter that resets the scroll.
        scrollPosition = listView.getFirstVisiblePosition();
        View view =  listView.getChildAt(0);
        // Offset from the list's top padding; for example a child at top -40 with padding 8 saves
        // -48, and a list with no children saves 0.
        scrollOffset = view!=null ? view.getTop() - listView.getPaddingTop(): 0;
    }
    @Override
    public void onResume() {

        super.onResume();
        try {
            if(adsEnabled){
                if (adView !=null){//ads
                    adView.resume();}
            }

            // Refreshing here shows entries added or changed in the entry form or the entry menu.
            refreshList();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Restores the saved row and offset after the refresh; the restore runs even if
        // refreshList threw.
        listView.setSelectionFromTop(scrollPosition,scrollOffset );
    }
}
