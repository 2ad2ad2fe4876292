/*
 * Writes each export file into the given File and returns a Uri made of SharingProvider.baseUri
 * plus that file's name. Each writing save closes its stream in a finally block and lets any
 * IOException reach the caller.
 */
package app.export;

import drawing.DrawingMode;
import ui.MapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.garledor.andmeasure.contentprovider.SharingProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public abstract class FileExporter {

  /**
   * Returns the bounds' bottom offset plus their height; bounds with top -30 and bottom 8 give 8 +
   * 38 = 46 pixels.
   */
  private static int textHeight(String text, Paint paint) {
    Rect r = new Rect();
    paint.getTextBounds(text, 0, text.length(), r);
    return r.bottom + r.height();
  }

  public static Uri saveScreenshot(
      Context context,
      File file,
      Bitmap bitmap, String text) throws IOException {
    if (bitmap != null) {
      FileOutputStream fos = new FileOutputStream(file);
      try {
        // The Canvas draws onto the passed bitmap itself, so the title is burned into the caller's
        // bitmap, which must be mutable.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(2f, 1, 1, Color.BLACK);
        paint.setTextSize(MapUtils.markerTextSize);
        // Text is centred horizontally: a 1080-pixel-wide bitmap and 200-pixel-wide text start at
        // x = 440; the baseline sits one icon size plus the text height from the top.
        canvas.drawText(
            text,
            (bitmap.getWidth() - paint.measureText(text)) / 2,
            MapUtils.iconSize + textHeight(text, paint),
            paint);
        // PNG is lossless, so the quality value of 90 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
        // A failed flush or close can leave the file short, so it fails the export.
        fos.flush();
        fos.close();
      } finally {
        fos.close();
      }
    } else {
      // With no bitmap, any earlier screenshot file is removed, yet a Uri for that name is still
      // returned.
      file.delete();
    }
    return SharingProvider.baseUri.buildUpon().appendPath(file.getName()).build();
  }

  public static Uri saveLatLngCsv(Context context, File file, List<LatLng> markers)
      throws IOException {
    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
    try {
      bw.append("lat,lng\n");
      // Double.toString ignores locale, so decimals always use a dot and never clash with the
      // comma separator; an empty list yields only the header.
      for (LatLng m : markers) {
        bw.append(String.valueOf(m.latitude)).append(",").append(String.valueOf(m.longitude)).append(
            "\n");
      }
      bw.flush();
    } finally {
      bw.close();
    }
    return SharingProvider.baseUri.buildUpon().appendPath(file.getName()).build();
  }

  public static Uri saveKml(Context context, File file, List<LatLng> markerLatLngs, String title,
      DrawingMode drawingMode, LatLng myLocation) throws IOException {
    BufferedWriter bw = new BufferedWriter(new FileWriter(file));

    try {
      bw.append(KmlBuilder.buildKml(markerLatLngs, title, drawingMode, myLocation));
      bw.flush();
    } finally {
      bw.close();
    }
    return SharingProvider.baseUri.buildUpon().appendPath(file.getName()).build();
  }
}
