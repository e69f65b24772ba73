/*
 * Maps roles to variant names; registered under the spaced key "Money Back Guarantee", which
 * buildJson never reads.
 */
package app.analytics4;

import java.util.HashMap;

public final class MoneyBackGuaranteeMap extends HashMap<String, String> {

    public MoneyBackGuaranteeMap() {
        put("default", "DefaultHidden");
        put("baseline", "Hidden");
        put("variation1", "Show");
    }
}
