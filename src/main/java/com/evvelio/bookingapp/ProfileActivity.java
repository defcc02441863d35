package com.evvelio.bookingapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.BookerDatabaseAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the stored booker's name and username and loads the booker's photo.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Downloads the photo from the given URL and stores it off the main thread, then shows it, or
     * the default icon when it could not be had.
     */
    public class PhotoTask extends AsyncTask<String, Void, Bitmap>
    {
        public ImageView imageView;
        public String strBookerID;

        public PhotoTask(ImageView imageView, String strBookerID) {
            this.imageView = imageView;
            this.strBookerID = strBookerID;
        }

        @Override
        public Bitmap doInBackground(String... urlString) {
            Bitmap bitmap = null;
            URL url = null;
            try {
                url = new URL(urlString[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                // Log exception
                e.printStackTrace();
            }

            // The downloaded image is written to a file and read back. A failed download or
            // unreadable file leaves bitmap null, so the check in onPostExecute throws and its
            // catch shows the default icon.
            String path = saveBitmap(bitmap, strBookerID);
            return BitmapFactory.decodeFile(path);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            try {
                imageView.setImageBitmap(bitmap);

                if (bitmap.equals(null)) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon));
                }
            } catch (Exception e) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        BookerDatabaseAccess dba = new BookerDatabaseAccess();
        dba.open(this);

        String allUsers = dba.getAllUsers();
        dba.helper.close();
        // The user string is split on " , ". Index 1 is the id, 2 the name, 3 the username and 5 the
        // title, so at least six fields are needed. Fewer throw here, outside any catch.
        String bookingUserData[] = allUsers.split(" , ");
        String bookerName = bookingUserData[2];
        String bookerTitle = bookingUserData[5];
        String bookerUsername = bookingUserData[3];

        TextView bookerNameView = findViewById(R.id.firstname);
        bookerNameView.setText(bookerName);

        TextView bookerUsernameView = findViewById(R.id.USERNAME);
        bookerUsernameView.setText(bookerUsername);

        String strBookerID = bookingUserData[1];

        ImageView imageView = findViewById(R.id.userImage);
        // The photo is requested by booker ID from the logged-in domain, off the main thread.
        String domain = getSharedPreferences("com.evvelio.bookingapp", MODE_PRIVATE).getString("domain", null);
        final String urlString = "https://" + domain + "/admin/indexyii.php?r=OrderBookingApp/RedirectToImage&bookerID=" + strBookerID;
        new PhotoTask(imageView, bookingUserData[1]).execute(urlString);
    }

    /**
     * Writes to "booker<id>.jpg" in the app's private files folder and replaces any earlier file.
     * The data is PNG, which ignores the quality value 90. The path is returned even if writing
     * failed.
     */
    public final String saveBitmap(Bitmap bm, String strBookerID) {

        //Where to store the bitmap locally
        File dir = getFilesDir();
        File file = new File(dir, "booker" + strBookerID +  ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);

        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }
}
