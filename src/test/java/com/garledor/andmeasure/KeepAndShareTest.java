/*
 * Drives MainActivity through MapScreen under Robolectric to check what the app keeps and shares.
 * Markers, info panel and camera must survive pause and resume through the marker table, and
 * delete-all must wait for confirmation. Export has to write and share PNG, CSV and KML files,
 * even across a recreation, and a failed export must end in a toast rather than a crash. The
 * content provider is exercised directly through the ContentResolver, and a MapPath must survive a
 * parcel round trip. Most tests start from three markers tapped at the first three points of
 * SQUARE. They call MapScreen.settle, idle or waitFor before asserting so that posted and
 * background work has finished.
 */
package com.garledor.andmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import androidx.fragment.app.DialogFragment;

import com.garledor.andmeasure.contentprovider.DatabaseContract;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.export.KmlBuilder;
import drawing.DrawingMode;

@RunWith(RobolectricTestRunner.class)
public class KeepAndShareTest {
    private static final LatLng[] SQUARE = MapScreen.square(MapScreen.BERLIN, 100);

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static List<LatLng> positions(MapScreen screen) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : screen.map.getMarkers()) {
            positions.add(marker.getPosition());
        }
        return positions;
    }

    private static MapScreen withThreeMarkers() {
        MapScreen screen = MapScreen.start();
        for (int i = 0; i < 3; i++) {
            screen.tap(SQUARE[i]);
        }
        return screen;
    }

    /**
     * settle after resume lets the stored markers be read back before the caller asserts.
     */
    private static void pauseAndResume(MapScreen screen) {
        screen.controller.pause();
        screen.controller.resume();
        MapScreen.settle();
    }

    @Test
    public void markersSurvivePauseAndResume() {
        MapScreen screen = withThreeMarkers();
        List<LatLng> before = positions(screen);
        String panel = screen.panel();
        screen.moveCamera(SQUARE[2], 16);

        // Pausing writes the three markers to the database, as the next assertion checks.
        screen.controller.pause();
        MapScreen.settle();
        assertEquals(3, MapScreen.storedMarkers());
        // The camera is moved away first, so the later checks show that resume restored the saved
        // camera rather than keeping the current one.
        screen.moveCamera(new LatLng(0, 0), 3);
        screen.controller.resume();
        MapScreen.settle();
        assertEquals(before, positions(screen));
        assertEquals(panel, screen.panel());
        // After resume no stored rows remain, so restoring consumes what pause wrote.
        assertEquals(0, MapScreen.storedMarkers());
        // The restored target latitude is checked against SQUARE[2] within 1e-9 degrees.
        assertEquals(SQUARE[2].latitude, screen.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, screen.map.getCameraPosition().zoom, 0);

        // A second round shows that the store and restore cycle can repeat without losing or
        // duplicating markers.
        pauseAndResume(screen);
        assertEquals(before, positions(screen));
    }

    @Test
    public void deleteAllAsksFirst() {
        MapScreen screen = withThreeMarkers();
        screen.menu(R.id.action_delete);
        // The confirmation is found by its fragment tag. Its negative button must leave all three
        // markers in place.
        DialogFragment confirm = (DialogFragment) screen.activity.getSupportFragmentManager()
                .findFragmentByTag("deleteDialogFragmentTag");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MapScreen.idle();
        assertEquals(3, screen.map.getMarkers().size());

        screen.menu(R.id.action_delete);
        confirm = (DialogFragment) screen.activity.getSupportFragmentManager()
                .findFragmentByTag("deleteDialogFragmentTag");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapScreen.idle();
        assertTrue(screen.map.getMarkers().isEmpty());
        // Deleting everything also clears the info panel text.
        assertEquals("", screen.panel());
        pauseAndResume(screen);
        assertTrue(screen.map.getMarkers().isEmpty());
        // Deleted markers are not written back to the database on the next pause.
        assertEquals(0, MapScreen.storedMarkers());
    }

    private static String read(Uri uri) throws Exception {
        // The stream closes the file; ParcelFileDescriptor.close needs java.io opened to Robolectric.
        ParcelFileDescriptor descriptor = resolver().openFileDescriptor(uri, "r");
        try (FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void exportWritesAndSharesThreeFiles() throws Exception {
        MapScreen screen = withThreeMarkers();
        screen.menu(R.id.action_export);
        Intent[] started = new Intent[1];
        // Started intents other than ACTION_SEND_MULTIPLE are taken off the queue and skipped
        // until the share appears.
        MapScreen.waitFor(() -> {
            Intent next = shadowOf(screen.activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_SEND_MULTIPLE.equals(next.getAction())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Intent share = started[0];
        // The shared text must carry the info panel's summary.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(screen.panel()));
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, files.size());
        assertTrue(read(files.get(0)).startsWith("\u0089PNG"));
        String csv = read(files.get(1));
        // Four lines are expected: the "lat,lng" header plus one row for each of the three
        // markers.
        assertEquals(4, csv.split("\n").length);
        // The first data row must start with the latitude of the first marker on the map.
        assertTrue(csv.startsWith("lat,lng\n" + screen.map.getMarkers().get(0).getPosition().latitude + ","));
        String kml = read(files.get(2));
        assertTrue(kml.contains("<Polygon>"));
        assertTrue(kml.contains("<name>Point3</name>"));
        // The provider returns null for write mode and for a path below a shared file, so only
        // plain reads of the exported files are served.
        assertNull(resolver().openFileDescriptor(files.get(1), "w"));
        assertNull(resolver().openFileDescriptor(Uri.withAppendedPath(files.get(1), "x"), "r"));
        // Checks that KmlBuilder escapes &, < and > in the description. For example, "Fish &
        // <chips>" becomes "Fish &amp; &lt;chips&gt;".
        assertTrue(KmlBuilder.buildKml(positions(screen), "Fish & <chips>", DrawingMode.AREA, null)
                .contains("<description>Fish &amp; &lt;chips&gt;</description>"));
    }

    @Test
    public void exportRunningThroughARotationStillShares() {
        MapScreen screen = withThreeMarkers();
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is collected into the list instead of running, so the test decides when
        // the export files get written.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        screen.menu(R.id.action_export);
        // Waits until the export has queued its background task.
        MapScreen.waitFor(() -> !tasks.isEmpty());
        // the files are written after the old activity is gone, before the new one has the fragment
        Application.ActivityLifecycleCallbacks rotation = new Application.ActivityLifecycleCallbacks() {
            // The queued export runs after the old activity is destroyed and before the new one is
            // created. This is the moment the export result has no activity to deliver to.
            public void onActivityPostDestroyed(Activity activity) {
                tasks.remove(0).run();
            }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(rotation);
        screen.controller.recreate();
        MapScreen.idle();
        // The share must come from the new activity returned by the controller after recreate.
        Intent share = shadowOf(screen.controller.get()).getNextStartedActivity();
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void failedExportShowsToastWithoutCrash() {
        MapScreen screen = withThreeMarkers();
        // A directory named latLng.csv takes the place of the CSV file, so writing the export
        // fails.
        assertTrue(new File(screen.activity.getFilesDir(), "latLng.csv").mkdirs());
        screen.menu(R.id.action_export);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapScreen.waitFor(() -> screen.activity.getString(R.string.error_snapshot_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Waits until no dialog is still showing, then checks that the activity is not finishing,
        // meaning the failure did not close the screen.
        MapScreen.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(screen.activity.isFinishing());
    }

    /**
     * Builds a marker row belonging to path 1 with the given coordinates.
     */
    private static ContentValues marker(double lat, double lng) {
        ContentValues values = new ContentValues();
        values.put(DatabaseContract.MarkerColumns.LATITUDE, lat);
        values.put(DatabaseContract.MarkerColumns.LONGITUDE, lng);
        values.put(DatabaseContract.MarkerColumns.PATH_ID, 1);
        return values;
    }

    @Test
    public void databaseProviderThroughTheResolver() {
        ContentValues path = new ContentValues();
        path.put(DatabaseContract.PathColumns.TITLE, "walk");
        path.put(DatabaseContract.PathColumns.TIME, 1.0);
        path.put(DatabaseContract.PathColumns.NOTE, "");
        Uri pathUri = resolver().insert(DatabaseContract.PathColumns.contentUri, path);
        // The returned row URI begins with the "path" segment of the path table.
        assertEquals("path", pathUri.getPathSegments().get(0));

        Uri first = resolver().insert(DatabaseContract.MarkerColumns.contentUri, marker(1, 2));
        Uri second = resolver().insert(DatabaseContract.MarkerColumns.contentUri, marker(3, 4));
        // Querying a single-row URI returns only that marker, here the second one with latitude 3.
        try (Cursor one = resolver().query(second, null, null, null, null)) {
            assertTrue(one.moveToFirst());
            assertEquals(1, one.getCount());
            assertEquals(3, one.getDouble(one.getColumnIndexOrThrow(DatabaseContract.MarkerColumns.LATITUDE)), 0);
        }
        ContentValues moved = new ContentValues();
        moved.put(DatabaseContract.MarkerColumns.LATITUDE, 5.0);
        boolean[] changed = new boolean[1];
        // The observer watches the collection URI with descendants included, so an update through
        // the single-row URI of the first marker still reaches it. The assertion right after
        // update relies on the notification arriving without a looper turn.
        resolver().registerContentObserver(DatabaseContract.MarkerColumns.contentUri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        assertEquals(1, resolver().update(first, moved, null, null));
        assertTrue(changed[0]);
        // After the update the first marker's latitude is 5 and the second's is 3, so only one row
        // matches latitude > 4.
        try (Cursor all = resolver().query(DatabaseContract.MarkerColumns.contentUri, null,
                DatabaseContract.MarkerColumns.LATITUDE + ">?", new String[]{"4"}, null)) {
            assertEquals(1, all.getCount());
        }
        assertEquals(1, resolver().delete(second, null, null));
        // Deleting the second marker leaves one stored marker.
        assertEquals(1, MapScreen.storedMarkers());

        try {
            // A path the provider does not know is refused with UnsupportedOperationException.
            resolver().query(Uri.parse("content://" + DatabaseContract.CONTENT_AUTHORITY + "/other"), null, null, null, null);
            throw new AssertionError("unknown uri accepted");
        } catch (UnsupportedOperationException refused) {
            // refused
        }
        ContentValues noLatitude = marker(0, 0);
        noLatitude.remove(DatabaseContract.MarkerColumns.LATITUDE);
        try {
            // A marker row without a latitude is refused by SQLite.
            resolver().insert(DatabaseContract.MarkerColumns.contentUri, noLatitude);
            throw new AssertionError("marker without latitude accepted");
        } catch (SQLiteException refused) {
            // refused
        }
        try {
            // The bulk insert has a valid first row and a bad second row.
            resolver().bulkInsert(DatabaseContract.MarkerColumns.contentUri,
                    new ContentValues[]{marker(7, 8), noLatitude});
            throw new AssertionError("bad row accepted");
        } catch (SQLiteException refused) {
            // refused
        }
        // The count is still 1, so the valid row of the failed bulk insert was not kept either.
        assertEquals(1, MapScreen.storedMarkers());
    }

    @Test
    public void mapPathParcelKeepsPositionsInOrder() {
        MapScreen screen = withThreeMarkers();
        // The path takes the markers in the order the map lists them, which the round trip must
        // keep.
        MapPath path = new MapPath();
        for (Marker marker : screen.map.getMarkers()) {
            path.addMarker(marker);
        }
        Parcel parcel = Parcel.obtain();
        path.writeToParcel(parcel, 0);
        // The parcel is rewound so CREATOR reads from the first written byte.
        parcel.setDataPosition(0);
        MapPath read = MapPath.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(path.getPositions(), read.getPositions());
        // The third position must come through as a real value, not null.
        assertNotNull(read.getPositions().get(2));
    }
}
