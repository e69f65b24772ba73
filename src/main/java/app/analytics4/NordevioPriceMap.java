package app.analytics4;

import java.util.HashMap;

/**
 * Variant names by role; its baseline feeds nordevio_price in buildJson.
 */
public final class NordevioPriceMap extends HashMap<String, String> {

    public NordevioPriceMap() {
        put("default", "DefaultNordevioPriceA");
        put("baseline", "NordevioPriceA");
        put("variation1", "NordevioPriceB");
    }
}
