package nordevio;

import org.json.JSONObject;

/**
 * A photo slot of a pop socket template; the ratios place the photo's offset within the design.
 */
public final class NordeVioSlot {
    public String id;
    public float xRatio;
    public float yRatio;

    public NordeVioSlot(JSONObject json) {
        id = json.optString("id");
        xRatio = (float) json.optDouble("x_ratio", 0.0);
        yRatio = (float) json.optDouble("y_ratio", 0.0);
    }
}
