/*
 * Holds the checkout A/B test JSON in memory and mirrors it to PreferenceStore under
 * "ab_test_checkout". Setting null removes the stored copy, and every call clears abTestValues.
 */
package account;

import app.common.PreferenceStore;

import java.util.HashMap;

import org.json.JSONObject;

public final class CheckoutABTestCache {
    public static HashMap<String, String> abTestValues = new HashMap<>();
    public static JSONObject abTestJson;

    public static void setABTestJsonObject(JSONObject j) {
        abTestValues.clear();
        abTestJson = j;

        if (abTestJson != null) {
            PreferenceStore.instance().putString("ab_test_checkout", abTestJson.toString());
        } else {
            PreferenceStore.instance().remove("ab_test_checkout");
        }
    }
}
