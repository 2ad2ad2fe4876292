/*
 * Answers two kinds of lookups with in-memory cursors: search suggestions for typed text, and an
 * address for a coordinate. Both ask the platform Geocoder first and switch to FallbackGeocoder
 * only when the first throws IOException. Results are copied into MatrixCursor rows whose columns
 * are searchSuggestColumns or nearbyAddressColumns. The bare collection URIs return empty cursors,
 * only the suggestion URI with text has a MIME type, and insert, delete and update always throw.
 */
package com.garledor.andmeasure.contentprovider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import geocoding.FallbackGeocoder;

import java.io.IOException;
import java.util.List;

public class SearchSuggestionProvider extends ContentProvider {
    public static final Uri searchSuggestUri = Uri.parse("content://com.garledor.andmeasure.search_suggestion.provider/"+SearchManager.SUGGEST_URI_PATH_QUERY);
    public static final Uri nearbyAddressUri = Uri.parse("content://com.garledor.andmeasure.search_suggestion.provider/nearby_address");
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final String[] searchSuggestColumns = {
            "_id",
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    };
    public static final String[] nearbyAddressColumns = {
            "_id",
            "column_nearby_address"
    };
    
    private Geocoder geocoder;
    private FallbackGeocoder fallbackGeocoder;
    
    static {
        // The "*" patterns match one extra segment. For suggestions it holds the typed query. For
        // nearby_address it only has to be present, since the coordinate comes from selectionArgs.
        uriMatcher.addURI("com.garledor.andmeasure.search_suggestion.provider", SearchManager.SUGGEST_URI_PATH_QUERY, 100);
        uriMatcher.addURI("com.garledor.andmeasure.search_suggestion.provider", SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 101);
        uriMatcher.addURI("com.garledor.andmeasure.search_suggestion.provider", "nearby_address", 200);
        uriMatcher.addURI("com.garledor.andmeasure.search_suggestion.provider", "nearby_address/*", 201);
    }
    
    @Override
    public boolean onCreate() {
        geocoder = new Geocoder(getContext());
        fallbackGeocoder = new FallbackGeocoder(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final int match = uriMatcher.match(uri);
        String searchText;
        // Local to each call, since queries can arrive at the same time on several binder threads.
        List addresses;
        switch (match) {
            case 101: 
                addresses = null;
                searchText = uri.getLastPathSegment().toLowerCase();
                MatrixCursor cursor = new MatrixCursor(searchSuggestColumns, 1);
                try {
                    // Asks for at most 10 results. The fallback is tried only on IOException; if
                    // it also fails, addresses stays null and the cursor is returned with no rows.
                    addresses = geocoder.getFromLocationName(searchText, 10);
                } catch (IOException e) {
                    try {
                        addresses = fallbackGeocoder.getFromLocationName(searchText, 10);
                    } catch (FallbackGeocoder.FallbackException eo) {
                        eo.printStackTrace();
                    } catch (IOException eo) {
                        eo.printStackTrace();
                    }
                }
                // both geocoders may have failed
                if (addresses != null) {
                    for (Object tempObject : addresses) {
                        Address tempAddress = (Address) tempObject;
                        if (tempAddress.getAddressLine(0) != null) {
                            cursor.addRow(new String[] {"1", tempAddress.getAddressLine(0), tempAddress.getAddressLine(1), "content_id", Double.toString(tempAddress.getLatitude()) + "/" + Double.toString(tempAddress.getLongitude())});
                        } else {
                            cursor.addRow(new String[] {"1", tempAddress.getFeatureName(), null, "content_id", Double.toString(tempAddress.getLatitude()) + "/" + Double.toString(tempAddress.getLongitude())});
                        }
                    }
                }
                
                return cursor;
            case 100: return new MatrixCursor(searchSuggestColumns, 1);
            case 200: return new MatrixCursor(nearbyAddressColumns, 1);
            case 201: 
                addresses = null;
                MatrixCursor nearbyCursor = new MatrixCursor(nearbyAddressColumns, 1);
                try {
                    // Expects selectionArgs[0] as latitude and selectionArgs[1] as longitude, for
                    // example {"48.8566", "2.3522"}. A missing or non-numeric value throws and is
                    // caught by the outer handler.
                    Double lat = Double.valueOf(selectionArgs[0]);
                    Double lng = Double.valueOf(selectionArgs[1]);
                    try {
                        addresses = geocoder.getFromLocation(lat, lng, 1);
                    } catch (IOException e) {
                        try {
                            addresses = fallbackGeocoder.getFromLocation(lat, lng, 1);
                        } catch (IOException eo) {
                            eo.printStackTrace();
                        }
                    }
                    for (Object tempObject : addresses) {
                        Address tempAddress = (Address) tempObject;
                        String tempStringAddress;
                        if (tempAddress.getAddressLine(0) != null) {
                            // Joins the first two address lines, so "10 Main St" and "Springfield"
                            // give "10 Main St, Springfield"; without a second line only the first
                            // is used.
                            tempStringAddress = tempAddress.getAddressLine(0) + (tempAddress.getAddressLine(1) != null ? ", " + tempAddress.getAddressLine(1) : "");
                        } else {
                            tempStringAddress = tempAddress.getFeatureName();
                        }
                        nearbyCursor.addRow(new String[] {"1", tempStringAddress});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                return nearbyCursor;
            default: throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            // Only the suggestion URI with text has a type; every other URI throws here, including
            // the ones query accepts.
            case 101: return SearchManager.SUGGEST_MIME_TYPE;
            default: throw new IllegalArgumentException("Unknown URL "+uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
