/*
 * Maps roles to variant names; registered as "TotePrice", its baseline feeds tote_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class TotePriceMap extends HashMap<String, String> {

    public TotePriceMap() {
        put("default", "DefaultTotePriceA");
        put("baseline", "TotePriceA");
        put("variation1", "TotePriceB");
    }
}
