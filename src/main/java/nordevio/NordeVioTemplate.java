package nordevio;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One pop socket template: its name and its photo slots. The id is the template's key in the
 * server data and is set by whoever reads it.
 */
public final class NordeVioTemplate {
    public String id;
    public String name;
    public ArrayList<NordeVioSlot> slots = new ArrayList<>();

    public NordeVioTemplate(JSONObject json) {
        name = json.optString("name");
        JSONArray slotArray = json.optJSONArray("slots");
        if (slotArray != null) {
            for (int i = 0; i < slotArray.length(); i++) {
                JSONObject slotJson = slotArray.optJSONObject(i);
                if (slotJson != null) {
                    slots.add(new NordeVioSlot(slotJson));
                }
            }
        }
    }
}
