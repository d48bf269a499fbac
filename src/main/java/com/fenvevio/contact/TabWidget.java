/*
 * Builds the tab screen from the tab list stored in RAD. Each tab hosts a WebViewActivity for its
 * page and gets icons decoded from the app's files directory; all tabs share one gradient
 * background. When RAD enables location, a Play Services client connects in onResume and
 * disconnects in onPause, and both the last known location and later updates are written into RAD.
 * Releasing the tab that is already selected is forwarded to the hosted activity if it implements
 * OnTabReselectListener.
 */
package com.fenvevio.contact;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fenvevio.contact.util.RAD;
import com.fenvevio.watch.R;

public class TabWidget extends TabActivity implements
        TabHost.OnTabChangeListener, View.OnTouchListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The intent extra holding the tag of the tab to show first; RadActivity fills it from the
     * launch URI host.
     */
    public static final String KEY_START_TAB = "start_tab";
    private static final String TAG = "RAD";

    /**
     * These stay null when location is disabled, and the lifecycle methods check the client for
     * null before using it.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);

        if (RAD.getInstance(this).isLocationEnabled()) {
            Log.d(TAG, "init google play services");
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mLocationRequest = new LocationRequest();
            // Updates are wanted every 10 s but accepted as often as every 1 s, at balanced power
            // accuracy.
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        TabHost tabHost = getTabHost();

        RAD.Tab[] tabs = RAD.getInstance(this).getTabs();

        // The order of the RAD array is the tab order, and index 0 is the default tab.
        for (int i = 0; i < tabs.length; i++) {

            Log.d(TAG, "initializing tab: " + tabs[i].id);

            Intent intent = new Intent().setClass(this, WebViewActivity.class);
            intent.putExtra("tab_page", tabs[i].page);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.d(TAG, tabs[i].page);

            // Icon names are resolved under the files directory, so "home.png" becomes filesDir +
            // "/home.png".
            String icon = getFilesDir() + "/" + tabs[i].icon;
            String iconSelected = getFilesDir() + "/" + tabs[i].iconSelected;

            // StateListDrawable uses the first matching state. The selected image must be added
            // before the empty state set, which matches any state.
            StateListDrawable tabIcon = new StateListDrawable();
            Bitmap bitmap = BitmapFactory.decodeFile(iconSelected);
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            tabIcon.addState(new int[]{android.R.attr.state_selected}, drawable);

            bitmap = BitmapFactory.decodeFile(icon);
            drawable = new BitmapDrawable(getResources(), bitmap);
            tabIcon.addState(new int[] {}, drawable);

            String id = tabs[i].id;
            String name = tabs[i].name;

            // The tag is the tab id, and that is what setCurrentTabByTag compares with
            // KEY_START_TAB.
            TabHost.TabSpec spec = tabHost.newTabSpec(id)
                    .setIndicator(name, tabIcon).setContent(intent);
            tabHost.addTab(spec);
        }

        String tab = getIntent().getStringExtra(KEY_START_TAB);

        if (tab != null)
            tabHost.setCurrentTabByTag(tab);
        else tabHost.setCurrentTab(0);

        // A single top-to-bottom gradient built from RAD's colours is shared by every tab
        // indicator view.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                RAD.getInstance(this).getTabBackground());

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            view.setBackgroundDrawable(gradient);
            view.setOnTouchListener(this);
        }

        tabHost.setOnTabChangedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGoogleApiClient != null) {
            Log.d(TAG, "connecting google api");
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        // Location updates are removed before disconnecting, and only while connected. This pairs
        // with the connect call in onResume.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Log.d(TAG, "remove location update");
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            Log.d(TAG, "disconnecting google api");
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onTabChanged(String tabId) {
        Log.d(TAG, "tab changed: " + tabId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ACTION_UP on the current tab's view means the selected tab was tapped again. Returning
        // false leaves normal touch handling to the TabHost.
        if (event.getAction() == MotionEvent.ACTION_UP
                && v.equals(getTabHost().getCurrentTabView())) {

            // The activity hosted in the current tab, reached through the LocalActivityManager.
            Context context = getLocalActivityManager().getCurrentActivity();

            if (context instanceof OnTabReselectListener)
                ((OnTabReselectListener) context).onTabReselect();
        }

        return false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "google api connection success");
        // The last known location is stored as returned, which can be null when none is known yet.
        // Updates then follow mLocationRequest.
        Location l = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        RAD.getInstance(this).setLocation(l);
        Log.d(TAG, "request location update");
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "google api connection failed: " + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "location changed");
        RAD.getInstance(this).setLocation(location);
    }


    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Implemented by hosted tab activities that need to react when their already selected tab is
     * tapped again.
     */
    public interface OnTabReselectListener {
        void onTabReselect();
    }

}
