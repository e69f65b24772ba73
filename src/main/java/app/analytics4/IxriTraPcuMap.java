package app.analytics4;

import java.util.HashMap;

/**
 * Registered as "IxriTraPCU"; its baseline feeds ixritra_pcu in buildJson.
 */
public final class IxriTraPcuMap extends HashMap<String, String> {

    public IxriTraPcuMap() {
        put("default", "DefaultIxriTraPCUBaseline");
        put("baseline", "IxriTraPCUBaseline");
        put("variation1", "IxriTraPCUB");
    }
}
