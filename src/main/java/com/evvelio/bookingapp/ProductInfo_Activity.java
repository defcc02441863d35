/*
 * Lists products in a vertical RecyclerView. onCreate fetches one string through
 * BookingDataLoader, holding either all items or only those for the "SupplierId" extra, and splits
 * it into records of four fields each. The search action built in onCreateOptionsMenu passes each
 * typed or submitted query to the adapter's filter. searchView is shared state: it is assigned
 * when the menu is built and read by onBackPressed. The first back press closes an open search,
 * and the next one leaves the screen.
 */
package com.evvelio.bookingapp;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.booking.BookingDataLoader;
import app.booking.ProductItem;
import app.booking.ProductAdapter;

import app.common.util.error.ErrorReporter;

import java.util.ArrayList;

public class ProductInfo_Activity extends AppCompatActivity {

    public RecyclerView productList;
    public SearchView searchView;
    public ProductAdapter adapter;
    public ArrayList<ProductItem> products;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed()
    {
        // When the search field is open, back only collapses it to its icon and returns, so the
        // activity stays open.
        if (!searchView.isIconified())
        {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info_);

        // Create an array to hold the product data
        products = new ArrayList<ProductItem>();

        try {
            BookingDataLoader dl = new BookingDataLoader();
            String[] productsList;

            // An empty or missing "SupplierId" extra means all products are listed.
            if (getIntent().getStringExtra("SupplierId") == null || getIntent().getStringExtra("SupplierId").equals("")) {
                String jsonProducts = dl.fetchAllItems(getBaseContext());
                // Records are separated by " , ". Within a record, split takes a regex, so the "."
                // in " . " below is escaped to match only the literal separator.
                productsList = jsonProducts.split(" , ");
            } else {
                // Get the supplier id from "SupplierId"
                String supplierName = getIntent().getStringExtra("SupplierId");
                String jsonProducts = dl.getProductDetailsForSupplier(getBaseContext(), supplierName);
                productsList = jsonProducts.split(" , ");

            }

            for (String product : productsList) {
                // A record "A . B . C . D" gives four fields. A record with fewer than four throws
                // at the next line, the catch below reports it, and the loop stops, so only the
                // items before that record stay in the list.
                String singleProductArr[] = product.split(" \\. ");

                ProductItem item = new ProductItem(singleProductArr[0], singleProductArr[1], singleProductArr[2], singleProductArr[3]);
                products.add(item);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getApplicationContext(), Toast.LENGTH_SHORT);
        }

        // This runs even after a caught failure, so the list shows whatever items were parsed,
        // possibly none. The adapter also gets the raw "SupplierId" extra, which may be null.
        productList = findViewById(R.id.recyclerView);
        adapter = new ProductAdapter(getApplicationContext(), products, getIntent().getStringExtra("SupplierId"));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        productList.setLayoutManager(layoutManager);
        productList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menubar_shopcensus, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Kept in the field so that onBackPressed and the listeners below can use this same view.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE removes the width cap, so the expanded field can use the whole toolbar
        // width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // open and focus the search view when its menu item is expanded
        try {
            myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Do something when expanded
                    searchView.setFocusable(true);
                    // Un-iconifying opens the text field, and the focus request lets the user type
                    // at once. Returning true lets the item expand.
                    searchView.setIconified(false);
                    searchView.requestFocusFromTouch();

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true; // Return true to collapse action view
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage() + "\n" + e.getCause(), Toast.LENGTH_LONG).show();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                adapter.getFilter().filter(query);
                // Returning false leaves the SearchView's own handling in place. The adapter's
                // filter is what narrows the list.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                adapter.getFilter().filter(query);
                // Returning false on submit lets the SearchView run its default action as well as
                // the filter.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The search item is consumed here. Its action view opens through the expand listener set
        // up in onCreateOptionsMenu.
        if (id == R.id.search)
            return true;
        else {
            return super.onOptionsItemSelected(item);
        }
    }
}
