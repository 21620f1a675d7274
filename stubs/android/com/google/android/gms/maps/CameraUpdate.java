// Stand-in for Google Maps' CameraUpdate (play-services-maps is not served in a version this code
// builds with): where a camera move goes, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
