/*
 * Maps roles to variant names; registered as "TShirtPrice", its baseline feeds tshirt_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class TShirtPriceMap extends HashMap<String, String> {

    public TShirtPriceMap() {
        put("default", "DefaultTShirtPriceA");
        put("baseline", "TShirtPriceA");
        put("variation1", "TShirtPriceB");
    }
}
