/*
 * Maps roles to variant names; registered as "AcrylicPrice", its baseline feeds acrylic_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class AcrylicPriceMap extends HashMap<String, String> {

    public AcrylicPriceMap() {
        put("default", "DefaultAcrylicPriceA");
        put("baseline", "AcrylicPriceA");
        put("variation1", "AcrylicPriceB");
    }
}
