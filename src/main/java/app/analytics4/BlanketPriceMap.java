/*
 * Maps roles to variant names; registered as "BlanketPrice", its baseline feeds blanket_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class BlanketPriceMap extends HashMap<String, String> {

    public BlanketPriceMap() {
        put("default", "DefaultBlanketPriceA");
        put("baseline", "BlanketPriceA");
        put("variation1", "BlanketPriceB");
    }
}
