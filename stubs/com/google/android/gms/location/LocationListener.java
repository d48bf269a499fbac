package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for Play services' LocationListener: hears each new position. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
