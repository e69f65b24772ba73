/*
 * Holds one named element's relative position, relative size and edit settings, all read from a
 * JSON slot object by the constructor.
 */
package app.layout3;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

public final class ElementInfo {
    // Relative position of this element
    public float relativeX = 0;
    public float relativeY = 0;
    // Relative dimension of this element
    public float relativeWidth = 0;
    public float relativeHeight = 0;

    public String suffix = "";
    public String name;
    public boolean editable = false;
    public String editInfo = "";

    /**
     * Missing x and y default to 0 and missing w and h to 1, so an empty slot object spans the
     * whole area; absent suffix and editInfo become empty strings through optString.
     */
    public ElementInfo(String name, @NonNull JSONObject jslot) {
        this.name = name;
        relativeX = (float)jslot.optDouble("x", 0.0);
        relativeY = (float)jslot.optDouble("y", 0.0);
        relativeWidth = (float)jslot.optDouble("w", 1.0);
        relativeHeight = (float)jslot.optDouble("h", 1.0);
        suffix = jslot.optString("suffix");
        editable = JsonUtil.optBoolean(jslot, "editable", false);
        editInfo = jslot.optString("editInfo");
    }
}
