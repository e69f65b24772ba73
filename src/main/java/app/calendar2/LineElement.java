/*
 * Builds a line shape from a JSON element: an optional bounding rect, two end points, a thickness
 * and a hex color.
 */
package app.calendar2;

import app.colors.ColorUtils;

import org.json.JSONObject;

public final class LineElement extends SlotRect
{
    public LineElement(JSONObject json)
    {
        // Without a rect, position and size keep the SlotRect defaults.
        JSONObject rect = json.optJSONObject("rect");
        if( rect != null )
        {
            this.x = (float) rect.optDouble("x");
            this.y = (float) rect.optDouble("y");
            this.width = (float) rect.optDouble("w");
            this.height = (float) rect.optDouble("h");
        }
  
        // These fields are set in the constructor body, after the initializers below have run.
        // optDouble without a fallback returns NaN, so an absent x1, y1, x2, y2 or thickness
        // becomes NaN, not the field default.
        this.startX=(float) json.optDouble("x1");
        this.startY=(float) json.optDouble("y1");
        this.endX=(float) json.optDouble("x2");
        this.endY=(float) json.optDouble("y2");
        this.thickness=(float) json.optDouble("thickness");
        this.color=ColorUtils.colorWithHexString(json.optString("color"));
    }

    public static LineElement fromJson(JSONObject json) 
    {
        LineElement eb = new LineElement(json);
        return eb;
    }

    public float startX = 0.0f;
    public float startY = 0.0f;  
    public float endX = 0.0f;
    public float endY = 0.0f;

    public float thickness = 0.01f;
    public int color = 0xFF000000; 
}
