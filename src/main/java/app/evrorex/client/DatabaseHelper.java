package app.evrorex.client;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the stream of one issue file for the reader and the download workers: the page at
 * downloadUrl (the share link names the issue it belongs to), its length once the reply
 * has come, and release() to drop the connection.
 */
public class DatabaseHelper {

    private final Context context;
    private HttpURLConnection connection;

    public DatabaseHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public InputStream openInputStream(String shareUrl, String downloadUrl) throws IOException {
        release();
        connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        connection.connect();
        return connection.getInputStream();
    }

    public int getContentLength() {
        return connection == null ? 0 : connection.getContentLength();
    }

    public void release() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
