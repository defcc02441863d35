/*
 * Checks the launcher's login form. Empty fields and a wrong password each show a message and
 * leave the user logged out. The right password makes the first sync store areas, suppliers and
 * customers during its background part and then open the dashboard. After that, a fresh launcher
 * goes straight to the dashboard.
 */
package com.evvelio.bookingapp;

import static com.evvelio.bookingapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import app.booking.BookingDataLoader;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherShowsLoginFields() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(texts(main).containsAll(List.of("Username", "Password", "Domain", "Login")));
    }

    @Test
    public void loginChecksFieldsAndPasswordThenSyncsAndOpensDashboard() throws Exception {
        // server() is called because this test fills the form itself instead of calling login().
        server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = main.findViewById(R.id.usernameTxt);
        // With all fields empty, Login only shows the prompt.
        main.Login(view);
        assertTrue(texts(main).contains("Please enter valid credentials!"));

        ((EditText) main.findViewById(R.id.usernameTxt)).setText("ali");
        ((EditText) main.findViewById(R.id.passwordTxt)).setText("wrong");
        ((EditText) main.findViewById(R.id.domainTxt)).setText(server.domain());
        main.Login(view);
        assertTrue(texts(main).contains("Incorrect Username or Password"));
        // A rejected password must not mark the user as logged in.
        assertFalse(prefs().getBoolean("isLoggedIn", false));

        ((EditText) main.findViewById(R.id.passwordTxt)).setText("secret");
        main.Login(view);
        // the password goes in the request body, never in a URL
        assertFalse(server.requests.toString(), server.requests.toString().contains("secret"));
        // the first sync stores the server's data in its background part, before onPostExecute
        BookingDataLoader data = new BookingDataLoader();
        // Areas are stored as id . name joined by commas, and suppliers are joined by semicolons.
        assertEquals("4 . Badar Commercial , 3 . Clifton , 5 . Saddar", data.fetchAreas(main));
        assertEquals("Alpha Foods ; Beta Brands", data.fetchSupplierNames(main));
        assertTrue(data.loadCustomers(main).contains("GIZRI STORE"));
        // Only after idle() does the task's completion start the dashboard and store the domain.
        idle();
        assertEquals(Dashboard_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.domain(), prefs().getString("domain", null));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored login makes a new launcher forward to the dashboard at once.
        assertEquals(Dashboard_Activity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
