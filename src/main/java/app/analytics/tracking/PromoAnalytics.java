package app.analytics.tracking;

import java.util.ArrayList;

/**
 * Shared holder of the promo items cached for analytics; a session reset clears them.
 */
public final class PromoAnalytics {
    private static PromoAnalytics sharedInstance;

    public ArrayList<Object> cachedItems = new ArrayList<>();

    public static PromoAnalytics sharedController() {
        if (sharedInstance == null) {
            sharedInstance = new PromoAnalytics();
        }
        return sharedInstance;
    }
}
