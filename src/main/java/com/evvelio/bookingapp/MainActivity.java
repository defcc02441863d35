/*
 * Signs a user in against a server named by the domain the user types, then pulls that user's
 * booking data down before opening the dashboard. Login checks the three text fields and
 * connectivity, then calls authenticate on the main thread; authenticate posts the credentials,
 * parses the returned user row and stores it in the local Users table. On success the domain and a
 * logged-in flag go into private SharedPreferences and SyncTask starts. SyncTask's background step
 * reads the stored user row and domain back, then fetches products, areas, customers, offers,
 * suppliers, locations and settings, caching each through BookingDataLoader. onCreate checks the
 * same flag, so a signed-in user goes straight to Dashboard_Activity.
 */
package com.evvelio.bookingapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.BookingDataLoader;
import app.booking.BookerDatabaseAccess;
import app.booking.BookerDbHelper;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Full-screen overlay found in onCreate; SyncTask fades it in before syncing and hides it
     * afterwards.
     */
    public FrameLayout progressBarHolder;
    /**
     * A new 0-to-1 alpha animation is created each time SyncTask starts, rather than one being
     * reused.
     */
    public AlphaAnimation fadeInAnimation;
    public AlphaAnimation fadeOutAnimation;
    /**
     * Tag for the debug lines SyncTask logs while it waits before syncing.
     */
    public String logTag="myLog";
    /**
     * Assigned only in Login after a successful sign-in; onCreate and SyncTask open the same
     * preferences file themselves instead of reading this field.
     */
    public SharedPreferences prefs;
    /**
     * Key under which Login saves the domain; SyncTask reads it back with the literal "domain", so
     * the two must stay equal.
     */
    public String domainKey="domain";

    /**
     * Returns true whenever the system reports any active network entry, without asking whether it
     * is actually connected; any exception, such as a failed service lookup, yields false.
     * SyncTask calls this, while Login repeats the same test inline.
     */
    public static boolean isNetworkAvailable(MainActivity activity)
    {
        boolean connected=false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                connected = true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return connected;
    }

    /**
     * Click handler for the sign-in button. It proceeds only when all three fields are non-empty,
     * and it reports every outcome, including unexpected exceptions, through a Snackbar on the
     * clicked view instead of throwing.
     */
    public void Login(View view) { //To handle the Login Request of User

        EditText username = findViewById(R.id.usernameTxt);
        EditText password = findViewById(R.id.passwordTxt);
        EditText domain = findViewById(R.id.domainTxt);

        if (!username.getText().toString().equals("") && !password.getText().toString().equals("") && !domain.getText().toString().equals(""))
        {
            try {

                BookerDbHelper bookerDbHelper = new BookerDbHelper(this); //Creates the tables the first time
                // The handle is opened only so that the schema exists before authenticate inserts
                // into Users; it is not used further here.
                SQLiteDatabase db = bookerDbHelper.getWritableDatabase();
                bookerDbHelper.close();

                // Starts true but is always overwritten below: true when an active network entry
                // exists, false when none does or the lookup throws.
                Boolean isNetAvailable = true;

                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null)
                        isNetAvailable = true;
                    else
                        isNetAvailable = false;
                } catch (Exception ex) {
                    isNetAvailable = false;
                }

                // When no active network is reported, a single ping is tried as a fallback, and
                // the user is told there is no connection only if both fail. The ping blocks this
                // click handler until it exits.
                if (isNetAvailable || isPingReachable()) { // For checking the wifi and network enabled or not!
                    // This network call runs on the main thread, which works because onCreate set
                    // the StrictMode thread policy to permitAll; under a stricter policy the
                    // request would be rejected there.
                    String responseMessage = authenticate(domain.getText().toString(), username.getText().toString(), password.getText().toString());
                    // authenticate returns only the four string literals compared here, and
                    // identical literals are the same interned String object, so these reference
                    // comparisons match. A new return value needs its own branch here, or it
                    // produces no message at all.
                    if(responseMessage == "Something Went Wrong!")
                    {
                        Snackbar.make(view, "Incorrect Username or Password", Snackbar.LENGTH_INDEFINITE).show();
                    }
                    else if(responseMessage ==  "Users has been identified!") {
                        // The domain and the flag are saved before the sync starts: SyncTask reads
                        // the domain back from this file, and onCreate uses the flag on the next
                        // launch. apply updates the in-memory values at once, so the background
                        // read sees them.
                        prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(domainKey,domain.getText().toString());
                        editor.putBoolean("isLoggedIn",true);
                        editor.apply();
                        // A fresh task instance is created per sign-in, because an AsyncTask can
                        // be executed only once.
                        new SyncTask().execute();
                    }
                    else if(responseMessage=="Internet Problem!"){
                        // "Internet Problem!" covers every failure in authenticate other than
                        // parsing and database errors, such as an unknown host from a mistyped
                        // domain or an HTTP error status.
                        Snackbar.make(view, "Incorrect Domain Name or Password!\nFor more information about Domain Name Contact us at: 0300 1234567", Snackbar.LENGTH_SHORT).show();
                    }
                    else if(responseMessage=="Unidentified Error!"){
                        // Reached for null credentials, a reply that is not the expected JSON, a
                        // non-numeric id or a database error.
                        Snackbar.make(view, "Something Went Wrong! Please restart the application and try again!", Snackbar.LENGTH_SHORT).show();
                    }
                }
                else
                    Snackbar.make(view, "No Internet or Network Connection! Please try again later!", Snackbar.LENGTH_SHORT).show();
            }
            catch (Exception ex)
            {
                Snackbar.make(view, "An exception occured while proccessing your request! Please try again later", Snackbar.LENGTH_SHORT).show();
            }
        }
        else
        {
            Snackbar.make(view, "Please enter valid credentials!", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the credentials to the LoginValidation endpoint of the given domain and turns the
     * outcome into one of four fixed messages that Login compares against. On success it also
     * stores the returned user as a row in the local Users table; SyncTask later takes its login
     * id from getAllUsers.
     */
    public final String authenticate(String domain,String username,String password){ //Function for Server Authentication
        // Only null is rejected here; Login has already rejected empty fields before calling.
        if (username == null || password == null)
            return "Unidentified Error!";

        StringBuffer buffer = null;
        try {
            // The typed domain becomes the host of an https URL exactly as entered, so a malformed
            // or unknown domain throws and ends as "Internet Problem!".
            URL url = new URL("https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/LoginValidation");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                // The credentials go in the request body, so they stay out of the URL and its logs.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream output = conn.getOutputStream();
                // Each value is URL-encoded, so characters such as & or = in a password cannot
                // split the form body.
                output.write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
                output.close();
                // getInputStream throws for HTTP error statuses, and that exception reaches the
                // general catch below.
                InputStream input = new BufferedInputStream(conn.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(input));
                buffer = new StringBuffer();
                String textRead;

                // readLine drops line breaks, so a multi-line body is joined into one string; both
                // the exact-match test and the JSON parse below see this joined form.
                while ((textRead = br.readLine()) != null)
                    buffer.append(textRead);
                br.close();

                // The server's failure reply is plain text, not JSON, so it is matched before
                // parsing; Login maps it to a wrong-credentials message.
                if (buffer.toString().equals("Something Went Wrong!")) {
                    return "Something Went Wrong!";
                }

                //Given Below is to generate Object Array From Backend
                JSONObject obj = new JSONObject(buffer.toString());
                // Expects rows to be an array of arrays and takes the first object of the first
                // inner array. For example, {"rows":[[{"userId":"7",...}]]} gives userId 7. An
                // empty rows array or a missing key throws JSONException.
                JSONArray array = obj.getJSONArray("rows");
                JSONObject object = array.getJSONArray(0).getJSONObject(0);

                // Going through toString and parseInt accepts an id sent either as a string or as
                // a whole number; a value such as "7.5" throws NumberFormatException.
                int uid = Integer.parseInt(object.get("userId").toString());
                String fname = object.get("firstname").toString();
                String serverUsername = object.get("username").toString();
                int rid = Integer.parseInt(object.get("roleId").toString());
                String title = object.get("title").toString();

                //Given Below is to fill in the Database locally with the User Credentials
                Context context = getApplicationContext();
                BookerDbHelper dbHelper = new BookerDbHelper(context);
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put("id", uid);
                values.put("firstName", fname);
                values.put("Username", serverUsername);
                values.put("RoleId", rid);
                values.put("Title", title);

                // A row is added on every successful sign-in; these column names have to match the
                // Users table's columns.
                database.insert("Users", null, values);
                dbHelper.close();

                return "Users has been identified!";
            } finally {
                // Runs on every exit from the block above, including the early failure return, so
                // the connection is always released.
                conn.disconnect();
            }

        } catch (JSONException | NumberFormatException | SQLiteException ex) {
            return "Unidentified Error!";
        } catch (Exception ex) {
            return "Internet Problem!";
        }
    }

    /**
     * Fallback reachability test: it runs the system ping once against a public host and blocks
     * until ping exits, and exit code 0 means a reply came back. If the command cannot run or the
     * wait is interrupted, the exception is swallowed and false is returned.
     */
    public boolean isPingReachable(){
        Runtime runtime = Runtime.getRuntime();
        try {
            Process pingProcess = runtime.exec("ping -c 1 google.com");
            int exitValue = pingProcess.waitFor();
            if(exitValue == 0){
                return true;
            }else{
                return false;
            }
        }catch (Exception ignore){

        }
        return false;
    }

    //To Check weather the user is already logged in the system or not
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored logged-in flag skips the sign-in screen: the dashboard is started and this
        // activity finishes, and no layout is set in that branch.
        if(getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE).getBoolean("isLoggedIn",false))
        {
            Intent intent=new Intent(getBaseContext(), Dashboard_Activity.class);
            startActivity(intent);
            finish();
        }
        else {
            setContentView(R.layout.activity_main);
        }
        // SyncTask uses this overlay, and only the branch that sets the layout can reach Login and
        // start SyncTask.
        progressBarHolder = findViewById(R.id.progressBarHolder);
        // Allowing everything on the main thread lets Login call authenticate and isPingReachable
        // synchronously from a click handler without StrictMode rejecting the network access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Back sends the whole task to the background instead of finishing this activity; other keys
     * return false without calling the superclass.
     */
    @Override //To handle back Button Click
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return false;
    }

    /**
     * Drives the first data sync after sign-in. The UI thread shows a touch-blocking overlay, the
     * worker thread downloads and caches each data set, and the UI thread then opens the
     * dashboard. As an inner class it reaches the activity's fields and methods through
     * MainActivity.this.
     */
    public class SyncTask extends AsyncTask< Void, Void, Void> { //creating Background Thread for synchronization
        //the below code will fire before initializing the AsyncTask
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The window ignores touches while the sync runs, so fields and the sign-in button
            // cannot be used again in the meantime.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // A 200 ms fade from transparent to opaque, created anew on every run.
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(200);
            progressBarHolder.setAnimation(fadeInAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
        }

        //Body of the Asynchronous task. This Function should run in the background
        @Override
        public Void doInBackground(Void... params) {
            // Waits five one-second steps, about five seconds, before any request; an interrupt
            // ends the wait early, and the sync continues anyway.
            int myProgress=0;
            while (myProgress < 5) {
                try {
                    Log.d(logTag,"Emulating some task.. Step " + myProgress);
                    TimeUnit.SECONDS.sleep(1);
                    myProgress++;
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // The first sync's requests run here, off the main thread; their messages go to it.
            SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
            // Reads the domain that Login saved just before starting this task; a missing value
            // gives null, which string concatenation turns into the host text null.
            String domain = prefs.getString("domain",null);

            BookingDataLoader dataLoader = new BookingDataLoader();

            // Same two-step connectivity test as Login. When both checks fail, every section is
            // skipped and the task still returns, so onPostExecute opens the dashboard without
            // syncing.
            if (isNetworkAvailable(MainActivity.this) || MainActivity.this.isPingReachable()) {
                // Products
                try {
                    // Each section opens its own BookerDatabaseAccess and closes its database in
                    // the finally below.
                    BookerDatabaseAccess userAccess = new BookerDatabaseAccess();
                    userAccess.open(MainActivity.this);
                    // The login id is the second field of getAllUsers split on " , ". If the
                    // string has fewer than two fields the index throws, and the catch turns that
                    // into a toast and moves on to the next section.
                    String loginId = userAccess.getAllUsers().split(" , ")[1];
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/Products&loginId=" + loginId).openConnection();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null)
                            buffer.append(line);
                        reader.close();
                        String response = buffer.toString();
                        // "ERROR" is the server's plain-text failure reply; any other body is
                        // treated as the data set.
                        if (!response.equals("ERROR")) {
                            BookingDataLoader loader = new BookingDataLoader();
                            // The whole body is compared with the cached copy, and the delete and
                            // write happen only when the two differ, so an unchanged response
                            // leaves the cache as it is.
                            if (!response.equals(loader.read(getBaseContext(), "Products"))) {
                                loader.delete(getBaseContext(), "Products");
                                loader.write(getBaseContext(), "Products", response);
                            }
                        }
                    } finally {
                        connection.disconnect();
                        userAccess.database.close();
                    }
                }
                catch (Exception ex)
                {
                    // Toasts must be shown from the main thread, so the message is posted there.
                    // Execution then continues with the next section, so one failed data set does
                    // not stop the others.
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Something Went Wrong!",Toast.LENGTH_SHORT).show());
                }
                // Areas
                try {
                    BookerDatabaseAccess userAccess = new BookerDatabaseAccess();
                    userAccess.open(getApplicationContext());
                    String loginId = userAccess.getAllUsers().split(" , ")[1];
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://" + domain + "/admin/?r=OrderBookingApp/GetAllocatedArea&loginId=" + loginId).openConnection();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null)
                            buffer.append(line);
                        reader.close();
                        String response = buffer.toString();
                        if (!response.equals("ERROR")) {
                            BookingDataLoader loader = new BookingDataLoader();
                            if (!response.equals(loader.read(getBaseContext(), "Areas"))) {
                                loader.delete(getBaseContext(), "Areas");
                                loader.write(getBaseContext(), "Areas", response);
                            }
                        }
                    } finally {
                        connection.disconnect();
                        userAccess.database.close();
                    }
                }
                catch (Exception ex)
                {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Something Went Wrong!",Toast.LENGTH_SHORT).show());
                }
                // Customers of the user's territory
                String territoryId;
                try {
                    // The territory id is looked up through BookingDataLoader after the Areas
                    // section has run; a JSONException leaves it null.
                    territoryId = dataLoader.getTerritoryId(getBaseContext());
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                    territoryId = null;
                }
                try {
                    BookerDatabaseAccess userAccess = new BookerDatabaseAccess();
                    userAccess.open(getApplicationContext());
                    String userId = userAccess.getAllUsers().split(" , ")[1];
                    // A null territory id is concatenated as the text null, so the request still
                    // goes out with TerritoryId=null.
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/GetData&TerritoryId=" + territoryId + "&userId=" + userId).openConnection();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null)
                            buffer.append(line);
                        reader.close();
                        String response = buffer.toString();
                        // This endpoint is checked against "[[]]" instead of ERROR; a reply of
                        // exactly that text leaves the cached customers untouched.
                        if (!response.equals("[[]]")) {
                            BookingDataLoader loader = new BookingDataLoader();
                            if (!response.equals(loader.read(getBaseContext(), "Customers"))) {
                                loader.delete(getBaseContext(), "Customers");
                                loader.write(getBaseContext(), "Customers", response);
                            }
                        }
                    } finally {
                        connection.disconnect();
                        userAccess.database.close();
                    }
                } catch (Exception ex) {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Something Went Wrong!",Toast.LENGTH_SHORT).show());
                }
                // Offers
                try {
                    BookerDatabaseAccess userAccess = new BookerDatabaseAccess();
                    userAccess.open(getApplicationContext());
                    // The login id is read here although the offers request does not send it
                    String loginId = userAccess.getAllUsers().split(" , ")[1];
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://" + domain + "/admin/?r=OrderBookingApp/GetOffers").openConnection();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null)
                            buffer.append(line);
                        reader.close();
                        String response = buffer.toString();
                        if (!response.equals("ERROR")) {
                            BookingDataLoader loader = new BookingDataLoader();
                            if (!response.equals(loader.read(getBaseContext(), "Offers"))) {
                                loader.delete(getBaseContext(), "Offers");
                                loader.write(getBaseContext(), "Offers", response);
                            }
                        }
                    } finally {
                        connection.disconnect();
                        userAccess.database.close();
                    }
                }
                catch (Exception ex)
                {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Something Went Wrong!",Toast.LENGTH_SHORT).show());
                }
                // Suppliers
                try {
                    BookerDatabaseAccess userAccess = new BookerDatabaseAccess();
                    userAccess.open(getApplicationContext());
                    String loginId = userAccess.getAllUsers().split(" , ")[1];
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://" + domain + "/admin/?r=OrderBookingApp/Suppliers&loginId=" + loginId).openConnection();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null)
                            buffer.append(line);
                        reader.close();
                        String response = buffer.toString();
                        if (!response.equals("ERROR")) {
                            BookingDataLoader loader = new BookingDataLoader();
                            if (!response.equals(loader.read(getBaseContext(), "Suppliers"))) {
                                loader.delete(getBaseContext(), "Suppliers");
                                loader.write(getBaseContext(), "Suppliers", response);
                            }
                        }
                    } finally {
                        connection.disconnect();
                        userAccess.database.close();
                    }
                }
                catch (Exception ex)
                {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Something Went Wrong!",Toast.LENGTH_SHORT).show());
                }
                // Customer locations
                try {
                    // Locations and settings send no login id, so these two sections do not open
                    // the user database.
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://" + domain + "/admin/?r=OrderBookingApp/GetCustomersCoordinates").openConnection();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null)
                            buffer.append(line);
                        reader.close();
                        String response = buffer.toString();
                        if (!response.equals("ERROR")) {
                            BookingDataLoader loader = new BookingDataLoader();
                            if (!response.equals(loader.read(getBaseContext(), "Locations"))) {
                                loader.delete(getBaseContext(), "Locations");
                                loader.write(getBaseContext(), "Locations", response);
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                }
                catch (Exception ex)
                {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Something Went Wrong!",Toast.LENGTH_SHORT).show());
                }
                // Settings
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/GetSettings").openConnection();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                        StringBuffer buffer = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null)
                            buffer.append(line);
                        reader.close();
                        String response = buffer.toString();
                        if (!response.equals("ERROR")) {
                            BookingDataLoader loader = new BookingDataLoader();
                            if (!response.equals(loader.read(getBaseContext(), "Settings"))) {
                                loader.delete(getBaseContext(), "Settings");
                                loader.write(getBaseContext(), "Settings", response);
                                // Only a changed settings body is shown, as raw text in a long
                                // toast; response is effectively final, so the lambda may capture
                                // it.
                                runOnUiThread(() -> Toast.makeText(MainActivity.this, response, Toast.LENGTH_LONG).show());
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                }
                catch (Exception ex)
                {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Something Went Wrong!",Toast.LENGTH_SHORT).show());
                }
            }
            // Nothing is passed to onPostExecute; each section's outcome exists only in what it
            // cached or the toast it posted.
            return null;
        }

        //the code to run after doInBackground Function is executed.
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Fades the overlay out over 200 ms, mirroring onPreExecute.
            fadeOutAnimation = new AlphaAnimation(1f, 0f);
            fadeOutAnimation.setDuration(200);
            progressBarHolder.setAnimation(fadeOutAnimation);
            Intent intent=new Intent(getApplicationContext(), Dashboard_Activity.class);
            // The extra marks this dashboard launch as the first after sign-in; the launch from
            // onCreate for an already signed-in user does not set it.
            intent.putExtra("isNavigatingFirstTime","Yes!");
            startActivity(intent);
            // Finishing removes the sign-in screen from the back stack, so pressing back on the
            // dashboard does not return here.
            MainActivity.this.finish();
            progressBarHolder.setVisibility(View.GONE);
        }
    }
}
