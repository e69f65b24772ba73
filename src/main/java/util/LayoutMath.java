package util;

public final class LayoutMath {

    private LayoutMath() {
    }

    /**
     * Moves start back by padding / divisor, then scales: e.g. the left edge of a box that grows
     * by padding, split evenly over both sides with a divisor of 2, drawn at scale.
     */
    public static float scaledOffset(float padding, float divisor, float start, float scale) {
        return (start - padding / divisor) * scale;
    }
}
