package app.analytics4;

import java.util.HashMap;

/**
 * Registered as "SelfSelbeDexPrice"; its baseline feeds stamp_price in buildJson.
 */
public final class StampPriceMap extends HashMap<String, String> {

    public StampPriceMap() {
        put("default", "DefaultStampPriceA");
        put("baseline", "StampPriceA");
        put("variation1", "StampPriceB");
    }
}
