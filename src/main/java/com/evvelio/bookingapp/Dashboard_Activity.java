/*
 * Dashboard screen whose click handlers open the app's other screens, sync data with the server,
 * and log out. Every request URL is built from the "domain" preference, and most of them also use
 * the login id, which is the second " , " field of the stored user record. Sync runs DataSyncTask.
 * It first downloads reference data into BookingDataLoader under named keys, rewriting a key only
 * when the response has changed. It then uploads the locally stored orders one row at a time, all
 * joined under the order id returned for the first row. onCreate either requests location and
 * phone permissions or starts ServiceBackground.
 */
package com.evvelio.bookingapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.SimpleDateFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.BookingDataLoader;
import app.booking.BookerDatabaseAccess;
import app.booking.BookerDbHelper;
import app.booking.UrlRequestTask;
import app.common.util.error.ErrorReporter;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Dashboard screen. Every handler reads and writes the same preferences file,
 * "com.evvelio.bookingapp", which holds the server domain and the attendance flag.
 */
public class Dashboard_Activity extends AppCompatActivity {

  /**
   * Logout stops the background service, opens MainActivity and tries to record the attendance end
   * time. It then clears all preferences, deletes every row from Orders and Users, and finishes
   * this screen.
   */
  public void LogoutOnClick(View view){
    // MainActivity is started before the attendance request and the clean-up. The clean-up below
    // runs whether or not the attendance block succeeds, because its catch only reports the error.
    Intent i = new Intent(this, MainActivity.class);
    stopService(new Intent(this, ServiceBackground.class));
    startActivity(i);
    // ATTENDANCE END HOUR
    try
    {
      SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
      Calendar c = Calendar.getInstance();
      // The hour and the minute are formatted separately as 24-hour, two-digit strings, so 14:05
      // is sent as endHour=14 and endMin=05.
      final SimpleDateFormat df = new SimpleDateFormat("HH");
      final SimpleDateFormat df2 = new SimpleDateFormat("mm");
      String formattedHour = df.format(c.getTime());
      String formattedMins = df2.format(c.getTime());
      // The end time is sent only when the attendance flag is true. If the key was never written,
      // it defaults to false and nothing is sent.
      boolean isStarted = prefs.getBoolean("isAttendanceStarted", false);
      if (isStarted)
      {
        BookerDatabaseAccess db = new BookerDatabaseAccess();
        db.open(this);
        // The user record is split on " , ", and the second field is the login id. Any failure is
        // passed to ErrorReporter below.
        String loginId = db.getAllUsers().split(" , ")[1];

        String domain = prefs.getString("domain", null);
        // The request is a GET, with the login id and the end time passed only as query
        // parameters.
        URL url = new URL("https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/SetAttendance&loginId=" + loginId + "&endHour=" + formattedHour +"&endMin="+formattedMins);
        // result is a one-element array so that UrlRequestTask can write the response into it from
        // the executor thread. Until that happens it holds "".
        final String[] result = {""};
        // The ping runs first. Only if it fails is the active network info checked, and the
        // request is sent if either check succeeds. If neither does, no request is made.
        boolean pingReachable = hasInternetConnection();
        if (!pingReachable)
        {
          boolean hasActiveNetwork = false;
          try
          {
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null)
              hasActiveNetwork = true;
          }
          catch (Exception exception)
          {
          }
          if (hasActiveNetwork){
            // The single-thread executor runs one UrlRequestTask. shutdown() lets that task finish
            // but refuses new ones, and it does not wait for the task to complete.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new UrlRequestTask(this,url,result));
            executor.shutdown();
          }
        } else {
          ExecutorService executor = Executors.newSingleThreadExecutor();
          executor.submit(new UrlRequestTask(this,url,result));
          executor.shutdown();
        }
        // The toast appears only when result[0] is exactly "1". Any other content, including the
        // initial "", shows nothing.
        if (result[0].equals("1")) {
          Toast.makeText(getApplicationContext(), "Attendance ended at " + formattedHour, Toast.LENGTH_LONG).show();
        }
      }
    }
    catch(Exception e){
      // A failure anywhere in the attendance block is reported here, and logout carries on. An
      // example is an ArrayIndexOutOfBoundsException when the user record has no second field.
      ErrorReporter.report(e, getApplicationContext(), Toast.LENGTH_LONG);
    }

    SharedPreferences preferences =
            getSharedPreferences("com.evvelio.bookingapp", Context.MODE_PRIVATE);
    SharedPreferences.Editor preferencesEditor = preferences.edit();
    // clear() removes every key, including "domain" and "isAttendanceStarted". apply() writes the
    // change asynchronously.
    preferencesEditor.clear();
    preferencesEditor.apply();

    // Both tables are emptied with raw SQL through a new helper instance. Because the preferences
    // are already cleared, the next login starts with no domain, orders or users.
    BookerDbHelper dbHelper = new BookerDbHelper(getApplicationContext());
    SQLiteDatabase database = dbHelper.getWritableDatabase();
    database.execSQL(" DELETE FROM Orders");
    database.execSQL(" DELETE FROM Users");

    finish();
  }

  /**
   * Starts a sync when either an active network exists or the ping succeeds. Because ||
   * short-circuits, the ping runs only when no active network is reported.
   */
  public void SyncOnClick(View view){
    boolean has_active_network = false;
    try {
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      has_active_network = activeNetwork != null;
    }catch(Exception ignored){}
    try {
      if (has_active_network || hasInternetConnection()) {
        new DataSyncTask(this).execute();
      } else {
        // Shown when neither check succeeds. No task is started in that case.
        Snackbar.make(view, "No Internet Connection!", Snackbar.LENGTH_SHORT).show();
      }
    }
    catch(Exception e){
      // Any exception from creating or executing the task is shown as its message followed by its
      // cause.
      Toast.makeText(this, e.getMessage()+"\n"+e.getCause(), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * All of the sync work runs in doInBackground, off the main thread; its messages are shown on the
   * main thread, and onPostExecute closes the progress dialog.
   */
  public class DataSyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute, so it
     * stays visible for the whole of doInBackground.
     */
    public ProgressDialog progressDialog;
    /**
     * This loader is shared by fetchAllocatedAreas, fetchOffers, fetchProducts and doInBackground.
     * The other fetchers create their own.
     */
    public BookingDataLoader storage = new BookingDataLoader();

    public DataSyncTask(Dashboard_Activity activity) {
      progressDialog= new ProgressDialog(activity);
    }

    @Override
    public void onPreExecute() {
      // This message stays up while the reference-data downloads run as well, not only during the
      // order upload.
      progressDialog.setMessage("Sending orders to the web, Please wait...");
      progressDialog.show();
    }

    /**
     * Posts urlParam as the request body. Returns the response with its lines joined, or null on
     * any failure.
     */
    public final String uploadOrder(String domain,String urlParam) {
      // Declared outside the try so that the finally block can disconnect after any failure,
      // including one thrown after the connection opened.
      HttpURLConnection urlConnection = null;
      try {
        URL url = new URL("https://"+domain+"/admin/indexyii.php?r=OrderBookingApp/UploadOrderToLive");
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        // setDoOutput(true) is needed before writing a request body. The body is written exactly
        // as given, and the callers' strings begin with "&".
        urlConnection.setDoOutput(true);

        OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(urlParam);
        writer.flush();
        writer.close();
        os.close();
        // A failure while reading the response also returns null. For example, an HTTP error
        // status makes getInputStream throw an IOException, so the caller treats it as not sent.
        try{
          InputStream in = new BufferedInputStream(urlConnection.getInputStream());
          BufferedReader reader = new BufferedReader(new InputStreamReader(in));
          StringBuffer buffer = new StringBuffer();
          String inputLine = "";
          // readLine drops line breaks, so a body of "57\n" is returned as "57". doInBackground
          // depends on this when it reuses the answer as an order id.
          while ((inputLine = reader.readLine()) != null)
            buffer.append(inputLine);
          reader.close();
          return buffer.toString();
        }
        catch(Exception e){
          return null;
        }
      }catch(Exception e) {
        return null;
      } finally {
        if (urlConnection != null) urlConnection.disconnect();
      }
    }

    /**
     * Fetches the customers for one territory and stores them under "Customers". Every exception
     * is swallowed, so on failure the previously stored value stays in place.
     */
    public final void fetchCustomers(String territoryId){
      try{
        SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
        String domain = prefs.getString("domain", null);
        URL url = new URL("https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/GetData&TerritoryId="+territoryId);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
          InputStream in = new BufferedInputStream(urlConnection.getInputStream());
          BufferedReader reader = new BufferedReader(new InputStreamReader(in));
          StringBuffer buffer = new StringBuffer();
          String inputLine = "";
          while ((inputLine = reader.readLine()) != null)
            buffer.append(inputLine);
          reader.close();
          String val = buffer.toString();
          // A body of "[[]]" is treated as "no customers" and leaves the stored value untouched
          // instead of overwriting it with an empty list.
          if (!val.equals("[[]]")) {
            // store the response when it differs from the stored value
            BookingDataLoader storage = new BookingDataLoader();
            // The response is compared with the stored value so that an unchanged list is not
            // rewritten. On a change, the key is deleted and then written again.
            if (!val.equals(storage.read(getBaseContext(), "Customers"))) {
              storage.delete(getBaseContext(), "Customers");
              storage.write(getBaseContext(), "Customers", val);
            }
          }
        } finally {
          urlConnection.disconnect();
        }
      } catch (Exception e) {

      }
    }

    /**
     * Uses the /admin/ route, not indexyii.php, and stores under "Locations". A body of "ERROR"
     * leaves the old value in place.
     */
    public final void fetchCustomerCoordinates(){
      try{
        SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
        String domain = prefs.getString("domain", null);
        URL url = new URL("https://" + domain + "/admin/?r=OrderBookingApp/GetCustomersCoordinates");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
          InputStream in = new BufferedInputStream(urlConnection.getInputStream());
          BufferedReader reader = new BufferedReader(new InputStreamReader(in));
          StringBuffer buffer = new StringBuffer();
          String inputLine = "";
          while ((inputLine = reader.readLine()) != null)
            buffer.append(inputLine);
          reader.close();
          String val = buffer.toString();
          if (!val.equals("ERROR")) {
            // store the response when it differs from the stored value
            BookingDataLoader storage = new BookingDataLoader();
            if(!val.equals(storage.read(getBaseContext(),"Locations"))){
              storage.delete(getBaseContext(),"Locations");
              storage.write(getBaseContext(),"Locations",val);
            }
          }
        } finally {
          urlConnection.disconnect();
        }
      } catch (Exception ignored) {}
    }

    /**
     * Needs the login id, so it opens the local database first. The finally block releases both
     * the connection and the database helper.
     */
    public final void fetchAllocatedAreas(){
      try {
        SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
        String domain = prefs.getString("domain", null);
        BookerDatabaseAccess db = new BookerDatabaseAccess();
        db.open(getApplicationContext());
        String loginId = db.getAllUsers().split(" , ")[1];

        URL url = new URL("https://"+domain+"/admin/?r=OrderBookingApp/GetAllocatedArea&loginId="+loginId);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try{
          InputStream in = new BufferedInputStream(urlConnection.getInputStream());
          BufferedReader reader = new BufferedReader(new InputStreamReader(in));
          StringBuffer buffer = new StringBuffer();
          String inputLine = "";
          while ((inputLine = reader.readLine()) != null)
            buffer.append(inputLine);
          reader.close();
          String result =  buffer.toString() ;
          // Written only when the body is not "ERROR" and differs from the stored "Areas" value.
          // This uses the task's shared storage field.
          if(!result.equals("ERROR") && !result.equals(storage.read(getBaseContext(),"Areas"))){
            storage.delete(getBaseContext(),"Areas");
            storage.write(getBaseContext(),"Areas",result);
          }

        }
        finally {
          urlConnection.disconnect();
          db.helper.close();
        }
      }
      catch(Exception ignored){
      }
    }

    /**
     * Stores the offer list under "Offers", following the same rules and using the same shared
     * storage field as fetchAllocatedAreas.
     */
    public final void fetchOffers(){
      try{
        SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
        String domain = prefs.getString("domain", null);
        URL url = new URL("https://"+domain+"/admin/?r=OrderBookingApp/GetOffers");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try{
          InputStream in = new BufferedInputStream(urlConnection.getInputStream());
          BufferedReader reader = new BufferedReader(new InputStreamReader(in));
          StringBuffer buffer = new StringBuffer();
          String inputLine = "";
          while ((inputLine = reader.readLine()) != null)
            buffer.append(inputLine);
          reader.close();
          String result =  buffer.toString() ;

          if(!result.equals("ERROR") && !result.equals(storage.read(getBaseContext(),"Offers"))){
            storage.delete(getBaseContext(),"Offers");
            storage.write(getBaseContext(),"Offers",result);
          }
        }
        finally {
          urlConnection.disconnect();
        }
      }
      catch(Exception ignored){
      }
    }

    /**
     * Only IOException and its subtype are caught, and the subtype's catch must come first for the
     * code to compile. Any other exception escapes to doInBackground's outer catch, which skips
     * fetchOffers and the order upload.
     */
    public final void fetchProducts(){
      HttpURLConnection urlConnection = null;
      try{
        SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
        String domain = prefs.getString("domain", null);

        BookerDatabaseAccess db = new BookerDatabaseAccess();
        db.open(getApplicationContext());
        String loginId = db.getAllUsers().split(" , ")[1];

        URL url = new URL("https://"+domain+"/admin/indexyii.php?r=OrderBookingApp/Products&loginId="+loginId);

        urlConnection = (HttpURLConnection) url.openConnection();
        try{
          InputStream in = new BufferedInputStream(urlConnection.getInputStream());
          BufferedReader reader = new BufferedReader(new InputStreamReader(in));
          StringBuffer buffer = new StringBuffer();
          String inputLine = "";
          while ((inputLine = reader.readLine()) != null)
            buffer.append(inputLine);
          reader.close();
          String result =  buffer.toString() ;

          // The stored "Products" value is replaced only when the body is not "ERROR" and has
          // changed.
          if(!result.equals("ERROR") && !result.equals(storage.read(getBaseContext(),"Products"))){
            storage.delete(getBaseContext(),"Products");
            storage.write(getBaseContext(),"Products",result);
          }

        } catch (IOException e) {
          e.printStackTrace();
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        urlConnection.disconnect();
      }
    }

    /**
     * doInBackground calls this only on API level 26 and above. Errors are printed to standard
     * output and do not stop the sync.
     */
    public final void fetchSuppliers(){
      try{
        SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
        String domain = prefs.getString("domain", null);

        BookerDatabaseAccess db = new BookerDatabaseAccess();
        db.open(getApplicationContext());
        String loginId = db.getAllUsers().split(" , ")[1];

        URL url = new URL("https://"+domain+"/admin/?r=OrderBookingApp/Suppliers&loginId="+loginId);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try{
          InputStream in = new BufferedInputStream(urlConnection.getInputStream());
          BufferedReader reader = new BufferedReader(new InputStreamReader(in));
          StringBuffer buffer = new StringBuffer();
          String inputLine = "";
          while ((inputLine = reader.readLine()) != null)
            buffer.append(inputLine);
          reader.close();
          String result =  buffer.toString() ;

          if(!result.equals("ERROR")) {
            BookingDataLoader storage = new BookingDataLoader();
            if (!result.equals(storage.read(getBaseContext(),"Suppliers"))) {
              storage.delete(getBaseContext(),"Suppliers");
              storage.write(getBaseContext(),"Suppliers",result);
            }
          }
        } finally {
          urlConnection.disconnect();
          db.helper.close();
        }
      }
      catch(Exception e){
        System.out.println(e.getMessage());
      }
    }

    /**
     * Stores server settings under "Settings". When they change, the whole new response is shown
     * as a toast. Toasts go through runOnUiThread because this runs on the task's background
     * thread.
     */
    public final void fetchSettings(){

      try{
        SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
        String domain = prefs.getString("domain", null);
        URL url = new URL("https://"+domain+"/admin/indexyii.php?r=OrderBookingApp/GetSettings");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try{
          InputStream in = new BufferedInputStream(urlConnection.getInputStream());
          BufferedReader reader = new BufferedReader(new InputStreamReader(in));
          StringBuffer buffer = new StringBuffer();
          String inputLine = "";
          while ((inputLine = reader.readLine()) != null)
            buffer.append(inputLine);
          reader.close();
          String result =  buffer.toString() ;

          if(!result.equals("ERROR")) {
            BookingDataLoader storage = new BookingDataLoader();
            if (!result.equals(storage.read(getBaseContext(),"Settings"))) {
              storage.delete(getBaseContext(), "Settings");
              storage.write(getBaseContext(), "Settings", result);
              runOnUiThread(() -> Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show());
            }
          }
        }
        finally {
          urlConnection.disconnect();
        }
      }
      catch (Exception e){
        // Any failure, whether network, URL or storage, shows one generic toast, and the sync goes
        // on with the next step.
        runOnUiThread(() -> Toast.makeText(getApplicationContext(),"Something Went Wrong!",Toast.LENGTH_SHORT).show());
      }
    }

    @Override
    public Void doInBackground(Void... params) {
      try {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
          fetchSuppliers();
        }

        String cityId="";
        try {
          // If the territory id cannot be parsed, cityId stays "" and customers are requested with
          // an empty TerritoryId.
          cityId =storage.getTerritoryId(getBaseContext());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        fetchCustomers(cityId);
        fetchAllocatedAreas();
        fetchCustomerCoordinates();
        fetchSettings();
        fetchProducts();
        fetchOffers();

        BookerDatabaseAccess db = new BookerDatabaseAccess();
        db.open(getApplicationContext());
        String[] values = db.getAllUsers().split(" , ");
        String loginId = values[1];

        // Orders come back as newline-separated rows. Splitting "" gives one empty element, so an
        // empty first element means there are no orders to send.
        String[] orders = db.getAllOrders().split("\n");
        db.helper.close();

        if (!orders[0].equals("")) {
          String tempOrderId = "";
          boolean allSent = true;
          BookerDbHelper dbHelper = new BookerDbHelper(getApplicationContext());
          SQLiteDatabase database = dbHelper.getWritableDatabase();
          int len = orders.length;
          for (int i = 0; i < len; i++) {
            String order = orders[i];
            try {
              // Fields 0, 2, 3 and 5 are used as customer, given-by, product and quantity. A row
              // with fewer than six fields throws; the error is printed and the loop moves to the
              // next row.
              String[] order_details = order.split(" , ");
              String customerId = order_details[0];
              String orderGivenBy = order_details[2];
              // "&" would split the form body, so it becomes " AND " only in the uploaded value.
              // The delete below uses the unchanged orderGivenBy so that it matches the stored
              // row.
              String orderBy = orderGivenBy.replace("&", " AND ");
              String productId = order_details[3];
              String quantity = order_details[5];

              // The first sent row's upload response is kept as the order id. Every later row sends
              // it back as orders_id, so all rows join that one order. A row the upload fails for
              // (null) or the server rejects ("ERROR") stays stored for the next sync; a sent one is
              // deleted.
              String answer;
              // The first row is sent without orders_id. Once tempOrderId holds an answer, every
              // later row carries it.
              if (tempOrderId.equals("")) {
                // First order Case
                SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
                String domain = prefs.getString("domain", null);
                answer = uploadOrder(domain,
                        "&userId=" + loginId + "&orderBy=" + orderBy + "&customers_id=" +
                                customerId + "&products_id=" + productId + "&products_qty=" + quantity);
              } else {
                // Other than first order
                SharedPreferences prefs = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE);
                String domain = prefs.getString("domain", null);
                answer = uploadOrder(domain,
                        "&userId=" + loginId + "&orderBy=" + orderBy +"&customers_id=" +
                                customerId + "&products_id=" + productId +"&products_qty=" + quantity
                                + "&orders_id=" + tempOrderId);
              }
              // null means the request or the read failed, and "ERROR" is the server's rejection.
              // Both clear allSent, which later decides the summary toast.
              if (answer == null || answer.equals("ERROR")) {
                allSent = false;
              } else {
                // Only the first successful answer is kept. For example, if the first row returns
                // "57", every following row sends &orders_id=57.
                if (tempOrderId.equals("")) tempOrderId = answer;
                // All four stored values must match. Identical duplicate rows are therefore all
                // deleted together by one successful upload.
                database.delete("Orders", "PurchaserID=? AND OrderedProduct_ID=? AND OrderGivenBy=? AND ProductsQty=?",
                        new String[] {customerId, productId, orderGivenBy, quantity});
              }
            } catch (Exception e) {
              System.out.println(order);
              System.out.println(e.getMessage());
            }
          }
          // The local Orders table is emptied once every row has been tried, unless an upload
          // failed; then the rows not sent stay for the next sync.
          if (allSent) {
            // Any rows still present are removed, and the app's cache directory is cleared before
            // the success toast is shown.
            database.execSQL(" DELETE FROM Orders");
            clearCache(getApplicationContext());
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Orders Sent Successfully!", Toast.LENGTH_SHORT).show());
          } else {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Orders could not be sent! Please try again later!", Toast.LENGTH_SHORT).show());
          }
          // Closes the helper used for the deletes. The earlier BookerDatabaseAccess helper was
          // already closed once the orders had been read.
          dbHelper.close();

        } else {
          // Even with no orders to send, the cache directory is cleared, because the downloads
          // above have already run.
          clearCache(getApplicationContext());
          runOnUiThread(() -> Toast.makeText(getApplicationContext(), "No Orders found!", Toast.LENGTH_SHORT).show());
        }
      } catch (Exception e) {
        // Reached when reading the user or order records fails, for example when the user record
        // has no second field. In that case nothing is uploaded.
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.getMessage()+"\n"+e.getCause(), Toast.LENGTH_LONG).show());
      }
      return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
      // Dismisses the dialog only if it is still showing, which avoids dismissing a dialog that is
      // already closed.
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
  }

  /**
   * Deletes depth-first, because File.delete fails on a directory that is not empty. The first
   * child that cannot be deleted stops the walk and returns false, leaving the rest in place. A
   * null or nonexistent path returns false.
   */
  public static boolean deleteRecursive(File fileOrDirectory) {
    if(fileOrDirectory!=null)
    {
      if (fileOrDirectory.isDirectory())
      {
        for (String child : fileOrDirectory.list())
        {
          boolean val = deleteRecursive(new File(fileOrDirectory, child));
          if(!val)
          {
            return false;
          }
        }
        return fileOrDirectory.delete();
      }
      if(fileOrDirectory.isFile())
      {
        return fileOrDirectory.delete();
      }
    }
    return false;
  }

  /**
   * Deletes the cache directory's contents and then the directory itself. The boolean result is
   * ignored, and exceptions are only printed.
   */
  public static void clearCache(Context context) {
    try {
      File dir = context.getCacheDir();
      deleteRecursive(dir);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stays null until onCreate assigns this. The permission request uses it as its target.
   */
  public Activity activity =null;
  public Dashboard_Activity() {
    new Handler();
    activity =null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      setContentView(R.layout.activity_dashboard_);
      activity = this;
      // Permissions are requested only when none of the four checked permissions is granted, and
      // the service starts once the answer grants one (onRequestPermissionsResult). If any one is
      // granted, the service is started instead.
      if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
              ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
              ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PRECISE_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
              ContextCompat.checkSelfPermission(this, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
        // Uses request code 1, but onRequestPermissionsResult does not check the code. This list
        // asks for more permissions than the four checked above.
        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.ACCESS_MEDIA_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PRECISE_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE"}, 1);
      } else {
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The Settings.Secure.ANDROID_ID value is passed to ServiceBackground under the extra key
        // "IMEI".
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent(getApplicationContext(), ServiceBackground.class);
        intent.putExtra("IMEI", deviceId);
        startService(intent);
      }
      // permitAll() lets the main thread open network connections.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
    }catch(Exception e){

      // Any failure during setup, including inflating the layout, is shown as a toast with the
      // exception message.
      Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    for (int grantResult : grantResults) {
      if (grantResult == PackageManager.PERMISSION_GRANTED) {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        startService(new Intent(getApplicationContext(), ServiceBackground.class).putExtra("IMEI", deviceId));
        return;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // The app moves to the background instead of finishing, so back never returns to the previous
    // screen. Only logout finishes this activity.
    moveTaskToBack(true);
  }

  /**
   * Opens SupplierActivity. If starting it throws, a snackbar is shown instead.
   */
  public void ProductInfoOnClick(View view)
  {
    Intent newActivityIntent;
    try
    {
      newActivityIntent = new Intent(this, SupplierActivity.class);
      startActivity(newActivityIntent);
    }
    catch(Exception e){
      Snackbar.make(view, "Something Went Wrong!", Snackbar.LENGTH_SHORT).show();
    }
  }

  /**
   * Areas can be visited only after attendance has started and when stored areas exist. An empty
   * string from fetchAreas means that no areas have been downloaded yet.
   */
  public void VisitShopOnClick(View view){
    boolean attendance_started = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE).getBoolean("isAttendanceStarted", false);
    if (attendance_started) {
      BookingDataLoader storage = new BookingDataLoader();
      if(!storage.fetchAreas(getBaseContext()).equals("")) {
        startActivity(new Intent(getApplicationContext(), AreaActivity.class));
      }
      else {
        Snackbar.make(view, "No orders Now... Please check again later!",Snackbar.LENGTH_SHORT).show();
      }
    }
    else {
      Snackbar.make(view, "Please START attendance first!",Snackbar.LENGTH_SHORT).show();
    }
  }

  public void DigitalPassOnClick(View view){
    Toast.makeText(getApplicationContext(), "Coming Soon!",Toast.LENGTH_SHORT).show();
  }

  public void ShopCensusOnClick(View view){
    startActivity(new Intent(getApplicationContext(), ShopCensus_Activity.class));
  }

  public void ProfileOnClick(View view){
    startActivity(new Intent(this, ProfileActivity.class));
  }

  public void PromotionsOnClick(View view){
    startActivity(new Intent(this, OffersActivity.class));
  }

  public void TimeStampOnClick(View view){
    startActivity(new Intent(this, TimeStampActivity.class));
  }

  public void MonthlySalesOnClick(View view){
    startActivity(new Intent(this, MonthlySalesActivity.class));
  }

  /**
   * Runs one ping as a child process and blocks until it exits. An exit code of 0 means reachable.
   * Any exception, such as the command being unavailable or the wait being interrupted, returns
   * false.
   */
  public boolean hasInternetConnection(){
    try {
      Process ipProcess = Runtime.getRuntime().exec("ping -c 1 google.com");
      int exitValue = ipProcess.waitFor();
      return (exitValue == 0);
    } catch (Exception e) {}
    return false;
  }

}
