/*
 * Shows products with an editable quantity field in a RecyclerView. loadItems fills the list from
 * the data loader: one supplier's items, or all items when the name is empty. getFilter hands
 * searches to ProductQtyFilter. Each bound row gets a fresh QtyTextWatcher built from this adapter
 * and that row's ProductItem, and a positive quantity highlights the card.
 */
package app.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evvelio.bookingapp.R;

import java.util.List;

public class ProductQtyAdapter extends RecyclerView.Adapter implements Filterable {
    public static class ProductQtyViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView cartonView;
        public TextView packView;
        public TextView priceView;
        public EditText qtyView;
        public CardView cardView;
        /**
         * Holds the watcher now attached to qtyView, so a rebind can detach it before attaching
         * one for the new item.
         */
        public QtyTextWatcher watcher;
        public ProductQtyViewHolder(View view){
            super(view);
            cartonView = view.findViewById(R.id.Carton);
            titleView = view.findViewById(R.id.title);
            packView = view.findViewById(R.id.Pack);
            priceView = view.findViewById(R.id.Price);
            cardView = view.findViewById(R.id.carView);
            qtyView = view.findViewById(R.id.qty);
        }
    }

    public List<ProductItem> items;
    public List<ProductItem> filteredItems;
    public String filterKey;

    public static void loadItems(ProductQtyAdapter productAdapter, String supplierName)
    {
        try {
            // The name is checked with equals, so a null name throws, is swallowed, and leaves the
            // list unchanged.
            if (!supplierName.equals("")) {
                BookingDataLoader bookingDataLoader = new BookingDataLoader();
                String allItems = bookingDataLoader.fetchItems(productAdapter.context, supplierName);
                // Supplier items are split on a bare ",", while the full list below is split on "
                // , ", so the two branches expect different record separators.
                String[] itemsArray = allItems.split(",");
                for (String itemData : itemsArray) {
                    // split takes a regular expression, so the middle dot is escaped to match only
                    // the literal " . " separator.
                    String[] data = itemData.split(" \\. ");
                    // A record with fewer than four fields throws here; the catch ends the loop
                    // but keeps the items already added.
                    ProductItem productItem = new ProductItem(data[0], data[1], data[2], data[3]);
                    productAdapter.items.add(productItem);
                }
            } else {
                // An empty supplier name loads the full product list
                BookingDataLoader bookingDataLoader = new BookingDataLoader();
                String allItems = bookingDataLoader.fetchAllItems(productAdapter.context);
                String[] itemsArray = allItems.split(" , ");
                for (String itemData : itemsArray) {
                    String[] data = itemData.split(" \\. ");
                    ProductItem productItem = new ProductItem(data[0], data[1], data[2], data[3]);
                    productAdapter.items.add(productItem);
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.productsview_adapter_layout, parent, false);
        ProductQtyViewHolder viewHolder = new ProductQtyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductQtyViewHolder vh = (ProductQtyViewHolder) holder;
        ProductItem item = items.get(position);
        try {
            vh.titleView.setText(item.title);
            vh.cartonView.setText(item.carton);
            vh.packView.setText(item.pack);
            vh.priceView.setText(item.price);
            // The old watcher is removed before setText. Otherwise, setting this item's quantity
            // would fire the watcher left over from the item the recycled view showed before.
            vh.qtyView.removeTextChangedListener(vh.watcher);
            vh.qtyView.setText(item.qty);
            // A new watcher is built for each bind with the item now at this position.
            vh.watcher = new QtyTextWatcher(this, item);
            vh.qtyView.addTextChangedListener(vh.watcher);
            // The card is reset to the plain one first. parseInt throws on an empty or non-numeric
            // qty; the catch below swallows it, so only a positive quantity colours the card.
            vh.cardView.setCardBackgroundColor(context.getColor(R.color.cardview_light_background));
            if (Integer.parseInt(item.qty) > 0) {
                vh.cardView.setCardBackgroundColor(context.getColor(R.color.selected));
            }
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Context context;
    public ProductQtyAdapter(Context context, List<ProductItem> items, String supplierName){
        this.items = items;
        this.context = context;
        // filterKey starts as the key given here, and the filter passes it back to loadItems
        // whenever it reloads.
        filterKey = supplierName;
    }

    @Override
    public Filter getFilter() {
        return new ProductQtyFilter(this);
    }
}
