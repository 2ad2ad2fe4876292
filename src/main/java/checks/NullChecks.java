package checks;

public abstract class NullChecks {
    /**
     * Throws NullPointerException naming the parameter when the value is null.
     */
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
