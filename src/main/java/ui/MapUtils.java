/*
 * Static helpers for the map screens: preference reads and writes, colors, Google Maps marker,
 * polyline and polygon options, text drawn to a bitmap, dialogs, toasts and display measurements.
 * The public static fields are shared, changeable settings, and ShowcaseHelper reads
 * bottomMarginDefault for its button margin. textToBitmap draws with the shared rect, paint and
 * canvas, so each call sees the paint state the last call left behind.
 */
package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garledor.andmeasure.R;
import com.garledor.andmeasure.contentprovider.SearchSuggestionProvider;

import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class MapUtils {
    /**
     * Layout sizes kept as mutable statics; a change made by any class is seen by every later
     * reader.
     */
    public static int mapPadding;
    public static int bottomMarginDefault = 60;
    public static float textSize = 12.0f;
    public static int iconSize = 20;
    public static int bottomMarginAlt = 60;
    public static float markerTextSize = 32.0f;
    /**
     * Reused by every textToBitmap call instead of allocating new drawing objects each time.
     */
    static RectF rect = new RectF();
    static Paint paint = new Paint();
    static Canvas canvas = new Canvas();

    public static boolean getBooleanPref(Context context, String key) {
        // A key that was never written reads as true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static Animation fadeInAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    public static Animation fadeOutAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }

    public static String colorToHex(int color, boolean flag) {
        // Swaps the low and high bytes of the color's lower 24 bits and prefixes the fixed alpha
        // "80". For example, 0xFF112233 gives "332211", which is returned as "80332211".
        return "80" + String.format("%06X", ((color & 255) << 16) | (((color >> 8) & 255) << 8) | ((color >> 16) & 255) & 16777215);
    }

    public static LatLng locationToLatLng(Location location) {
        // A null location maps to latitude 0, longitude 0 instead of failing.
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        return new LatLng(0.0d, 0.0d);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStrokeColor() {
        return Color.GREEN;
    }

    public static int getFillColor() {
        return -2136298838;
    }

    public static PolylineOptions createGreenPolyline() {
        // Uses the same width and geodesic setting as the red lines below; only the color differs.
        return new PolylineOptions().geodesic(true).width(2.0f).color(getStrokeColor());
    }

    public static PolygonOptions createPolygonOptions(ArrayList list) {
        // The polygon takes the given points in order, outlined in red and filled with
        // getFillColor.
        return new PolygonOptions().addAll(list).strokeWidth(2.0f).strokeColor(getRedColor()).geodesic(true).fillColor(getFillColor());
    }

    public static PolylineOptions createRedPolylineForPoints(ArrayList list) {
        return new PolylineOptions().addAll(list).geodesic(true).width(2.0f).color(getRedColor());
    }

    public static PolylineOptions createRedPolyline() {
        return new PolylineOptions().geodesic(true).width(2.0f).color(getRedColor());
    }

    public static LatLng parseLatLng(String text) {
        // Splits on a literal slash, so "12.5/-3.25" becomes latitude 12.5, longitude -3.25. Text
        // without a slash throws ArrayIndexOutOfBoundsException, a non-number throws
        // NumberFormatException, and any parts after the second are ignored.
        String[] split = Pattern.compile("/", Pattern.LITERAL).split(text);
        return new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
    }

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    public static Uri buildSearchUri(String path) {
        return SearchSuggestionProvider.searchSuggestUri.buildUpon().appendPath(path).build();
    }

    public static boolean isMapsAppInstalled(Context context) {
        // Asks whether an activity in the Maps package can view a geo URI, which shows whether
        // that app is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        intent.setPackage("com.google.android.apps.maps");
        return isIntentResolvable(context, intent);
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that would answer an implicit intent; one or
        // more matches means the intent is resolvable.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Portrait selects the portrait dimension name, and anything else uses the landscape one.
        int identifier = resources.getIdentifier(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        // An identifier of zero means the system has no such dimension, which is reported as
        // height 0.
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * Shows an AlertDialog with the detail under the message when it is not empty, and an OK
     * button that closes it.
     */
    public static void showErrorDialog(String title, String message, String detail, Activity activity) {
        if (!detail.isEmpty()) {
            message = message + "\n\n" + detail;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Shown near the top of the screen, 180 pixels down from the top edge.
        toast.setGravity(Gravity.TOP, 0, 180);
        toast.show();
    }

    public static int getRedColor() {
        return Color.RED;
    }

    public static int getWhiteColor() {
        return Color.WHITE;
    }

    public static int getMaskColor() {
        return -2130771968;
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(key, value);
        // commit writes to storage on the calling thread before it returns.
        edit.commit();
    }

    public static MarkerOptions createMarkerOptions(LatLng latLng, Context context) {
        MarkerOptions options = new MarkerOptions().position(latLng);
        // The marker is draggable, shows the marker_snippet text and uses the default marker
        // tinted at hue 60.
        options.draggable(true).snippet(context.getString(R.string.marker_snippet)).icon(BitmapDescriptorFactory.defaultMarker(60.0f));
        return options;
    }

    public static Bitmap textToBitmap(String text, float textSize, int textColor, int backgroundColor) {
        int maxWidth = 0;
        paint.setTextSize(textSize);
        paint.setColor(backgroundColor);
        paint.setTextAlign(Paint.Align.LEFT);
        String[] lines = text.split("\n");
        // The ascent is made positive, so lineHeight is the full text height; for example, ascent
        // 10 and descent 3 give 13.
        float ascent = -paint.ascent();
        float lineHeight = ascent + paint.descent();
        for (int i = 0; i < lines.length; i++) {
            int width = (int) (paint.measureText(lines[i]) + 0.5f);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        // Stroked styles grow taller by the stroke width.
        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE) {
            lineHeight += paint.getStrokeWidth();
        }
        // Lines are 20% of lineHeight apart, with no gap after the last one. With a lineHeight of
        // 13, two lines step 15.6 apart, the bitmap is (int) (2 * 15.6 - 2.6) = 28 pixels high,
        // and the text baselines fall at 10 and 25.6.
        float spacing = 0.2f * lineHeight;
        float lineStep = lineHeight + spacing;
        int height = (int) ((lines.length * lineStep) - spacing);
        float baseline = (int) (ascent + 0.5f);
        // Empty text leaves maxWidth at 0, and createBitmap throws for a zero width.
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        rect.set(0.0f, 0.0f, maxWidth, height);
        // The background fills the bitmap in backgroundColor before the paint switches to
        // textColor, which stays set on the shared paint after the method returns.
        canvas.drawRect(rect, paint);
        paint.setColor(textColor);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0.0f, (i * lineStep) + baseline, paint);
        }
        return bitmap;
    }
}
