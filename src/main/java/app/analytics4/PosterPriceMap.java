/*
 * Maps roles to variant names; registered as "PosterPrice", its baseline feeds poster_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class PosterPriceMap extends HashMap<String, String> {

    public PosterPriceMap() {
        put("default", "DefaultPosterPriceA");
        put("baseline", "PosterPriceA");
        put("variation1", "PosterPriceB");
    }
}
