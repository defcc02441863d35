/*
 * Drives the catalog screens through their search boxes and clicks, then checks which texts are
 * shown. Those screens are the supplier, product, area, customer and offer lists, the selection
 * fragment and the customer map. search inflates the activity's menu and sets the query, then,
 * like filtered, drains every non-main looper so that filtering queued on worker threads runs
 * before texts reads the screen. Most tests call login first and rely on the catalog it leaves
 * stored. The h2000dp qualifier gives a 2000dp-tall screen, so RecyclerViews lay out many rows at
 * once.
 */
package com.evvelio.bookingapp;

import static com.evvelio.bookingapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.booking.BookingDataLoader;
import app.booking.ProductQtyAdapter;
import app.booking.SelectionFragment;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CatalogTest {

    /** Types into the activity's search menu and lets the list filter (on its worker thread) publish. */
    private static List<String> search(Activity activity, String query) {
        // A MenuBuilder needs no toolbar, so onCreateOptionsMenu can inflate the activity's own
        // menu into it and the search item's action view can be driven directly; each call
        // inflates a fresh menu.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery(query, false);
        return filtered(activity);
    }

    private static List<String> filtered(Activity activity) {
        // Only non-main loopers are idled here, which covers the worker thread a Filter queues its
        // filtering on; the main thread is not run by this loop.
        for (Looper looper : ShadowLooper.getAllLoopers()) if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        return texts(activity);
    }

    /**
     * Clears a search narrowed to one row the way Android does, filtering on a worker thread (the
     * shadow filters at once): the shown list may change only when the UI thread publishes.
     */
    private static void clearSearchPublishesOnUiThread(RecyclerView.Adapter<?> adapter, Filter filter, int all) throws InterruptedException {
        // Precondition: the search before this call left exactly one row shown.
        assertEquals(1, adapter.getItemCount());
        Object[] results = new Object[1];
        // performFiltering is protected, so it is called reflectively with an empty query on a
        // separate real thread, the way Filter runs it off the UI thread; the one-slot array
        // carries the result out of the lambda.
        Thread worker = new Thread(() -> results[0] = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", from(CharSequence.class, "")));
        worker.start();
        // join waits for the worker and makes its write to results[0] visible to this thread.
        worker.join();
        // Still one row: an adapter that swapped its shown list inside performFiltering would
        // already show every row at this point.
        assertEquals(1, adapter.getItemCount());
        // publishResults is looked up with the result object's own class as its second parameter
        // type; only after this UI-thread step may the count reach all.
        ReflectionHelpers.callInstanceMethod(filter, "publishResults", from(CharSequence.class, ""), from(results[0].getClass(), results[0]));
        assertEquals(all, adapter.getItemCount());
    }

    private static SelectionFragment selection(FragmentActivity activity) {
        // AppTheme is applied before the fragment is attached, so its layout inflates under the
        // app's theme.
        activity.setTheme(R.style.AppTheme);
        SelectionFragment selection = new SelectionFragment();
        // commitNow attaches the fragment synchronously, so its views exist when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, selection).commitNow();
        idle(); // the spinner reports its first supplier
        return selection;
    }

    @Test
    public void searchesChangeShownListsOnlyOnTheUiThread() throws InterruptedException {
        login();
        SupplierActivity suppliers = Robolectric.buildActivity(SupplierActivity.class).setup().get();
        search(suppliers, "beta");
        // Clearing the narrowed supplier search brings back both suppliers.
        clearSearchPublishesOnUiThread(suppliers.adapter, suppliers.adapter.getFilter(), 2);

        // An empty SupplierId extra lists every product, five in all after clearing.
        ProductInfo_Activity products = start(ProductInfo_Activity.class, new Intent(app(), ProductInfo_Activity.class).putExtra("SupplierId", ""));
        search(products, "tea");
        clearSearchPublishesOnUiThread(products.adapter, products.adapter.getFilter(), 5);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectionFragment selection = selection(activity);
        ((EditText) activity.findViewById(R.id.search)).setText("tea");
        // The fragment filters from its own EditText rather than a menu, so only the worker needs
        // draining here.
        filtered(activity);
        // Three is the full list here because the fragment starts on its first supplier's
        // products, not on the whole catalog.
        clearSearchPublishesOnUiThread(selection.productsAdapter, selection.productsAdapter.getFilter(), 3);
    }

    @Test
    public void recycledProductCardLosesSelectedColour() {
        login();
        SelectionFragment selection = selection(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        ProductQtyAdapter adapter = selection.productsAdapter;
        RecyclerView.ViewHolder card = selection.recyclerView.findViewHolderForAdapterPosition(0);
        // A quantity on the bound item is what marks its card selected; the holder is then rebound
        // by hand, as if it were recycled.
        adapter.items.get(0).qty = "3";
        adapter.onBindViewHolder(card, 0);
        int selected = app().getColor(R.color.selected);
        assertEquals(selected, ((CardView) card.itemView).getCardBackgroundColor().getDefaultColor());
        adapter.onBindViewHolder(card, 1); // the card reused for a product with no quantity
        // Rebinding the same holder to an item with no quantity must reset the tint, or a recycled
        // card would keep the selected colour.
        assertNotEquals(selected, ((CardView) card.itemView).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void productListWithoutSupplierExtraShowsAllProducts() {
        login();
        // Built with no extras at all, unlike the empty SupplierId extra used elsewhere.
        ProductInfo_Activity products = Robolectric.buildActivity(ProductInfo_Activity.class).setup().get();
        assertTrue(texts(products).containsAll(List.of("Soap Bar", "Mango Juice 1L", "Cooking Oil 5L")));
    }

    @Test
    public void productAndAreaNamesWithOneLetterWords() {
        login();
        BookingDataLoader stored = new BookingDataLoader();
        // Products are stored as an array nested in an array and areas as a flat array; names with
        // one-letter and digit words must survive both the listing and an empty search.
        stored.write(app(), "Products", "[[{\"Product\":\"Rice 5 kg\",\"carton\":\"4\",\"pack\":\"2\",\"price\":\"1650\",\"supplier_id\":\"1\"}]]");
        stored.write(app(), "Areas", "[{\"area_id\":\"3\",\"area\":\"Block 2 East\",\"territory_id\":\"9\"}]");
        ProductInfo_Activity products = start(ProductInfo_Activity.class, new Intent(app(), ProductInfo_Activity.class).putExtra("SupplierId", "1"));
        // Besides the name, the row shows carton, pack and price.
        assertTrue(texts(products).containsAll(List.of("Rice 5 kg", "4", "2", "1650")));
        assertTrue(search(products, "").containsAll(List.of("Rice 5 kg", "1650")));
        AreaActivity areas = Robolectric.buildActivity(AreaActivity.class).setup().get();
        assertTrue(texts(areas).containsAll(List.of("Block 2 East", "3")));
        assertTrue(search(areas, "").contains("Block 2 East"));
    }

    @Test
    public void customerSearchWithUnreadableDataSaysSo() {
        login();
        // A lone brace cannot be parsed as JSON, so no stored customer may be listed and the
        // latest toast must differ from the start-up text.
        new BookingDataLoader().write(app(), "Customers", "{");
        CustomerActivity customers = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        assertFalse(search(customers, "store").contains("GIZRI STORE"));
        assertNotEquals("Starting this activity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productsBySupplierAndAllWithSearch() {
        login();
        Dashboard_Activity dashboard = Robolectric.buildActivity(Dashboard_Activity.class).setup().get();
        dashboard.ProductInfoOnClick(null);
        // The intent the dashboard started, as returned by opened, is passed to start, so the list
        // opens with the extras the real navigation put there.
        SupplierActivity suppliers = start(SupplierActivity.class, opened(dashboard, SupplierActivity.class));
        assertTrue(texts(suppliers).containsAll(List.of("Alpha Foods", "Beta Brands")));
        assertFalse(search(suppliers, "beta").contains("Alpha Foods"));
        // After the "beta" search only one row remains, so child 0 is that supplier and clicking
        // it opens its product list.
        suppliers.recyclerView.getChildAt(0).performClick();
        ProductInfo_Activity beta = start(ProductInfo_Activity.class, opened(suppliers, ProductInfo_Activity.class));
        assertTrue(texts(beta).containsAll(List.of("Mango Juice 1L", "Cooking Oil 5L")));
        // A product of the other supplier must not appear in this supplier's list.
        assertFalse(texts(beta).contains("Soap Bar"));
        assertFalse(search(beta, "oil").contains("Mango Juice 1L"));

        Intent all = new Intent(app(), ProductInfo_Activity.class).putExtra("SupplierId", "");
        ProductInfo_Activity products = Robolectric.buildActivity(ProductInfo_Activity.class, all).setup().get();
        assertTrue(texts(products).containsAll(List.of("Soap Bar", "Green Tea 200g", "Cooking Oil 5L")));
        // An upper-case query must still match, so the search ignores case.
        List<String> tea = search(products, "TEA");
        assertTrue(tea.contains("Green Tea 200g"));
        assertFalse(tea.contains("Soap Bar"));
        // An empty query restores the full list.
        assertTrue(search(products, "").containsAll(List.of("Soap Bar", "Cooking Oil 5L")));
    }

    @Test
    public void offersOfEachCategoryWithSearch() {
        login();
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        offers.consumerOffersOnClick(null);
        List<String> consumer = texts(start(ConsumerOffersActivity.class, opened(offers, ConsumerOffersActivity.class)));
        assertTrue(consumer.containsAll(List.of("Buy 10 get 1 free", "Rs 20 off Mango Juice 1L")));
        // Each category lists only its own offers.
        assertFalse(consumer.contains("Free display rack on 5 cartons"));

        offers.tradeOffersOnClick(null);
        TradeOffersActivity trade = start(TradeOffersActivity.class, opened(offers, TradeOffersActivity.class));
        assertTrue(texts(trade).containsAll(List.of("Free display rack on 5 cartons", "Extra margin on Cooking Oil cartons")));
        assertFalse(texts(trade).contains("Buy 10 get 1 free"));
        // Trade offers are searched ignoring case as well.
        List<String> rack = search(trade, "RACK");
        assertTrue(rack.contains("Free display rack on 5 cartons"));
        assertFalse(rack.contains("Extra margin on Cooking Oil cartons"));
    }

    @Test
    public void customerSearchListsMatchingNames() {
        login();
        CustomerActivity customers = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        List<String> found = search(customers, "store");
        assertTrue(found.containsAll(List.of("GIZRI STORE", "BADAR GENERAL STORE")));
        // Only names containing the query are kept.
        assertFalse(found.contains("SEA VIEW MART"));
    }

    @Test
    public void mapMarksGizriAndMovesCameraThere() {
        Map<String, Object> calls = new HashMap<>();
        // CameraUpdateFactory and GoogleMap forward to delegate interfaces, so proxies replace
        // both. The factory proxy answers newLatLng with its LatLng wrapped in an ObjectWrapper,
        // so a camera update carries the position itself.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICameraUpdateFactoryDelegate.class},
                (proxy, method, args) -> method.getName().equals("newLatLng") ? ObjectWrapper.wrap(args[0]) : null));
        // The map proxy records the first argument of every call under the method's name and
        // returns null.
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args == null ? null : args[0]);
                    return null;
                });
        CustomerNavMap map = Robolectric.buildActivity(CustomerNavMap.class).setup().get();
        // onMapReady is handed the proxy-backed map directly, as no map view loads here.
        map.onMapReady(new GoogleMap(delegate));
        MarkerOptions marker = (MarkerOptions) calls.get("addMarker");
        LatLng gizri = new LatLng(24.8194, 67.0457);
        assertEquals("GIZRI", marker.getTitle());
        assertEquals(gizri, marker.getPosition());
        // moveCamera receives the wrapped object from the factory proxy, which unwraps to the
        // LatLng the activity asked for.
        assertEquals(gizri, ObjectWrapper.unwrap((IObjectWrapper) calls.get("moveCamera")));
    }

    @Test
    public void selectionBySupplierKeepsQuantitiesThroughSearch() {
        login();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        SelectionFragment selection = new SelectionFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, selection).commitNow();
        // The fragment opens on the first supplier, whose products exclude the other supplier's.
        List<String> alpha = texts(activity);
        assertTrue(alpha.containsAll(List.of("Alpha Foods", "Soap Bar", "Green Tea 200g")));
        assertFalse(alpha.contains("Mango Juice 1L"));

        ((EditText) selection.recyclerView.getChildAt(0).findViewById(R.id.qty)).setText("5");
        // Typing into a row's qty field writes straight into the backing item.
        assertEquals("5", selection.items.get(0).qty);
        EditText search = activity.findViewById(R.id.search);
        search.setText("tea");
        List<String> tea = filtered(activity);
        assertTrue(tea.contains("Green Tea 200g"));
        assertFalse(tea.contains("Soap Bar"));
        // The quantity entered before the search must survive filtering.
        assertEquals("5", selection.items.get(0).qty);

        Spinner spinner = activity.findViewById(R.id.suppliers);
        assertEquals("Beta Brands", spinner.getAdapter().getItem(1));
        // Choosing the second supplier replaces the rows with that supplier's products.
        spinner.setSelection(1);
        List<String> beta = texts(activity);
        assertTrue(beta.containsAll(List.of("Mango Juice 1L", "Cooking Oil 5L")));
        assertFalse(beta.contains("Green Tea 200g"));
        search.setText("");
        // Clearing the search stays within the selected supplier.
        assertFalse(filtered(activity).contains("Soap Bar"));
    }
}
