/*
 * Lists file records like the main file list, but lets the user narrow them by typing into a
 * search view in the action bar. loadResults builds a SimpleCursorAdapter over all files and gives
 * it a filter provider that runs AccountStore.filesSearch for non-empty text. The query listener
 * feeds typed text into that filter, and collapsing the search view or resuming the screen
 * rebuilds the unfiltered list. Taps and long presses open the same amounts and file menu screens
 * as the main list, with the same extras. The store is open from onCreate to onDestroy, and the
 * ads preference decides whether a banner ad is shown or hidden.
 */
package com.calvetix.personalaccountant;

import androidx.appcompat.app.AppCompatActivity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import app.data.AccountStore;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.sql.SQLException;

public class FilesSearch extends AppCompatActivity implements FilterQueryProvider {

    public ListView listView;
    public SharedPreferences prefs;
    public AccountStore dbHelper;
    public int firstVisiblePosition = 0;
    public int firstVisibleOffset = 0;
    public AdView adView;
    public boolean adsEnabled = true;

    public SearchView searchView;
    public SimpleCursorAdapter adapter;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files);
        setTitle("");
        int adminNo;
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
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // The banner is looked up whether or not ads are on, so that it can be hidden when
            // they are off.
            adView = findViewById(R.id.adView);
            if (adsEnabled) {
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                AdRequest adRequest = adBuilder.build();
                adView.loadAd(adRequest);
                adView.resume();
            } else {
                adView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Toast.makeText(this, "Error ads: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        //Admob Part //end


        try {
            // The store is opened before loadResults queries it.
            dbHelper.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }


        try {
            loadResults();
        } catch (Exception e) {
            Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        Button addButton = findViewById(R.id.btnAddFile);
        // The same files layout is reused, so its add button is hidden on the search screen.
        addButton.setVisibility(View.GONE);

    }//end on Create


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.menu_files_search, menu);

            SearchManager searchManager = (SearchManager) getApplication().getSystemService(SEARCH_SERVICE);
            MenuItem searchMenuItem = menu.findItem(R.id.search_item_menu);

            searchView = (SearchView) searchMenuItem.getActionView();
            if (null != searchManager) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            searchView.setIconifiedByDefault(true);
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // Spaces are stripped before filtering, so typing "ab c" filters on "abc". The
                    // filter calls the adapter's FilterQueryProvider off the main thread and swaps
                    // in the returned cursor with changeCursor, which closes the previous one.
                    query = query.replace(" ", "");
                    if (adapter != null) {
                        adapter.getFilter().filter(query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting adds nothing, since results already follow each keystroke.
                    return false;
                }
            };

            searchView.setOnQueryTextListener(queryTextListener);

            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    //re-load data on collapse
                    try {
                        // Collapsing rebuilds the full list and drops whatever filtered cursor the
                        // adapter held.
                        loadResults();
                    } catch (Exception e) {
                        Toast.makeText(FilesSearch.this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Returning true lets the collapse go ahead.
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, "Error F292:\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }// end catch of all errors

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Cursor runQuery(CharSequence charSequence) {
        String query = charSequence.toString();
        return dbHelper.db.query(true, "filestable", null,
                "_id = ?", new String[]{query}, null, null, "_id DESC", null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adsEnabled)
                if (adView != null) {
                    adView.destroy();
                }

            dbHelper.close();
        } catch (Exception e) {
            Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onPause() {
        super.onPause();
        try {
            if (adsEnabled)
                if (adView != null)
                    adView.pause();

            // Saves the first visible position and its offset from the top padding, for onResume
            // to restore.
            firstVisiblePosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            firstVisibleOffset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();

        } catch (Exception e) {
            Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    public void onResume() {
        super.onResume();
        try {
            // Rebuilds the unfiltered list, then empties the search text without submitting it.
            // The text change also passes an empty query to the listener, which filters back to
            // all files.
            loadResults();
            if (searchView != null) {
                searchView.clearFocus();
                searchView.setQuery("", false);
            }

            // Restores the scroll position saved in onPause against the rebuilt list.
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
            if (adsEnabled)
                if (adView != null)
                    adView.resume();

        } catch (Exception e) {
            Toast.makeText(this, "Error F99" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Builds a new adapter over all files that maps _id, _filename and _fdate to the three text
     * views of file_item, and installs it with a filter provider.
     */
    public final void loadResults() {

        listView = findViewById(R.id.lvFiles);
        Cursor cursor = dbHelper.getAllFiles();

        String[] from = new String[]{"_id", "_filename", "_fdate"};
        int[] to = new int[]{R.id.tvID, R.id.tvStart, R.id.tvDate};

        SimpleCursorAdapter previous = adapter;
        try {
            // If construction fails, adapter still holds the previous one, so the check below
            // keeps that adapter's cursor open.
            adapter = new SimpleCursorAdapter(getBaseContext(), R.layout.file_item, cursor, from, to, 0);
        } catch (Exception e) {
            Toast.makeText(this, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // With a null cursor, no adapter or filter is installed, but the tap handlers below are
        // still attached.
        if (cursor != null) {
            cursor.moveToFirst();
            listView.setAdapter(adapter);
            // the cursor of the adapter that this one replaces (the filter's latest) is closed
            if (previous != null && previous != adapter) previous.getCursor().close();

            adapter.setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {

                    String query = constraint.toString();
                    Cursor cursor;
                    // An empty constraint, such as after the text is cleared, returns all files;
                    // any other text goes to filesSearch.
                    if (query.length() == 0) {
                        cursor = dbHelper.getAllFiles();
                    } else {
                        cursor = dbHelper.filesSearch(query);
                    }
                    // A null result from the store is passed back to the filter unchanged.
                    if (cursor != null) cursor.moveToFirst();

                    return cursor;
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is the adapter's current cursor, filtered or not, moved to the tapped
                // row.
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                String filename = cursor.getString(cursor.getColumnIndexOrThrow("_filename"));
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                Intent in = new Intent(FilesSearch.this, Amounts.class);
                // These extras match the ones sent from the main file list, so the amounts screen
                // opens the same way from either list.
                in.putExtra("tagAll", false);
                in.putExtra("idff", _id);
                in.putExtra("filenamee", filename);
                startActivity(in);

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                String m_filename = cursor.getString(cursor.getColumnIndexOrThrow("_filename"));
                int m_id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String m_fdate = cursor.getString(cursor.getColumnIndexOrThrow("_fdate"));

                Intent in = new Intent(FilesSearch.this, FileMenu.class);
                in.putExtra("idf", m_id);
                in.putExtra("filename", m_filename);
                in.putExtra("fdate", m_fdate);
                startActivity(in);
                // Consuming the long press keeps the tap handler from also firing.
                return true;
            }

        });
    }

}//end of class
