/*
 * Maps roles to variant names; registered as "MugPrice", its baseline feeds mug_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class MugPriceMap extends HashMap<String, String> {

    public MugPriceMap() {
        put("default", "DefaultMugPriceA");
        put("baseline", "MugPriceA");
        put("variation1", "MugPriceB");
    }
}
