/*
 * Maps roles to variant names; registered as "OrnamentPrice", its baseline feeds ornament_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class OrnamentPriceMap extends HashMap<String, String> {

    public OrnamentPriceMap() {
        put("default", "DefaultOrnamentPriceA");
        put("baseline", "OrnamentPriceA");
        put("variation1", "OrnamentPriceB");
    }
}
