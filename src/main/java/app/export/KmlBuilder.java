/*
 * Builds a whole KML document as one string for a measurement. It writes a header with a fixed
 * name, the escaped title as description and three shared styles, then the geometry for the
 * drawing mode, then one pin per point, then the closing tags. buildKml calls the helpers in that
 * fixed order, and all of them append to the same StringBuilder. Every coordinate is written as
 * longitude,latitude, the order KML requires, so swapping the fields would misplace every feature.
 */
package app.export;

import drawing.DrawingMode;
import ui.MapUtils;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public abstract class KmlBuilder {

  private static void appendDocumentStart(StringBuilder kml, String title) {
    kml.append(
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    kml.append("\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">");
    kml.append("\n<Document>");

    kml.append("\n<name>Your AndMeasure measurement</name>");
    // htmlEncode escapes characters such as < and & so a user title cannot break the XML.
    kml.append("\n<description>" + TextUtils.htmlEncode(title)
        + "</description>");

    // Styles are declared once here and referenced by id through the styleUrl values
    // #lineAndAreaStyle, #pin and #myLocation; renaming an id needs the matching reference changed
    // too.
    kml.append("\n<Style id=\"lineAndAreaStyle\">\n<LineStyle><color>" + MapUtils.colorToHex(MapUtils.getRedColor(), true) + "</color>\n<width>4</width>\n</LineStyle>\n<PolyStyle>\n<color>" + MapUtils.colorToHex(MapUtils.getFillColor(), true) + "</color>\n</PolyStyle>\n</Style> ");


    kml.append("\n<Style id=\"pin\">\n<IconStyle>\n<scale>1.3</scale>\n<Icon><href>http://maps.google.com/mapfiles/kml/paddle/ylw-circle.png</href></Icon>\n<hotSpot x=\"32\" y=\"1\" xunits=\"pixels\" yunits=\"pixels\"/>\n</IconStyle>\n</Style>");
    kml.append("\n<Style id=\"myLocation\">\n<IconStyle>\n<scale>1.3</scale>\n<Icon><href>http://maps.google.com/mapfiles/kml/paddle/blu-blank.png</href></Icon>\n<hotSpot x=\"32\" y=\"1\" xunits=\"pixels\" yunits=\"pixels\"/>\n</IconStyle>\n</Style>");
  }

  private static void appendDocumentEnd(StringBuilder kml) {
    kml.append("\n\t</Document>");
    kml.append("\n</kml>");
    kml.append("\n");
  }

  private static void appendDistancePlacemark(StringBuilder kml, List<LatLng> markerLatLngs) {
    kml.append("\n\t\t\t<Placemark>");
    kml.append("\n\t\t\t<styleUrl>#lineAndAreaStyle</styleUrl>");

    kml.append("\n\t\t\t<LineString>");
    kml.append("\n\t\t\t\t<tessellate>1</tessellate>");
    kml.append("\n\t\t\t\t<altitudeMode>clampToGround</altitudeMode>");
    // tessellate together with clampToGround makes the line follow the ground surface instead of
    // running straight between points.
    kml.append("\n\t\t\t\t<coordinates>\n");

    // Points join in list order into one path, so points A, B, C give the segments A to B and B to
    // C.
    for (LatLng markerLatLng : markerLatLngs) {
      kml.append("\t\t\t\t\t"
          + markerLatLng.longitude
          + ","
          + markerLatLng.latitude
          + "\n");
    }
    kml.append("\t\t\t\t</coordinates>");
    kml.append("\n\t\t\t</LineString>");
    kml.append("\n\t\t\t</Placemark>");
  }

  private static void appendAreaPlacemark(StringBuilder kml, List<LatLng> markerLatLngs) {
    kml.append("\n\t\t\t<Placemark>");
    kml.append("\n\t\t\t<styleUrl>#lineAndAreaStyle</styleUrl>");

    kml.append("\n\t\t\t<Polygon>");
    kml.append("\n\t\t\t\t<tessellate>1</tessellate>");
    kml.append("\n\t\t\t\t<altitudeMode>clampToGround</altitudeMode>");
    kml.append("\n\t\t\t\t<outerBoundaryIs>");
    kml.append("\n\t\t\t\t<LinearRing>");
    kml.append("\n\t\t\t\t<coordinates>\n");
    for (LatLng markerLatLng : markerLatLngs) {
      kml.append("\t\t\t\t\t"
          + markerLatLng.longitude
          + ","
          + markerLatLng.latitude
          + "\n");
    }
    // A KML LinearRing must end on its first coordinate, so points A, B, C become the ring A, B,
    // C, A; an empty list writes no coordinates at all.
    if (markerLatLngs.size() > 0) {
      // add first marker again to close polygon
      LatLng first = markerLatLngs.get(0);
      kml.append("\t\t\t\t\t"
          + first.longitude
          + ","
          + first.latitude
          + "\n");
    }

    kml.append("\n\t\t\t\t</coordinates>");
    kml.append("\n\t\t\t\t</LinearRing>");
    kml.append("\n\t\t\t\t</outerBoundaryIs>");
    kml.append("\n\t\t\t</Polygon>");
    kml.append("\n\t\t\t</Placemark>");
  }

  private static void appendContinuousPlacemarks(StringBuilder kml, List<LatLng> markerLatLngs,
      LatLng myLocation) {
    // Each point gets its own two-point line from that point to myLocation, so three points give
    // three separate spokes; with a non-empty list myLocation must be non-null or this throws a
    // NullPointerException.
    for (LatLng markerLatLng : markerLatLngs) {
      kml.append("\n\t\t\t<Placemark>");
      kml.append("\n\t\t\t<styleUrl>#lineAndAreaStyle</styleUrl>");

      kml.append("\n\t\t\t<LineString>");
      kml.append("\n\t\t\t\t<tessellate>1</tessellate>");
      kml.append("\n\t\t\t\t<altitudeMode>clampToGround</altitudeMode>");
      kml.append("\n\t\t\t\t<coordinates>\n");

      kml.append("\t\t\t\t\t"
          + markerLatLng.longitude
          + ","
          + markerLatLng.latitude
          + "\n");

      kml.append("\t\t\t\t\t"
          + myLocation.longitude
          + ","
          + myLocation.latitude
          + "\n");

      kml.append("\t\t\t\t</coordinates>");
      kml.append("\n\t\t\t</LineString>");
      kml.append("\n\t\t\t</Placemark>");
    }
  }

  private static void appendPointPlacemarks(StringBuilder kml, List<LatLng> markerLatLngs) {
    // count starts at 0 and is incremented before use, so names run Point1, Point2 and so on.
    int count = 0;
    for (LatLng markerLatLng : markerLatLngs) {
      kml.append("\n\t\t\t<Placemark>");
      count++;
      kml.append("\n\t\t\t\t<name>Point"
          + (count)
          + "</name>");
      // The description lists lat first, while the coordinates element below uses lng,lat.
      kml.append("\n\t\t\t\t<description>lat: "
          + markerLatLng.latitude
          + ", lng: "
          + markerLatLng.longitude
          + "</description>");
      kml.append("\n\t\t\t\t<styleUrl>#pin</styleUrl>");

      kml.append("\n\t\t\t\t<Point>");
      kml.append("\n\t\t\t\t<coordinates>\n");
      kml.append("\t\t\t\t\t"
          + markerLatLng.longitude
          + ","
          + markerLatLng.latitude
          + "\n");
      kml.append("\t\t\t\t</coordinates>");
      kml.append("\n\t\t\t\t</Point>");
      kml.append("\n\t\t\t</Placemark>");
    }


  }

  /**
   * Needs a non-null myLocation; buildKml calls it only in CONTINUOUS mode.
   */
  private static void appendLocationPlacemark(StringBuilder kml, LatLng myLocation) {
    kml.append("\n\t\t\t<Placemark>");

    kml.append("\n\t\t\t\t<name>My Location</name>");
    kml.append("\n\t\t\t\t<description>lat: "
        + myLocation.latitude
        + ", lng: "
        + myLocation.longitude
        + "</description>");
    kml.append("\n\t\t\t\t<styleUrl>#myLocation</styleUrl>");

    kml.append("\n\t\t\t\t<Point>");
    kml.append("\n\t\t\t\t<coordinates>\n");
    kml.append("\t\t\t\t\t"
        + myLocation.longitude
        + ","
        + myLocation.latitude
        + "\n");
    kml.append("\t\t\t\t</coordinates>");
    kml.append("\n\t\t\t\t</Point>");
    kml.append("\n\t\t\t</Placemark>");
  }

  public static String buildKml(List<LatLng> markerLatLngs, String title,
      DrawingMode drawingMode, LatLng myLocation) {
    StringBuilder kml = new StringBuilder();
    appendDocumentStart(kml, title);
    // A null drawingMode makes the switch throw a NullPointerException; modes other than the three
    // listed get no geometry, only the pins below.
    switch (drawingMode) {
      case DISTANCE:
        appendDistancePlacemark(kml, markerLatLngs);
        break;
      case AREA:
        appendAreaPlacemark(kml, markerLatLngs);
        break;
      case CONTINUOUS:
        appendLocationPlacemark(kml, myLocation);
        appendContinuousPlacemarks(kml, markerLatLngs, myLocation);
        break;
      default:
        break;
    }
    // Pins are added for every point in every mode, after the mode's geometry and before the
    // closing tags.
    appendPointPlacemarks(kml, markerLatLngs);
    appendDocumentEnd(kml);
    return kml.toString();
  }
}
