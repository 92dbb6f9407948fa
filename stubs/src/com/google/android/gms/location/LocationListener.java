package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for the Play services location library: receives location updates. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
