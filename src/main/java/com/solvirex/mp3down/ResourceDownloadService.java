/*
 * Downloads one file from a URL decrypted from a resource to Strings.resourcePath, reporting each
 * stage as a local broadcast on resourceAction. IntentService runs onHandleIntent on its worker
 * thread, one intent at a time. onHandleIntent runs downloadFile until it succeeds or has failed
 * three times. Broadcast types are 7366 start, 7344 progress, 7361 done, 7322 failed with a retry
 * left and 7333 failed for good.
 */
package com.solvirex.mp3down;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceDownloadService extends IntentService {

    /**
     * Failed attempts of the intent at hand; each intent gets three.
     */
    private int retryCount = 0;

    public ResourceDownloadService() {
        // The name is used for the IntentService worker thread.
        super(Strings.resourceServiceName);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // Reset for each intent, so every intent gets its own three attempts.
        retryCount = 0;
        while(retryCount < 3) {
            try {
                downloadFile();
                break;
            } catch (Exception ex) {
                // The first and second failures broadcast 7322; the third broadcasts 7333, and the
                // loop then ends with no further attempt.
                retryCount++;
                Intent serviceIntent = new Intent(Strings.resourceAction);
                serviceIntent
                        .putExtra(
                                Strings.typeKey,
                                (retryCount < 3) ? 7322
                                        : 7333);
                serviceIntent.putExtra(Strings.progressKey, 0);

                LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each call starts from scratch: it resends 7366, reconnects and overwrites the target file.
     */
    private void downloadFile() throws IOException {
        Intent serviceIntent = new Intent(Strings.resourceAction);
        serviceIntent.putExtra(Strings.typeKey, 7366);
        serviceIntent.putExtra(Strings.progressKey, 0);

        LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
        HttpURLConnection connection;

        URL url = new URL(CryptoHelper.getInstance().decrypt(getString(R.string.resource_url)));
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);

        // getResponseCode opens the connection and reads the status line.
        int statusCode = connection.getResponseCode();

        // Follows one 301, 302 or 303 by hand, since HttpURLConnection does not follow redirects
        // between http and https. The new connection's own status is not checked.
        if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                || statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
            url = new URL(connection.getHeaderField(Strings.locationHeader));
            connection.disconnect();
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
        }

        // On the original connection this is a no-op because it is already connected; on the
        // redirected one it opens it.
        connection.connect();

        // -1 when the server sends no length.
        int lengthOfFile = connection.getContentLength();

        /* Defining InputStream to read from the URLConnection. */
        InputStream input = new BufferedInputStream(connection.getInputStream());
        /* Defining OutputStream here to write to the File. */

        File downloadedFile = new File(Strings.resourcePath);
        // Any existing file at resourcePath is overwritten.
        OutputStream output = new FileOutputStream(downloadedFile);

        byte data[] = new byte[1024];
        long total = 0;
        int count;
        int lastProgress = -1;

        while ((count = input.read(data)) != -1) {
            total += count;
            // No length (-1) leaves the progress at 0.
            int progress = lengthOfFile > 0 ? (int) (total * 100 / lengthOfFile) : 0;

            // Broadcasts only when the percent changes.
            if (lastProgress != progress) {
                lastProgress = progress;

                serviceIntent = new Intent(Strings.resourceAction);
                serviceIntent.putExtra(Strings.typeKey,
                        7344);
                serviceIntent.putExtra(Strings.progressKey, progress);

                LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
            }

            output.write(data, 0, count);
        }

        output.flush();

        /* Closing all connection after downloading file successfully */
        output.close();
        input.close();
        connection.disconnect();

        // Sends 100 at the end even when the length was unknown and progress stayed at 0.
        serviceIntent = new Intent(Strings.resourceAction);
        serviceIntent.putExtra(Strings.typeKey, 7361);
        serviceIntent.putExtra(Strings.progressKey, 100);

        LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
    }
}
