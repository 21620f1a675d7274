package com.dradetro.user.util.map;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

/**
 * Holds the fused location client for location updates. Making one requests nothing, so it needs
 * no location permission; nothing asks it for updates yet.
 */
public class GetLocations {

    private final FusedLocationProviderClient fusedLocationClient;

    public GetLocations(Context context) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }
}
