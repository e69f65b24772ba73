/*
 * Reads a print SKU and maps each key under "photoslots" to the values of its array as strings,
 * keeping array order.
 */
package app.layout3;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PhotoSlotConfig {
    public String label;
    public HashMap<String, ArrayList<String>> photoSlots = new HashMap<>();
    public String printSku;

    public PhotoSlotConfig(@NonNull JSONObject jSONObject) {
        // A null argument leaves printSku null and photoSlots empty.
        if (jSONObject == null) {
            return;
        }
        this.printSku = jSONObject.optString("print_sku");
        JSONObject optJSONObject = jSONObject.optJSONObject("photoslots");
        Iterator<String> keys = optJSONObject.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            JSONArray optJSONArray = optJSONObject.optJSONArray(next);
            ArrayList<String> arrayList = new ArrayList<>();
            // optString stringifies each value, so a number 3 is stored as "3".
            for (int i = 0; i < optJSONArray.length(); i++) {
                arrayList.add(optJSONArray.optString(i));
            }
            this.photoSlots.put(next, arrayList);
        }
    }
}
