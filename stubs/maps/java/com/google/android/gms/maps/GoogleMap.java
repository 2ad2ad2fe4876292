/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps renders through the
 * Google Play services app, which no machine here has); only the members this app calls, and
 * getters for what a test needs to see. Its view is a plain map area without tiles that draws the
 * shapes and markers; a tap on a marker clicks it (or, while its info window shows, the window), a
 * drag that starts on a draggable marker moves it, and any other tap clicks the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** How long a camera animation takes; the camera moves when it ends. */
    public static final long ANIMATION_MILLIS = 300;

    final MapArea view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private Runnable animation;
    private CancelableCallback animationCallback;
    private int mapType = 1;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(Context context) {
        view = new MapArea(context);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        view.invalidate();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The camera reaches the update's position after ANIMATION_MILLIS; a newer animation cancels
     * a running one.
     */
    public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        if (animation != null) {
            view.removeCallbacks(animation);
            animation = null;
            if (animationCallback != null) {
                animationCallback.onCancel();
            }
        }
        animationCallback = callback;
        animation = new Runnable() {
            @Override
            public void run() {
                animation = null;
                animationCallback = null;
                // The camera jumps to the target when the delay ends, so getCameraPosition returns
                // the old position until then. The real map moves the camera through intermediate
                // positions.
                camera = update.position;
                view.invalidate();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        view.postDelayed(animation, ANIMATION_MILLIS);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.setBackgroundColor(mapType == 1 ? 0xFFEDE9E0 : 0xFF56704F);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The map area draws no controls that padding would move.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /**
     * The my-location layer follows the device's GPS fixes; like the real map, it needs the fine
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager locationManager =
                (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled && !myLocationEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                    locationListener, Looper.getMainLooper());
        } else if (!enabled && myLocationEnabled) {
            locationManager.removeUpdates(locationListener);
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /**
     * Calls back at once with a mutable bitmap of the map area.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The real map delivers the snapshot later, after rendering. Here the callback runs before
        // snapshot returns.
        callback.onSnapshotReady(bitmap);
    }

    final class MapArea extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density = getResources().getDisplayMetrics().density;
        private Marker pressed;
        private boolean dragging;
        private float downX;
        private float downY;

        MapArea(Context context) {
            super(context);
            setBackgroundColor(0xFFEDE9E0);
        }

        /**
         * The hit test takes the marker whose position lies nearest the touch, within 24 dp. The
         * real map tests against the bounds of the marker's icon instead.
         */
        private Marker markerAt(Point point) {
            Projection projection = getProjection();
            Marker nearest = null;
            double best = 24 * density;
            for (Marker marker : markers) {
                Point at = projection.toScreenLocation(marker.getPosition());
                double distance = Math.hypot(at.x - point.x, at.y - point.y);
                if (distance < best) {
                    best = distance;
                    nearest = marker;
                }
            }
            return nearest;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Point point = new Point((int) event.getX(), (int) event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = markerAt(point);
                    dragging = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drag begins once a press on a draggable marker moves more than 8 dp. The
                    // real map starts a marker drag only after a long press.
                    if (pressed != null && pressed.isDraggable()
                            && (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > 8 * density)) {
                        if (!dragging && markerDragListener != null) {
                            markerDragListener.onMarkerDragStart(pressed);
                        }
                        dragging = true;
                        pressed.setPosition(getProjection().fromScreenLocation(point));
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDrag(pressed);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDragEnd(pressed);
                        }
                    } else if (pressed != null) {
                        click(pressed);
                    } else {
                        for (Marker marker : markers) {
                            marker.hideInfoWindow();
                        }
                        if (mapClickListener != null) {
                            mapClickListener.onMapClick(getProjection().fromScreenLocation(point));
                        }
                    }
                    pressed = null;
                    dragging = false;
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        }

        private void click(Marker marker) {
            if (marker.isInfoWindowShown()) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            } else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                for (Marker other : markers) {
                    other.hideInfoWindow();
                }
                marker.showInfoWindow();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = getProjection();
            for (Polygon polygon : polygons) {
                Path path = path(projection, polygon.getPoints(), true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                stroke(canvas, path, polygon.getStrokeColor(), polygon.getStrokeWidth());
            }
            for (Polyline polyline : polylines) {
                stroke(canvas, path(projection, polyline.getPoints(), false), polyline.getColor(), polyline.getWidth());
            }
            paint.setStyle(Paint.Style.FILL);
            for (Marker marker : markers) {
                Point at = projection.toScreenLocation(marker.getPosition());
                Bitmap icon = marker.getIconBitmap();
                if (icon != null) {
                    float[] anchor = marker.getAnchor();
                    canvas.drawBitmap(icon, at.x - anchor[0] * icon.getWidth(), at.y - anchor[1] * icon.getHeight(), null);
                } else {
                    // The default pin is drawn yellow whatever hue was asked for. The real map
                    // tints its default marker by the hue.
                    paint.setColor(Color.YELLOW);
                    canvas.drawCircle(at.x, at.y - 10 * density, 8 * density, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(at.x, at.y, 2 * density, paint);
                }
                if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                    paint.setTextSize(12 * density);
                    // Only the title is drawn, as plain text above the marker. The snippet is
                    // ignored, unlike the real map's info window.
                    canvas.drawText(marker.getTitle().replace('\n', ' '), at.x, at.y - 24 * density, paint);
                }
            }
        }

        private Path path(Projection projection, List<LatLng> points, boolean close) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Point at = projection.toScreenLocation(points.get(i));
                if (i == 0) {
                    path.moveTo(at.x, at.y);
                } else {
                    path.lineTo(at.x, at.y);
                }
            }
            if (close) {
                path.close();
            }
            return path;
        }

        private void stroke(Canvas canvas, Path path, int color, float width) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(width * density);
            canvas.drawPath(path, paint);
        }
    }
}
