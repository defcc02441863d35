/*
 * Shows the order history of the shop in the "ShopId" extra as a list. Each " , "-separated entry
 * of the string returned by getSalesHistory becomes one row, and a single "No Previous Orders" row
 * appears when that string is empty.
 */
package com.evvelio.bookingapp;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.BookingDataLoader;

public class SalesHistory extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_history);

        try {
            BookingDataLoader dl = new BookingDataLoader();
            String sShopId = getIntent().getStringExtra("ShopId");
            String[] customersList = dl.getSalesHistory(getBaseContext(), sShopId).split(" , ");

            // Splitting an empty string gives one empty element, so an empty first entry means no
            // history. For example, "a , b" gives two rows.
            if (!customersList[0].equals(""))
            {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getApplicationContext(),
                        R.layout.sales_list,
                        R.id.customersName,
                        customersList );
                ListView listView = findViewById(R.id.customerList);
                    listView.setPadding(0, 0, 0, 50);
                    listView.setAdapter(adapter);
            }
            else
            {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getApplicationContext(),
                        R.layout.sales_list,
                        R.id.customersName,
                        new String[] {"No Previous Orders"} );
                ListView listView = findViewById(R.id.customerList);
                    listView.setPadding(0, 0, 0, 50);
                    listView.setAdapter(adapter);
            }

        } catch (Exception e) {
            // Any exception, including one from getSalesHistory, leaves the list without an
            // adapter and shows this toast instead.
            Toast.makeText(this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }


    }
}
