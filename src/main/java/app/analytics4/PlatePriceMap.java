/*
 * Maps roles to variant names; registered as "PlatePrice", its baseline feeds plate_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class PlatePriceMap extends HashMap<String, String> {

    public PlatePriceMap() {
        put("default", "DefaultPlatePriceA");
        put("baseline", "PlatePriceA");
        put("variation1", "PlatePriceB");
    }
}
