package units;

import measure.LabelFormat;

/**
 * The units that the settings offer; the stored settings values index these arrays.
 */
public abstract class Units {

    /**
     * A unit with its size in metres (or square metres) and the larger unit that values switch to
     * from one of it upward.
     */
    public static class Unit {
        public final String symbol;
        public final double size;
        public final Unit larger;

        public Unit(String symbol, double size, Unit larger) {
            this.symbol = symbol;
            this.size = size;
            this.larger = larger;
        }
    }

    public static final Unit[] distanceUnits = {
            new Unit("m", 1, new Unit("km", 1000, null)),
            new Unit("ft", 0.3048, new Unit("mi", 1609.344, null)),
            new Unit("NM", 1852, null)
    };

    public static final Unit[] areaUnits = {
            new Unit("m²", 1, new Unit("km²", 1e6, null)),
            new Unit("ha", 1e4, null),
            new Unit("ft²", 0.09290304, new Unit("mi²", 2589988.110336, null)),
            new Unit("ac", 4046.8564224, null)
    };

    /**
     * The distance and area unit chosen in the settings.
     */
    public static class UnitPair implements LabelFormat.Listener {
        private final Unit distanceUnit;
        private final Unit areaUnit;

        public UnitPair(Unit distanceUnit, Unit areaUnit) {
            this.distanceUnit = distanceUnit;
            this.areaUnit = areaUnit;
        }

        @Override
        public Unit getDistanceUnit() {
            return distanceUnit;
        }

        @Override
        public Unit getAreaUnit() {
            return areaUnit;
        }
    }
}
