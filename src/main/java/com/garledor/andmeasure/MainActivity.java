/*
 * Runs the main map screen, where the user places markers and sees a measurement for them. Markers
 * are added by tapping the map or by dragging from a pin button, and they are collected in a
 * MapPath. The current DrawMode turns the marker positions into overlays and a text result for the
 * info panel. Most handlers check googleMap first, because it stays null until the fragment's
 * asynchronous onMapReady. onPause bulk-inserts the marker positions and stores the camera;
 * onResume queries the markers back (token 20), redraws them and deletes the stored rows. Address
 * search uses token 10, and export goes from a map snapshot through the headless ExportFragment to
 * a share intent.
 */
package com.garledor.andmeasure;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.garledor.andmeasure.contentprovider.DatabaseContract;
import com.garledor.andmeasure.contentprovider.SearchSuggestionProvider;
import app.export.ExportFragment;
import drawing.DrawMode;
import drawing.DrawModeFactory;
import drawing.DrawingMode;
import loader.LoaderHelper;
import ui.MapUtils;
import ui.PlayServicesActivity;
import ui.ShowcaseHelper;
import units.Units;

import java.util.ArrayList;

/**
 * Acts as the callback target for the map, the navigation drawer, the LoaderHelper database
 * operations, the export worker and the delete confirmation dialog, so those components all report
 * back into the shared fields below.
 */
public class MainActivity extends PlayServicesActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.SnapshotReadyCallback, LoaderHelper.LoaderCallbacks,
        ExportFragment.ExportCallbacks, ConfirmDialogFragment.DeleteDialogCallbacks,
        OnMapReadyCallback {



    /**
     * Holds the markers that are being measured. It is created in onMapReady and recreated by
     * restoreMapState, and it is null until the map is ready.
     */
    private MapPath mapPath;
    /**
     * Null until onMapReady runs. Code that can run earlier, such as setDrawingMode,
     * animateToLocation and the token 20 query result, checks it first.
     */
    private GoogleMap googleMap = null;
    /**
     * Created in onCreate from the stored pref_DrawingMode ordinal and replaced by setDrawingMode.
     * Every redraw passes the current positions through measurer.draw, and its return value
     * becomes the panel text.
     */
    private DrawMode measurer;
    /**
     * Scales pixel sizes; for example, a density of 2.0 gives MapUtils.mapPadding = 320 px and a
     * top map padding of bottomMarginAlt * 2.
     */
    private float density = 1.0f;//need to assign an arbitrary amount to start out with
    /**
     * Captured once on ACTION_DOWN and reused for every ACTION_MOVE, so a whole drag converts
     * screen points with one projection.
     */
    private Projection projection;
    /**
     * The marker being dragged out of the pin button. It is added to mapPath only when the finger
     * lifts.
     */
    private Marker pendingMarker;
    private TextView resultText;
    private Button dropPinButton;
    /**
     * The most recent my-location fix. It is null until the first fix and is passed on to
     * continuous mode and to export.
     */
    private Location lastLocation;
    /**
     * Set when a marker click is allowed to open its info window, so the next map tap only closes
     * that window instead of adding a marker.
     */
    private Marker selectedMarker;
    /**
     * Created lazily and reused. It is dismissed when the export finishes or fails, or when no
     * export worker exists.
     */
    private ProgressDialog progressDialog;
    /**
     * A headless worker fragment, found or added under the tag fileWriteWorkerFragmentTag in
     * onCreate.
     */
    private ExportFragment fileWriteFragment;
    /**
     * Created on first use by getLoaderHelper; use that method rather than this field.
     */
    private LoaderHelper loaderHelper;
    private NavigationDrawerFragment navigationDrawerFragment;

    /**
     * Registered only while pref_UiCategoryTapToAddMarker is true; each tap either dismisses an
     * open info window or adds one marker.
     */
    GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng location) {
            //trigger the behavior of hiding the info window instead of adding a new marker and
            //removing it right away
            if (selectedMarker != null) {
                selectedMarker.hideInfoWindow();
                selectedMarker = null;
            } else {
                // addMarkerAt only puts the marker on the map, so it must also be added to mapPath
                // before the measurement is redrawn.
                Marker marker = addMarkerAt(googleMap, location);
                mapPath.addMarker(marker);
                setResultText(measurer.draw(mapPath.getPositions(), googleMap, MainActivity.this));
            }
        }
    };

    /**
     * Applies preference edits to the live map and measurer. The unit and map-type values are
     * stored as strings and parsed to ints.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    if ("pref_MapType".equals(key)) {
                        // The parsed int is passed directly as the map type constant.
                        int mapType = Integer.parseInt(
                                prefs.getString("pref_MapType", getString(R.string.default_pref_mapType)));
                        if (googleMap != null) {
                            googleMap.setMapType(mapType);
                        }
                    } else if ("pref_metricSystemArea".equals(key) || "pref_metricSystemDistance".equals(key)) {
                        // Both units are read again whichever of the two changed, because UnitPair
                        // needs a distance unit and an area unit together.
                        int distUnit = Integer.parseInt(
                                prefs.getString("pref_metricSystemDistance", getString(R.string.metric_default)));

                        int areaUnit = Integer.parseInt(
                                prefs.getString("pref_metricSystemArea", getString(R.string.metric_area_default)));
                        if (measurer != null) {
                            // The stored values are indexes into the Units arrays; for example,
                            // "0" selects Units.distanceUnits[0].
                            measurer.setListener(new Units.UnitPair(Units.distanceUnits[distUnit], Units.areaUnits[areaUnit]));
                        }

                    } else if ("pref_UiCategoryTapToAddMarker".equals(key)) {
                        // Turning the preference off removes the click listener entirely, so map
                        // taps stop adding markers.
                        if (prefs.getBoolean("pref_UiCategoryTapToAddMarker", true)) {
                            googleMap.setOnMapClickListener(mapClickListener);
                        } else {
                            googleMap.setOnMapClickListener(null);
                        }
                    } else if ("pref_UiCategoryTapShowCompass".equals(key)) {
                        if (prefs.getBoolean("pref_UiCategoryTapShowCompass", true)) {
                            googleMap.getUiSettings().setCompassEnabled(true);
                        } else {
                            googleMap.getUiSettings().setCompassEnabled(false);
                        }
                    }
                }


            };

    /**
     * Implements press, drag and release on the pin button: ACTION_DOWN creates a marker,
     * ACTION_MOVE moves it under the finger, and ACTION_UP commits it to the path.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    projection = googleMap.getProjection();
                    // Raw screen coordinates are shifted up by mapPadding before projection; for
                    // example, a raw y of 900 with a padding of 320 is projected from y = 580.
                    LatLng pos = projection.fromScreenLocation(new Point((int) event.getRawX(),
                            (int) event.getRawY() - MapUtils.mapPadding));
                    pendingMarker = MainActivity.this.addMarkerAt(googleMap, pos);
                    // The button is hidden for the length of the drag and faded back in on
                    // ACTION_UP.
                    dropPinButton.setAnimation(MapUtils.fadeOutAnimation(MainActivity.this));
                    dropPinButton.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pendingMarker.setPosition(projection.fromScreenLocation(new Point((int) event.getRawX(),
                            (int) event.getRawY() - MapUtils.mapPadding)));
                    break;
                case MotionEvent.ACTION_UP:
                    // The marker joins mapPath only on release, so positions during the drag do
                    // not change the measurement.
                    mapPath.addMarker(pendingMarker);
                    setResultText(measurer.draw(mapPath.getPositions(), googleMap, MainActivity.this));
                    dropPinButton.setAnimation(MapUtils.fadeInAnimation(MainActivity.this));
                    dropPinButton.setVisibility(View.VISIBLE);
                    break;
            }
            // Returning true for every event, ACTION_DOWN included, keeps the MOVE and UP events
            // of the same gesture coming to this listener.
            return true;
        }
    };

    /**
     * Stores each location fix and passes it to the measurer, which receives the map and this
     * activity as well.
     */
    GoogleMap.OnMyLocationChangeListener myLocationListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            lastLocation = location;
            measurer.onLocationChanged(location, googleMap, MainActivity.this);
        }
    };

    //set while the camera animates to a search result, so the last saved camera position
    //is not restored over it
    private boolean animatingToSearchResult = false;
    /**
     * Set when the location permission is refused. onResumeFragments reads and clears it, so the
     * denial dialog is shown from there.
     */
    private boolean locationPermissionDenied = false;


    /**
     * Only draws the marker on the map; the caller must add the returned marker to mapPath itself.
     */
    private Marker addMarkerAt(GoogleMap map, LatLng location) {
        return map.addMarker(MapUtils.createMarkerOptions(location, this));
    }


    /**
     * Returns false and changes nothing until the map, the path and the measurer all exist.
     * Otherwise it clears the old mode's overlays so they do not stay on the map, builds the new
     * mode with the saved units, stores its ordinal and redraws the same positions.
     */
    private boolean setDrawingMode(DrawingMode mode) {
        if (googleMap != null && mapPath != null && measurer != null) {
            measurer.clearOverlays(googleMap);
            measurer = DrawModeFactory.create(mode);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int distUnit = Integer.parseInt(prefs.getString("pref_metricSystemDistance", this.getString(R.string.metric_default)));
            int areaUnit = Integer.parseInt(prefs.getString("pref_metricSystemArea", this.getString(R.string.metric_area_default)));
            measurer.setListener(new Units.UnitPair(Units.distanceUnits[distUnit], Units.areaUnits[areaUnit]));
            // onCreate uses this ordinal as the index into DrawMode.MODES, so the chosen mode
            // survives a restart.
            prefs.edit().putInt("pref_DrawingMode", measurer.getMode().ordinal()).apply();
            setResultText(measurer.draw(mapPath.getPositions(), googleMap, this));
            return true;
        }
        return false;
    }

    private void deleteAllRows(Uri path) {
        // A delete with no selection removes every row under path.
        getLoaderHelper().startDelete(0, null, path, null, null);
    }

    /**
     * Enables the my-location layer only when the permission is granted. It is called from
     * onMapReady and again after a grant, because either of the two can happen first.
     */
    private void enableMyLocation() {
        if (googleMap != null) {
            // Access to the location has been granted to the app.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

        }
    }

    /**
     * The same LoaderHelper serves every query, insert and delete, and its results come back to
     * this activity's callbacks, told apart by token.
     */
    private LoaderHelper getLoaderHelper() {
        if (loaderHelper == null) {
            loaderHelper = new LoaderHelper(this, this);
        }
        return loaderHelper;
    }

    /**
     * Asks for the permission under request code 1, the only code onRequestPermissionsResult
     * handles. Nothing is asked when the permission is already granted.
     */
    private void requestLocationPermission() {
        // Check if the Location permission has been granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            // Permission is missing and must be requested.
            PermissionHelper.requestPermission(this, 1,
                    Manifest.permission.ACCESS_FINE_LOCATION, false);
        }
    }


    /**
     * ACTION_SEARCH carries free text and is resolved through a provider query whose result comes
     * back as token 10. ACTION_VIEW carries a chosen suggestion whose extra data is already a
     * lat/long string, so the camera moves to it directly.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            MapUtils.showErrorDialog(getString(R.string.hint), getString(R.string.searching_for_address), getString(R.string.searching_animation_waiting_hint), this);
            if (intent.getExtras() != null) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                // The result arrives in onQueryComplete under token 10, which moves the camera to
                // the first matching row.
                getLoaderHelper().startQuery(10, null, MapUtils.buildSearchUri(query)
                        , SearchSuggestionProvider.searchSuggestColumns, null, null, null);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (intent.getExtras() != null) {
                MapUtils.showErrorDialog(getString(R.string.hint), getString(R.string.searching_for_address), getString(R.string.searching_animation_refine_hint), this);
                animateToLocation(intent.getExtras().getString(SearchManager.EXTRA_DATA_KEY));
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Zooms to level 15 on the parsed position. A null map, a null string or an empty string shows
     * an error dialog instead.
     */
    private void animateToLocation(String latLong) {

        if (googleMap != null && latLong != null && !latLong.isEmpty()) {
            // While true, restoreMapState does not move the camera to the saved position. Both
            // onFinish and onCancel reset it, so an interrupted animation does not leave it set.
            animatingToSearchResult = true;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(MapUtils.parseLatLng(latLong), 15), new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    animatingToSearchResult = false;
                }

                @Override
                public void onFinish() {
                    animatingToSearchResult = false;
                }
            });
        } else {
            MapUtils.showErrorDialog(getString(R.string.error_title), getString(R.string.error_searching_location_body), "", this);
        }
    }

    /**
     * Wipes the map and its overlays and starts a fresh MapPath, then moves the camera to the last
     * saved position unless a search animation is running.
     */
    private void restoreMapState() {
        if (googleMap != null) {
            googleMap.clear();
            measurer.clearOverlays(googleMap);
            mapPath = new MapPath();
            mapPath.reAddMarkers(googleMap, this);
            if (!animatingToSearchResult) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // Latitude and longitude are stored as the raw bits of a double in long
                // preferences, and -1 means no position was saved.
                long lat = preferences.getLong("pref_LocationLat", -1);
                long lon = preferences.getLong("pref_LocationLon", -1);
                float zoom = preferences.getFloat("pref_LocationZoomLevel", 15);
                if (lat != -1 && lon != -1) {
                    // Reverses the Double.doubleToLongBits encoding used in saveMapState.
                    double dlat = Double.longBitsToDouble(lat);
                    double dLon = Double.longBitsToDouble(lon);
                    LatLng pos = new LatLng(dlat, dLon);
                    CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(pos, zoom);
                    googleMap.animateCamera(camera);
                }
            }
        } else {
            Log.e("AndMeasure", "Error occured, map not initialized");
            MapUtils.showErrorDialog(getString(R.string.error_title), getString(R.string.error_loading_map_body), "", this);
        }

    }

    /**
     * Map setup is asynchronous: getMapAsync later calls onMapReady. If the fragment cannot be
     * found, an error is logged and a dialog is shown.
     */
    private void loadMapFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        } else {
            Log.e("AndMeasure", "Error occured, could not retreive SupportMapFragment");
            MapUtils.showErrorDialog(getString(R.string.error_title), getString(R.string.error_loading_map_body_failed), "", this);
        }
    }

    /**
     * Called from onPause. It writes each marker position as one row with PATH_ID 1 in a single
     * bulk insert (token 0), then stores the camera target and zoom.
     */
    private void saveMapState() {
        if (mapPath != null && mapPath.getPositions() != null) {
            ArrayList<LatLng> markers = mapPath.getPositions();
            ContentValues[] values = new ContentValues[mapPath.getMarkerCount()];
            int i = 0;
            for (LatLng marker : markers) {
                ContentValues cv = new ContentValues();
                cv.put(DatabaseContract.MarkerColumns.LATITUDE, marker.latitude);
                cv.put(DatabaseContract.MarkerColumns.LONGITUDE, marker.longitude);
                cv.put(DatabaseContract.MarkerColumns.PATH_ID, 1);
                values[i++] = cv;
            }
            // These rows are read back by the token 20 query in onResume and deleted once that
            // query has restored at least one marker.
            getLoaderHelper().startBulkInsert(0, null, DatabaseContract.MarkerColumns.contentUri, values);
        }

        if (googleMap != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // The coordinates are stored as long bit patterns, which keeps full double precision
            // in preferences.
            prefs.edit().putLong("pref_LocationLat", Double.doubleToLongBits(googleMap.getCameraPosition().target.latitude))
                    .putLong("pref_LocationLon", Double.doubleToLongBits(googleMap.getCameraPosition().target.longitude))
                    .putFloat("pref_LocationZoomLevel", googleMap.getCameraPosition().zoom).apply();
        }
    }

    /**
     * Maps drawer positions to actions: 2 is area, 3 is distance, 4 is continuous, 6 is settings
     * and 7 is legal notices; any other position does nothing. The mode hint is shown only when
     * setDrawingMode actually switched the mode.
     */
    private void handleMenuAction(int sectionNumber) {
        switch (sectionNumber) {
            case 2:
                if (setDrawingMode(DrawingMode.AREA)) {
                    MapUtils.showErrorDialog(getString(R.string.drawing_mode_title), getString(R.string.area_mode_message), "", this);
                }
                break;
            case 3:
                if (setDrawingMode(DrawingMode.DISTANCE)) {
                    MapUtils.showErrorDialog(getString(R.string.drawing_mode_title), getString(R.string.distance_mode_message), "", this);
                }
                break;
            case 4:
                if (setDrawingMode(DrawingMode.CONTINUOUS)) {
                    // Gives continuous mode the last known fix at once; before any fix has arrived
                    // this passes null.
                    measurer.onLocationChanged(lastLocation, googleMap, this);
                    MapUtils.showErrorDialog(getString(R.string.drawing_mode_title), getString(R.string.continuous_mode_message), "", this);
                }
                break;
            case 6:
                Intent intent = new Intent(this, SettingsActivity.class);
                this.startActivity(intent);
                break;

            case 7:
                Intent legalIntent = new Intent(this, LegalNoticesActivity.class);
                this.startActivity(legalIntent);
                break;
        }
    }

    /**
     * resultText is assigned only when the Play Services check in onCreate passes, so the text is
     * skipped while it is null.
     */
    private void setResultText(String text) {
        if (resultText != null) {
            resultText.setText(text);
        }
    }

    private void showDeleteDialog() {
        ConfirmDialogFragment.newInstance(R.string.delete_dialog_title, R.string.delete_dialog_msg)
                .show(getSupportFragmentManager(), "deleteDialogFragmentTag");
    }

    private void showPermissionDialog() {
        DialogFragment dialog = PermissionHelper.PermissionDeniedDialogFragment
                .newInstance(false);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The dialog is built once and reused by later exports.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.progress_dialog_title);
            progressDialog.setMessage(getString(R.string.progress_dialog_msg));
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    //DeleteDialog callbacks

    @Override
    public void onConfirmDelete() {
        if (googleMap != null) {
            googleMap.clear();
            mapPath.clear();
            deleteAllRows(DatabaseContract.MarkerColumns.contentUri);
            setResultText(measurer.draw(mapPath.getPositions(), googleMap, this));
            MapUtils.showErrorDialog(getString(R.string.hint), getString(R.string.marker_deleted_hint), "", this);
        }
    }

    @Override
    public void onDrawerOpened() {

    }

    @Override
    public void onOperationComplete(int token, Object cookie, int result) {

    }

    @Override
    public void onOperationFailed(int token, Object cookie, int errorCode) {

    }

    //NavigationDrawerFragment callbacks
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        handleMenuAction(position);
    }

    @Override
    public void onExportFinished(ArrayList<Uri> fileUris) {
        dismissProgressDialog();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject_text));
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        String measurement = "";
        if (measurer.getMode() == DrawingMode.AREA) {
            measurement = getString(R.string.area_snapshot_appendage, resultText.getText().toString());
        } else if (measurer.getMode() == DrawingMode.DISTANCE) {
            measurement = getString(R.string.distance_snapshot_appendage, resultText.getText().toString());
        }
        measurement = getString(R.string.andmeasure_appendage) + measurement;
        intent.putExtra(android.content.Intent.EXTRA_TEXT, measurement);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.error_share_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOperationCanceled(int token, Object cookie, int result) {

    }

    @Override
    public void onDrawerClosed() {

    }

    @Override
    public void onExportStarted() {

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (locationPermissionDenied && MapUtils.getBooleanPref(this, "pref_ShowLocationPermission")) {
            MapUtils.setBooleanPref(this, "pref_ShowLocationPermission", false);
            showPermissionDialog();
            locationPermissionDenied = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            requestLocationPermission();
        }
        density = MapUtils.getDensity(this);
        // Uses a padding of 160 dp; for example, a density of 3.0 gives 480 px.
        MapUtils.mapPadding = (int) (160.0f * density);
        if (checkPlayServices()) {
            setContentView(R.layout.activity_main);

            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
            int distUnit = Integer.parseInt(prefs.getString("pref_metricSystemDistance", this.getString(R.string.metric_default)));
            int areaUnit = Integer.parseInt(prefs.getString("pref_metricSystemArea", this.getString(R.string.metric_area_default)));
            int mode = prefs.getInt("pref_DrawingMode", DrawingMode.AREA.ordinal());

            resultText = (TextView) this.findViewById(R.id.info_panel_text);

            dropPinButton = (Button) this.findViewById(R.id.drop_marker_button);
            dropPinButton.setOnTouchListener(touchListener);

            measurer = DrawModeFactory.create(DrawMode.MODES[mode]); //initialize to area unless otherwise specified
            measurer.setListener(new Units.UnitPair(Units.distanceUnits[distUnit], Units.areaUnits[areaUnit]));

            navigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

            // Set up the drawer.
            navigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));

            loadMapFragment();

            FragmentManager manager = getSupportFragmentManager();
            // A fragment already added under this tag is looked up first and reused, so recreating
            // the activity does not add a second worker.
            fileWriteFragment = (ExportFragment) manager.findFragmentByTag("fileWriteWorkerFragmentTag");
            if (fileWriteFragment == null) {
                fileWriteFragment = ExportFragment.newInstance();
                manager.beginTransaction()
                        .add(fileWriteFragment, "fileWriteWorkerFragmentTag").commit();
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (mapPath.removeMarker(marker))
            setResultText(measurer.draw(mapPath.getPositions(), googleMap, this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On LGE devices the menu key's down event is consumed, and the options menu is opened on
        // the matching up event.
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(android.os.Build.BRAND)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(android.os.Build.BRAND)) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        mapPath = new MapPath();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        int mapType = Integer.parseInt(prefs.getString("pref_MapType", getString(R.string.default_pref_mapType)));

        boolean tapForMarker = prefs.getBoolean("pref_UiCategoryTapToAddMarker", true);

        boolean showCompass = prefs.getBoolean("pref_UiCategoryTapShowCompass", true);

        googleMap.setOnMyLocationChangeListener(myLocationListener);

        if (showCompass) {
            googleMap.getUiSettings().setCompassEnabled(true);
        } else {
            googleMap.getUiSettings().setCompassEnabled(false);
        }
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        enableMyLocation();
        if(!MapUtils.isMapsAppInstalled(this))
            googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Only the top padding is set, scaled from the base value by density.
        googleMap.setPadding(0, (int) (MapUtils.bottomMarginAlt * density), 0, 0);
        googleMap.setOnMarkerDragListener(MainActivity.this);
        googleMap.setOnMarkerClickListener(MainActivity.this);
        googleMap.setOnInfoWindowClickListener(MainActivity.this);
        googleMap.setMapType(mapType);

        if (tapForMarker) {
            googleMap.setOnMapClickListener(mapClickListener);
        }
        setResultText(measurer.draw(mapPath.getPositions(), googleMap, MainActivity.this));
        ShowcaseHelper.showTutorial(this);

    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        //allow the infowindow to remove a marker but not allow users to remove the info label
        if (marker != null && marker.getSnippet() != null
                && !marker.getSnippet().equals("label22x")) {
            selectedMarker = marker;
            return false;
        }
        return true;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (mapPath.updateMarkerPosition(marker)) {
            if (measurer.getMode() == DrawingMode.DISTANCE) {
                setResultText(measurer.getSegmentLabel(mapPath.getPositions(), mapPath.indexOfMarker(marker), googleMap, MainActivity.this));
            } else {
                setResultText(measurer.draw(mapPath.getPositions(), googleMap, this));
            }
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (mapPath.updateMarkerPosition(marker))
            setResultText(measurer.draw(mapPath.getPositions(), googleMap, this));
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        marker.hideInfoWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case R.id.action_delete:
                showDeleteDialog();
                return true;
            case R.id.action_recent:
                mapPath.removeLastMarker();
                setResultText(measurer.draw(mapPath.getPositions(), googleMap, this));
                MapUtils.showErrorDialog(getString(R.string.hint), getString(R.string.duplicated_pending_marker), "", this);
                return true;
            case R.id.action_export:
                showProgressDialog();
                googleMap.snapshot(this);
                MapUtils.showErrorDialog(getString(R.string.hint), getString(R.string.preparing_to_share_hint), "", this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveMapState();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Get the SearchView and set the searchable configuration
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Assumes current activity is the searchable activity
        searchView.setQueryHint(getString(R.string.search_hint));
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setIconifiedByDefault(true);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.setQuery(null, true);
                return true;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }

        if (PermissionHelper.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            // Permission was denied; the missing permission dialog is shown later in onResumeFragments().
            locationPermissionDenied = true;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        String[] columns = new String[]{DatabaseContract.MarkerColumns.LATITUDE, DatabaseContract.MarkerColumns.LONGITUDE};
        getLoaderHelper().startQuery(20,
                null, DatabaseContract.MarkerColumns.contentUri, columns, null, null, null);

    }

    @Override
    public void onSnapshotReady(Bitmap snapshot) {
        if (fileWriteFragment != null) {
            fileWriteFragment.startExport(mapPath.getPositions(), MapUtils.locationToLatLng(lastLocation),
                    snapshot, resultText.getText().toString(), measurer.getMode());
        } else {
            dismissProgressDialog();
            Toast.makeText(this, getString(R.string.error_snapshot_failed),
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean isPositionSelectable(int position) {
        if (position == 4) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onLoadComplete(int token, Object cookie, Uri data) {
    }

    @Override
    public void onExportFailed() {
        dismissProgressDialog();
        Toast.makeText(this, getString(R.string.error_snapshot_failed),
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case 10:
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String latLong = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
                        animateToLocation(latLong);
                    } else {
                        MapUtils.showToast(this, getString(R.string.unknown_address_msg));
                    }
                    cursor.close();
                }
                break;
            case 20:
                if (googleMap == null) {
                    // Closes the cursor even when the map is not ready and its rows are dropped.
                    if (cursor != null) cursor.close();
                    return;
                }
                // Must run before the rows are added, because it clears the map and replaces
                // mapPath; called afterwards, it would wipe the markers just loaded.
                restoreMapState();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        double lat = cursor.getDouble(cursor.getColumnIndexOrThrow(DatabaseContract.MarkerColumns.LATITUDE));
                        double lon = cursor.getDouble(cursor.getColumnIndexOrThrow(DatabaseContract.MarkerColumns.LONGITUDE));
                        LatLng location = new LatLng(lat, lon);
                        Marker marker = addMarkerAt(googleMap, location);
                        mapPath.addMarker(marker);
                    }
                    cursor.close();
                    setResultText(measurer.draw(mapPath.getPositions(), googleMap, MainActivity.this));
                }

                // Once the saved markers are back in the path, their rows are deleted, so the next
                // onResume does not add them a second time.
                if (mapPath.getMarkerCount() > 0) {
                    deleteAllRows(DatabaseContract.MarkerColumns.contentUri);
                }
                break;
            default:
                break;
        }
    }
}
