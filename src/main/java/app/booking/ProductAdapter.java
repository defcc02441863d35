/*
 * Shows products in a RecyclerView, binding title, carton, pack and price from a ProductItem list.
 * loadItems fills an adapter's list from the data loader's text for one supplier. getFilter
 * returns a ProductFilter, which replaces that list with the result of a title search. filterKey
 * keeps the supplier so the filter can reload the full list.
 */
package app.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evvelio.bookingapp.R;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter implements Filterable {

    public static class ProductViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView cartonView;
        public TextView packView;
        public TextView priceView;
        public ProductViewHolder(View view){
            super(view);
            cartonView = view.findViewById(R.id.Carton);
            titleView = view.findViewById(R.id.title);
            packView = view.findViewById(R.id.Pack);
            priceView = view.findViewById(R.id.Price);
            CardView cardView = view.findViewById(R.id.carView);
        }
    }

    public List<ProductItem> items;
    public List<ProductItem> filteredItems;
    public String filterKey;

    /**
     * Splits the fetched text into records on "," and each record on " . " into four fields,
     * passed in order to ProductItem. A record with fewer than four fields, or any loader failure,
     * throws and is swallowed, so parsing stops there and the items already added stay.
     */
    public static void loadItems(ProductAdapter productAdapter, String supplierName)
    {
        try {
            BookingDataLoader bookingDataLoader = new BookingDataLoader();
            String allItems = bookingDataLoader.fetchItems(productAdapter.context, supplierName);
            String[] itemsArray = allItems.split(",");
            for(String itemData : itemsArray)
            {
                // Regular expression: the escaped dot matches only the literal " . " separator.
                String[] data = itemData.split(" \\. ");
                ProductItem productItem = new ProductItem(data[0],data[1],data[2],data[3]);
                productAdapter.items.add(productItem);
            }
        } catch (Exception ignored) {
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_adapter_layout,parent,false);
        ProductViewHolder viewHolder = new ProductViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder vh = (ProductViewHolder)holder;
        // Reads items, which publishResults replaces with the filtered list, so positions refer to
        // the current filter result.
        ProductItem item = items.get(position);
        vh.titleView.setText(item.title);
        vh.cartonView.setText(item.carton);
        vh.packView.setText(item.pack);
        vh.priceView.setText(item.price);
    }

    @Override
    public int getItemCount() {
        // Counts the same list that onBindViewHolder reads, so positions stay in range after a
        // filter swap.
        return items.size();
    }

    public Context context;
    public ProductAdapter(Context context, List<ProductItem> items, String supplierName){
        this.items = items;
        this.context = context;
        // The supplier name is kept as filterKey for reloads by the filter. The list reference is
        // stored as given.
        filterKey = supplierName;
    }

    @Override
    public Filter getFilter() {
        return new ProductFilter(this);
    }
}
