/*
 * Base type for a background that either a string or a JSON object describes. parseString picks
 * the subtype by prefix: "#" gives a HexColor, but only once the hex parses; "theme_" goes to the
 * theme lookup; any other name goes to the pattern lookup. Subclasses keep their source JSON, and
 * toString returns it.
 */
package app.menu.model;

import android.text.TextUtils;

import org.json.JSONObject;

import app.calendar.CalendarConfig;
import app.colors.ColorUtils;

public abstract class BackgroundStyle {
    public JSONObject json;
    /**
     * HexColor keeps 1, PatternBackground sets 2 and PatternColor sets 3. Subclass equals and
     * hashCode compare by this value.
     */
    public int styleType = 1;

    public BackgroundStyle(JSONObject json) {
        this.json = json;
    }

    public static BackgroundStyle parseString(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                if (value.startsWith("#")) {
                    try {
                        ColorUtils.colorWithHexString(value);
                        return new HexColor(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A "#" string that does not parse gives null rather than a fallback
                        // color.
                        return null;
                    }
                } else if (value.startsWith("theme_")) {
                    return CalendarConfig.getThemeByName(value);
                } else {
                    return CalendarConfig.getPatternByName(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public abstract String getId();

    public abstract String getName();

    @Override
    public final String toString() {
        JSONObject current = this.json;
        if (current != null) {
            return current.toString();
        }
        return null;
    }
}
