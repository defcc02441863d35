/*
 * Opens the product info screen when a supplier card is tapped, sending the tapped item's code as
 * the "SupplierId" extra and starting the activity from the adapter's context.
 */
package app.booking;

import android.content.Intent;
import android.view.View;

import com.evvelio.bookingapp.ProductInfo_Activity;

public class SupplierClickListener implements View.OnClickListener {
    public final SupplierAdapter adapter;
    public final NamedItem item;

    public SupplierClickListener(SupplierAdapter adapter, NamedItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(adapter.context, ProductInfo_Activity.class);
        i.putExtra("SupplierId", item.code);
        adapter.context.startActivity(i);
    }
}
