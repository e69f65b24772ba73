package app.ui;

/**
 * Small arithmetic and string helpers.
 */
public final class MathUtils {

    private MathUtils() {
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    /**
     * (value - from) / divisor + offset; e.g. the midpoint of min and max is mapRange(max, min, 2, min).
     */
    public static float mapRange(float value, float from, float divisor, float offset) {
        return (value - from) / divisor + offset;
    }
}
