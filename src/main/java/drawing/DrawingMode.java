package drawing;

/**
 * List of supported drawing modes.
 */
public enum DrawingMode {
    /**
     * This order is the order of DrawMode.MODES. Each constant needs a case in
     * DrawModeFactory.create.
     */
    DISTANCE, AREA, CONTINUOUS

}
