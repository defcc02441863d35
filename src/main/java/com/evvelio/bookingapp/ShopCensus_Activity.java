/*
 * The list is filled once in onCreate from the file loader, and a load failure shows a toast and
 * leaves the list empty. A tap passes the tapped name to OrderActivity as the "shopName" extra.
 */
package com.evvelio.bookingapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.BookingDataLoader;
import app.common.util.error.ErrorReporter;

/**
 * Lists the shops of the area given by the "AreaId" extra, or every stored shop without one; a tap
 * opens that shop's screen.
 */
public class ShopCensus_Activity extends AppCompatActivity {
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        String[] shops = {};
        try {
            // A missing "AreaId" extra is null, which lists every shop. Splitting an empty result
            // gives one "" element, so an area with no shops shows a single blank row.
            shops = new BookingDataLoader().loadCustomers(getBaseContext(), getIntent().getStringExtra("AreaId")).split(" , ");
        } catch (Exception e) {
            ErrorReporter.report(e, getApplicationContext(), Toast.LENGTH_SHORT);
        }
        listView = findViewById(R.id.customerList);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.shop_census_layout, shops));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, OrderActivity.class);
            intent.putExtra("shopName", (String) parent.getItemAtPosition(position));
            startActivity(intent);
        });
    }
}
