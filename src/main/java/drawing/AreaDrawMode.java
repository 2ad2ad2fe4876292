/*
 * Draws the measured region as a filled polygon plus a green closing line between the last and
 * first points, and returns a label with the area and perimeter. Each draw call reuses the
 * existing map overlays where it can by resetting their points, creates them on first use, and
 * removes them once the point list is empty. The list passed to draw is kept by reference and
 * feeds both the overlays and the area and perimeter calculations.
 */
package drawing;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import com.garledor.andmeasure.R;

import measure.GeoMath;
import measure.LabelFormat;
import ui.MapUtils;

/**
 * The AreaDrawMode handles drawing of regions/polygons.
 */
public class AreaDrawMode extends DrawMode {

    /**
     * Null until draw receives a non-empty point list, and set back to null whenever it is removed
     * from the map.
     */
    private Polygon polygon;
    private Polyline closingLine;
    /**
     * Reused buffer that holds exactly the first and last point when an existing closing line is
     * updated.
     */
    private ArrayList endpoints; // to make the path between the first and the last drawn points
    private ArrayList points;

    public AreaDrawMode() {
        super(DrawingMode.AREA);

        this.endpoints = new ArrayList();
        this.polygon = null;
        this.closingLine = null;

        onInit();
    }

    protected void onInit() {
    }

    @Override
    public void clearOverlays(GoogleMap map) {
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        if (closingLine != null) {
            closingLine.remove();
            closingLine = null;
        }
    }

    @Override
    public String getSegmentLabel(ArrayList points, int index, GoogleMap map, Context context) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location, GoogleMap map, Context context) {
    }

    @Override
    public String draw(ArrayList points, GoogleMap map, Context context) {
        StringBuilder labelString = new StringBuilder();
        StringBuilder perimeterString = new StringBuilder();

        this.points = points;

        if (points.size() > 0) {
            if (polygon != null) {
                polygon.setPoints(this.points);
            } else {
                polygon = map.addPolygon(MapUtils.createPolygonOptions(this.points));
            }
            // The closing line needs at least three points. Below that, any earlier line is
            // removed. With points A, B and C, the line joins A and C.
            if (points.size() >= 3) {
                LatLng firstPoint = (LatLng) points.get(0);
                LatLng lastPoint = (LatLng) points.get(points.size() - 1);
                if (closingLine != null) {
                    endpoints.clear();
                    endpoints.add(firstPoint);
                    endpoints.add(lastPoint);
                    closingLine.setPoints(this.endpoints);
                } else {
                    PolylineOptions polylineEndptOpts = MapUtils.createGreenPolyline().add(firstPoint).add(lastPoint);
                    closingLine = map.addPolyline(polylineEndptOpts);
                }
            } else {
                if (closingLine != null) {
                    closingLine.remove();
                    closingLine = null;
                }
            }
            // Append area
            double area = GeoMath.polygonArea(this.points);
            LabelFormat.appendArea(area, this.listener, labelString);

            // Append perimeter
            double perimeter = GeoMath.polygonPerimeter(this.points);
            LabelFormat.appendDistance(perimeter, this.listener, perimeterString);

            // The label gives the area first, then the string resource filled with the formatted
            // perimeter, which is why the two texts are built in separate buffers.
            labelString.append(context.getString(R.string.measure_step_polygon_label_partial, perimeterString));

        } else {
            // An empty list removes both overlays, and the returned label is the empty string.
            if (polygon != null) {
                polygon.remove();
                polygon = null;
            }
            if (closingLine != null) {
                closingLine.remove();
                closingLine = null;
            }
        }

        return labelString.toString();
    }
}
