package app.analytics4;

import java.util.HashMap;

/**
 * Registered as "SyleNiaPrice"; its baseline feeds sylenia_price in buildJson.
 */
public final class SyleNiaPriceMap extends HashMap<String, String> {

    public SyleNiaPriceMap() {
        put("default", "DefaultSyleNiaPriceA");
        put("baseline", "SyleNiaPriceA");
        put("variation1", "SyleNiaPriceB");
    }
}
