/*
 * super.onCreate must run first, since it sets up adapter and areas. The type is then set to
 * "Supplier", areas is emptied, and SupplierAdapter.loadSuppliers fills the adapter before
 * notifyDataSetChanged redraws the list.
 */
package com.evvelio.bookingapp;

import android.os.Bundle;

import app.booking.SupplierAdapter;

/**
 * Lists the stored suppliers the way AreaActivity lists areas, with the same search; a tap opens
 * the supplier's products.
 */
public class SupplierActivity extends AreaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter.type = "Supplier";
        areas.clear();
        SupplierAdapter.loadSuppliers(adapter);
        adapter.notifyDataSetChanged();
    }
}
