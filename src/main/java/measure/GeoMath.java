package measure;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Distances, bearings and areas on a sphere of the earth's mean radius.
 */
public abstract class GeoMath {
    public static final double EARTH_RADIUS = 6371009.0d;

    /**
     * Great-circle distance in metres (haversine).
     */
    public static double distance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Initial bearing from one point to the other, in degrees clockwise from north, 0 to 360.
     */
    public static double heading(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * Sum of the segment lengths in metres.
     */
    public static double pathLength(List points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distance((LatLng) points.get(i - 1), (LatLng) points.get(i));
        }
        return length;
    }

    /**
     * Length in metres of the closed ring, the last point joined back to the first.
     */
    public static double polygonPerimeter(List points) {
        if (points.size() < 2) {
            return 0;
        }
        return pathLength(points) + distance((LatLng) points.get(points.size() - 1), (LatLng) points.get(0));
    }

    /**
     * Area in square metres enclosed by the geodesic polygon: the sum over its edges of the signed
     * spherical excess of the triangle each edge makes with the pole.
     */
    public static double polygonArea(List points) {
        if (points.size() < 3) {
            return 0;
        }
        double excess = 0;
        LatLng previous = (LatLng) points.get(points.size() - 1);
        for (Object point : points) {
            LatLng current = (LatLng) point;
            // tangents of the half colatitudes
            double t1 = Math.tan((Math.PI / 2 - Math.toRadians(previous.latitude)) / 2);
            double t2 = Math.tan((Math.PI / 2 - Math.toRadians(current.latitude)) / 2);
            double dLng = Math.IEEEremainder(Math.toRadians(current.longitude - previous.longitude), 2 * Math.PI);
            double t = t1 * t2;
            excess += 2 * Math.atan2(t * Math.sin(dLng), 1 + t * Math.cos(dLng));
            previous = current;
        }
        return Math.abs(excess) * EARTH_RADIUS * EARTH_RADIUS;
    }
}
