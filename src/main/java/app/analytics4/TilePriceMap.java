/*
 * Maps roles to variant names; registered as "TilePrice", its baseline feeds tile_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class TilePriceMap extends HashMap<String, String> {

    public TilePriceMap() {
        put("default", "DefaultTilePriceA");
        put("baseline", "TilePriceA");
        put("variation1", "TilePriceB");
    }
}
