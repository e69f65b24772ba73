/*
 * Maps roles to variant names; registered as "MagnetPrice", its baseline feeds magnet_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class MagnetPriceMap extends HashMap<String, String> {

    public MagnetPriceMap() {
        put("default", "DefaultMagnetPriceA");
        put("baseline", "MagnetPriceA");
        put("variation1", "MagnetPriceB");
    }
}
