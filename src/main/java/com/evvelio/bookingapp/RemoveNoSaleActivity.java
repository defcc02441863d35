/*
 * Records a no-sale visit. SaveRemarksOnClick stores the typed remarks as one Orders row for the
 * shop named in the intent extras, with product id 0 and product name and quantity "0", and then
 * opens the dashboard.
 */
package com.evvelio.bookingapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.BookerDbHelper;

public class RemoveNoSaleActivity extends AppCompatActivity {

    public void SaveRemarksOnClick(View view){
        EditText txtRemarks=findViewById(R.id.txtRemarks);

        String strRemarks;
        strRemarks=txtRemarks.getText().toString();

        Context context = getApplicationContext();

        SQLiteOpenHelper bookerDbHelper = new BookerDbHelper(context);
        SQLiteDatabase db = bookerDbHelper.getWritableDatabase();
        String shopName = getIntent().getStringExtra("ShopName");

        try {
            // A missing or non-numeric ShopId throws here. The catch prints it, and no row is
            // inserted and no screen is opened.
            int shopId = Integer.parseInt(getIntent().getStringExtra("ShopId"));

            ContentValues values = new ContentValues();
            values.put("PurchaserID", shopId);
            values.put("PurchaserName", shopName);
            values.put("OrderedProduct_ID", 0);
            // The remarks are stored in the OrderGivenBy column.
            values.put("OrderGivenBy", strRemarks);
            values.put("ProductsName", "0");
            values.put("ProductsQty", "0");

            db.insert("Orders", null, values);

            Intent intentSales = new Intent(this, Dashboard_Activity.class);
            this.startActivity(intentSales);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            // The helper is closed whether the insert succeeded or threw.
            bookerDbHelper.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_no_sale);
    }
}
