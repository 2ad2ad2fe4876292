/*
 * Tests place search against a local GeocodingService fed four pipe-separated records: name,
 * latitude, longitude and optional address parts. The shadowed platform Geocoder throws
 * IOException on every call, and pref_FallbackGeocoderUrl points FallbackGeocoder at the service,
 * which is started before each test and stopped after it. Results are reached three ways: search
 * and view intents delivered to a running MainActivity, queries to SearchSuggestionProvider
 * through the content resolver, and direct calls to FallbackGeocoder. Camera checks compare
 * against the coordinates of those records.
 */
package com.garledor.andmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.garledor.andmeasure.contentprovider.SearchSuggestionProvider;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import geocoding.FallbackGeocoder;
import geocodingservice.GeocodingService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.ShadowGeocoderWithoutBackend.class)
public class SearchTest {
    /**
     * Same coordinates as the Brandenburg Gate and Berlin Cathedral records below.
     */
    private static final LatLng GATE = new LatLng(52.5163, 13.3777);
    private static final LatLng CATHEDRAL = new LatLng(52.5191, 13.401);

    /** The device's geocoder on a device without a geocoding backend. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderWithoutBackend {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            // Every lookup fails as it would with no backend, so only the fallback can find
            // places.
            throw new IOException("no backend");
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            throw new IOException("no backend");
        }
    }

    private GeocodingService service;

    @Before
    public void startService() throws IOException {
        service = new GeocodingService(Arrays.asList(
                "Brandenburg Gate|52.5163|13.3777|Pariser Platz|10117 Berlin",
                "Berlin Cathedral|52.5191|13.401|Am Lustgarten|10178 Berlin",
                "Eiffel Tower|48.8584|2.2945|Champ de Mars|75007 Paris",
                "Kiosk|45.0|7.0"), 0);
        // The URL is built from the port the service reports, not a fixed one.
        pointSettingAt("http://127.0.0.1:" + service.getPort());
    }

    @After
    public void stopService() {
        service.stop();
    }

    private static void pointSettingAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_FallbackGeocoderUrl", url).commit();
    }

    private static void deliver(MapScreen screen, Intent intent) {
        // newIntent between pause and resume follows the lifecycle of a new intent reaching the
        // running activity; settle then waits for the loader work that resume starts.
        screen.controller.pause();
        screen.controller.newIntent(intent);
        screen.controller.resume();
        MapScreen.settle();
    }

    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    private static Cursor query(Uri uri, String... selectionArgs) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, selectionArgs, null);
    }

    private static void assertCamera(MapScreen screen, LatLng expected) {
        assertEquals(expected.latitude, screen.map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(expected.longitude, screen.map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void searchByNameMovesTheCameraToTheFirstPlace() {
        MapScreen screen = MapScreen.start();
        // the menu's search view; Robolectric's SearchManager has no searchable info, so the
        // ACTION_SEARCH intent that a submit starts is delivered below as Android delivers it
        MenuBuilder menu = new MenuBuilder(screen.activity);
        screen.activity.onCreateOptionsMenu(menu);
        screen.activity.onPrepareOptionsMenu(menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Checks that the menu's search view carries the app's hint.
        assertEquals(screen.activity.getString(R.string.search_hint), searchView.getQueryHint().toString());

        // Only the gate's name contains "Brandenburg", and the camera goes there at zoom 15.
        deliver(screen, search("Brandenburg"));
        assertCamera(screen, GATE);
        assertEquals(15, screen.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void unknownNameShowsToastAndKeepsTheCamera() {
        MapScreen screen = MapScreen.start();
        // No record matches "Atlantis", so a toast appears and the camera stays where start put
        // it.
        deliver(screen, search("Atlantis"));
        assertEquals(screen.activity.getString(R.string.unknown_address_msg), ShadowToast.getTextOfLatestToast());
        assertCamera(screen, MapScreen.BERLIN);
    }

    @Test
    public void chosenSuggestionMovesTheCamera() {
        String extra;
        // The search text is the last path segment of the suggest URI; column 1 holds the place's
        // name.
        try (Cursor suggestions = query(SearchSuggestionProvider.searchSuggestUri.buildUpon().appendPath("Cathedral").build())) {
            assertEquals(1, suggestions.getCount());
            suggestions.moveToFirst();
            assertEquals("Berlin Cathedral", suggestions.getString(1));
            extra = suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
        }
        // The intent extra is latitude/longitude exactly as written in the record.
        assertEquals("52.5191/13.401", extra);
        MapScreen screen = MapScreen.start();
        // A chosen suggestion arrives as ACTION_VIEW carrying that extra.
        deliver(screen, new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, extra));
        assertCamera(screen, CATHEDRAL);
    }

    @Test
    public void modeChangeAndEmptySuggestionShowDialogs() {
        MapScreen screen = MapScreen.start();
        screen.drawerRow(3);
        AlertDialog mode = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.activity.getString(R.string.drawing_mode_title), shadowOf(mode).getTitle());
        assertEquals(screen.activity.getString(R.string.distance_mode_message), shadowOf(mode).getMessage());
        // Confirming the drawing-mode dialog closes it before the search part starts.
        mode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapScreen.idle();
        assertFalse(mode.isShowing());

        // Empty extra data cannot be read as a position, so an error dialog appears and the camera
        // stays put.
        deliver(screen, new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, ""));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(screen.activity.getString(R.string.error_searching_location_body), shadowOf(error).getMessage());
        assertCamera(screen, MapScreen.BERLIN);
    }

    @Test
    public void nearbyAddressIsTheNearestPlace() {
        Uri nearby = Uri.withAppendedPath(SearchSuggestionProvider.nearbyAddressUri, "here");
        // Selection args are latitude then longitude; the nearest record is the gate, and column 1
        // joins its name and address parts with ", ".
        try (Cursor cursor = query(nearby, "52.5165", "13.378")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Brandenburg Gate, Pariser Platz, 10117 Berlin", cursor.getString(1));
        }
        try (Cursor cursor = query(nearby, "45.0", "7.0")) {
            cursor.moveToFirst();
            // Kiosk has no address parts, so only its name is shown.
            assertEquals("Kiosk", cursor.getString(1));
        }
        // One argument or non-numeric ones give an empty cursor instead of an error.
        try (Cursor cursor = query(nearby, "52.5165")) {
            assertEquals(0, cursor.getCount());
        }
        try (Cursor cursor = query(nearby, "north", "east")) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void fallbackGeocoderFailures() throws IOException {
        FallbackGeocoder geocoder = new FallbackGeocoder(RuntimeEnvironment.getApplication());
        Uri suggest = SearchSuggestionProvider.searchSuggestUri.buildUpon().appendPath("Brandenburg").build();
        try {
            // A blank name makes the service answer with an error status, which surfaces as
            // FallbackException carrying the service's message.
            geocoder.getFromLocationName(" ", 5);
            fail("error status accepted");
        } catch (FallbackGeocoder.FallbackException reported) {
            assertTrue(reported.getMessage().contains("q is missing"));
        }
        // The same blank query through the provider gives an empty cursor instead of throwing.
        try (Cursor cursor = query(SearchSuggestionProvider.searchSuggestUri.buildUpon().appendPath(" ").build())) {
            assertEquals(0, cursor.getCount());
        }

        // Binding port 0 and closing the socket at once leaves a port where nothing listens.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        pointSettingAt("http://127.0.0.1:" + closed.getLocalPort());
        try {
            geocoder.getFromLocation(52.5, 13.4, 1);
            fail("unreachable service answered");
        } catch (FallbackGeocoder.FallbackException wrong) {
            fail("transport failure reported as the service's error");
        } catch (IOException unreachable) {
            // transport failure
        }
        try (Cursor cursor = query(suggest)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void fallbackGeocoderReadsTheServiceAnswer() throws IOException {
        FallbackGeocoder geocoder = new FallbackGeocoder(RuntimeEnvironment.getApplication());
        // Only "Berlin Cathedral" has "berlin" in its name; the gate has it only in its address,
        // so the match ignores case and checks names.
        List<Address> found = geocoder.getFromLocationName("BERLIN", 5);
        assertEquals(1, found.size());
        Address cathedral = found.get(0);
        assertEquals("Berlin Cathedral", cathedral.getAddressLine(0));
        assertEquals("Am Lustgarten, 10178 Berlin", cathedral.getAddressLine(1));
        assertEquals("Berlin Cathedral", cathedral.getFeatureName());
        assertEquals(CATHEDRAL.latitude, cathedral.getLatitude(), 0);
        assertEquals(CATHEDRAL.longitude, cathedral.getLongitude(), 0);
        assertEquals(1, geocoder.getFromLocationName("e", 1).size());
        // "e" occurs in three names (not in Kiosk); the max argument caps the list, so max 1 gives
        // one place.
        assertEquals(3, geocoder.getFromLocationName("e", 10).size());
        assertFalse(geocoder.getFromLocationName("Atlantis", 10).iterator().hasNext());
        // Reverse lookup picks the nearest record, here the Eiffel Tower.
        assertEquals("Eiffel Tower", geocoder.getFromLocation(48.86, 2.29, 1).get(0).getFeatureName());
    }
}
