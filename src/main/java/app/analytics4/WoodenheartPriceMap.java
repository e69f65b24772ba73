/*
 * Maps roles to variant names; registered as "WoodenheartPrice", though buildJson writes
 * woodenheart_price as a literal instead.
 */
package app.analytics4;

import java.util.HashMap;

public final class WoodenheartPriceMap extends HashMap<String, String> {

    public WoodenheartPriceMap() {
        put("default", "DefaultWoodenheartPriceA");
        put("baseline", "WoodenheartPriceA");
        put("variation1", "WoodenheartPriceB");
    }
}
