/*
 * Maps roles to variant names; registered as "Rewards", which buildJson does not read.
 */
package app.analytics4;

import java.util.HashMap;

public final class RewardsMap extends HashMap<String, String> {

    public RewardsMap() {
        put("default", "DefaultShown");
        put("baseline", "Shown");
        put("variation1", "Hidden");
    }
}
