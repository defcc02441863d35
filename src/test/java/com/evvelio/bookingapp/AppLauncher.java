/*
 * Runs JUnit on the nested Screen class from a plain main method. Robolectric boots the app,
 * resolves the package's launch intent to its activity class and builds that activity through
 * setup. It then prints the activity's simple name followed by every text that TestSupport.texts
 * collects from it. The process exits with 0 only when that run succeeded.
 */
package com.evvelio.bookingapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host: launches the manifest's launcher activity under Robolectric, Android's
 * stand-in here, and prints the texts of the screen it shows. It is no test.
 */
public class AppLauncher {

    public static void main(String[] args) {
        // JUnitCore records failures instead of throwing them, so the exit status is the only sign
        // that the launch or the printing failed.
        System.exit(JUnitCore.runClasses(Screen.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        @SuppressWarnings("unchecked")
        public void show() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Screen: " + launcher.getSimpleName());
            TestSupport.texts(activity).forEach(text -> System.out.println("  " + text));
        }
    }
}
