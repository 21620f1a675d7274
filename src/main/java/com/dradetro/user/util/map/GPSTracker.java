package com.dradetro.user.util.map;

import android.content.Context;
import android.location.LocationManager;

/**
 * Device position tracker on the platform LocationManager. Making one only looks the
 * LocationManager up, so it needs no location permission; nothing asks it for a position yet.
 */
public class GPSTracker {

    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
