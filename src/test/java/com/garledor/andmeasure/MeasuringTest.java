/*
 * Runs end-to-end Robolectric tests of measuring on a fresh MapScreen. Most tests tap the corners
 * of SQUARE, a roughly 100 m square, and check the markers, polygons, polylines, label markers and
 * the info panel. number pulls one value out of the panel text so assertions can use tolerances,
 * because the square is only approximate. Some preferences are written before start so they hold
 * from creation; others are written on a running screen to check that they apply at once. Drawer
 * rows are picked by position, and the assertions that follow each pick show which mode or screen
 * it opens.
 */
package com.garledor.andmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drawing.DrawingMode;
import ui.MapUtils;

@RunWith(RobolectricTestRunner.class)
public class MeasuringTest {
    /**
     * Corners SW, SE, NE, NW; each side is about 100 m.
     */
    private static final LatLng[] SQUARE = MapScreen.square(MapScreen.BERLIN, 100);

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The number shown before the unit, e.g. 400.5 for "400.50 m". */
    private static double number(String text, String unit) {
        // Digits, commas and dots, then a space and the unit. The lookahead rejects a following
        // word character or ², so with "10,000.00 m²\nPerimeter 400.00 m" the unit "m" skips the
        // area and gives 400.0.
        Matcher matcher = Pattern.compile("([\\d,.]+) " + unit + "(?![\\w²])").matcher(text);
        // The panel text is the failure message, so a mismatch shows what was displayed.
        assertTrue(text, matcher.find());
        // Commas are dropped as thousands separators: "10,000.00" gives 10000.0.
        return Double.parseDouble(matcher.group(1).replace(",", ""));
    }

    private static List<Marker> labels(MapScreen screen) {
        List<Marker> labels = new ArrayList<>();
        for (Marker marker : screen.map.getMarkers()) {
            // Segment labels are markers whose snippet is "label22x"; all other markers are
            // measured points.
            if ("label22x".equals(marker.getSnippet())) {
                labels.add(marker);
            }
        }
        return labels;
    }

    @Test
    public void areaOfTappedSquare() {
        MapScreen screen = MapScreen.start();
        // Rows 3 and then 2 are picked before tapping; the polygon and m² value asserted below
        // show the screen is measuring area.
        screen.drawerRow(3);
        screen.drawerRow(2);
        for (LatLng corner : SQUARE) {
            screen.tap(corner);
        }
        assertEquals(4, screen.map.getMarkers().size());
        assertEquals(1, screen.map.getPolygons().size());
        assertEquals(4, screen.map.getPolygons().get(0).getPoints().size());
        // The first polyline runs from the first marker to the fourth, which is the edge that
        // closes the square.
        Polyline closing = screen.map.getPolylines().get(0);
        assertEquals(closing.getPoints().get(0), screen.map.getMarkers().get(0).getPosition());
        assertEquals(closing.getPoints().get(1), screen.map.getMarkers().get(3).getPosition());
        String panel = screen.panel();
        // A 100 m square gives 10,000 m²; the 300 tolerance absorbs the approximate corners.
        assertEquals(10000, number(panel, "m²"), 300);
        assertTrue(panel.contains("Perimeter"));
        assertEquals(400, number(panel, "m"), 6);
    }

    @Test
    public void distanceWithSegmentLabelsAndHeadingsFollowsADrag() {
        // Set before start so labels are drawn from the first segment on.
        prefs().edit().putBoolean("pref_UiCategoryShowLabels", true).apply();
        MapScreen screen = MapScreen.start();
        screen.drawerRow(3);
        for (int i = 0; i < 3; i++) {
            screen.tap(SQUARE[i]);
        }
        // Three taps give two sides: 100 + 100 = 200 m, and no area is shown in this mode.
        assertEquals(200, number(screen.panel(), "m"), 4);
        assertFalse(screen.panel().contains("m²"));
        assertEquals(1, screen.map.getPolylines().size());
        List<Marker> labels = labels(screen);
        assertEquals(2, labels.size());
        // Height of a one-line label, kept for comparison once headings are turned on.
        int oneLine = labels.get(0).getIconBitmap().getHeight();

        prefs().edit().putBoolean("pref_UiCategoryShowHeadingOnLabels", true).apply();
        screen.tap(SQUARE[3]);
        assertEquals(3, labels(screen).size());
        // After the heading preference is set, the fourth tap rebuilds the labels, and even the
        // first label is now taller than one line.
        assertTrue(labels(screen).get(0).getIconBitmap().getHeight() > oneLine);

        // drag the last marker 100 m further west: its segment's label is rebuilt while dragging
        Marker last = screen.map.getMarkers().get(3);
        Point from = screen.screenPoint(last.getPosition());
        // 2·SW.lng − SE.lng is one side's width west of the west edge. Moving the NW marker there
        // makes the last segment about 200 m, so the total is 100 + 100 + 200 = 400 m.
        Point to = screen.screenPoint(new LatLng(SQUARE[3].latitude, 2 * SQUARE[0].longitude - SQUARE[1].longitude));
        Marker oldLabel = labels(screen).get(2);
        android.view.View mapView = screen.mapFragment().getView();
        MapScreen.touch(mapView, MotionEvent.ACTION_DOWN, from.x, from.y);
        MapScreen.touch(mapView, MotionEvent.ACTION_MOVE, to.x, to.y);
        // The old label object is gone while the finger is still down, so labels are rebuilt
        // during the move, not only when the finger lifts.
        assertFalse(screen.map.getMarkers().contains(oldLabel));
        assertEquals(3, labels(screen).size());
        assertEquals(400, number(screen.panel(), "m"), 8);
        MapScreen.touch(mapView, MotionEvent.ACTION_UP, to.x, to.y);
        assertEquals(400, number(screen.panel(), "m"), 8);
        assertEquals(3, labels(screen).size());

        // the pin dropped on the first marker closes the loop, and that segment is labelled too
        Point first = screen.screenPoint(SQUARE[0]);
        android.view.View button = screen.activity.findViewById(R.id.drop_marker_button);
        // The touches go to the drop button. Each y adds MapUtils.mapPadding to the map pixel, the
        // offset these tests use between the button's coordinates and the map's.
        MapScreen.touch(button, MotionEvent.ACTION_DOWN, 5, 5 + MapUtils.mapPadding);
        MapScreen.touch(button, MotionEvent.ACTION_MOVE, first.x, first.y + MapUtils.mapPadding);
        MapScreen.touch(button, MotionEvent.ACTION_UP, first.x, first.y + MapUtils.mapPadding);
        // The pin lands on the first marker and adds the NW-to-SW segment, so there are four
        // labels.
        assertEquals(4, labels(screen).size());

        // dragging the first marker rebuilds the first segment's label
        Marker firstLabel = labels(screen).get(0);
        MapScreen.touch(mapView, MotionEvent.ACTION_DOWN, first.x, first.y);
        // A 40 px move down from the first marker starts a drag of it.
        MapScreen.touch(mapView, MotionEvent.ACTION_MOVE, first.x, first.y + 40);
        assertFalse(screen.map.getMarkers().contains(firstLabel));
        assertEquals(4, labels(screen).size());
    }

    @Test
    public void continuousNeedsLocationPermission() {
        MapScreen screen = MapScreen.start();
        // Location permission is not granted here, so row 4 shows the denied-permission dialog
        // instead of switching mode.
        screen.drawerRow(4);
        assertTrue(screen.activity.getSupportFragmentManager().findFragmentByTag("dialog")
                instanceof PermissionHelper.PermissionDeniedDialogFragment);
        // The default argument is AREA, so this also passes if the mode was never written.
        assertEquals(DrawingMode.AREA.ordinal(), prefs().getInt("pref_DrawingMode", DrawingMode.AREA.ordinal()));
    }

    @Test
    public void continuousDrawsFromEachLocationFix() {
        // Granted before start so continuous mode can turn on the location layer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapScreen screen = MapScreen.start();
        // Two markers are placed before switching, so the fix below has points to draw to.
        screen.tap(SQUARE[1]);
        screen.tap(SQUARE[2]);
        screen.drawerRow(4);
        assertEquals(DrawingMode.CONTINUOUS.ordinal(), prefs().getInt("pref_DrawingMode", -1));
        assertTrue(screen.map.isMyLocationEnabled());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(SQUARE[0].latitude);
        here.setLongitude(SQUARE[0].longitude);
        shadowOf(screen.activity.getSystemService(LocationManager.class)).simulateLocation(here);
        // Runs the location callback posted to the main looper.
        MapScreen.idle();
        List<Polyline> lines = screen.map.getPolylines();
        assertEquals(2, lines.size());
        for (Polyline line : lines) {
            // Each of the two lines begins at the simulated fix at the SW corner.
            assertEquals(new LatLng(here.getLatitude(), here.getLongitude()), line.getPoints().get(0));
        }
        assertEquals(2, labels(screen).size());
    }

    @Test
    public void dropPinAddsAMarkerWhereTheFingerIsLifted() {
        MapScreen screen = MapScreen.start();
        android.view.View button = screen.activity.findViewById(R.id.drop_marker_button);
        LatLng target = SQUARE[2];
        Point at = screen.screenPoint(target);
        // The finger goes down inside the button and is lifted over the NE corner.
        MapScreen.touch(button, MotionEvent.ACTION_DOWN, 5, 5 + MapUtils.mapPadding);
        MapScreen.touch(button, MotionEvent.ACTION_MOVE, at.x, at.y + MapUtils.mapPadding);
        MapScreen.touch(button, MotionEvent.ACTION_UP, at.x, at.y + MapUtils.mapPadding);
        assertEquals(1, screen.map.getMarkers().size());
        // 1e-4 degrees is about 11 m of latitude, which allows for rounding to whole pixels.
        assertEquals(target.latitude, screen.map.getMarkers().get(0).getPosition().latitude, 1e-4);
        assertEquals(target.longitude, screen.map.getMarkers().get(0).getPosition().longitude, 1e-4);
        assertEquals(1, screen.map.getPolygons().size());
    }

    @Test
    public void infoWindowTapAndUndoRemoveMarkers() {
        MapScreen screen = MapScreen.start();
        for (LatLng corner : SQUARE) {
            screen.tap(corner);
        }
        String four = screen.panel();
        Marker second = screen.map.getMarkers().get(1);
        // The first tap on a marker opens its info window; the second tap, below, removes the
        // marker.
        screen.tap(second.getPosition());
        assertTrue(second.isInfoWindowShown());
        screen.tap(second.getPosition());
        assertFalse(screen.map.getMarkers().contains(second));
        String three = screen.panel();
        assertNotEquals(four, three);
        // With SE gone, SW, NE and NW form a triangle of half the square: about 5,000 m².
        assertEquals(5000, number(three, "m²"), 200);

        screen.menu(R.id.action_recent);
        assertEquals(2, screen.map.getMarkers().size());
        // After the menu action only two markers remain, and two points enclose no area, so the
        // first panel line reads 0.00 m².
        assertEquals("0.00 m²", screen.panel().split("\n")[0]);
    }

    @Test
    public void settingsOpenAndTheirChangesApplyAtOnce() {
        prefs().edit().putBoolean("pref_UiCategoryShowLabels", true).apply();
        MapScreen screen = MapScreen.start();
        screen.drawerRow(6);
        // The started activity is only recorded, so the test builds SettingsActivity from that
        // intent itself.
        Intent settings = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(settingsActivity.getFragmentManager().findFragmentById(android.R.id.content));

        for (LatLng corner : SQUARE) {
            screen.tap(corner);
        }
        screen.controller.pause();
        // The units are changed while paused; resume applies them and settle waits for the reload.
        // Value "1" gives hectares and feet: 10,000 m² = 1 ha, and 400 m / 0.3048 ≈ 1312 ft.
        prefs().edit().putString("pref_metricSystemDistance", "1").putString("pref_metricSystemArea", "1").commit();
        screen.controller.resume();
        MapScreen.settle();
        assertEquals(1, number(screen.panel(), "ha"), 0.05);
        assertEquals(1312, number(screen.panel(), "ft"), 20);

        // From here, commits on the resumed screen take effect with no pause or resume.
        prefs().edit().putString("pref_MapType", "2").commit();
        assertEquals(2, screen.map.getMapType());
        prefs().edit().putBoolean("pref_UiCategoryTapShowCompass", false).commit();
        assertFalse(screen.map.getUiSettings().isCompassEnabled());
        prefs().edit().putBoolean("pref_UiCategoryTapToAddMarker", false).commit();
        // This point lies inside the square, away from the corners, so with tap-to-add off the tap
        // adds nothing.
        screen.tap(new LatLng(52.5205, 13.4005));
        assertEquals(4, screen.map.getMarkers().size());
    }

    @Test
    public void legalNoticesOpen() {
        MapScreen screen = MapScreen.start();
        screen.drawerRow(7);
        Intent legal = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(LegalNoticesActivity.class.getName(), legal.getComponent().getClassName());
        LegalNoticesActivity notices = Robolectric.buildActivity(LegalNoticesActivity.class, legal).setup().get();
        android.view.ViewGroup content = notices.findViewById(android.R.id.content);
        // The notice text is the first child of the content view's first child.
        TextView text = (TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(notices.getString(R.string.legal_notices_text), text.getText().toString());
    }

    @Test
    public void chosenModeIsKeptForTheNextStart() {
        MapScreen screen = MapScreen.start();
        // Row 3 is distance mode; the choice is stored in preferences, which outlive the activity.
        screen.drawerRow(3);
        MapScreen next = MapScreen.start();
        next.tap(SQUARE[0]);
        next.tap(SQUARE[1]);
        // Two taps on the second screen give one 100 m side and no polygon, so distance mode
        // carried over.
        assertEquals(100, number(next.panel(), "m"), 3);
        assertTrue(next.map.getPolygons().isEmpty());
    }
}
