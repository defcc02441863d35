/*
 * Walks a logged-in booker through the shop-visit screens under Robolectric. Each next activity is
 * built from the intent the previous one recorded, and the tests assert on window texts, list
 * rows, toasts and the orders stored on the device. Every test calls login() first, which also
 * points the app at the shared BookingServer; later asserts depend on that server's seed data and
 * recorded tags. Click handlers are mostly called directly, some with a null view, so the tests
 * expect those handlers not to use their argument.
 */
package com.evvelio.bookingapp;

import static com.evvelio.bookingapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.booking.BookerDatabaseAccess;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on the JVM with Robolectric's Android framework, so each activity below is created, resumed
 * and laid out without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopVisitTest {

    /**
     * Passes only the shop's name; later tests expect the screen to find the shop's id (7, 8, 10)
     * from it.
     */
    private static OrderActivity shop(String name) {
        return start(OrderActivity.class, new Intent(app(), OrderActivity.class).putExtra("shopName", name));
    }

    /** A list's rows, whitespace runs shown as one space. */
    private static List<String> rows(Activity activity, int listId) {
        // Reads the adapter, not child views, so every item counts whether it is laid out or not;
        // e.g. an item printing as "a \t b" becomes "a b".
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString().replaceAll("\\s+", " "));
        return rows;
    }

    @Test
    public void visitShopNeedsAttendanceThenGoesAreaShopOrderScreen() {
        login();
        Dashboard_Activity dash = start(Dashboard_Activity.class, null);
        View view = dash.findViewById(android.R.id.content);
        // Clicked while the attendance flag is still unset, so only the warning is expected.
        dash.VisitShopOnClick(view);
        assertTrue(texts(dash).contains("Please START attendance first!"));

        prefs().edit().putBoolean("isAttendanceStarted", true).apply();
        dash.VisitShopOnClick(view);
        AreaActivity areas = start(AreaActivity.class, opened(dash, AreaActivity.class));
        // each area's card shows its name and id, sorted by name
        assertTrue(Collections.indexOfSubList(texts(areas), List.of("Badar Commercial", "4", "Clifton", "3", "Saddar", "5")) >= 0);
        // Child 1 is the second card in the name-sorted order checked above, the one showing id 3.
        areas.recyclerView.getChildAt(1).performClick();
        Intent area = opened(areas, ShopCensus_Activity.class);
        assertEquals("3", area.getStringExtra("AreaId"));
        ShopCensus_Activity census = start(ShopCensus_Activity.class, area);
        // Only area 3's two shops are expected here; without AreaId the dashboard census gets all
        // four.
        assertEquals(List.of("GIZRI STORE", "SEA VIEW MART"), rows(census, R.id.customerList));
        // Position 1 is the second row, whose shop name must reach the order screen.
        census.listView.performItemClick(null, 1, 1);
        assertEquals("SEA VIEW MART", opened(census, OrderActivity.class).getStringExtra("shopName"));
    }

    @Test
    public void shopCensusFromDashboardListsAllShops() {
        login();
        Dashboard_Activity dash = start(Dashboard_Activity.class, null);
        dash.ShopCensusOnClick(null);
        Intent intent = opened(dash, ShopCensus_Activity.class);
        assertNull(intent.getStringExtra("AreaId"));
        assertEquals(List.of("GIZRI STORE", "SEA VIEW MART", "BADAR GENERAL STORE", "KHAYABAN PHARMACY"),
                rows(start(ShopCensus_Activity.class, intent), R.id.customerList));
    }

    @Test
    public void shopScreenShowsNameExitsAndComingSoonButtons() {
        login();
        OrderActivity shop = shop("GIZRI STORE");
        assertTrue(texts(shop).contains("GIZRI STORE"));
        shop.CustomerVerficationOnClick(null);
        assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
        // Cleared so the next check cannot pass on the first button's toast.
        ShadowToast.reset();
        shop.ProductInfoOnClick(null);
        assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
        shop.ExitShopOnClick(null);
        opened(shop, Dashboard_Activity.class);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void takeOrderChecksFieldsStoresRowsAndReturnsToShop() throws Exception {
        login();
        OrderActivity shop = shop("GIZRI STORE");
        shop.TakeOrderOnClick(null);
        Intent intent = opened(shop, OrderForm.class);
        assertEquals(List.of("GIZRI STORE", "7"), List.of(intent.getStringExtra("ShopName"), intent.getStringExtra("ShopId")));
        OrderForm form = start(OrderForm.class, intent);
        // A positive height means each required field was laid out visible, not just present in
        // the layout.
        for (int field : new int[] {R.id.suppliers, R.id.ordererNameTxt, R.id.productsNameTxt}) assertTrue(form.findViewById(field).getHeight() > 0);
        TableLayout table = form.findViewById(R.id.tblOrder);
        form.productsField.setText("Soap Bar");
        ((EditText) ((TableRow) table.getChildAt(0)).getChildAt(1)).setText("4");
        // Fails because the orderer's name is still empty; once it is set, the next submit gets
        // past this check.
        form.TakeOrderOnClick(table);
        assertTrue(texts(form).contains("Please fill all the required fields."));

        ((EditText) form.findViewById(R.id.ordererNameTxt)).setText("KAMRAN");
        form.productsField.setText("Soap Bars");
        form.TakeOrderOnClick(table);
        // A near-miss product name is refused by name, with nothing stored and the form kept open.
        assertTrue(texts(form).contains("Soap Bars is not a valid product name. \nPlease enter a valid product's name."));
        assertEquals("", orders());
        assertFalse(form.isFinishing()); // no success for an order with a row not stored
        shadowOf(form).getNextStartedActivity();

        form.productsField.setText("Soap Bar");
        form.AddRowsOnClick(table);
        TableRow second = (TableRow) table.getChildAt(1);
        ((EditText) second.getChildAt(0)).setText("Green Tea 200g");
        form.TakeOrderOnClick(table); // the second row has no quantity yet: the first is not stored either
        assertTrue(texts(form).contains("Please fill all the required fields."));
        assertEquals("", orders());
        ((EditText) second.getChildAt(1)).setText("2");
        form.TakeOrderOnClick(table);
        // One line per table row, in table order, each repeating shop id, shop name and orderer
        // before that row's product and quantity fields.
        assertEquals("7 , GIZRI STORE , KAMRAN , 1 , Soap Bar , 4\n7 , GIZRI STORE , KAMRAN , 3 , Green Tea 200g , 2\n", orders());
        Intent back = opened(form, OrderActivity.class);
        assertTrue(form.isFinishing());
        // Starting the returned intent rebuilds the shop screen, which should show the success
        // toast and list the stored rows.
        OrderActivity again = start(OrderActivity.class, back);
        assertEquals("Order Placed Successfully, Please Click on Sync button to make it live", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Soap Bar 4", "Green Tea 200g 2"), rows(again, R.id.customerList));
    }

    @Test
    public void tagLocationTagsOnceThenSaysAlreadyTagged() throws Exception {
        login();
        OrderActivity shop = shop("KHAYABAN PHARMACY");
        View view = shop.findViewById(R.id.ShopNameTxt);
        shop.TagLocationOnClick(view); // no last location has arrived yet
        assertTrue(texts(shop).contains("Location not found yet, please try again"));
        shop.location = new LatLng(24.8015, 67.0591); // what the Play services callback would set
        List<Runnable> background = new ArrayList<>();
        // AsyncTask background work is now queued in this list instead of run, so the click can be
        // checked before any request leaves.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        shop.TagLocationOnClick(view);
        assertNull(server.tagged.get("10")); // nothing is sent from the main thread
        // Immediate execution is restored first, so any task the queued work starts also runs at
        // once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.forEach(Runnable::run);
        // texts() idles the main looper, which runs the task's posted result step before the texts
        // are read.
        assertTrue(texts(shop).contains("Location Tagged!"));
        // BookingServer stores each customer's first tag as "lat,lng"; 10 is this shop's id.
        assertEquals("24.8015,67.0591", server.tagged.get("10"));
        // The server keeps the first tag and answers -1 to a repeat, so a different message is
        // expected.
        shop.TagLocationOnClick(view);
        assertTrue(texts(shop).contains("Location is already tagged!"));
    }

    @Test
    public void salesHistoryListsEarlierOrdersOrNone() throws Exception {
        login();
        OrderActivity shop = shop("GIZRI STORE");
        shop.SalesHistoryOnClick(null);
        Intent intent = opened(shop, SalesHistory.class);
        assertEquals("7", intent.getStringExtra("ShopId"));
        assertEquals(List.of("2026-11-02 Soap Bar x 4", "2026-11-16 Green Tea 200g x 2"), rows(start(SalesHistory.class, intent), R.id.customerList));
        SalesHistory none = start(SalesHistory.class, new Intent(app(), SalesHistory.class).putExtra("ShopId", "9"));
        assertEquals(List.of("No Previous Orders"), rows(none, R.id.customerList));
    }

    @Test
    public void noSaleRemarkIsStoredAsOrderRowAndDashboardOpens() throws Exception {
        login();
        OrderActivity shop = shop("SEA VIEW MART");
        shop.RemoveNoSaleOnClick(null);
        RemoveNoSaleActivity remark = start(RemoveNoSaleActivity.class, opened(shop, RemoveNoSaleActivity.class));
        ((EditText) remark.findViewById(R.id.txtRemarks)).setText("Shop closed");
        remark.SaveRemarksOnClick(null);
        // The remark fills the orderer's slot of the order line, after shop id 8, and zeros fill
        // the three product slots.
        assertEquals("8 , SEA VIEW MART , Shop closed , 0 , 0 , 0\n", orders());
        opened(remark, Dashboard_Activity.class);
    }
}
