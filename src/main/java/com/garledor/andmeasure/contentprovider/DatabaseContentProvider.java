/*
 * Stores path and marker records in a local SQLite database and exposes them through content URIs.
 * Each URI is matched to a code. buildQuery turns that code into a QueryBuilder aimed at one
 * table, optionally filtered to one row id. query, delete and update then add the caller's
 * selection and run it on the helper's database. insert and bulkInsert match the URI themselves
 * because they accept only collection URIs. Each write notifies the content resolver with the
 * request URI, and query registers that URI on its cursor so observers see the change.
 */
package com.garledor.andmeasure.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import util.QueryBuilder;

public class DatabaseContentProvider extends ContentProvider {
    /**
     * Codes 100 and 200 are the path and marker collections; 110 and 210 are a single row whose id
     * is the numeric last segment. Anything else yields NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DatabaseHelper dbHelper;
    
    static {
        uriMatcher.addURI(DatabaseContract.CONTENT_AUTHORITY, "path", 100);
        uriMatcher.addURI(DatabaseContract.CONTENT_AUTHORITY, "path/#", 110);
        uriMatcher.addURI(DatabaseContract.CONTENT_AUTHORITY, "marker", 200);
        uriMatcher.addURI(DatabaseContract.CONTENT_AUTHORITY, "marker/#", 210);
    }
    
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
    
    /**
     * For a single-row code the id is the second path segment, so ".../marker/5" gives table
     * marker with "_id=?" bound to "5". An unmatched URI throws UnsupportedOperationException,
     * which query, delete and update pass on to their caller.
     */
    private QueryBuilder buildQuery(Uri uri) {
        QueryBuilder qb = new QueryBuilder();
        String param;
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 100: return qb.table(DatabaseContract.PathColumns.TABLE_PATH);
            case 110:
                param = DatabaseContract.PathColumns.getIdFromUri(uri);
                return qb.table(DatabaseContract.PathColumns.TABLE_PATH).where(DatabaseContract.PathColumns._ID + "=?", param);
            case 200: return qb.table(DatabaseContract.MarkerColumns.TABLE_MARKER);
            case 210:
                param = DatabaseContract.MarkerColumns.getIdFromUri(uri);
                return qb.table(DatabaseContract.MarkerColumns.TABLE_MARKER).where(DatabaseContract.MarkerColumns._ID + "=?", param);
            default: throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        QueryBuilder qb = buildQuery(uri);
        
        Cursor res = qb.where(selection, selectionArgs).query(db, false, projection, sortOrder, null);
        // Lets the returned cursor be notified whenever notifyChange is called for this URI, as
        // the write methods do.
        res.setNotificationUri(getContext().getContentResolver(), uri);
        
        return res;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the collection codes 100 and 200 are accepted here; a single-row URI such as
        // ".../path/3" falls to the default and throws IllegalArgumentException.
        final int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        switch (match) {
            case 100: // path
                id = db.insertOrThrow(DatabaseContract.PathColumns.TABLE_PATH, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return DatabaseContract.PathColumns.buildIdUri(Long.toString(id));
            case 200: // marker
                id = db.insertOrThrow(DatabaseContract.MarkerColumns.TABLE_MARKER, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return DatabaseContract.MarkerColumns.buildIdUri(Long.toString(id));
            default:
                throw new IllegalArgumentException("Unknown URI: "+uri);
        }
    }
    
    /**
     * Inserts all marker rows in one transaction and returns their count; any other URI inserts
     * nothing and returns 0. If one insert throws, setTransactionSuccessful is never reached, so
     * endTransaction in the finally block rolls back the whole batch.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valueSet) {
        final int match = uriMatcher.match(uri);
        int numInserted = 0;
        switch ( match ) {
            case 200: // marker
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                try {
                    for ( ContentValues values : valueSet ) {
                        long result = db.insertOrThrow(DatabaseContract.MarkerColumns.TABLE_MARKER, null, values);
                        if ( result > 0 ) {
                            continue;
                        }
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }

                    db.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    numInserted = valueSet.length;
                }
                finally {
                    db.endTransaction();
                }
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        
        return numInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        QueryBuilder qb = buildQuery(uri);
        
        int result = qb.where(selection, selectionArgs).delete(db);
        getContext().getContentResolver().notifyChange(uri, null);
        
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        QueryBuilder qb = buildQuery(uri);
        
        int result = qb.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null);
        
        return result;
    }
}
