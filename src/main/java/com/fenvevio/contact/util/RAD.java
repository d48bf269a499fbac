/*
 * Reports device details for server requests and keeps server-sent settings in a private
 * SharedPreferences file. One shared instance is bound to an Activity by getInstance, which must
 * run first because it sets the context and preferences every method reads. Device values are
 * computed fresh on each call. Settings are saved as strings by the setters and reparsed by the
 * getters, which return null or a default when a value is missing or unparseable. Feature flags
 * come from boolean resources.
 */
package com.fenvevio.contact.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.fenvevio.watch.R;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RAD {
    private static final String TAG = "RAD";

    private static final String KEY_API_URL = "api_url";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_LAST_SETUP_VERSION = "last_setup_version";
    private static final String KEY_TAB_BACKGROUND = "tab_background";
    private static final String KEY_TABS = "tabs";
    private static final String KEY_NAVIGATION_BAR = "nav_bar";

    /**
     * Created eagerly, but context and prefs stay null until getInstance runs.
     */
    private static final RAD instance = new RAD();
    private Activity context;
    private SharedPreferences prefs;
    private Location location;

    public static class Tab {
        public static final String KEY_TAB_ID = "id";
        public static final String KEY_TAB_NAME = "name";
        public static final String KEY_TAB_PAGE = "page";
        public static final String KEY_TAB_ICON = "icon";
        public static final String KEY_TAB_ICON_SELECTED = "icon_selected";

        public String id;
        public String name;
        public String page;
        public String icon;
        public String iconSelected;

        /**
         * Reads fields in order and swallows JSONException. A missing key leaves that field and
         * all later ones null, but the Tab is still created.
         */
        public Tab(JSONObject json) {
            try {
                this.id = json.getString(KEY_TAB_ID);
                this.name = json.getString(KEY_TAB_NAME);
                this.page = json.getString(KEY_TAB_PAGE);
                // A page containing "http" anywhere is kept whole. Otherwise only its file name is
                // kept, e.g. pages/home.html becomes home.html, the same name Downloader saves
                // files under.
                if (this.page.indexOf("http") == -1) {
                    this.page = new File(json.getString(KEY_TAB_PAGE)).getName();
                }
                this.icon = new File(json.getString(KEY_TAB_ICON)).getName();
                this.iconSelected = new File(json.getString(KEY_TAB_ICON_SELECTED)).getName();
            } catch (JSONException ignore) {
            }
        }
    }

    public static class NavBar {
        public String logo;
        public int[] backgroundGradient;

        /**
         * Uses the first two strings of background as gradient colors. Fewer than two entries, or
         * a color Color.parseColor rejects, leaves backgroundGradient null. A missing logo leaves
         * both fields null.
         */
        public NavBar(JSONObject json) {
            try {
                logo = new File(json.getString("logo")).getName();
                JSONArray backgroundColors = json.getJSONArray("background");
                backgroundGradient = new int[]{Color.parseColor(backgroundColors.getString(0)), Color.parseColor(backgroundColors.getString(1))};
            } catch (JSONException | IllegalArgumentException ignore) {
            }
        }
    }

    private RAD() {
    }

    /**
     * Every call replaces the shared context and prefs, so every holder of this object acts on the
     * most recent Activity. The preferences file is named after TAG.
     */
    public static RAD getInstance(Activity context) {
        instance.context = context;
        instance.prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return instance;
    }

    public String getAppVersion() {
        String version = "0.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return version;
    }

    public String getUserAgent() {
        // Example: a user_agent string of Agent and version 1.2 gives Agent/1.2.
        return context.getString(R.string.user_agent) + "/" + getAppVersion();
    }

    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        // Reading the telephony ID can throw SecurityException without the phone-state permission.
        // That case and a null ID both fall back to ANDROID_ID.
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException ignore) {
        }
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG, "trying ANDROID_ID: " + deviceId);
        }
        return deviceId;
    }

    public String getDeviceResolution() {
        Display display = context.getWindowManager().getDefaultDisplay();
        // Width and height of the default display in pixels, e.g. 1080x1920. Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%dx%d", display.getWidth(), display.getHeight());
    }

    public String getDeviceDensity() {
        String density;
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = context.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // Only exact bucket values match. Any other density, such as 420 or 560 dpi, falls to the
        // default and is reported as xhdpi.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "xxxhdpi";
                break;
            default:
                density = "xhdpi";
                break;
        }
        return density;
    }

    /**
     * Held in memory only and never written to prefs, so it is lost when the process ends.
     */
    public void setLocation(Location location) {
        Log.d(TAG, "setting location");
        this.location = location;
    }

    public String getLocationLatLong() {
        String latLong;
        Log.d(TAG, "getting location");
        // With no location yet, lat_long is sent as an empty value rather than left out.
        if (location == null) {
            latLong = "";
        } else {
            Log.d(TAG, "location: " + location.toString());
            // Locale.US fixes the decimal point so the comma only separates the pair, e.g. 40.5
            // and -3.25 give 40.50000000,-3.25000000.
            latLong = String.format(Locale.US, "%.8f,%.8f", location.getLatitude(), location.getLongitude());
        }
        return latLong;
    }

    /**
     * Each setter saves one key with commit, which writes synchronously, so the value is on disk
     * before the setter returns.
     */
    public void setApiUrl(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_API_URL, url);
        editor.commit();
    }

    public String getApiUrl() {
        return prefs.getString(KEY_API_URL, null);
    }

    public void setNavBar(JSONObject json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_NAVIGATION_BAR, json.toString());
        editor.commit();
    }

    /**
     * Reparses the stored text on each call. Returns null when nothing is stored or the text is
     * not a JSON object, though a returned NavBar may still hold null fields.
     */
    public NavBar getNavBar() {
        NavBar navBar = null;
        String json = prefs.getString(KEY_NAVIGATION_BAR, null);
        if (json != null) {
            try {
                navBar = new NavBar(new JSONObject(json));
            } catch (JSONException ignore) {
            }
        }
        return navBar;
    }

    public void setLastUpdate(String timestamp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_UPDATE, timestamp);
        editor.commit();
    }

    public String getLastUpdate() {
        // Defaults to "0" until an update timestamp has been saved.
        return prefs.getString(KEY_LAST_UPDATE, "0");
    }

    public void setLastSetupVersion(int versionCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_LAST_SETUP_VERSION, versionCode);
        editor.commit();
    }

    public int getLastSetupVersion() {
        return prefs.getInt(KEY_LAST_SETUP_VERSION, 0);
    }

    public void setTabBackground(JSONArray json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TAB_BACKGROUND, json.toString());
        editor.commit();
    }

    /**
     * Needs at least two color strings and uses only the first two. A missing value, too few
     * entries or an unparseable color all yield null.
     */
    public int[] getTabBackground() {
        String json;
        int[] background = null;
        if ((json = prefs.getString(KEY_TAB_BACKGROUND, null)) != null) {
            try {
                JSONArray backgroundColors = new JSONArray(json);
                background = new int[]{Color.parseColor(backgroundColors.getString(0)), Color.parseColor(backgroundColors.getString(1))};
            } catch (JSONException | IllegalArgumentException ignore) {
            }
        }
        return background;
    }

    public void setTabs(JSONArray json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TABS, json.toString());
        editor.commit();
    }

    /**
     * Returns null when nothing is stored or any element is not a JSON object. Missing fields
     * inside an element only leave that Tab partly empty.
     */
    public Tab[] getTabs() {
        Tab[] tabs;
        String json;
        if ((json = prefs.getString(KEY_TABS, null)) == null) {
            tabs = null;
        } else {
            try {
                JSONArray ar = new JSONArray(json);
                tabs = new Tab[ar.length()];
                for (int i = 0; i < ar.length(); i++) {
                    tabs[i] = new Tab(ar.getJSONObject(i));
                }
            } catch (JSONException e) {
                tabs = null;
            }
        }
        return tabs;
    }

    /**
     * This flag and the three below come from boolean resources fixed at build time, not from
     * server data.
     */
    public boolean isReversePhone() {
        return context.getResources().getBoolean(R.bool.reverse_phone);
    }

    public boolean isBackgroundCheck() {
        return context.getResources().getBoolean(R.bool.background_check);
    }

    public boolean isInAppPurchaseEnabled() {
        return context.getResources().getBoolean(R.bool.inapp_purchase);
    }

    public boolean isLocationEnabled() {
        return context.getResources().getBoolean(R.bool.gps_location);
    }
}
