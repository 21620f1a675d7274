// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not served in a version this code builds with).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
