/*
 * The tests run under Robolectric, so openFileInput and openFileOutput work on a real private
 * files directory. Each test writes the keys it reads through the loader itself and compares the
 * exact strings the screens split. Any change to a separator or a record layout fails here.
 */
package app.booking;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookingDataLoaderTest {
    Context context = RuntimeEnvironment.getApplication();
    BookingDataLoader data = new BookingDataLoader();

    @Test
    public void nothingStoredReadsAsNoRecords() throws Exception {
        // A key never written makes openFileInput throw, so read returns null and every reader
        // below falls back to an empty result.
        assertNull(data.read(context, "Areas"));
        assertEquals("", data.fetchAreas(context));
        assertEquals("", data.getSetting(context, "showSuppliers"));
        assertEquals("", data.getCustomers(context));
        assertEquals("", data.lookupCustomerId(context, "GIZRI STORE"));
    }

    @Test
    public void recordsFollowTheFormatsTheScreensSplit() throws Exception {
        data.write(context, "Areas", "[{\"area_id\":\"5\",\"area\":\"Saddar\",\"territory_id\":\"9\"},{\"area_id\":\"3\",\"area\":\"Clifton\",\"territory_id\":\"9\"}]");
        // The areas are sorted by name, so Clifton with id 3 comes before Saddar with id 5.
        assertEquals("3 . Clifton , 5 . Saddar", data.fetchAreas(context));
        assertEquals("9", data.getTerritoryId(context));

        data.write(context, "Products", "[[{\"Product\":\"Soap\",\"products_id\":1,\"carton\":\"12\",\"pack\":\"6\",\"price\":\"150\",\"supplier_id\":\"1\"}],"
                + "[{\"Product\":\"Tea\",\"products_id\":2,\"carton\":\"24\",\"pack\":\"6\",\"price\":\"450\",\"supplier_id\":\"1\"},"
                + "{\"Product\":\"Oil\",\"products_id\":3,\"carton\":\"4\",\"pack\":\"2\",\"price\":\"2100\",\"supplier_id\":\"2\"}]]");
        // fetchItems joins with a bare comma and leaves out Oil, which belongs to supplier 2.
        assertEquals("Soap . 12 . 6 . 150,Tea . 24 . 6 . 450", data.fetchItems(context, "1"));
        // The category arrays are flattened in stored order and joined by " , ".
        assertEquals("Soap . 12 . 6 . 150 , Tea . 24 . 6 . 450 , Oil . 4 . 2 . 2100", data.fetchAllItems(context));
        assertEquals("Soap,Tea", data.getProductNamesForSupplier(context, "1"));

        data.write(context, "SalesRecord", "[{\"customers_id\":\"7\",\"customers_name\":\"GIZRI\",\"ProductName\":\"Soap\",\"Qty\":4,\"Rate\":150,\"date\":\"2026-12-01\"},"
                + "{\"customers_id\":\"7\",\"customers_name\":\"GIZRI\",\"ProductName\":\"Tea\",\"Qty\":2,\"Rate\":450,\"date\":\"2026-12-02\"}]");
        // Both sales lines belong to one customer, so the set holds a single entry.
        assertEquals("7~GIZRI", data.getCustomers(context));
        // Numeric Qty and Rate come back as their text.
        assertEquals("Soap~4~150~2026-12-01;Tea~2~450~2026-12-02", data.getCustomerOrders(context, "7"));
    }
}
