/*
 * Fetches a list of files one after another on a background thread and saves each into the app's
 * private storage under the last segment of its URL. download stores the listener and starts a
 * DownloadTask, which stops at the first failure. The task then reports either success or that one
 * failure on the UI thread. The shared instance's context is replaced on each getInstance call,
 * and running tasks read it live.
 */
package com.fenvevio.contact.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {
    public interface DownloadListener {
        void onDownloadSuccess();

        void onDownloadFail(String errorMessage);
    }

    private static final String TAG = "Downloader";
    private static final Downloader instance = new Downloader();

    private Activity context;
    private DownloadListener listener;

    private Downloader() {
    }

    /**
     * Rebinds the single shared instance to this Activity. Tasks already running then save files
     * and read RAD through the new context.
     */
    public static Downloader getInstance(Activity context) {
        instance.context = context;
        return instance;
    }

    public void download(String[] urls, DownloadListener listener) {
        this.listener = listener;
        new DownloadTask().execute(urls);
    }

    /**
     * Each of these helpers also rebinds the shared RAD singleton to this Downloader's current
     * context.
     */
    private String getDeviceId() {
        return RAD.getInstance(context).getDeviceId();
    }

    private String getDeviceDensity() {
        return RAD.getInstance(context).getDeviceDensity();
    }

    private String getUserAgent() {
        return RAD.getInstance(context).getUserAgent();
    }

    private class DownloadError {
        String fileName;
        String errorMessage;

        public DownloadError(String fileName, String errorMessage) {
            this.fileName = fileName;
            this.errorMessage = errorMessage;
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, DownloadError> {
        /**
         * Set when download constructs the task, right after the listener field is assigned, so a
         * later download call cannot redirect this task's callback.
         */
        private final DownloadListener listener = Downloader.this.listener;

        @Override
        protected DownloadError doInBackground(String... urlStrings) {
            for (int i = 0; i < urlStrings.length; i++) {
                Log.d(TAG, "downloading " + urlStrings[i]);
                try {
                    // The device ID and density are added as a query string, but the saved file
                    // name below is taken from the URL without it.
                    URL url = new URL(urlStrings[i] + "?device_id=" + getDeviceId() + "&dpi=" + getDeviceDensity());
                    Log.d(TAG, "connecting...");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", getUserAgent());
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        // getResponseCode opens the connection. On a non-200 status the server's
                        // reason phrase is returned, and the finally block still releases
                        // everything.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return new DownloadError(urlStrings[i], connection.getResponseMessage());
                        } else {
                            is = new BufferedInputStream(connection.getInputStream());

                            // Example: a URL ending in /img/logo.png is saved as logo.png.
                            // MODE_PRIVATE overwrites any earlier file of that name, even one
                            // downloaded from another directory.
                            String filename = new File(urlStrings[i]).getName();
                            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

                            byte[] buffer = new byte[1024];
                            int bufferLength;
                            while ((bufferLength = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, bufferLength);
                            }
                        }
                    } finally {
                        Log.d(TAG, "disconnecting...");
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                        connection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    // getMessage can be null, in which case the listener receives "null: "
                    // followed by the URL.
                    return new DownloadError(urlStrings[i], e.getMessage());
                } catch (IOException e) {
                    return new DownloadError(urlStrings[i], e.getMessage());
                }
            }
            // null means every file was written. An empty URL array also lands here and reports
            // success.
            return null;
        }

        @Override
        protected void onPostExecute(DownloadError error) {
            Log.d(TAG, "downloaded!");
            if (listener != null) {
                if (error == null) {
                    listener.onDownloadSuccess();
                } else {
                    listener.onDownloadFail(error.errorMessage + ": " + error.fileName);
                }
            }
        }
    }
}
