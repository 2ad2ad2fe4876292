/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps renders through the
 * Google Play services app, which no machine here has); only the members this app calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon extends Shape {
    private final PolygonOptions options;

    public Polygon(List<Polygon> map, PolygonOptions options) {
        super(map, options.points);
        this.options = options;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }
}
