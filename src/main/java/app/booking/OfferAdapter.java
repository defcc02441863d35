/*
 * offers holds every entry of all categories, and shown holds those on screen. The constructor and
 * the filter both build shown through matching(), which keeps only this adapter's category, so an
 * empty query shows the whole category. Rows reuse SupplierAdapter's view holder and layout: the
 * title line shows the offer and the id line shows the supplier.
 */
package app.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvelio.bookingapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the offers of one category, offer text over supplier; the filter keeps those whose text
 * holds the query, case-insensitively.
 */
public class OfferAdapter extends RecyclerView.Adapter<SupplierAdapter.SupplierViewHolder> implements Filterable {
    public List<OfferEntry> offers;
    public List<OfferEntry> shown;
    public String category;
    public Context context;

    public OfferAdapter(List<OfferEntry> offers, String category, Context context) {
        this.offers = offers;
        this.category = category;
        this.context = context;
        shown = matching("");
    }

    public final List<OfferEntry> matching(CharSequence query) {
        List<OfferEntry> matches = new ArrayList<>();
        for (OfferEntry entry : offers) {
            // Both texts are lowercased with the default locale before contains(). An empty query
            // matches every entry, since every string contains "".
            if (entry.category.equals(category) && entry.offer.toLowerCase().contains(query.toString().toLowerCase())) {
                matches.add(entry);
            }
        }
        return matches;
    }

    @NonNull
    @Override
    public SupplierAdapter.SupplierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.supplierview_adapter_layout, parent, false);
        return new SupplierAdapter.SupplierViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SupplierAdapter.SupplierViewHolder holder, int position) {
        OfferEntry entry = shown.get(position);
        holder.titleView.setText(entry.offer);
        holder.idView.setText(entry.supplier);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Filter runs performFiltering on a worker thread and publishResults on the main
            // thread. shown is therefore replaced only on the main thread, where the RecyclerView
            // reads it, and notifyDataSetChanged follows so the rows are rebound.
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = matching(constraint);
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<OfferEntry>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
