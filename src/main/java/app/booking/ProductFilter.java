/*
 * Filters a ProductAdapter's products by title and swaps the result into the adapter.
 * performFiltering builds a list either from the matching items or, when nothing matches, by
 * loading a fresh adapter's items for filterKey. publishResults then makes that list the adapter's
 * items and refreshes the view.
 */
package app.booking;

import android.widget.Filter;

import java.util.ArrayList;

public class ProductFilter extends Filter {
    private final ProductAdapter adapter;

    public ProductFilter(ProductAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    /**
     * An empty pattern, or one with no case-insensitive title match, reloads the whole list
     * instead of leaving it empty. The result is a new list; the shown one changes only in
     * publishResults.
     */
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        String filterPattern = constraint.toString();
        FilterResults results;
        if (filterPattern.isEmpty()) {
            ProductAdapter reloaded = new ProductAdapter(adapter.context, new ArrayList<>(), adapter.filterKey);
            ProductAdapter.loadItems(reloaded, adapter.filterKey);
            results = new FilterResults();
            results.values = reloaded.items;
        } else {
            ArrayList<ProductItem> filteredList = new ArrayList<>();
            for (ProductItem currItem : adapter.items) {
                // Both sides are lower-cased, so a pattern "TEA" keeps a title "Green Tea".
                if (currItem.title.toLowerCase().contains(filterPattern.toLowerCase())) {
                    filteredList.add(currItem);
                }
            }
            if (filteredList.size() > 0) {
                // filteredItems is also set here, and publishResults then overwrites it with the
                // same list.
                adapter.filteredItems = filteredList;
                results = new FilterResults();
                results.values = adapter.filteredItems;
            } else {
                ProductAdapter reloaded = new ProductAdapter(adapter.context, new ArrayList<>(), adapter.filterKey);
                ProductAdapter.loadItems(reloaded, adapter.filterKey);
                results = new FilterResults();
                results.values = reloaded.items;
            }
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredItems = (ArrayList<ProductItem>) results.values;
        // items and filteredItems then share one list, so the next search narrows the last result
        // rather than the full set.
        adapter.items = adapter.filteredItems;
        adapter.notifyDataSetChanged();
    }
}
