/*
 * Gives the newest last known fix across the enabled providers and feeds LocationManager updates
 * to each listener through a wrapper kept until removal.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location provider, over the device's LocationManager:
 * the newest last known position of its enabled providers, and each new position that
 * they report until the updates are removed.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime()))
                last = location;
        }
        return last;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener deviceListener = listener::onLocationChanged;
        listeners.put(listener, deviceListener);
        LocationManager manager = manager(client);
        for (String provider : manager.getProviders(true))
            manager.requestLocationUpdates(provider, request.getInterval(), 0, deviceListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener deviceListener = listeners.remove(listener);
        if (deviceListener != null)
            manager(client).removeUpdates(deviceListener);
    }
}
