/*
 * All the work runs inside onCreate on the calling thread. The login id comes from the local user
 * database, the request goes out through UrlRequestTask.run(), and the flag is set only when the
 * answer is exactly "1". Any exception, such as a bad user record or URL, ends in a toast, and
 * finish() runs in every case.
 */
package com.evvelio.bookingapp;

import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.BookerDatabaseAccess;
import app.booking.UrlRequestTask;
import app.common.util.error.ErrorReporter;

import java.net.URL;
import java.util.Date;

/**
 * Starts the attendance: sends the booker's start hour and minute, the way log out sends the end,
 * and once the server records it sets "isAttendanceStarted", which visiting shops and log out
 * read. The screen then closes.
 */
public class TimeStampActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
            Date now = new Date();
            // "HH" is the two-digit 24-hour hour and "mm" the minutes, both taken from the same
            // Date, so 5 past 9 in the morning is sent as 09 and 05.
            String formattedHour = new SimpleDateFormat("HH").format(now);
            String formattedMins = new SimpleDateFormat("mm").format(now);

            BookerDatabaseAccess db = new BookerDatabaseAccess();
            db.open(this);
            // The login id is the second " , "-separated field of getAllUsers(). A record with
            // fewer fields throws ArrayIndexOutOfBoundsException, which the catch reports.
            String loginId = db.getAllUsers().split(" , ")[1];
            db.helper.close();

            String domain = prefs.getString("domain", null);
            URL url = new URL("https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/SetAttendance&loginId=" + loginId + "&startHour=" + formattedHour + "&startMin=" + formattedMins);
            // result starts as "", so a failed request, which leaves it untouched, fails the check
            // below instead of throwing.
            final String[] result = {""};
            new UrlRequestTask(this, url, result).run();
            if (result[0].equals("1")) {
                prefs.edit().putBoolean("isAttendanceStarted", true).apply();
                Toast.makeText(getApplicationContext(), "Attendance started at " + formattedHour + ":" + formattedMins, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getApplicationContext(), Toast.LENGTH_LONG);
        }
        finish();
    }
}
