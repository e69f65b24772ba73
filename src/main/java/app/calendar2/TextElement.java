/*
 * Maps one JSON text element onto a TextSlot with position, font, alignment, color, default text,
 * spacing and the multi-line flag that isMultiLine reports.
 */
package app.calendar2;

import app.colors.ColorUtils;
import app.template.TextSlot;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import org.json.JSONObject;

public final class TextElement extends TextSlot
{
    public boolean multiLine = false;
    public String elementId = null;

    public static TextElement fromJson(JSONObject elem )
    {
        // Null input returns null. Otherwise missing keys fall back to empty strings or the given
        // defaults, so an absent id gives an empty elementId rather than null.
        if( elem == null ) 
            return null;

        TextElement t = new TextElement();

        JSONObject rect = elem.optJSONObject("rect");
        if( rect != null )
        {
            t.x = (float) rect.optDouble("x");
            t.y = (float) rect.optDouble("y");
            t.width = (float) rect.optDouble("w");
            t.height = (float) rect.optDouble("h");
        }

        t.face = elem.optString("font");
        t.alignment = elem.optString("align");
        // An absent key keeps the current verticalAlign.
        t.verticalAlign = elem.optString("verticalAlignment", t.verticalAlign);
        t.textColor = ColorUtils.colorWithHexString(elem.optString("color"));
        t.defaultText = elem.optString("str");
        t.lineHeight = (float) elem.optDouble("max_h",1.0);
        // kerning is given in thousandths
        t.letterSpacing = (float) elem.optDouble("kerning",0.0)/1000.0f;
        t.multiLine = JsonUtil.optBoolean(elem, "multi_lines", false);
        t.elementId = elem.optString("id");
        return t;
    }

    @Override
    public final boolean isMultiLine()
    {
        return multiLine;
    }
}
