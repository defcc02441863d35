/*
 * Shows customer names in a list that is rebuilt on every search query. onCreate only binds
 * listView to the customerList view and shows a toast, so nothing is listed until a query arrives.
 * For each text change or submit, the listener reloads the names, splits them on " , ", wraps them
 * in a new ArrayAdapter filtered by the query, and makes listView the only child of
 * relativeLayout. The text-change path also rebinds the listView field to areaWiseList, so any
 * later submit works on that view.
 */
package com.evvelio.bookingapp;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.BookingDataLoader;

import org.json.JSONException;

public class CustomerActivity extends AppCompatActivity {

    public ListView listView;
    /**
     * Replaced by a new adapter on every query; no adapter is set before the first one.
     */
    public ArrayAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);


        listView = findViewById(R.id.customerList);
        Toast.makeText( CustomerActivity.this, "Starting this activity",Toast.LENGTH_SHORT ).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menubar_shopcensus, menu);
        final MenuItem search = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Final so the anonymous listeners below can capture it.
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        try {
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
                // A JSONException is shown as a toast and the query counts as handled, leaving the
                // current list as it was.
                String customerNames = null;
                try {
                    customerNames = new BookingDataLoader().loadCustomers(getBaseContext());
                } catch (JSONException e) {
                    Toast.makeText(CustomerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    return true;
                }


                // Example: "Ann , Bob , Cy" gives three rows, and the query "b" then keeps Bob,
                // since ArrayAdapter's filter matches names or words that start with the text,
                // ignoring case.
                String[] customers = customerNames.split(" , ");

                listAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.activity_list, R.id.customersName, customers);

                RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);

                // ArrayAdapter filters on a background thread and updates the attached list once
                // results arrive, so attaching it right after is enough.
                listAdapter.getFilter().filter(s);
                listView.setAdapter(listAdapter);
                // Clearing the layout first leaves listView as its sole child after each query.
                relativeLayout.removeAllViews();
                relativeLayout.addView(listView);


                // Returning true marks the submit as handled, so the SearchView does not launch
                // the searchable intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                String customerNames = null;
                try {
                    customerNames = new BookingDataLoader().loadCustomers(getBaseContext());
                } catch (JSONException e) {
                    Toast.makeText(CustomerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    return true;
                }

                String[] customers = customerNames.split(" , ");

                // From here on the field points at areaWiseList, and both listeners then use that
                // view.
                listView = findViewById(R.id.areaWiseList);

                listAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.activity_list, R.id.customersName, customers);

                RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);

                listAdapter.getFilter().filter(s);
                listView.setAdapter(listAdapter);
                relativeLayout.removeAllViews();
                relativeLayout.addView(listView);


                // Returning true tells the SearchView the change was handled by this listener.
                return true;
            }
        });

        return true;
    }



}
