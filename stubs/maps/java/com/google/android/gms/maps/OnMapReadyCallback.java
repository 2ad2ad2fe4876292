/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps renders through the
 * Google Play services app, which no machine here has); only the members this app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
