/*
 * Maps roles to variant names; registered as "DuplicatePrintsSCU", which buildJson does not read.
 */
package app.analytics4;

import java.util.HashMap;

public final class DuplicatePrintsScuMap extends HashMap<String, String> {

    public DuplicatePrintsScuMap() {
        put("default", "DefaultDuplicatePrintsSCUHidden");
        put("baseline", "DuplicatePrintsSCUHidden");
        put("variation1", "DuplicatePrintsSCUShown");
    }
}
