// Stand-in for Google Maps' Marker (play-services-maps is not served in a version this code builds
// with): a marker GoogleMap.addMarker put on the map, with the tag the app hangs on it. Only
// GoogleMap makes one (app code gets them from addMarker, as with the real API).
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private Object tag;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
