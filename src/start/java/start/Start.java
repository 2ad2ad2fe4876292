/*
 * main runs the one test method through JUnitCore, prints each failure trace and exits with 0 on
 * success or 1 otherwise. The test builds MainActivity with setup and idles the main looper so the
 * map fragment and its getMapAsync callback run. It then frames the parsed taps with the camera,
 * sends a down/up touch pair at each one, prints the title, info panel, marker count and drawer
 * rows, and draws the decor view into a PNG. Each idle is needed because the fragment work, the
 * map callbacks and the touch handling are posted to the main looper.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garledor.andmeasure.MainActivity;
import com.garledor.andmeasure.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ui.DrawerMenuItem;

/**
 * Starts the app as Android does (create, start, resume, visible) under Robolectric, on a device
 * with Google Play services and OpenGL ES 2, taps the map at -Dtaps="lat,lng;lat,lng;...", prints
 * what the screen shows and writes target/screen.png. Not a test: run it with
 * mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The host's part: the device's OpenGL ES 2 entry (its Play services answer 0 through the
     * shadow named in robolectric.properties).
     */
    public static void addOpenGlEs2() {
        FeatureInfo openGl = new FeatureInfo();
        // reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16,
        // so 0x20000 means OpenGL ES 2.0.
        openGl.reqGlEsVersion = 0x20000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(openGl);
    }

    @Test
    public void start() throws Exception {
        addOpenGlEs2();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment fragment =
                (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        // The one-element array lets the lambda store the map. It stays null if the callback has
        // not run by the following idle, and the map calls after it would then throw.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();

        List<LatLng> taps = new ArrayList<>();
        // Entries without a comma, including the empty default, are skipped. For example,
        // "52.5,13.4;;52.6,13.5" gives two taps, and any parts after the second number are
        // ignored.
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.contains(",")) {
                String[] parts = tap.split(",");
                taps.add(new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())));
            }
        }
        if (!taps.isEmpty()) {
            View mapView = fragment.getView();
            double latitude = 0;
            double longitude = 0;
            for (LatLng tap : taps) {
                // The camera target is the mean of the taps. For example, (52.5, 13.4) and (52.7,
                // 13.6) give (52.6, 13.5).
                latitude += tap.latitude / taps.size();
                longitude += tap.longitude / taps.size();
            }
            // The camera moves over the taps at the highest zoom that shows them all.
            for (int zoom = 19; zoom >= 0; zoom--) {
                map[0].animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
                // Idling for the animation's length lets the camera reach its target before the
                // projection is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GoogleMap.ANIMATION_MILLIS));
                boolean fits = true;
                for (LatLng tap : taps) {
                    Point at = map[0].getProjection().toScreenLocation(tap);
                    // The comparisons are strict, so a point on the view's edge counts as outside.
                    // If no zoom fits, the loop ends with the camera left at zoom 0.
                    fits &= at.x > 0 && at.y > 0 && at.x < mapView.getWidth() && at.y < mapView.getHeight();
                }
                if (fits) {
                    break;
                }
            }
            for (LatLng tap : taps) {
                Point at = map[0].getProjection().toScreenLocation(tap);
                long now = SystemClock.uptimeMillis();
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
                // The up event follows the down by 50 ms at the same point, so together they form
                // a tap.
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
                // Idling after each tap lets its handling finish before the next tap's screen
                // point is computed.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        System.out.println("Title: " + activity.getTitle());
        System.out.println("Info panel: " + ((TextView) activity.findViewById(R.id.info_panel_text)).getText());
        System.out.println("Markers on the map: " + map[0].getMarkers().size());
        // The drawer fragment's root view, the list, carries the fragment's id.
        ListAdapter rows = ((ListView) activity.findViewById(R.id.navigation_drawer)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("Drawer row " + i + ": " + ((DrawerMenuItem) rows.getItem(i)).name);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the PNG shows the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the file to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
