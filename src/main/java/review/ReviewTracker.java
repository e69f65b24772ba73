package review;

/**
 * Marks that the upsell cart's order review was shown (record); the shopping cart clears the mark
 * when it is opened again with a new intent (reset).
 */
public final class ReviewTracker {
    public static boolean recorded;

    public static void record() {
        recorded = true;
    }

    public static void reset() {
        recorded = false;
    }
}
