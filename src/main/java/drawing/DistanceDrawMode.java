/*
 * Draws the chosen points as one red polyline and labels every point after the first with the
 * length, and optionally the heading, of the segment ending there; the total path length is
 * returned as the label text. draw rebuilds all labels, while getSegmentLabel, called with the
 * index of one moved point, updates the path and replaces only the labels of the segments touching
 * that point. Both rely on labelMarkers holding, at position k, the marker for the segment from
 * point k to point k+1, in point order.
 */
package drawing;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;

import measure.GeoMath;
import measure.LabelFormat;
import ui.MapUtils;

/**
 * The DistanceDrawMode handles drawing of polylines and their labeling
 */
public class DistanceDrawMode extends DrawMode {

    private Polyline path;
    private ArrayList points; // User's chosen points on the map
    /**
     * Ordered like the segments: entry 0 labels the segment that ends at point 1.
     */
    private ArrayList labelMarkers;

    public DistanceDrawMode() {
        super(DrawingMode.DISTANCE);

        this.path = null;
        this.labelMarkers = new ArrayList();
        onInit();
    }

    protected void onInit() {
    }

    /**
     * Builds label markers only when the labels preference is on, with the heading, if shown, on a
     * second line. The return value is the total length of the points field, which draw sets to
     * this same list just before calling.
     */
    private double addLabels(ArrayList points, GoogleMap map, Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        boolean showLabels = settings.getBoolean(
                "pref_UiCategoryShowLabels", false);
        boolean displayHeading = settings.getBoolean("pref_UiCategoryShowHeadingOnLabels", false);
        if (showLabels) {

            StringBuilder labelString = new StringBuilder();

            // Counted, not looked up with indexOf, so a repeated point keeps its own index.
            int index = -1;
            for (Iterator iter = points.iterator(); iter.hasNext(); ) {
                LatLng distPoint = (LatLng) iter.next();

                index++;
                // Used only when index > 0, so points.get never receives -1.
                int previousIndex = index - 1;

                if (index > 0) {
                    labelString.setLength(0);

                    // Append distance
                    double dist = GeoMath.distance((LatLng) points.get(previousIndex), distPoint);
                    LabelFormat.appendDistance(dist, this.listener, labelString);

                    // Append bearing
                    if (displayHeading) {
                        labelString.append("\n");
                        double bearing = GeoMath.heading((LatLng) points.get(previousIndex), distPoint);
                        LabelFormat.appendHeading(bearing, listener, labelString);
                    }

                    // Use a dummy marker, just to get the label on the map
                    this.labelMarkers.add(map.addMarker(new MarkerOptions()
                            .position(distPoint)
                            .anchor(0, 0)
                            .snippet("label22x")
                            .icon(BitmapDescriptorFactory.fromBitmap(MapUtils.textToBitmap(labelString.toString(), MapUtils.getDensity(context) * MapUtils.textSize, MapUtils.getWhiteColor(), MapUtils.getMaskColor())))));
                }
            }
        }

        // The total is computed even when labels are off, so the returned distance does not depend
        // on the preference.
        return GeoMath.pathLength(this.points);
    }

    private void clearLabels() {
        // clear existing labels from the map
        for (Iterator iter = this.labelMarkers.iterator(); iter.hasNext(); ) {
            ((Marker) iter.next()).remove();
        }
        this.labelMarkers.clear();
    }

    /**
     * Removing by position shifts every later marker down one place, so the caller must insert the
     * replacement at the same position to keep the segment ordering.
     */
    private void removeLabel(int index) {
        // clear existing label from the map
        ((Marker) this.labelMarkers.get(index)).remove();
        this.labelMarkers.remove(index);
    }

    @Override
    public void clearOverlays(GoogleMap map) {
        // Labels are cleared only together with an existing path; with no path, nothing is
        // removed.
        if (path != null) {
            // clear existing labels from the map
            clearLabels();

            path.remove();
            path = null;
        }
    }

    /**
     * Returns the formatted total length of the updated path. When labels are shown, it rebuilds
     * at most two entries of labelMarkers, which must already hold one marker per segment as laid
     * down by draw.
     */
    @Override
    public String getSegmentLabel(ArrayList points, int selectedPoint, GoogleMap map, Context context) {

        StringBuilder labelString = new StringBuilder();
        this.points = points;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showLabels = settings.getBoolean("pref_UiCategoryShowLabels", false);
        boolean displayHeading = settings.getBoolean("pref_UiCategoryShowHeadingOnLabels", false);

        // Reuses the existing polyline, or creates one if draw has not made it yet.
        if (this.path != null) {
            this.path.setPoints(this.points);
        } else {
            PolylineOptions polylineOpts = MapUtils.createRedPolylineForPoints(this.points);
            this.path = map.addPolyline(polylineOpts);
        }

        // Append distance
        double dist = GeoMath.pathLength(this.points);
        LabelFormat.appendDistance(dist, listener, labelString);

        if (showLabels) {

            StringBuilder labelStringSegment = new StringBuilder();
            // Limits the advance of selectedPoint to one step, so at most two labels are rebuilt.
            boolean advanceToNext = true;
            // The first point has no segment ending at it; moving it changes only the segment
            // labelled at point 1.
            if (selectedPoint == 0) {
                selectedPoint = 1;
                advanceToNext = false;
            }
            int index = -1;
            // Example with four points and selectedPoint 2: at index 2, the label at position 1
            // (segment 1 to 2) is rebuilt and selectedPoint becomes 3; at index 3, the label at
            // position 2 (segment 2 to 3) is rebuilt. For the last point, the advanced value is
            // past the end, so only one label changes.
            for (Iterator iter = points.iterator(); iter.hasNext(); ) {
                LatLng distPoint = (LatLng) iter.next();
                index++;
                if (index > 0) {
                    if (index == selectedPoint) {
                        int prevPoint = selectedPoint - 1;
                        removeLabel(prevPoint);

                        int previousIndex = index - 1;
                        labelStringSegment.setLength(0);

                        // Append distance
                        dist = GeoMath.distance((LatLng) points.get(previousIndex), distPoint);
                        LabelFormat.appendDistance(dist, listener, labelStringSegment);

                        // Append bearing
                        if (displayHeading) {
                            labelStringSegment.append("\n");
                            double bearing = GeoMath.heading((LatLng) points.get(previousIndex), distPoint);
                            LabelFormat.appendHeading(bearing, listener, labelStringSegment);
                        }

                        // Inserting at prevPoint puts the new marker back where removeLabel took
                        // the old one out.
                        this.labelMarkers.add(prevPoint, map.addMarker(new MarkerOptions()
                                .position(distPoint)
                                .anchor(0, 0)
                                .snippet("label22x")
                                .icon(BitmapDescriptorFactory.fromBitmap(MapUtils.textToBitmap(labelStringSegment.toString(), MapUtils.getDensity(context) * MapUtils.textSize, MapUtils.getWhiteColor(), MapUtils.getMaskColor())))));

                        // the segment after the selected point changes too
                        if (advanceToNext) {
                            selectedPoint++;
                            advanceToNext = false;
                        }
                    }
                }
            }
        }
        return labelString.toString();
    }

    @Override
    public void onLocationChanged(Location gpsLocation, GoogleMap map, Context context) {
    }

    @Override
    public String draw(ArrayList pointList, GoogleMap map, Context context) {

        StringBuilder labelString = new StringBuilder();
        this.points = pointList;
        // draw the polyline
        if (points.size() > 0) {
            // draw polylines between selected points
            if (this.path != null) {
                this.path.setPoints(this.points);
                // addLabels only appends to labelMarkers, so the old labels must be cleared first
                // or they would stay on the map.
                clearLabels();
                // Append distance
                double dist = addLabels(this.points, map, context);
                LabelFormat.appendDistance(dist, listener, labelString);
            } else {
                // create polyline style
                PolylineOptions polylineOpts = MapUtils.createRedPolylineForPoints(this.points);
                this.path = map.addPolyline(polylineOpts);
                // Append distance
                double dist = addLabels(this.points, map, context);
                LabelFormat.appendDistance(dist, listener, labelString);
            }
        } else {
            // An empty point list removes the path along with its labels and returns an empty
            // label.
            if (this.path != null) {
                // clear existing labels from the map
                clearLabels();
                this.path.remove();
                this.path = null;
            }
        }
        return labelString.toString();
    }
}
