/*
 * Checks the dashboard's actions: syncing stored orders to the server, starting and ending
 * attendance, logging out, and starting the background service with the device id. order() inserts
 * Orders rows straight into the BookerDbHelper database. The server's recorded sales and
 * attendance lines are then read back. idle() runs the sync task's posted completion so its toast
 * can be checked. The domain the sync posts to is read from prefs().
 */
package com.evvelio.bookingapp;

import static com.evvelio.bookingapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.SimpleDateFormat;
import android.provider.Settings;

import app.booking.BookerDatabaseAccess;
import app.booking.BookerDbHelper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static Dashboard_Activity dashboard() {
        return Robolectric.buildActivity(Dashboard_Activity.class).setup().get();
    }

    /** One Orders row, with the columns OrderForm writes. */
    private static void order(int shopId, String shop, String by, int productId, String product, String qty) {
        // SQLiteDatabase.insert returns -1 rather than throwing on a bad column, so a misspelt
        // name would only show as a missing order later.
        ContentValues v = new ContentValues();
        v.put("PurchaserID", shopId);
        v.put("PurchaserName", shop);
        v.put("OrderedProduct_ID", productId);
        v.put("OrderGivenBy", by);
        v.put("ProductsName", product);
        v.put("ProductsQty", qty);
        new BookerDbHelper(app()).getWritableDatabase().insert("Orders", null, v);
    }

    @Test
    public void syncUploadsStoredOrdersAsOneOrderAndEmptiesThem() {
        login();
        // Two lines for one shop and one orderer; they must go out under one shared orders_id.
        order(8, "SEA VIEW MART", "SYNC&TEST", 4, "Mango Juice 1L", "3");
        order(8, "SEA VIEW MART", "SYNC&TEST", 5, "Cooking Oil 5L", "2");
        Dashboard_Activity dash = dashboard();

        dash.SyncOnClick(dash.findViewById(android.R.id.content));
        assertEquals("", orders()); // sent by the task's background part, before onPostExecute
        idle();
        assertEquals("Orders Sent Successfully!", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> sent = new ArrayList<>();
        // The sales list is read under its own lock, so it is not read while it is being added to.
        synchronized (server.sales) {
            // "&" in the orderer's name is sent as " AND "
            for (Map<String, String> s : server.sales) if (s.get("orderBy").equals("SYNC AND TEST")) sent.add(s);
        }
        assertEquals(2, sent.size());
        // Both lines share an orders_id and keep their stored order: shop 8 with product 4 qty 3,
        // then shop 8 with product 5 qty 2.
        assertEquals(sent.get(0).get("orders_id"), sent.get(1).get("orders_id"));
        assertEquals(List.of("8", "4", "3", "8", "5", "2"), List.of(sent.get(0).get("customers_id"), sent.get(0).get("products_id"),
                sent.get(0).get("qty"), sent.get(1).get("customers_id"), sent.get(1).get("products_id"), sent.get(1).get("qty")));

        // The table was emptied by the first sync, so a second sync finds nothing.
        dash.SyncOnClick(dash.findViewById(android.R.id.content));
        idle();
        assertEquals("No Orders found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncThatCannotUploadKeepsTheOrdersForTheNextOne() throws Exception {
        login();
        order(7, "GIZRI STORE", "KEEP", 1, "Soap Bar", "4");
        order(7, "GIZRI STORE", "KEEP", 3, "Green Tea 200g", "2");
        String stored = orders();
        String domain = prefs().getString("domain", null);
        // Port 0 binds a free port, and closing the socket at the end of the try leaves a port
        // with no listener, so the upload's connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs().edit().putString("domain", "localhost:" + closed.getLocalPort()).apply();
        }
        Dashboard_Activity dash = dashboard();
        dash.SyncOnClick(dash.findViewById(android.R.id.content));
        idle();
        assertEquals("Orders could not be sent! Please try again later!", ShadowToast.getTextOfLatestToast());
        // A failed upload must leave the stored rows unchanged.
        assertEquals(stored, orders());

        prefs().edit().putString("domain", domain).apply();
        dash.SyncOnClick(dash.findViewById(android.R.id.content));
        idle();
        assertEquals("Orders Sent Successfully!", ShadowToast.getTextOfLatestToast());
        List<String> ids = new ArrayList<>();
        synchronized (server.sales) {
            for (Map<String, String> s : server.sales) if (s.get("orderBy").equals("KEEP")) ids.add(s.get("orders_id"));
        }
        assertEquals(2, ids.size());
        // The retry still sends both lines under one numeric orders_id.
        assertTrue(ids.toString(), ids.get(0).matches("\\d+") && ids.get(0).equals(ids.get(1)));
    }

    @Test
    public void attendanceStartIsSentToTheServer() {
        login();
        Dashboard_Activity dash = dashboard();
        dash.TimeStampOnClick(null);
        Intent start = shadowOf(dash).getNextStartedActivity();
        assertEquals(TimeStampActivity.class.getName(), start.getComponent().getClassName());

        int before = server.attendance.size();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // The time is formatted before and after the activity starts, so the check passes even if
        // a minute boundary falls in between.
        String then = "1 start " + hm.format(new Date());
        Robolectric.buildActivity(TimeStampActivity.class, start).setup();
        // Only the lines sent since this test started are compared.
        List<String> sent = server.attendance.subList(before, server.attendance.size());
        assertTrue(sent.toString(), sent.equals(List.of(then)) || sent.equals(List.of("1 start " + hm.format(new Date()))));
        assertTrue(prefs().getBoolean("isAttendanceStarted", false));
    }

    @Test
    public void logoutClearsEverythingStopsServiceAndEndsAttendance() throws Exception {
        login();
        // Attendance is marked as started so that logout has to end it.
        prefs().edit().putBoolean("isAttendanceStarted", true).apply();
        order(7, "GIZRI STORE", "X", 1, "Soap Bar", "1");
        Dashboard_Activity dash = dashboard();
        int before = server.attendance.size();

        dash.LogoutOnClick(null);
        // Logout must wipe every preference, the users and orders tables, stop ServiceBackground,
        // start MainActivity and finish the dashboard.
        assertTrue(prefs().getAll().isEmpty());
        BookerDatabaseAccess db = new BookerDatabaseAccess().open(app());
        assertEquals("", db.getAllUsers() + db.getAllOrders());
        assertEquals(ServiceBackground.class.getName(),
                shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dash.isFinishing());
        // the attendance end goes out on an executor thread
        for (int i = 0; i < 50 && server.attendance.size() == before; i++) Thread.sleep(100);
        // Exactly one new line, the end with its time as HH:mm.
        assertEquals(before + 1, server.attendance.size());
        assertTrue(server.attendance.get(before).matches("1 end \\d\\d:\\d\\d"));
    }

    @Test
    public void dashboardStartsBackgroundServiceWithDeviceId() {
        // The ANDROID_ID stored in Settings.Secure is what must arrive as the service's IMEI
        // extra.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // nothing granted yet: the dashboard asks, and starts the service once the answer grants one
        Dashboard_Activity asking = dashboard();
        assertNull(shadowOf(asking).getNextStartedService());
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        // Every requested permission is denied except the first; one grant is enough to start the
        // service.
        int[] answer = new int[asked.length];
        Arrays.fill(answer, PackageManager.PERMISSION_DENIED);
        answer[0] = PackageManager.PERMISSION_GRANTED;
        asking.onRequestPermissionsResult(1, asked, answer);
        assertEquals("a1b2c3d4", shadowOf(asking).getNextStartedService().getStringExtra("IMEI"));

        // With coarse location already granted, a new dashboard starts the service without asking.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent started = shadowOf(dashboard()).getNextStartedService();
        assertEquals(ServiceBackground.class.getName(), started.getComponent().getClassName());
        assertEquals("a1b2c3d4", started.getStringExtra("IMEI"));
        // Running startCommand shows the service keeps the extra in deviceId.
        ServiceBackground service = Robolectric.buildService(ServiceBackground.class, started).create().startCommand(0, 1).get();
        assertEquals("a1b2c3d4", service.deviceId);
    }
}
