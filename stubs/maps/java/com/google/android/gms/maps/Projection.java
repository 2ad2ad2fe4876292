/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps renders through the
 * Google Play services app, which no machine here has); only the members this app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator: the world is 256 * 2^zoom pixels wide and the camera target sits at the centre of
 * the map area.
 */
public final class Projection {
    private final double scale;
    private final double left;
    private final double top;

    Projection(CameraPosition camera, int width, int height) {
        scale = 256 * Math.pow(2, camera.zoom);
        left = worldX(camera.target.longitude) - width / 2.0;
        top = worldY(camera.target.latitude) - height / 2.0;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * scale;
    }

    private double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = (left + point.x) / scale * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (top + point.y) / scale))));
        return new LatLng(latitude, longitude);
    }

    public Point toScreenLocation(LatLng position) {
        return new Point((int) Math.round(worldX(position.longitude) - left),
                (int) Math.round(worldY(position.latitude) - top));
    }
}
