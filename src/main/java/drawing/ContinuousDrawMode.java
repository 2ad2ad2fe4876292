/*
 * Draws red lines from the latest GPS position to each stored point and labels each point with its
 * distance from that position, optionally followed by a heading. Both draw and onLocationChanged
 * rebuild every overlay the same way: they remove all segments and label markers, then add one
 * segment and one label per point. Nothing is drawn until a location has arrived and a point list
 * has been set, so whichever of the two calls comes second produces the first drawing.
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

import java.util.ArrayList;
import java.util.Iterator;

import measure.GeoMath;
import measure.LabelFormat;
import ui.MapUtils;

public class ContinuousDrawMode extends DrawMode {

    private ArrayList segments;
    private ArrayList points; // User's chosen points on the map
    private ArrayList labelMarkers;

    /**
     * Null until the first non-null location arrives; draw skips redrawing while it is null.
     */
    private LatLng currentPosition;

    public ContinuousDrawMode() {
        super(DrawingMode.CONTINUOUS);

        this.segments = new ArrayList();
        this.labelMarkers = new ArrayList();
        onInit();
    }

    protected void onInit() {
    }

    /**
     * Adds one label marker per point, showing the distance from the current position and, when
     * the heading preference is on, a space and then the heading. The markers go into labelMarkers
     * so that clearLabels can remove them later. The returned value is always zero.
     */
    private double addLabels(ArrayList points, GoogleMap map, Context context) {

        StringBuilder labelString = new StringBuilder();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean displayHeading = settings.getBoolean("pref_UiCategoryShowHeadingOnLabels", false);
        for (Iterator iter = points.iterator(); iter.hasNext(); ) {
            LatLng distPoint = (LatLng) iter.next();
            labelString.setLength(0);

            //  Append distance
            double dist = GeoMath.distance(currentPosition, distPoint);
            LabelFormat.appendDistance(dist, listener, labelString);
            if (displayHeading) {
                labelString.append(" ");
                double bearing = GeoMath.heading(currentPosition, distPoint);
                LabelFormat.appendHeading(bearing, listener, labelString);
            }

            // Use a dummy marker, just to get the label on the map
            labelMarkers.add(map.addMarker(
                    new MarkerOptions()
                            .position(distPoint)
                            .anchor(0, 0)
                            .snippet("label22x")
                            .icon(BitmapDescriptorFactory.fromBitmap(MapUtils.textToBitmap(labelString.toString(), MapUtils.getDensity(context) * MapUtils.textSize, MapUtils.getWhiteColor(), MapUtils.getMaskColor())))));
        }

        return 0d;
    }

    /**
     * One two-point polyline per stored point, each kept in segments so clearSegments can remove
     * it.
     */
    private void addSegments(ArrayList points, GoogleMap map) {

        for (Iterator iter = points.iterator(); iter.hasNext(); ) {
            LatLng distPoint = ((LatLng) iter.next());

            // create polyline style
            segments.add(map.addPolyline(MapUtils.createRedPolyline().add(currentPosition).add(distPoint)));
        }
    }

    private void clearLabels() {
        // clear existing labels from the map
        for (Iterator iter = this.labelMarkers.iterator(); iter.hasNext(); ) {
            ((Marker) iter.next()).remove();
        }
        this.labelMarkers.clear();
    }

    private void clearSegments() {
        for (Iterator iter = this.segments.iterator(); iter.hasNext(); ) {
            ((Polyline) iter.next()).remove();
        }
        this.segments.clear();
    }

    @Override
    public void clearOverlays(GoogleMap map) {
        clearLabels();
        clearSegments();
    }

    @Override
    public String getSegmentLabel(ArrayList points, int index, GoogleMap map, Context context) {
        return null;
    }

    @Override
    public void onLocationChanged(Location gpsLocation, GoogleMap map, Context context) {
        if (gpsLocation != null) {
            this.currentPosition = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());

            // Redraws only once draw has handed over a point list; clearing first stops segments
            // and labels from piling up on each position update.
            if (points != null) {
                // We have drawn shapes to be mapped
                clearOverlays(map);
                addSegments(points, map);
                addLabels(points, map, context);
            }
        }
    }

    @Override
    public String draw(ArrayList points, GoogleMap map, Context context) {
        StringBuilder labelString = new StringBuilder();
        this.points = points;

        // Without a position no line has a start, so the points are only stored here and drawn on
        // the next location update. The returned label is always empty.
        if (this.currentPosition != null) {
            clearOverlays(map);

            addSegments(points, map);

            addLabels(points, map, context);
        }
        return labelString.toString();
    }
}
