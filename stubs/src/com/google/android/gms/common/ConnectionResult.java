package com.google.android.gms.common;

/**
 * Stand-in for the Play services client library: why a connection failed. The location
 * stand-in (see GoogleApiClient) never fails to connect.
 */
public class ConnectionResult {
}
