/*
 * Lists either suppliers or areas in a RecyclerView: a type of "Supplier" selects suppliers, and
 * any other value selects areas. loadSuppliers or loadAreas fill items from the data loader's
 * text. onBindViewHolder shows label and code and attaches a click listener that opens the
 * matching screen. getFilter narrows items by label and reloads the whole list of the same type
 * when the search is empty or finds nothing.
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

import java.util.ArrayList;
import java.util.List;

public class SupplierAdapter extends RecyclerView.Adapter implements Filterable {

    public static class SupplierViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView idView;
        public CardView cardView;
        public SupplierViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.title);
            idView = view.findViewById(R.id.Id);
            cardView = view.findViewById(R.id.carView);
        }
    }

    public List<NamedItem> items;
    public List<NamedItem> filteredItems;
    /**
     * Must be non-null, since binding and filtering call equals on it; "Supplier" versus anything
     * else picks both the click target and the reload source.
     */
    public String type;

    public static void loadSuppliers(SupplierAdapter supplierAdapter)
    {
        try {
            BookingDataLoader bookingDataLoader = new BookingDataLoader();
            String allItems = bookingDataLoader.fetchSuppliers(supplierAdapter.context);
            // Records are separated by " ; " and fields by " , ". The label is field 0 and the
            // code field 1, the reverse of loadAreas.
            String[] itemsArray = allItems.split(" ; ");
            for(String itemData : itemsArray)
            {
                String[] data = itemData.split(" , ");
                // A record without a second field throws here, and the catch ends the loop with
                // the earlier suppliers kept.
                NamedItem item = new NamedItem(data[0],data[1]);
                supplierAdapter.items.add(item);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Records are separated by " , " and fields by " . ", with the area name in field 1
     * and the code in field 0. Only adjacent repeats are skipped, so areas A, A, B, A become A, B,
     * A.
     */
    public static void loadAreas(SupplierAdapter supplierAdapter)
    {
        try {
            BookingDataLoader bookingDataLoader = new BookingDataLoader();
            String allItems = bookingDataLoader.fetchAreas(supplierAdapter.context);
            String[] itemsArray = allItems.split(" , ");
            // Starts empty, so the first area is added unless its name is itself empty.
            String lastArea = "";
            for(String itemData : itemsArray)
            {
                String[] data = itemData.split(" \\. ");
                // Consecutive records of the same area are added only once
                if(!lastArea.equals(data[1])) {
                    lastArea = data[1];
                    NamedItem item = new NamedItem(data[1], data[0]);
                    supplierAdapter.items.add(item);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.supplierview_adapter_layout,parent,false);
            SupplierViewHolder viewHolder = new SupplierViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SupplierViewHolder vh = (SupplierViewHolder) holder;
            // items may have been swapped by publishResults, so positions index the current
            // filtered list.
            NamedItem item = items.get(position);
            vh.titleView.setText(item.label);
            vh.idView.setText(item.code);
            // A new listener is set on each bind, replacing the one a recycled card had for its
            // previous item.
            if(type.equals("Supplier")) {
                vh.cardView.setOnClickListener(new SupplierClickListener(this, item));
            }
            else {
                vh.cardView.setOnClickListener(new AreaClickListener(this, item));
            }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Context context;
    public SupplierAdapter(Context context, List<NamedItem> items, String type){
        this.items = items;
        this.context = context;
        this.type = type;
    }

    @Override
    public Filter getFilter() {
        // Captured once, so the returned filter reloads the type the adapter had when getFilter
        // was called.
        final String filterType = type;
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                String filterPattern = constraint.toString();
                FilterResults results = null;
                if (filterPattern.isEmpty()) {
                    // Reloads into a new list; the shown one changes only in publishResults.
                    SupplierAdapter reloaded = new SupplierAdapter(context, new ArrayList<>(), filterType);
                    // Both loaders swallow their own exceptions, so a failed reload publishes an
                    // empty or partly filled list rather than throwing.
                    if(filterType.equals("Supplier"))
                    {
                        SupplierAdapter.loadSuppliers(reloaded);
                    }
                    else {
                        SupplierAdapter.loadAreas(reloaded);
                    }
                    results = new FilterResults();
                    results.values = reloaded.items;
                } else {
                    ArrayList<NamedItem> filteredList = new ArrayList<>();
                    // Reads the live items field, so a second search narrows the previous result
                    // rather than the full list.
                    for (NamedItem currItem : items) {
                        if (currItem.label.toLowerCase().contains(filterPattern.toLowerCase())) {
                            filteredList.add(currItem);
                        }
                    }
                    if (filteredList.size() > 0) {
                        filteredItems = filteredList;
                        results = new FilterResults();
                        results.values = filteredItems;
                    } else {
                        SupplierAdapter reloaded = new SupplierAdapter(context, new ArrayList<>(), filterType);
                        if(filterType.equals("Supplier"))
                        {
                            SupplierAdapter.loadSuppliers(reloaded);
                        }
                        else {
                            SupplierAdapter.loadAreas(reloaded);
                        }
                        results = new FilterResults();
                        results.values = reloaded.items;
                    }
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                filteredItems = (ArrayList<NamedItem>) results.values;
                // items and filteredItems become the same list, which getItemCount and
                // onBindViewHolder then read.
                items = filteredItems;
                notifyDataSetChanged();
            }
        };
    }
}
