/*
 * Shows the list of file records from AccountStore and routes taps: a tap opens the amounts screen
 * for that file, a long press opens a per-file menu, and the add button and options menu open
 * other screens. onCreate reads the admin number and the ad setting from shared preferences, opens
 * the store and builds the list. onResume rebuilds the list and restores the scroll position that
 * onPause saved in firstVisiblePosition and firstVisibleOffset. When ads are enabled it shows a
 * banner and requests an interstitial, which AdLoadCallback writes into interstitialAd and a list
 * tap shows.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.data.FileCursorAdapter;
import app.data.AccountStore;
import app.data.AdCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.sql.SQLException;

public class Files extends AppCompatActivity {
    public ListView listView;
    public SharedPreferences prefs;
    public AccountStore dbHelper;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Index of the first visible row, saved in onPause and restored after the list is rebuilt in
     * onResume.
     */
    public int firstVisiblePosition = 0;
    /**
     * Pixel offset of that row's top from the list's top padding; 0 when no row is laid out.
     */
    public int firstVisibleOffset = 0;
    public int adminNo = 1;
    public Button addButton;
    public AdView adView;
    public InterstitialAd interstitialAd;
    /**
     * Read from the ads preference and defaulting to true. When false, no banner or interstitial
     * request is made.
     */
    public boolean adsEnabled = true;
    public FileCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files);

        setTitle(getString(R.string.firstTitle));

        try {
            //get admin number
            prefs = getSharedPreferences(getString(R.string.shared_ref), Context.MODE_PRIVATE);
            adminNo = prefs.getInt("adminNo", 1);
            adsEnabled = prefs.getBoolean("ads", true);
            dbHelper = new AccountStore(this, adminNo);
        } catch (Exception e) {
            Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        //Admob Part
        try {
            // The completion callback does nothing, so the banner and interstitial requests below
            // are issued without waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            if (adsEnabled) {
                loadInterstitialAd();
                adView = findViewById(R.id.adView);
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                AdRequest adRequest = adBuilder.build();
                adView.loadAd(adRequest);
                adView.resume();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error ads: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        //Admob Part //end
        try {
            // The store must be open before loadList, which queries it for all files.
            dbHelper.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            loadList();
        } catch (Exception e) {
            Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        //click listener for ButtonAdd
        addButton = findViewById(R.id.btnAddFile);
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(Files.this, FileName.class);
                    startActivity(in);
                }
            });
        }
    }

    //Admob part
    public void onResume() {
        super.onResume();
        Log.d("PA", "requestNewInterstitial");
        if (adsEnabled) {
            Log.d("PA", "requestNewInterstitial ads = true");
            Log.d("PA", "requestNewInterstitial request");
            // A new interstitial is requested on every resume. When that load finishes it replaces
            // the ad held in interstitialAd, or clears it if the load fails.
            loadInterstitialAd();
        }
        try {
            // onResume also follows onCreate, so the list is rebuilt here each time the screen
            // comes back, picking up any changes made while another screen was on top.
            // setSelectionFromTop then reapplies the saved row and offset, e.g. row 5 shifted 30
            // px up.
            loadList();
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
            if (adsEnabled)
                if (adView != null)
                    adView.resume();

        } catch (Exception e) {
            Toast.makeText(this, "Error F99" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadInterstitialAd() {

        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();

        // The load is asynchronous; its result arrives in AdLoadCallback, not as a return value.
        InterstitialAd.load(this, getString(R.string.Interstitial_ad_unit_id),
                adRequest, new AdLoadCallback(this));
    }

    /**
     * Load callback of the interstitial: it keeps a loaded ad in files.interstitialAd and clears
     * the field when the load fails.
     */
    public static class AdLoadCallback extends InterstitialAdLoadCallback {
        /**
         * Activity whose interstitialAd field this callback writes.
         */
        public final Files files;

        public AdLoadCallback(Files files) {
            this.files = files;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            String error =
                    String.format(
                            "domain: %s, code: %d, message: %s",
                            loadAdError.getDomain(),
                            loadAdError.getCode(),
                            loadAdError.getMessage());
            Log.i("LogTag", loadAdError.getMessage());
            // Clearing the field makes ads_displayInterstitial skip showing until a later load
            // succeeds.
            files.interstitialAd = null;

            String message = "onAdFailedToLoad() with error: " + error;
            Log.d("LogTag", message);
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            files.interstitialAd = ad;
            Log.i("LogTag", "onAdLoaded");

            // Full-screen events of the loaded ad go to an AdCallback that is given this load
            // callback.
            ad.setFullScreenContentCallback(new AdCallback(this));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_files, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adsEnabled)
                if (adView != null) {
                    adView.destroy();
                }

            // Closes the store opened in onCreate.
            dbHelper.close();
        } catch (Exception e) {
            Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matched item either opens a screen or finishes this one. Every item, matched or
        // not, is still passed to the superclass for the return value.
        int id = item.getItemId();

        if (id == R.id.SABOUTT) {
            Intent in = new Intent(this, About.class);
            startActivity(in);
        } else if (id == R.id.SEXITT) {
            finish();
        } else if (id == R.id.SETTINGS) {
            Intent in = new Intent(this, SettingsY.class);
            startActivity(in);
        } else if (id == R.id.search_item_menu) {
            Intent in = new Intent(this, FilesSearch.class);
            startActivity(in);
        }

        return super.onOptionsItemSelected(item);
    }


    public void onPause() {
        super.onPause();
        try {
            if (adsEnabled)
                if (adView != null)
                    adView.pause();

            // Saves the scroll state for onResume: the first visible adapter position and how far
            // its view sits from the top padding. For example, a row whose top is at -22 px under
            // 8 px of padding gives -30.
            firstVisiblePosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            firstVisibleOffset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
        } catch (Exception e) {
            Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Replaces the list's adapter with one over a fresh cursor of all files. The old cursor is
     * closed only after the new adapter is set, so the list never reads a closed cursor.
     */
    public final void loadList() {
        listView = findViewById(R.id.lvFiles);
        Cursor cursor = dbHelper.getAllFiles();
        cursor.moveToFirst();

        FileCursorAdapter previous = adapter;
        adapter = new FileCursorAdapter(this, cursor, adminNo, 0);

        listView.setAdapter(adapter);
        // the cursor of the adapter that this one replaces is closed
        if (previous != null) previous.getCursor().close();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the interstitial, if one is loaded, before opening the file's amounts.
                ads_displayInterstitial();

                // The adapter's item is its cursor moved to the tapped row, so the columns read
                // here belong to that file.
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                String filename = cursor.getString(cursor.getColumnIndexOrThrow("_filename"));
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                Intent in = new Intent(Files.this, Amounts.class);
                // The extras name the chosen file by id and name, with tagAll set to false.
                in.putExtra("tagAll", false);
                in.putExtra("idff", _id);
                in.putExtra("filenamee", filename);
                startActivity(in);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                String m_filename = cursor.getString(cursor.getColumnIndexOrThrow("_filename"));
                int m_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String m_fdate = cursor.getString(cursor.getColumnIndexOrThrow("_fdate"));

                Intent in = new Intent(Files.this, FileMenu.class);
                in.putExtra("idf", m_id);
                in.putExtra("filename", m_filename);
                in.putExtra("fdate", m_fdate);
                startActivity(in);
                // Returning true consumes the long press, so the ordinary tap handler does not
                // also fire.
                return true;
            }

        });
    }

    /**
     * Shows the held interstitial only when ads are on and a load has succeeded; otherwise it only
     * writes a log line.
     */
    private void ads_displayInterstitial() {

        Log.d("PA", "desplayInterstitial");

        if (adsEnabled)
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }

    }
}
