/*
 * Sends GET requests to a server and passes the parsed JSON object, or an error code and message,
 * to a listener. Callers call initialize once and then getInstance. Each call to setup or update
 * starts a new APIAsyncTask. The task builds the query from the device details RAD reports plus
 * any caller parameters, reads the response on a background thread, and then calls exactly one
 * listener method on the UI thread.
 */
package com.fenvevio.contact.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class API {
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DENSITY = "dpi";
    private static final String KEY_LOCATION = "lat_long";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_OS = "os";
    private static final String KEY_OS_VERSION = "os_version";
    private static final String KEY_DEVICE_MODEL = "device";
    private static final String KEY_VERSION = "version";
    private static final String KEY_REVERSE_PHONE = "reverse_phone";
    private static final String KEY_BACKGROUND_CHECK = "backgrond_check";

    /**
     * Each constant's toString is the path segment added directly after the stored base URL with
     * no separator, so the base URL must already end where the segment belongs.
     */
    public enum Endpoint {
        SETUP("setup"),
        UPDATE("update");
        private String endpoint;

        private Endpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public String toString() {
            return endpoint;
        }
    }

    /**
     * Holds one request outcome. Only the JSON constructor sets isSuccess to true, and the error
     * constructor leaves result null.
     */
    private static class APIResponse {
        private boolean isSuccess = false;
        private int errorCode;
        private String errorMessage;
        private JSONObject result;

        private APIResponse(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        private APIResponse(JSONObject result) {
            isSuccess = true;
            this.result = result;
        }
    }

    public interface APIListener {
        void onRequestSuccess(Endpoint endpoint, JSONObject result);

        void onRequestFail(Endpoint endpoint, int errorCode, String errorMessage);
    }

    /**
     * Non-static so doInBackground can read the enclosing API's rad. An AsyncTask runs only once,
     * so setup and update each build a new one.
     */
    private class APIAsyncTask extends AsyncTask<Void, Void, APIResponse> {
        private APIListener listener;
        private Endpoint endpoint;
        private List<NameValuePair> parameters;

        private APIAsyncTask(Endpoint endpoint, List<NameValuePair> parameters, APIListener listener) {
            this.listener = listener;
            this.endpoint = endpoint;
            this.parameters = parameters;
        }

        @Override
        protected APIResponse doInBackground(Void... params) {
            // Parameters are encoded in list order: the fixed device fields first, then at most
            // one feature flag, then the caller's parameters.
            List<NameValuePair> httpParams = new LinkedList<>();
            httpParams.add(new BasicNameValuePair(KEY_DEVICE_ID, rad.getDeviceId()));
            httpParams.add(new BasicNameValuePair(KEY_DENSITY, rad.getDeviceDensity()));
            httpParams.add(new BasicNameValuePair(KEY_LOCATION, rad.getLocationLatLong()));
            httpParams.add(new BasicNameValuePair(KEY_RESOLUTION, rad.getDeviceResolution()));
            httpParams.add(new BasicNameValuePair(KEY_OS, "Android"));
            httpParams.add(new BasicNameValuePair(KEY_OS_VERSION, Build.VERSION.RELEASE));
            httpParams.add(new BasicNameValuePair(KEY_DEVICE_MODEL, Build.MODEL));
            httpParams.add(new BasicNameValuePair(KEY_VERSION, rad.getAppVersion()));

            // Only one flag is sent. If both resources are true, reverse_phone wins and
            // backgrond_check is left out.
            if (rad.isReversePhone()) {
                httpParams.add(new BasicNameValuePair(KEY_REVERSE_PHONE, "true"));
            } else if (rad.isBackgroundCheck()) {
                httpParams.add(new BasicNameValuePair(KEY_BACKGROUND_CHECK, "true"));
            }

            // setup passes null here, so its request carries only the common fields.
            if (parameters != null) {
                httpParams.addAll(parameters);
            }

            APIResponse response;
            // If no API URL was stored, getApiUrl returns null and this string starts with "null".
            // new URL rejects that, and the request ends as the "Bad request" failure.
            String requestUrl = rad.getApiUrl() + endpoint.toString() + "?" + URLEncodedUtils.format(httpParams, "utf-8");
            HttpURLConnection con = null;
            try {
                URL url = new URL(requestUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestProperty("User-Agent", rad.getUserAgent());
                con.connect();

                int responseCode = con.getResponseCode();
                // Any status other than 200, including other 2xx codes, is reported as 400 with
                // "Service unavailable". The server's own code is not passed on.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = con.getInputStream();

                    StringBuilder sb = new StringBuilder();
                    String nextLine;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    while ((nextLine = reader.readLine()) != null) {
                        sb.append(nextLine);
                    }

                    // The body must be a JSON object. An array or other text throws JSONException
                    // and becomes the "Invalid JSON response" failure.
                    JSONObject result = new JSONObject(sb.toString());
                    response = new APIResponse(result);
                } else {
                    response = new APIResponse(HttpURLConnection.HTTP_BAD_REQUEST, "Service unavailable");
                }
            } catch (MalformedURLException e) {
                response = new APIResponse(HttpURLConnection.HTTP_BAD_REQUEST, "Bad request");
            } catch (IOException e) {
                response = new APIResponse(HttpURLConnection.HTTP_BAD_REQUEST, "Internal server error");
            } catch (JSONException e) {
                response = new APIResponse(HttpURLConnection.HTTP_BAD_REQUEST, "Invalid JSON response");
            } finally {
                if (con != null) con.disconnect();
            }
            return response;
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            // Runs on the UI thread with whatever doInBackground returned. The listener must be
            // non-null, because one of its two methods is always called.
            if (response.isSuccess) {
                listener.onRequestSuccess(endpoint, response.result);
            } else {
                listener.onRequestFail(endpoint, response.errorCode, response.errorMessage);
            }
        }
    }

    private static API instance = null;
    private RAD rad;

    /**
     * Double-checked so only the first call creates the instance, and later calls do nothing. RAD
     * is one shared object, so rad acts on whichever Activity last called RAD.getInstance.
     */
    public static void initialize(Activity context) {
        if (instance == null) {
            synchronized (API.class) {
                if (instance == null) {
                    instance = new API();
                    instance.rad = RAD.getInstance(context);
                }
            }
        }
    }

    public static API getInstance() {
        if (instance == null) {
            throw new RuntimeException("Must call 'initialize' method first.");
        }
        return instance;
    }

    private API() {
    }


    public void setup(APIListener listener) {
        APIAsyncTask apiTask = new APIAsyncTask(Endpoint.SETUP, null, listener);
        apiTask.execute();
    }

    /**
     * The timestamp is sent verbatim as an extra query parameter after the common fields.
     */
    public void update(APIListener listener, String timestamp) {
        List<NameValuePair> parameters = new LinkedList<>();
        parameters.add(new BasicNameValuePair("timestamp", timestamp));
        APIAsyncTask apiTask = new APIAsyncTask(Endpoint.UPDATE, parameters, listener);
        apiTask.execute();
    }
}
