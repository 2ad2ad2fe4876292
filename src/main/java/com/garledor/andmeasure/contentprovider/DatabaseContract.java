/*
 * Defines the provider authority, the base content URI and, for the marker and path tables, their
 * table name, column names and helpers that build and parse single-row URIs.
 * DatabaseContentProvider and DatabaseHelper both take their table and column names from here, so
 * changing a constant's value changes both the schema and the URIs.
 */
package com.garledor.andmeasure.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

abstract public class DatabaseContract {
    public static final String CONTENT_AUTHORITY = "com.garledor.andmeasure.database";
    public static final Uri contentUri = Uri.parse("content://" + CONTENT_AUTHORITY);
    
    abstract public static class MarkerColumns implements BaseColumns {
        public static final Uri contentUri = DatabaseContract.contentUri.buildUpon().appendPath("marker").build();
        
        public static final String TABLE_MARKER = "marker";
        
        public static final String LATITUDE = "map_marker_latitude";
        public static final String LONGITUDE = "map_marker_longitude";
        public static final String TYPE = "map_marker_type";
        public static final String LABEL = "map_marker_label";
        public static final String PATH_ID = "map_marker_path_id";
        
        public static Uri buildIdUri(String id) {
            return contentUri.buildUpon().appendPath(id).build();
        }
        
        /**
         * Returns the second path segment: for ".../marker/12" the segments are "marker" and "12",
         * so the result is "12". A URI with fewer than two segments throws
         * IndexOutOfBoundsException.
         */
        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
    
    public abstract static class PathColumns implements BaseColumns {
        public static final Uri contentUri = DatabaseContract.contentUri.buildUpon().appendPath("path").build();
        
        public static final String TABLE_PATH = "path";
        
        public static final String TITLE = "path_title";
        public static final String TIME = "path_time";
        public static final String NOTE = "path_note";
        
        public static Uri buildIdUri(String id) {
            return contentUri.buildUpon().appendPath(id).build();
        }
        
        public static String getIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
