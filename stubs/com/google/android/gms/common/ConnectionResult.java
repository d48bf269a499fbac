package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult: the stand-in GoogleApiClient, which
 * connects to the device's own LocationManager, never fails to connect.
 */
public class ConnectionResult {
}
