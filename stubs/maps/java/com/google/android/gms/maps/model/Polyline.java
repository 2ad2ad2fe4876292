/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps renders through the
 * Google Play services app, which no machine here has); only the members this app calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline extends Shape {
    private final PolylineOptions options;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        super(map, options.points);
        this.options = options;
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }
}
