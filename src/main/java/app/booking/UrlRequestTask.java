/*
 * run() performs the request on whichever thread calls it. Callers call run() directly and read
 * result[0] afterwards, because run() returns nothing.
 */
package app.booking;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests the URL and puts the answer's text, its lines joined, into result[0]. A failed request
 * leaves result[0] as it was.
 */
public class UrlRequestTask implements Runnable {
    public final Context context;
    public final URL url;
    public final String[] result;

    public UrlRequestTask(Context context, URL url, String[] result) {
        this.context = context;
        this.url = url;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // getInputStream throws for an error status, so such an answer also leaves result[0]
            // unchanged. The reader decodes with the platform's default charset.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                StringBuilder buffer = new StringBuilder();
                String line;
                // readLine strips line ends and the lines are joined with nothing between them, so
                // "1" followed by a newline becomes "1".
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                result[0] = buffer.toString();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
