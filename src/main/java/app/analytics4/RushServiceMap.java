/*
 * Maps four roles, including an extra variation2, to variant names; registered as "RushService",
 * unread by buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class RushServiceMap extends HashMap<String, String> {

    public RushServiceMap() {
        put("default", "DefaultExpeditedShipping");
        put("baseline", "ExpeditedShipping");
        put("variation1", "RushServiceB");
        put("variation2", "RushServiceC");
    }
}
