/*
 * Maps roles to variant names; registered as "MaskPrice", its baseline feeds mask_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class MaskPriceMap extends HashMap<String, String> {

    public MaskPriceMap() {
        put("default", "DefaultMaskPriceA");
        put("baseline", "MaskPriceA");
        put("variation1", "MaskPriceB");
    }
}
