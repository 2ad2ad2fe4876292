/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps renders through the
 * Google Play services app, which no machine here has); only the members this app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
