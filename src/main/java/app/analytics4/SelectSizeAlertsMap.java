/*
 * Maps roles to variant names; registered as "SelectSizeAlerts", which buildJson does not read.
 */
package app.analytics4;

import java.util.HashMap;

public final class SelectSizeAlertsMap extends HashMap<String, String> {

    public SelectSizeAlertsMap() {
        put("default", "DefaultHidden");
        put("baseline", "Hidden");
        put("variation1", "Shown");
    }
}
