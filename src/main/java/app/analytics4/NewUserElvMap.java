/*
 * Maps roles to variant names; registered as "NewUserELV2", which buildJson does not read.
 */
package app.analytics4;

import java.util.HashMap;

public final class NewUserElvMap extends HashMap<String, String> {

    public NewUserElvMap() {
        put("default", "DefaultShowELV");
        put("baseline", "ShowELV");
        put("variation1", "HideELV");
    }
}
