/*
 * Each watcher is tied for good to one item through a final field. A watcher left on a recycled
 * field keeps writing into the item it was made for.
 */
package app.booking;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the quantity typed in a row in that row's item, so it survives filtering and rebinding.
 */
public class QtyTextWatcher implements TextWatcher {
    public final ProductQtyAdapter adapter;
    public final ProductItem item;

    public QtyTextWatcher(ProductQtyAdapter adapter, ProductItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        // The whole text is copied after every change, so qty always equals the field's current
        // text, and "" when the field is cleared.
        item.qty = editable.toString();
    }
}
