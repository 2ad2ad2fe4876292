/*
 * Base class for the three drawing modes. It records which mode an instance is and the listener
 * passed to label formatting, and declares the calls each mode answers: drawing, per-segment
 * relabelling, location updates and removing its overlays.
 */
package drawing;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

import measure.LabelFormat;

/**
 * The DrawMode decouples the handling of different drawing shapes.
 */
public abstract class DrawMode {

    public static DrawingMode[] MODES = DrawingMode.values();

    /**
     * Stays null until setListener is called; subclasses pass it to LabelFormat unchanged.
     */
    protected LabelFormat.Listener listener;
    private DrawingMode mode;

    public DrawMode(DrawingMode mode) {
        this.mode = mode;
        this.init();
    }

    private void init() {

    }

    public DrawingMode getMode() {
        return this.mode;
    }

    public void setListener(LabelFormat.Listener listener) {
        this.listener = listener;
    }

    public abstract void clearOverlays(GoogleMap map);

    public abstract String getSegmentLabel(ArrayList points, int index, GoogleMap map, Context context);

    public abstract String draw(ArrayList points, GoogleMap map, Context context);

    public abstract void onLocationChanged(Location location, GoogleMap map, Context context);

}
