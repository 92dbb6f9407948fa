/*
 * Relays location fixes from the platform location service to a single callback. A caller sets the
 * callback, calls enable to register this object with each enabled provider on the main looper,
 * and calls disable to unregister it from all of them. Fixes that arrive while no callback is set
 * are dropped.
 */
package com.belnotra.androidhurricanesapp.presenter.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/** Hands the platform LocationManager's updates from the enabled providers on to one listener. */
public class CustomLocationManager implements LocationListener {
    /**
     * With a minimum distance of 0, updates are throttled by time alone, at most about one every
     * 30 seconds per provider.
     */
    private static final long MIN_TIME_MILLIS = 30000L;

    private final Context mContext;
    private final LocationManager mLocationManager;
    /**
     * Null until set, and replaced rather than added to, so only the latest callback receives
     * fixes.
     */
    private LocationUpdateListener mLocationUpdateListener;

    public interface LocationUpdateListener {
        void onLocationUpdate(Location location);
    }

    public CustomLocationManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationUpdateListener(LocationUpdateListener listener) {
        mLocationUpdateListener = listener;
    }

    /** Starts updates from every enabled provider; does nothing without a location permission. */
    @SuppressLint("MissingPermission")
    public void enable() {
        // Returns only when both permissions are denied, so either one being granted is enough.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only providers enabled at this moment are registered; one enabled later gets no request
        // until enable runs again.
        for (String provider : mLocationManager.getProviders(true)) {
            mLocationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, 0f, this, Looper.getMainLooper());
        }
    }

    public void disable() {
        // One call stops every provider's updates, because all of them share this listener.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mLocationUpdateListener != null) {
            mLocationUpdateListener.onLocationUpdate(location);
        }
    }
}
