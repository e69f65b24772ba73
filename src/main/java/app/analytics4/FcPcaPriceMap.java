/*
 * Maps roles to variant names; registered as "FCPCAPrice", its baseline feeds fc_pca in buildJson.
 */
package app.analytics4;

import java.util.HashMap;

public final class FcPcaPriceMap extends HashMap<String, String> {

    public FcPcaPriceMap() {
        put("default", "DefaultFCPCUA");
        put("baseline", "FCPCUA");
        put("variation1", "FCPCUB");
    }
}
