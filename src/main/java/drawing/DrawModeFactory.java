/*
 * Maps each DrawingMode value to a new instance of its mode class; any value not handled by the
 * switch throws a RuntimeException.
 */
package drawing;

/**
 * Factory for creating instances of DrawMode
 */
public abstract class DrawModeFactory {
    public static DrawMode create(DrawingMode type) {
        switch (type) {
            case DISTANCE:
                return new DistanceDrawMode();
            case AREA:
                return new AreaDrawMode();
            case CONTINUOUS:
                return new ContinuousDrawMode();
            default:
                throw new RuntimeException("Unknown drawing mode specified");
        }
    }
}
