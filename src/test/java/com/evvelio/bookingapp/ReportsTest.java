/*
 * Checks the profile screen's photo loading and the monthly sales report's grouping and grand
 * totals against the server's data. Report clicks run a task with a 5 second wait, so skipWait
 * sets the test thread's interrupt flag before the click, clears it afterwards and idles. groups
 * reads every group title of the expandable list as a sorted set, with runs of whitespace
 * collapsed.
 */
package com.evvelio.bookingapp;

import static com.evvelio.bookingapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void profileShowsBookerAndServerPhotoElseDefaultIcon() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image data decodes to null
        login();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Ali", ((TextView) profile.findViewById(R.id.firstname)).getText().toString());
        assertEquals("ali", ((TextView) profile.findViewById(R.id.USERNAME)).getText().toString());
        Bitmap photo = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.userImage)).getDrawable()).getBitmap();
        // The shown photo must have the same pixels as stubs/booker.png, which is read relative to
        // the working directory.
        assertTrue(photo.sameAs(BitmapFactory.decodeFile("stubs/booker.png")));

        // Nothing listens on localhost port 1, so the download fails and the default icon must be
        // shown.
        prefs().edit().putString("domain", "localhost:1").apply();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(R.drawable.icon, shadowOf(((ImageView) profile.findViewById(R.id.userImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void profilePhotoDownloadsInItsTaskNotWhileTheScreenOpens() throws InterruptedException {
        login();
        List<Runnable> background = new ArrayList<>();
        // Collecting the task's runnable instead of running it lets the test check that opening
        // the screen does not fetch the photo.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ImageView photo = profile.findViewById(R.id.userImage);
        assertNull(photo.getDrawable());
        assertEquals(1, background.size());
        // The collected work runs on a real thread, then idle() delivers its result to the
        // ImageView.
        Thread worker = new Thread(background.get(0));
        worker.start();
        worker.join();
        idle();
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/booker.png")));
    }

    @Test
    public void monthlyGrandTotalKeepsEveryDigitAndNamesWithCommas() {
        login();
        // two customers whose totals end in .5, one with a comma in its name (outside booker 1's territory)
        String[] shop = {"12", "SHAH, SONS", "99", "99", "", "", "", ""};
        List<Map<String, String>> lines = new ArrayList<>();
        for (String customer : new String[] {"7", "12"})
            lines.add(Map.of("orders_id", "60" + customer, "userId", "1", "customers_id", customer, "orderBy", "",
                    "products_id", "1", "qty", "1", "rate", "37.5", "date", "2025-01-15", "invoiced", "false"));
        server.seed.get("customer").add(shop);
        server.sales.addAll(lines);
        // The shared server data is restored in finally so later tests see the seed unchanged.
        try {
            MonthlySalesActivity[] sales = new MonthlySalesActivity[1];
            skipWait(() -> sales[0] = Robolectric.buildActivity(MonthlySalesActivity.class).setup().get());
            // The month and day are entered without leading zeros.
            sales[0].fromDate.setText("2025-1-15");
            sales[0].toDate.setText("2025-1-15");
            skipWait(() -> sales[0].btnRpt_click(sales[0].fromDate));
            assertEquals(Set.of("GIZRI STORE Rs.37.5", "SHAH, SONS Rs.37.5"), groups(sales[0]));
            assertEquals("Grand Total: 75.0", ((TextView) sales[0].findViewById(R.id.GrandTotal)).getText().toString());
        } finally {
            server.seed.get("customer").remove(shop);
            server.sales.removeAll(lines);
        }
    }

    @Test
    public void monthlySalesShowsTodayThenRangeAndCompletedWithGrandTotals() {
        login();
        Set<String> today = new TreeSet<>();
        // Today's customers of booker 1 are counted from a copy of the sales, since they decide
        // what the report first shows.
        for (Map<String, String> s : List.copyOf(server.sales))
            if (s.get("userId").equals("1") && s.get("date").equals(LocalDate.now().toString())) today.add(s.get("customers_id"));
        MonthlySalesActivity sales = Robolectric.buildActivity(MonthlySalesActivity.class).setup().get(); // one 5 s wait
        idle();
        Set<String> groups = groups(sales);
        // One group per customer, or a single "No Orders Found!" group when there are none.
        assertEquals(Math.max(1, today.size()), groups.size());
        assertEquals(today.isEmpty(), groups.contains("No Orders Found!"));

        sales.toDate.setText("2026-12-10");
        sales.btnRpt_click(sales.toDate);
        // With only the to date filled, the report asks for both dates.
        assertTrue(texts(sales).contains("Please fill enter from and to date"));

        // booker 1, 2026-12-01..10: GIZRI 4*150 + 2*450 + 10*280 (invoiced), BADAR 6*320 + 1*2100 (not)
        sales.fromDate.setText("2026-12-1");
        skipWait(() -> sales.btnRpt_click(sales.fromDate));
        // 4*150 + 2*450 + 10*280 = 600 + 900 + 2800 = 4300, and 6*320 + 1*2100 = 1920 + 2100 =
        // 4020.
        assertEquals(Set.of("GIZRI STORE Rs.4300.0", "BADAR GENERAL STORE Rs.4020.0"), groups(sales));
        TextView row = (TextView) ((ExpandableListView) sales.findViewById(R.id.expandableListView)).getChildAt(0);
        // The row must be tall enough for its wrapped text plus padding.
        assertTrue(row.getHeight() >= row.getLayout().getHeight() + row.getTotalPaddingTop() + row.getTotalPaddingBottom());
        // 4300 + 4020 = 8320.
        assertEquals("Grand Total: 8320.0", ((TextView) sales.findViewById(R.id.GrandTotal)).getText().toString());

        skipWait(() -> sales.showCompleted_click(sales.fromDate));
        // The completed view drops the customer whose lines are not invoiced.
        assertEquals(Set.of("GIZRI STORE Rs.4300.0"), groups(sales));
        assertEquals("Grand Total: 4300.0", ((TextView) sales.findViewById(R.id.GrandTotal)).getText().toString());
    }

    @Test
    public void completedReportOfRangeWithoutInvoicedLinesSaysNoOrders() {
        login();
        MonthlySalesActivity[] sales = new MonthlySalesActivity[1];
        skipWait(() -> sales[0] = Robolectric.buildActivity(MonthlySalesActivity.class).setup().get());
        sales[0].fromDate.setText("2026-12-4"); // only order 502, not invoiced
        sales[0].toDate.setText("2026-12-4");
        skipWait(() -> sales[0].showCompleted_click(sales[0].fromDate));
        assertEquals(Set.of("No Orders Found!"), groups(sales[0]));
        // An empty report totals zero.
        assertEquals("Grand Total: 0.0", ((TextView) sales[0].findViewById(R.id.GrandTotal)).getText().toString());
    }

    /** The report task's emulated 5 s wait ends early on an interrupt (its own break path). */
    private static void skipWait(Runnable click) {
        // With the flag already set, the task's wait ends at once instead of taking 5 seconds.
        Thread.currentThread().interrupt();
        click.run();
        // Thread.interrupted clears the flag so it does not reach idle() or later code on this
        // thread.
        Thread.interrupted();
        idle();
    }

    private static Set<String> groups(MonthlySalesActivity sales) {
        ExpandableListAdapter adapter = ((ExpandableListView) sales.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        Set<String> groups = new TreeSet<>();
        // Whitespace is collapsed so a title split by line breaks or padding compares as one
        // spaced string.
        for (int i = 0; i < adapter.getGroupCount(); i++) groups.add(((String) adapter.getGroup(i)).replaceAll("\\s+", " "));
        return groups;
    }
}
