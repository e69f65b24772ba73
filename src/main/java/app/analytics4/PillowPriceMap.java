/*
 * Maps roles to variant names; registered as "PillowPrice", its baseline feeds pillow_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class PillowPriceMap extends HashMap<String, String> {

    public PillowPriceMap() {
        put("default", "DefaultPillowPriceA");
        put("baseline", "PillowPriceA");
        put("variation1", "PillowPriceB");
    }
}
