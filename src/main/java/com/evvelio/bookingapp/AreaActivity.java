/*
 * Builds a vertical list of areas from the loader's text and lets the toolbar search narrow it.
 * onCreate splits the loaded string into entries on " , " and each entry into parts on " . ",
 * passes part 1 then part 0 to NamedItem, and hands the resulting list to SupplierAdapter.
 * onCreateOptionsMenu later assigns searchView and sends each query change or submit to the
 * adapter's filter. onBackPressed reads searchView, so it relies on the menu having been created
 * first.
 */
package com.evvelio.bookingapp;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.BookingDataLoader;
import app.booking.NamedItem;
import app.booking.SupplierAdapter;

import app.common.util.error.ErrorReporter;

import java.util.ArrayList;

public class AreaActivity extends AppCompatActivity {


    public RecyclerView recyclerView ;
    public SupplierAdapter adapter;
    public ArrayList<NamedItem> areas;
    public SearchView searchView;

    @Override
    public void onBackPressed() {
        // An expanded search is collapsed first, so one back press closes the search and a second
        // one leaves the screen.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);

        areas = new ArrayList<>();

        try{
            // Example: "A1 . North , A2 . North , A3 . South" gives three entries, and the check
            // below keeps North and South only, each with the part-0 value of its first entry.
            String[] areaEntries = new BookingDataLoader().fetchAreas(getBaseContext()).split(" , ");
            String prev = "";
            for ( String areaEntry : areaEntries){

                // An entry without " . " yields a single part, so arr[1] throws; the catch then
                // reports it, and areas keeps only the items added before that entry.
                String[] arr = areaEntry.split(" \\. ");
                // consecutive entries of the same area are added only once
                if (!prev.equals(arr[1])){

                    prev =arr[1];
                    NamedItem item = new NamedItem(arr[1], arr[0]);
                    areas.add(item);

                }
            }
        } catch (Exception e){
            // Errors are reported instead of rethrown, so the list still opens with whatever was
            // parsed.
            ErrorReporter.report(e,getApplicationContext(),Toast.LENGTH_SHORT);
        }
        recyclerView = findViewById(R.id.recyclerView);

        adapter = new SupplierAdapter(AreaActivity.this, areas, "Customers");

        // false keeps items in normal, unreversed order.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menubar_shopcensus, menu);
        final MenuItem search = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Stored in the field so onBackPressed can collapse it; until this line runs the field is
        // null.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        try {
            // Expanding the item also opens the text field and takes focus so typing can start at
            // once; returning true lets both expand and collapse go ahead.
            search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    searchView.setFocusable(true);

                    searchView.setIconified(false);
                    searchView.requestFocusFromTouch();

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }


            });
        } catch (Exception e){
            Toast.makeText(this, e.getMessage() + "\n" + e.getCause(), Toast.LENGTH_LONG).show();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit and each keystroke both filter the adapter by the current text; returning
                // false leaves the SearchView's default handling in place.
                adapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                adapter.getFilter().filter(s);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search) {
            // Returning true marks the search item's selection as handled here, so it never
            // reaches the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
