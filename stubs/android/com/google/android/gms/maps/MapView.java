// Stand-in for Google Maps' MapView (play-services-maps is not served in a version this code
// builds with, and no renderer is rebuilt): a plain FrameLayout that holds one GoogleMap and draws
// nothing. getMapAsync hands the map over later on the main thread, as the real view does once its
// map is ready; the lifecycle calls the real view must be forwarded are accepted and do nothing.
//
// Test-only members (app code must not call them; the real view has no such thing): what a person
// sees and does on the map: getMarkerTitlesShown() reads the markers' titles, tapMarker(title)
// taps one, which reaches the app through the OnMarkerClickListener it registered.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Test-only: the titles of the markers on the map, as a person reads them. */
    public List<String> getMarkerTitlesShown() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.markersShown()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** Test-only: a person taps the marker with this title; false if no such marker is shown. */
    public boolean tapMarker(String title) {
        for (Marker marker : map.markersShown()) {
            if (title.equals(marker.getTitle())) {
                map.tap(marker);
                return true;
            }
        }
        return false;
    }
}
