/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps renders through the
 * Google Play services app, which no machine here has); only the members this app calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private static int nextId;

    private final String id = "m" + nextId++;
    private final List<Marker> map;
    private final MarkerOptions options;
    private LatLng position;
    private String title;
    private boolean infoWindowShown;

    /**
     * Markers live in their map's list until they are removed.
     */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public boolean isDraggable() {
        return options.draggable;
    }

    /**
     * The point of the icon that sits on the position, as fractions of its width and height.
     */
    public float[] getAnchor() {
        return new float[]{options.anchorU, options.anchorV};
    }

    /**
     * The icon's bitmap, or null for the default pin.
     */
    public android.graphics.Bitmap getIconBitmap() {
        return options.icon.bitmap;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.remove(this);
    }
}
