/*
 * Checks GeoMath's distances, bearings, path lengths, perimeters and areas on the sphere against
 * known values, and checks how LabelFormat switches units and formats numbers when given a
 * Units.UnitPair.
 */
package measure;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import units.Units;

public class MeasureTest {
    private static final LatLng ORIGIN = new LatLng(0, 0);

    @BeforeClass
    public static void englishNumbers() {
        // The US locale makes String.format use a comma for grouping and a dot for decimals, which
        // is how the expected labels are written.
        Locale.setDefault(Locale.US);
    }

    /**
     * One degree along the equator is R·π/180 = 6371009 × 0.0174533 ≈ 111195.1 m; atan2 gives −90
     * due west, and the +360 and modulo in heading turn that into 270.
     */
    @Test
    public void distanceAndHeadingOnTheSphere() {
        // one degree of a great circle
        assertEquals(111195.1, GeoMath.distance(ORIGIN, new LatLng(0, 1)), 0.5);
        // Paris to London, about 343.5 km
        assertEquals(343.5e3, GeoMath.distance(new LatLng(48.8566, 2.3522), new LatLng(51.5074, -0.1278)), 1e3);
        assertEquals(90, GeoMath.heading(ORIGIN, new LatLng(0, 1)), 1e-9);
        assertEquals(270, GeoMath.heading(ORIGIN, new LatLng(0, -1)), 1e-9);
    }

    @Test
    public void areaPathAndRing() {
        // One-degree square: 6371009² × 0.0174533 × 0.0174524 ≈ 1.2364e10 square metres.
        List<LatLng> square = Arrays.asList(ORIGIN, new LatLng(0, 1), new LatLng(1, 1), new LatLng(1, 0));
        // R² · Δλ · (sin 1° − sin 0°) on the sphere
        assertEquals(1.23640e10, GeoMath.polygonArea(square), 2e6);
        // Reversing the corners flips the sign of the summed excess, and polygonArea's abs removes
        // it. Across 180°, an edge's longitude step of −359° is brought to +1° by IEEEremainder,
        // so that square matches the one at the origin.
        assertEquals(GeoMath.polygonArea(square), GeoMath.polygonArea(Arrays.asList(
                square.get(3), square.get(2), square.get(1), square.get(0))), 1);
        // across the antimeridian
        assertEquals(1.23640e10, GeoMath.polygonArea(Arrays.asList(new LatLng(0, 179.5), new LatLng(0, -179.5),
                new LatLng(1, -179.5), new LatLng(1, 179.5))), 2e6);
        // Two points make no ring, so the area is 0.
        assertEquals(0, GeoMath.polygonArea(square.subList(0, 2)), 0);
        // Two edges lie on the equator or a meridian and are one degree each; the edge at latitude
        // 1°, as a great circle, is about 111195.1 × cos 1° ≈ 111178.2, or 17 m shorter; the
        // perimeter adds the fourth degree back to the origin.
        assertEquals(3 * 111195.1 - 17, GeoMath.pathLength(square), 1);
        assertEquals(4 * 111195.1 - 17, GeoMath.polygonPerimeter(square), 1);
        // One point gives a perimeter of 0 through the size check.
        assertEquals(0, GeoMath.polygonPerimeter(square.subList(0, 1)), 0);
    }

    @Test
    public void labelsInTheChosenUnits() {
        // Index 0 in each array is metres and square metres; the imperial pair takes feet and
        // acres, index 3.
        LabelFormat.Listener metric = new Units.UnitPair(Units.distanceUnits[0], Units.areaUnits[0]);
        LabelFormat.Listener imperial = new Units.UnitPair(Units.distanceUnits[1], Units.areaUnits[3]);
        // 999 stays in metres below 1000, while 1500 switches to 1.50 km. 1000 m is under a mile,
        // so it shows 1000/0.3048 = 3,280.84 ft, while 16093.44 is 10.00 mi. Acres have no larger
        // unit, so 40468.564224/4046.8564224 gives 10.00 ac. The heading 90.4 prints with no
        // decimals.
        StringBuilder label = new StringBuilder();
        LabelFormat.appendDistance(999, metric, label);
        label.append('|');
        LabelFormat.appendDistance(1500, metric, label);
        label.append('|');
        LabelFormat.appendDistance(1000, imperial, label);
        label.append('|');
        LabelFormat.appendDistance(16093.44, imperial, label);
        label.append('|');
        LabelFormat.appendArea(10000, metric, label);
        label.append('|');
        LabelFormat.appendArea(2.5e9, metric, label);
        label.append('|');
        LabelFormat.appendArea(40468.564224, imperial, label);
        label.append('|');
        LabelFormat.appendHeading(90.4, metric, label);
        assertEquals("999.00 m|1.50 km|3,280.84 ft|10.00 mi|10,000.00 m²|2,500.00 km²|10.00 ac|90°",
                label.toString());
    }
}
