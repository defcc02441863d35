/*
 * Keeps one BookingServer in a static field, started on first use on a free port. Logs in through
 * MainActivity and runs its first sync synchronously. opened() and texts() consume Robolectric's
 * record of started intents and idle the main looper, so assertions see work posted by AsyncTask
 * results.
 */
package com.evvelio.bookingapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.booking.BookerDatabaseAccess;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BookingServer;

/**
 * Shared test setup: the server stand-in on this machine, a logged-in booker with the first sync
 * done, and readers for what a screen shows.
 */
final class TestSupport {
    static BookingServer server;

    static BookingServer server() {
        // Port 0 lets the OS pick a free port; domain() then reports the one chosen.
        if (server == null) server = BookingServer.start(0);
        // AsyncTasks run their background part at once, so onPostExecute waits only for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("com.evvelio.bookingapp", Context.MODE_PRIVATE);
    }

    /** Logs in as booker 1 and runs the login's first sync, skipping only its emulated wait. */
    static void login() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.authenticate(server().domain(), "ali", "secret");
        // Writes the domain and logged-in flag directly before the sync runs.
        prefs().edit().putString("domain", server.domain()).putBoolean("isLoggedIn", true).apply();
        // SyncTask is an inner class, so it is built on this MainActivity and run by hand: the
        // background step on the test thread, then the result step.
        MainActivity.SyncTask sync = main.new SyncTask();
        Thread.currentThread().interrupt(); // the emulated wait ends at its first sleep
        sync.doInBackground();
        sync.onPostExecute(null);
    }

    /** The screen the activity opened last, checked to be of that class. */
    static Intent opened(Activity from, Class<?> screen) {
        // Returns null when nothing was started, so a missing screen fails with a
        // NullPointerException on the next line, not an assertion message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String orders() {
        return new BookerDatabaseAccess().open(app()).getAllOrders();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every TextView on the activity's window, hints of empty fields included. */
    static List<String> texts(Activity activity) {
        idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field with a hint yields the hint, and one without a hint yields ""; views
            // are visited depth-first, parents before children.
            texts.add(text.getText().length() > 0 || text.getHint() == null ? text.getText().toString() : text.getHint().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
