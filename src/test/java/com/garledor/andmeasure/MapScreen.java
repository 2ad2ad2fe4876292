/*
 * Drives MainActivity under Robolectric so tests can act on the real map screen. start builds and
 * resumes the activity, waits for the map from getMapAsync, lets queued loader work finish and
 * animates the camera to BERLIN. Tests then act through tap, touch, drawerRow and menu; each one
 * idles the main looper, so the activity's reactions are done before the next assertion. panel,
 * screenPoint and storedMarkers read results back. settle queues one more loader query and waits
 * for its callback, and treats that as the sign that earlier queued work is finished.
 */
package com.garledor.andmeasure;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garledor.andmeasure.contentprovider.DatabaseContract;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import loader.LoaderHelper;
import start.Start;

/**
 * MainActivity started as the README's start does, with helpers to tap and wait.
 */
public class MapScreen {
    /**
     * Camera target for every start; the tests build their shapes from this point.
     */
    public static final LatLng BERLIN = new LatLng(52.52, 13.40);

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final GoogleMap map;

    private MapScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        // A one-element array lets the lambda store the map, because captured locals must be
        // effectively final; map stays null if the callback has not run by the time idle returns.
        GoogleMap[] ready = new GoogleMap[1];
        mapFragment().getMapAsync(map -> ready[0] = map);
        // Runs queued main-looper tasks so the getMapAsync callback can fire before the field is
        // read.
        idle();
        map = ready[0];
    }

    /** Starts MainActivity, waits for its resume query and puts the camera over Berlin. */
    public static MapScreen start() {
        Start.addOpenGlEs2();
        MapScreen screen = new MapScreen(Robolectric.buildActivity(MainActivity.class).setup());
        screen.settle();
        screen.moveCamera(BERLIN, 17);
        return screen;
    }

    public SupportMapFragment mapFragment() {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of idling plus a 10 ms park, about 5 s of real time, so that background
        // threads get a chance to post their results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(10_000_000);
        }
        // A last idle and check after the loop, so a result posted during the final park still
        // counts.
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits until the loader's worker has run what was started before, and its results are in. */
    public static void settle() {
        boolean[] done = new boolean[1];
        new LoaderHelper(RuntimeEnvironment.getApplication(), new Callbacks() {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                cursor.close();
                done[0] = true;
            }
        }).startQuery(0, null, DatabaseContract.PathColumns.contentUri, null, null, null, null);
        waitFor(() -> done[0]);
        // Advances the paused main-looper clock by one animation length, so delayed tasks posted
        // as the results arrive also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GoogleMap.ANIMATION_MILLIS));
    }

    public void moveCamera(LatLng target, float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        // Lets the animation finish before returning, so later projections see the final camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GoogleMap.ANIMATION_MILLIS));
    }

    public Point screenPoint(LatLng position) {
        // The result depends on the current camera, so points must be recomputed after any camera
        // move.
        return map.getProjection().toScreenLocation(position);
    }

    public void tap(LatLng position) {
        Point at = screenPoint(position);
        // A DOWN and an UP at the same pixel with no MOVE in between, which the map sees as a tap.
        touch(mapFragment().getView(), MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(mapFragment().getView(), MotionEvent.ACTION_UP, at.x, at.y);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses the same time as down time and event time, with meta state 0; the event comes from
        // the pool and goes back with recycle.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    public void drawerRow(int position) {
        ListView list = activity.findViewById(R.id.navigation_drawer);
        // No row view is passed, and the row's position is used as its id.
        list.performItemClick(null, position, position);
        idle();
    }

    public void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public String panel() {
        return ((TextView) activity.findViewById(R.id.info_panel_text)).getText().toString();
    }

    /** The stored markers, read through the provider. */
    public static int storedMarkers() {
        // try-with-resources closes the cursor after the count is read.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DatabaseContract.MarkerColumns.contentUri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The corners of a square of about the given side, south-west first, anticlockwise. */
    public static LatLng[] square(LatLng southWest, double sideMetres) {
        // 111195 m per degree of latitude comes from the mean Earth radius of 6371 km times π/180;
        // for 100 m, dLat ≈ 0.000899.
        double dLat = sideMetres / 111195.0;
        // Degrees of longitude shrink by cos(latitude): at 52.52°, cos ≈ 0.609, so dLng ≈ 0.00148.
        // The cosine at the south edge is also used for the north edge, so the square is only
        // approximate.
        double dLng = dLat / Math.cos(Math.toRadians(southWest.latitude));
        return new LatLng[]{southWest, new LatLng(southWest.latitude, southWest.longitude + dLng),
                new LatLng(southWest.latitude + dLat, southWest.longitude + dLng),
                new LatLng(southWest.latitude + dLat, southWest.longitude)};
    }

    /** LoaderCallbacks that ignore everything unless overridden. */
    public static class Callbacks implements LoaderHelper.LoaderCallbacks {
        /**
         * Empty bodies let anonymous subclasses, such as the one in settle, override only the
         * callback they need.
         */
        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        }

        @Override
        public void onOperationComplete(int token, Object cookie, int result) {
        }

        @Override
        public void onOperationFailed(int token, Object cookie, int errorCode) {
        }

        @Override
        public void onLoadComplete(int token, Object cookie, Uri data) {
        }

        @Override
        public void onOperationCanceled(int token, Object cookie, int result) {
        }
    }
}
