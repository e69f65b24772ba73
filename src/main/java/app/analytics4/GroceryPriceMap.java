/*
 * Maps roles to variant names; registered as "GroceryPrice", its baseline feeds grocery_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class GroceryPriceMap extends HashMap<String, String> {

    public GroceryPriceMap() {
        put("default", "DefaultGroceryPriceA");
        put("baseline", "GroceryPriceA");
        put("variation1", "GroceryPriceB");
    }
}
