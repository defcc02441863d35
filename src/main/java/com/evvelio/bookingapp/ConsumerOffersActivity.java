/*
 * Loads all offers as one string and shows them in a vertical list that the toolbar search can
 * filter. onCreate splits the text into records on " \n " and each record into fields on " \t ",
 * builds an OfferEntry from the first three fields, and hands the list and category to
 * OfferAdapter. onCreateOptionsMenu assigns searchView and sends each query change or submit to
 * the adapter's filter. onBackPressed reads searchView, so it relies on the menu existing first.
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
import app.booking.OfferAdapter;
import app.booking.OfferEntry;

import app.common.util.error.ErrorReporter;

import java.util.ArrayList;

/**
 * Lists the offers of one category from the loader; the search action filters them.
 */
public class ConsumerOffersActivity extends AppCompatActivity {


    public RecyclerView recyclerView ;
    public OfferAdapter adapter;
    public ArrayList<OfferEntry> offers;
    public SearchView searchView;
    /**
     * Passed to the adapter once in onCreate; reassigning this field afterwards does not change
     * the string the adapter already received.
     */
    public String category = "Consumer";

    @Override
    public void onBackPressed() {
        // An open search is closed first, so leaving the screen takes a second back press.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_offers);

        offers = new ArrayList<>();

        try{
            String bookingData = new BookingDataLoader().loadOffers(getBaseContext());

            // Example: "o1 \t s1 \t c1 \n o2 \t s2 \t c2" gives two records and two OfferEntry
            // items, (o1, s1, c1) then (o2, s2, c2); fields past the third are ignored.
            String[] offerRecords = bookingData.split(" \n ");
            for ( String offerRecord : offerRecords){

                // A record with fewer than three fields throws on the index; the catch then
                // reports it, later records are not read, and earlier ones stay in offers.
                String[] offer_suppliers_categories = offerRecord.split(" \t ");
                OfferEntry item =
                        new OfferEntry(offer_suppliers_categories[0],offer_suppliers_categories[1],offer_suppliers_categories[2]);
                offers.add(item);

            }
        } catch (Exception e){
            ErrorReporter.report(e,getApplicationContext(),Toast.LENGTH_SHORT);
        }
        recyclerView = findViewById(R.id.recyclerView);

        adapter = new OfferAdapter (offers,category,this);

        // Vertical orientation, not reversed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menubar_shopcensus, menu);
        final MenuItem search = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Kept in the field for onBackPressed; it is null until the menu is built.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        try {
            // Expanding the item opens the text field and takes focus at once; returning true lets
            // expand and collapse proceed.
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
                // Each keystroke and submit re-filter the adapter with the full current text;
                // returning false keeps the SearchView's default handling.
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
