package app.booking;

import android.widget.Filter;

import java.util.ArrayList;

public class ProductQtyFilter extends Filter {
    private final ProductQtyAdapter adapter;

    public ProductQtyFilter(ProductQtyAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    /**
     * Runs on the Filter worker thread and builds a new list, leaving the shown one to
     * publishResults. An empty pattern, or one that matches nothing, reloads the full list rather
     * than showing an empty one; otherwise titles are matched case-insensitively, so "tea" keeps
     * "Green Tea".
     */
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        String filterPattern = constraint.toString();
        FilterResults results;
        if (filterPattern.isEmpty()) {
            ProductQtyAdapter reloaded = new ProductQtyAdapter(adapter.context, new ArrayList<>(), adapter.filterKey);
            ProductQtyAdapter.loadItems(reloaded, adapter.filterKey);
            results = new FilterResults();
            results.values = reloaded.items;
        } else {
            ArrayList<ProductItem> filteredList = new ArrayList<>();
            for (ProductItem currItem : adapter.items) {
                if (currItem.title.toLowerCase().contains(filterPattern.toLowerCase())) {
                    filteredList.add(currItem);
                }
            }
            if (filteredList.size() > 0) {
                adapter.filteredItems = filteredList;
                results = new FilterResults();
                results.values = adapter.filteredItems;
            } else {
                ProductQtyAdapter reloaded = new ProductQtyAdapter(adapter.context, new ArrayList<>(), adapter.filterKey);
                ProductQtyAdapter.loadItems(reloaded, adapter.filterKey);
                results = new FilterResults();
                results.values = reloaded.items;
            }
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // From here on, items refers to the result list, so the next search looks only within it
        // until a reload.
        adapter.filteredItems = (ArrayList<ProductItem>) results.values;
        adapter.items = adapter.filteredItems;
        adapter.notifyDataSetChanged();
    }
}
