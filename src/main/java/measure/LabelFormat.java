package measure;

import java.util.Locale;

import units.Units;

/**
 * Appends measured values to label text in the units that a Listener supplies.
 */
public abstract class LabelFormat {

    /**
     * Supplies the units that labels are written in.
     */
    public interface Listener {
        Units.Unit getDistanceUnit();

        Units.Unit getAreaUnit();
    }

    /**
     * Appends an area given in square metres, e.g. "10,000.00 m²".
     */
    public static void appendArea(double squareMetres, Listener listener, StringBuilder label) {
        append(squareMetres, listener.getAreaUnit(), label);
    }

    /**
     * Appends a distance given in metres, e.g. "400.00 m" or, from a kilometre on, "1.50 km".
     */
    public static void appendDistance(double metres, Listener listener, StringBuilder label) {
        append(metres, listener.getDistanceUnit(), label);
    }

    /**
     * Appends a bearing in whole degrees, e.g. "90°".
     */
    public static void appendHeading(double degrees, Listener listener, StringBuilder label) {
        label.append(String.format(Locale.getDefault(), "%.0f°", degrees));
    }

    private static void append(double value, Units.Unit unit, StringBuilder label) {
        if (unit.larger != null && value >= unit.larger.size) {
            unit = unit.larger;
        }
        label.append(String.format(Locale.getDefault(), "%,.2f %s", value / unit.size, unit.symbol));
    }
}
