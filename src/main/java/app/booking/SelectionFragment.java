/*
 * Lets the user pick a supplier from a spinner and browse that supplier's products with quantities
 * in a RecyclerView, with a search field that filters by title. onViewCreated fills the spinner,
 * loads all products into the shared items list and wires a ProductQtyAdapter over that same list.
 * Choosing a supplier refills items for that supplier's id and resets the adapter's filterKey.
 * Typing in the search field runs the adapter's filter.
 */
package app.booking;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.error.ErrorReporter;

import com.evvelio.bookingapp.R;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectionFragment extends Fragment {
    /**
     * One list, shared with productsAdapter when it is built; the loading methods clear it or add
     * to it in place.
     */
    public ArrayList<ProductItem> items;
    public ProductQtyAdapter productsAdapter;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            {
                BookingDataLoader bookingDataLoader = new BookingDataLoader();
                // Starts empty so the spinner still gets an adapter if reading the names throws
                // JSONException.
                String[] suppliers = {};
                try {
                    // Supplier names come back as one string separated by " ; ".
                    suppliers = bookingDataLoader.fetchSupplierNames(getActivity().getBaseContext()).split(" ; ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Spinner supplierSpinner = view.findViewById(R.id.suppliers);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(), android.R.layout.simple_spinner_item, suppliers);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                supplierSpinner.setAdapter(adapter);
                supplierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up the chosen name's id and reloads the product list for it.
                        SelectionFragment.this.loadItemsAccordingSupplier(supplierSpinner.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            {
                items = new ArrayList<ProductItem>();
                // An empty name loads every product before any supplier is chosen.
                loadItems("");
                recyclerView = view.findViewById(R.id.recyclerView);
                BookingDataLoader bookingDataLoader = new BookingDataLoader();
                // filterKey is the id of the spinner's current selection. If the spinner has no
                // items, getSelectedItem returns null, toString throws, and the outer catch shows
                // a toast instead of wiring up the list.
                String filterKey = bookingDataLoader.getSupplierId(getActivity().getBaseContext(), ((Spinner)view.findViewById(R.id.suppliers)).getSelectedItem().toString());
                productsAdapter = new ProductQtyAdapter(requireActivity().getApplicationContext(),items,filterKey);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(productsAdapter);

                ((EditText)view.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit re-runs the filter with the whole field text, and clearing
                        // the field reloads the list for filterKey.
                        productsAdapter.getFilter().filter(editable.toString());
                    }
                });
            }
        } catch (Exception e) {
            // Any failure during setup is shown as a toast of the exception message and cause.
            Toast.makeText(getActivity().getApplicationContext(),e.getMessage()+"\n"+e.getCause(),Toast.LENGTH_LONG).show();
        }
    }

    private void loadItemsAccordingSupplier(String supplierName) {
        try {
            BookingDataLoader bookingDataLoader = new BookingDataLoader();
            String supplierId = bookingDataLoader.getSupplierId(getActivity().getBaseContext(), supplierName);
            items.clear();
            // The fetched id is passed as the name, so loadItems calls fetchItems with it
            // unless it is empty.
            loadItems(supplierId);
            // Points the adapter back at the shared list, since a filter run may have swapped in
            // another list.
            productsAdapter.items = items;
            // Later filter reloads then fetch for this supplier instead of the id set during
            // setup.
            productsAdapter.filterKey = supplierId;
            productsAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A JSONException from the id lookup shows its message; any other exception goes to
            // ErrorReporter.
            Toast.makeText(getActivity().getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            ErrorReporter.report(e,getActivity().getApplicationContext(),Toast.LENGTH_LONG);
        }
    }

    /**
     * Appends to items without clearing, so callers clear first when replacing. A non-empty name
     * fetches that supplier's items split on ",", and an empty name fetches all items split on " ,
     * ". Each record needs four " . "-separated fields, and a failure ends parsing with the
     * earlier items kept.
     */
    public final void loadItems(String supplierName)
    {
        try {
            if(!supplierName.equals("")) {
                BookingDataLoader bookingDataLoader = new BookingDataLoader();
                String allItems = bookingDataLoader.fetchItems(getActivity().getBaseContext(), supplierName);
                String[] itemsArray = allItems.split(",");
                for (String itemData : itemsArray) {
                    String[] data = itemData.split(" \\. ");
                    ProductItem productItem = new ProductItem(data[0], data[1], data[2], data[3]);
                    items.add(productItem);
                }
            }
            else
            {
                // An empty supplier name loads the full product list
                BookingDataLoader bookingDataLoader = new BookingDataLoader();
                String allItems = bookingDataLoader.fetchAllItems(getActivity().getBaseContext());
                String[] itemsArray = allItems.split(" , ");
                for (String itemData : itemsArray) {
                    String[] data = itemData.split(" \\. ");
                    ProductItem productItem = new ProductItem(data[0], data[1], data[2], data[3]);
                    items.add(productItem);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
