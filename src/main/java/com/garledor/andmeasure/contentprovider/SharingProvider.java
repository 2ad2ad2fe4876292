/*
 * Serves three fixed files from the app's private files directory to other apps, read-only:
 * screenshot.png, latLng.csv and measurement.kml. getType reports each file's MIME type and
 * openFile opens it; any other name, or a mode other than "r", yields null. query, insert, delete
 * and update do nothing and return null or 0.
 */
package com.garledor.andmeasure.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class SharingProvider extends ContentProvider {
    public static final Uri baseUri = Uri.parse("content://com.garledor.andmeasure.contentprovider.sharingprovider");
    
    @Override
    public String getType(Uri uri) {
        if (uri.equals(Uri.withAppendedPath(baseUri, "screenshot.png"))) {
            return "image/png";
        } else if (uri.equals(Uri.withAppendedPath(baseUri, "latLng.csv"))) {
            return "text/plain";
        } else if (uri.equals(Uri.withAppendedPath(baseUri, "measurement.kml"))) {
            return "application/vnd.google-earth.kml+xml";
        }
        
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        String path = uri.getPath();
        
        // The mode must equal "r" exactly; any other mode string, such as "rw", returns null.
        if (!mode.equals("r")) {
            return null;
        }
        
        // Only these three exact URIs are opened, so the path appended below is always one of the
        // three file names.
        if (uri.equals(Uri.withAppendedPath(baseUri, "screenshot.png")) || uri.equals(Uri.withAppendedPath(baseUri, "latLng.csv")) || uri.equals(Uri.withAppendedPath(baseUri, "measurement.kml"))) {
            try {
                // uri.getPath() starts with "/", so ".../sharingprovider/latLng.csv" opens
                // latLng.csv in the files directory. A missing file is logged and null is
                // returned.
                return ParcelFileDescriptor.open(new File(getContext().getFilesDir() + path), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                Log.e("SharingProvider", "Bad file " + uri);
                return null;
            }
        }
        
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
