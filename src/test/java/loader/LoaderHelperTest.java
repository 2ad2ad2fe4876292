/*
 * Checks that LoaderHelper runs bulk insert, query and delete operations on the markers content
 * URI in the order they were started. It also checks that each operation is reported through the
 * MapScreen.Callbacks it was given, including a failure for an unknown URI. Each callback appends
 * one line of token, cookie and result to a list, and the test compares that list at the end.
 */
package loader;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garledor.andmeasure.MapScreen;
import com.garledor.andmeasure.contentprovider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoaderHelperTest {

    @Test
    public void operationsRunInOrderAndFailuresAreReported() {
        List<String> events = new ArrayList<>();
        LoaderHelper helper = new LoaderHelper(RuntimeEnvironment.getApplication(), new MapScreen.Callbacks() {
            @Override
            public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                events.add("query " + token + " " + cookie + " " + cursor.getCount());
                // The callback closes each cursor once its count is read.
                cursor.close();
            }

            @Override
            public void onOperationComplete(int token, Object cookie, int result) {
                events.add("done " + token + " " + cookie + " " + result);
            }

            @Override
            public void onOperationFailed(int token, Object cookie, int errorCode) {
                events.add("failed " + token + " " + cookie + " " + errorCode);
            }
        });
        // Three markers at latitudes and longitudes 0, 1 and 2, all on path 1.
        ContentValues[] rows = new ContentValues[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(DatabaseContract.MarkerColumns.LATITUDE, i);
            rows[i].put(DatabaseContract.MarkerColumns.LONGITUDE, i);
            rows[i].put(DatabaseContract.MarkerColumns.PATH_ID, 1);
        }
        Uri markers = DatabaseContract.MarkerColumns.contentUri;
        helper.startBulkInsert(1, "insert", markers, rows);
        helper.startQuery(2, "query", markers, null, null, null, null);
        // Deletes the rows whose latitude is above 0, so 2 of the 3 go and the last query counts
        // 1.
        helper.startDelete(3, "delete", markers, DatabaseContract.MarkerColumns.LATITUDE + ">?", new String[]{"0"});
        // A path the provider does not serve; it must fail with ERROR_PROVIDER and not stop the
        // query queued after it.
        helper.startQuery(4, "unknown", Uri.parse("content://" + DatabaseContract.CONTENT_AUTHORITY + "/none"),
                null, null, null, null);
        helper.startQuery(5, "query", markers, null, null, null, null);
        // Waits until all five callbacks have arrived before comparing.
        MapScreen.waitFor(() -> events.size() == 5);
        assertEquals(List.of("done 1 insert 3", "query 2 query 3", "done 3 delete 2",
                "failed 4 unknown " + LoaderHelper.ERROR_PROVIDER, "query 5 query 1"), events);
    }
}
