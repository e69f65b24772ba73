/*
 * Maps roles to variant names; registered as "WallFramePrice", its baseline feeds wallframe_price
 * in buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class WallFramePriceMap extends HashMap<String, String> {

    public WallFramePriceMap() {
        put("default", "DefaultWallframePriceA");
        put("baseline", "WallframePriceA");
        put("variation1", "WallframePriceB");
    }
}
