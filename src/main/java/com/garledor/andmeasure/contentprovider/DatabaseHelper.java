/*
 * Creates and upgrades the SQLite database file behind DatabaseContentProvider, with one table for
 * markers and one for paths. SQLiteOpenHelper calls onCreate on first open and onUpgrade when the
 * stored version is below DATABASE_VERSION. The upgrade drops both tables and rebuilds them, so
 * every stored row is lost.
 */
package com.garledor.andmeasure.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only so onUpgrade can delete a separate database file by name.
     */
    private Context context;
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on devices that hold an older
     * version.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "andmeasure.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Marker rows require latitude, longitude and a path id. path_id is a plain INTEGER with
        // no foreign key, so nothing ties a marker to an existing path row.
        db.execSQL("CREATE TABLE " + DatabaseContract.MarkerColumns.TABLE_MARKER + " ("
                + DatabaseContract.MarkerColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DatabaseContract.MarkerColumns.TYPE + " TEXT,"
                + DatabaseContract.MarkerColumns.LATITUDE + " DOUBLE NOT NULL,"
                + DatabaseContract.MarkerColumns.LONGITUDE + " DOUBLE NOT NULL,"
                + DatabaseContract.MarkerColumns.LABEL + " TEXT,"
                + DatabaseContract.MarkerColumns.PATH_ID + " INTEGER NOT NULL" + ")");
        
        db.execSQL("CREATE TABLE " + DatabaseContract.PathColumns.TABLE_PATH + " ("
                + DatabaseContract.PathColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DatabaseContract.PathColumns.TITLE + " TEXT NOT NULL,"
                + DatabaseContract.PathColumns.TIME + " DOUBLE NOT NULL,"
                + DatabaseContract.PathColumns.NOTE + " TEXT NOT NULL" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("Database", "onUpgrade() from version " + oldVersion + " to version " + newVersion);

        if (oldVersion == 1) {
            Log.d("Database", "deleting DB from version " + oldVersion);
            // The name deleted here differs from DATABASE_NAME, so this removes another file, not
            // the one db has open.
            context.deleteDatabase("andmeasuredb");
        }
        
        if (oldVersion != DATABASE_VERSION) {
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseContract.MarkerColumns.TABLE_MARKER);
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseContract.PathColumns.TABLE_PATH);
            onCreate(db);
        }
    }
}
