/*
 * Part of the stand-in for the Google Maps SDK (play-services-maps renders through the Google Play
 * services app, which no machine here has): what Polyline and Polygon share.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

abstract class Shape {
    private final List<? extends Shape> map;
    private List<LatLng> points;

    /**
     * Shapes live in their map's list until they are removed.
     */
    Shape(List<? extends Shape> map, List<LatLng> points) {
        this.map = map;
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        map.remove(this);
    }
}
