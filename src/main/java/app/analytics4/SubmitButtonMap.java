/*
 * Maps roles to variant names; registered as "FreeOrderSubmitButton", which buildJson does not
 * read.
 */
package app.analytics4;

import java.util.HashMap;

public final class SubmitButtonMap extends HashMap<String, String> {

    public SubmitButtonMap() {
        put("default", "DefaultSubmitPayment");
        put("baseline", "SubmitPayment");
        put("variation1", "SubmitOrder");
    }
}
