/*
 * Maps roles to variant names; registered as "PuzzlePrice", its baseline feeds puzzle_price in
 * buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class PuzzlePriceMap extends HashMap<String, String> {

    public PuzzlePriceMap() {
        put("default", "DefaultPuzzlePriceA");
        put("baseline", "PuzzlePriceA");
        put("variation1", "PuzzlePriceB");
    }
}
