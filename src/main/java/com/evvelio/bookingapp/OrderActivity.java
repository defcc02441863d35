/*
 * Screen for one shop, named by the "shopName" extra, that lists the shop's stored orders and
 * offers actions on it. onCreate resolves the name to a customer id through BookingDataLoader,
 * fills the list from the local booker database and starts a last-location lookup. The lookup's
 * listener stores the coordinates in the location field, and TagLocationOnClick reads them to send
 * a tag request through TagLocationTask. The order, sales-history and no-sale handlers each
 * resolve the same id again and pass it, with the shop name, to the next screen.
 */
package com.evvelio.bookingapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.booking.BookerDatabaseAccess;
import app.booking.BookingDataLoader;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class OrderActivity extends AppCompatActivity
{
    /**
     * Backs the order list; built in onCreate from the database rows.
     */
    public ArrayAdapter customerAdapter;
    /**
     * Last known position, written only by the location success listener; it stays null until a
     * non-null location arrives.
     */
    public LatLng location;
    /**
     * Request code sent along with the location permission request.
     */
    public int permissionRequestCode = 1;

    /**
     * Opens the dashboard and finishes, which removes this shop screen from the back stack.
     */
    public void ExitShopOnClick(View view)
    {
        Intent intent = new Intent(this, Dashboard_Activity.class);
        startActivity(intent);
        finish();
    }

    public void TagLocationOnClick(View view) throws JSONException
    {
        TextView shopNameText = findViewById(R.id.ShopNameTxt);
        BookingDataLoader bookingDataLoader = new BookingDataLoader();

        // This only starts an asynchronous lookup, so the coordinates read next come from an
        // earlier result, such as the lookup started in onCreate. Until one has arrived, location
        // is null and nothing is sent.
        fetchLastLocation();
        if (location == null)
        {
            Snackbar.make(view, "Location not found yet, please try again", Snackbar.LENGTH_SHORT).show();
            return;
        }
        double longitude = location.longitude;
        double latitude = location.latitude;

        String shopName = shopNameText.getText().toString();
        String CustomerId = bookingDataLoader.lookupCustomerId(getBaseContext(), shopName);

        // The coordinates and id are copied into the task now, so later location updates do not
        // change this request.
        new TagLocationTask(view, latitude, longitude, CustomerId).execute();
    }

    /**
     * Checks the connection and sends the tag request in doInBackground, off the main thread;
     * onPostExecute shows the resulting message.
     */
    public class TagLocationTask extends AsyncTask<Void, Void, String>
    {
        /**
         * View used as the snackbar anchor when the result is shown.
         */
        public View view;
        public double latitude;
        public double longitude;
        public String CustomerId;

        public TagLocationTask(View view, double latitude, double longitude, String CustomerId)
        {
            this.view = view;
            this.latitude = latitude;
            this.longitude = longitude;
            this.CustomerId = CustomerId;
        }

        @Override
        public String doInBackground(Void... params)
        {
            // Check for an active network connection.
            boolean connected = false;
            try
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Any active network counts, whether or not it can reach the server; a thrown
                // exception leaves connected false.
                connected = networkInfo != null ;
            }
            catch (Exception e){}

            // Fall back to pinging a public host
            if (!connected)
            {
                boolean temp = false;
                try {
                    // Exit status 0 means a reply came back; waitFor blocks this background
                    // thread, and any exception, including a ping that cannot run, leaves the
                    // result false.
                    Process p1 = Runtime.getRuntime().exec("ping -c 1 google.com");
                    int returnVal = p1.waitFor();
                    temp = (returnVal==0);
                } catch (Exception e) {}
                connected = temp;
            }

            // if No internet connection then give the message to display and exit
            if (!connected)
            {
                return "Active internet connection is required for tagging location";
            }


            try
            {
                // Read shared preferences to get domain name
                SharedPreferences sharedPref = getSharedPreferences("com.evvelio.bookingapp",Context.MODE_PRIVATE);
                // Returns null when no domain has been stored.
                String domain = sharedPref.getString("domain",null);

                // Read current login user info
                BookerDatabaseAccess db = new BookerDatabaseAccess();
                db.open(getApplicationContext());
                String loginUser = db.getAllUsers();
                db.helper.close();
                // getAllUsers returns fields joined by " , ", and the booker id is the second one,
                // so "name , 42" gives "42"; a string with no separator throws and ends in the
                // generic message.
                String bookerId = loginUser.split(" , ")[1];

                // Double values are appended with Java's default formatting, such as 31.5 for a
                // latitude.
                String urlString = "https://"+domain+"/admin/?r=OrderBookingApp/GetTaggedLocation&lat="+latitude+"&lng="+longitude+"&customerId="+CustomerId+"&bookerID="+bookerId;

                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                    StringBuffer response = new StringBuffer();
                    String line;
                    // Lines are joined without their line breaks, so a body of "-1" followed by a
                    // newline still compares equal to "-1".
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    br.close();

                    String resultMessage;
                    // The server answers "-1" for an existing tag; any other body is treated as
                    // success.
                    if (response.toString().equals("-1"))
                        resultMessage = "Location is already tagged!";
                    else
                        resultMessage = "Location Tagged!";

                    return resultMessage;
                }

                finally
                {
                    // Runs whether or not reading succeeded, closing the connection.
                    connection.disconnect();
                }

            } catch (Exception e)
            {
                // URL, network and read failures all end in this one message.
                return "Something Went Wrong!";
            }
        }

        @Override
        public void onPostExecute(String resultMessage)
        {
            // Runs on the UI thread with whichever message doInBackground returned.
            Snackbar.make(view, resultMessage, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void CustomerVerficationOnClick(View view)
    {
        Toast.makeText(getApplicationContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
    }

    public void ProductInfoOnClick(View view)
    {
        Toast.makeText(getApplicationContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the shop name and its looked-up id to OrderForm under the ShopName and ShopId keys.
     */
    public void TakeOrderOnClick(View view) throws JSONException
    {
        TextView shopNameText = findViewById(R.id.ShopNameTxt);
        Intent intent = new Intent(getApplicationContext(), OrderForm.class);
        BookingDataLoader bookingDataLoader = new BookingDataLoader();

        String shopName = shopNameText.getText().toString();
        String CustomerId = bookingDataLoader.lookupCustomerId(getBaseContext(), shopName);

        intent.putExtra("ShopName", shopNameText.getText().toString());
        intent.putExtra("ShopId",CustomerId);


        startActivity(intent);
    }

    /**
     * Does the same lookup and sets the same extras as TakeOrderOnClick, but opens SalesHistory.
     */
    public void SalesHistoryOnClick(View view) throws JSONException
    {
        TextView shopNameText = findViewById(R.id.ShopNameTxt);
        Intent intent = new Intent(getApplicationContext(), SalesHistory.class);
        BookingDataLoader bookingDataLoader = new BookingDataLoader();

        String shopName = shopNameText.getText().toString();
        String CustomerId = bookingDataLoader.lookupCustomerId(getBaseContext(), shopName);

        intent.putExtra("ShopName", shopNameText.getText().toString());
        intent.putExtra("ShopId",CustomerId);

        startActivity(intent);
    }

    /**
     * Does the same lookup and sets the same extras, but opens RemoveNoSaleActivity.
     */
    public void RemoveNoSaleOnClick(View view) throws JSONException
    {
        TextView shopNameText = findViewById(R.id.ShopNameTxt);
        Intent intent = new Intent(getApplicationContext(), RemoveNoSaleActivity.class);
        BookingDataLoader bookingDataLoader = new BookingDataLoader();

        String shopName = shopNameText.getText().toString();
        String CustomerId = bookingDataLoader.lookupCustomerId(getBaseContext(),shopName);

        intent.putExtra("ShopName", shopNameText.getText().toString());
        intent.putExtra("ShopId", CustomerId);



        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must come before the content view is set, which is why it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // activity-level method call
        getSupportActionBar().hide();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // Read under the lower-case key "shopName"; the name is shown and then used to find the
        // customer id.
        String shopName = getIntent().getStringExtra("shopName");

        TextView shopNameText = findViewById(R.id.ShopNameTxt);
        shopNameText.setText(shopName);

        // Filling Customer List View
        try
        {
            String orders = "";

            // Fetching and reading db data
            BookerDatabaseAccess db = new BookerDatabaseAccess();


            db.open(getApplicationContext());
            BookingDataLoader bookingDataLoader = new BookingDataLoader();
            String CustomerId = bookingDataLoader.lookupCustomerId(getBaseContext(),shopName);
            // Orders come back as one string joined by " , ", and each piece becomes one list row,
            // so "A , B" gives two rows.
            orders = db.getOrdersByPurchaser(CustomerId);
            db.helper.close();
            String[] customerArray = orders.split(" , ");
            // Uses activity_list as the row layout, with the customersName view as the text
            // target.
            customerAdapter = new ArrayAdapter(OrderActivity.this.getApplicationContext(), R.layout.activity_list, R.id.customersName, customerArray);
            ListView customerListView = findViewById(R.id.customerList);
            customerListView.setAdapter(customerAdapter);


        } catch (Exception e)
        {
            // Any database or lookup failure leaves the list unfilled and shows a short toast; the
            // location lookup below still runs.
            Toast.makeText(OrderActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
        }

        // Starts the first lookup early so a position may be ready before the tag button is
        // pressed.
        fetchLastLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows a message passed in the starting intent, checked each time the activity starts.
        String message = getIntent().getStringExtra("OrderFormMessage");
        if (message != null)
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void fetchLastLocation()
    {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Ask for location permissions when neither fine nor coarse access is granted
        if (ContextCompat.checkSelfPermission(OrderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(OrderActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Asked for only when neither fine nor coarse access is granted; the request is
            // asynchronous, and getLastLocation below runs without waiting for the answer.
            String  []permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    Manifest.permission.ACCESS_MEDIA_LOCATION};

            ActivityCompat.requestPermissions(this,permissions, permissionRequestCode);
        }



        // getLastLocation can succeed with a null location, and that case leaves the field
        // unchanged.
        Task<Location> locationTask = fusedLocationProviderClient.getLastLocation();
        locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

                if (location != null) {
                    // Keep the last known position for location tagging.
                    OrderActivity.this.location = new LatLng(location.getLatitude(), location.getLongitude());
                }

            }
        });

        locationTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                // A failure is shown as a toast with the exception's message and also printed.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }
        });
    }
}
