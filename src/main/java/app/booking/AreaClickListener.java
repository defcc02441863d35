/*
 * Opens the shop census screen when an area card is tapped, passing the tapped item's code under
 * the "AreaId" extra and starting the activity from the adapter's context.
 */
package app.booking;

import android.content.Intent;
import android.view.View;

import com.evvelio.bookingapp.ShopCensus_Activity;

public class AreaClickListener implements View.OnClickListener {
    public final SupplierAdapter adapter;
    public final NamedItem item;

    public AreaClickListener(SupplierAdapter adapter, NamedItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(adapter.context, ShopCensus_Activity.class);
        i.putExtra("AreaId", item.code);
        adapter.context.startActivity(i);
    }
}
