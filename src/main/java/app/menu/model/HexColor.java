/*
 * A solid-color background. It is built either from JSON (name, caption colors, raster color) or
 * from a bare hex string. In the string case, CalendarConfig looks up the caption and raster
 * colors under the normalized name. Equality ignores case in the name, so "#FFFFFF" and "#ffffff"
 * are equal. hashCode upper-cases the name so that equal objects hash alike.
 */
package app.menu.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.calendar.CalendarConfig;
import app.colors.ColorUtils;
import app.dispatch2.EnumOrdinalCodec;

public final class HexColor extends BackgroundStyle {
    public int[] captionColors;
    public String name;
    public String rasterColor;

    public HexColor(JSONObject json) {
        super(json);
        this.name = json.optString("name");
        JSONArray captionArray = json.optJSONArray("caption");
        if (captionArray != null) {
            this.captionColors = new int[captionArray.length()];
            for (int i = 0; i < captionArray.length(); i++) {
                try {
                    // An entry that fails to parse becomes -1, so the array keeps one slot for
                    // each JSON entry.
                    this.captionColors[i] = ColorUtils.colorWithHexString(captionArray.optString(i));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.captionColors[i] = -1;
                }
            }
        }
        // The raw string is kept only if it parses. An empty value (optString gives "" for a
        // missing key) or an unparseable one leaves it null.
        String raster = json.optString("raster_color");
        this.rasterColor = raster;
        try {
            if (!TextUtils.isEmpty(raster)) {
                ColorUtils.colorWithHexString(this.rasterColor);
            } else {
                this.rasterColor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.rasterColor = null;
        }
    }

    public HexColor(String color) {
        super(null);
        try {
            ColorUtils.colorWithHexString(color);
            this.name = color;
        } catch (Exception e) {
            e.printStackTrace();
            // An unparseable string falls back to the hex name of color -1, so the lookups below
            // and getColor get a parseable name.
            this.name = ColorUtils.hexStringForColor(-1);
        }
        this.captionColors = CalendarConfig.getCatptionColors(this.name);
        this.rasterColor = CalendarConfig.getRasterColorForBgColor(this.name);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != HexColor.class) {
            return false;
        }
        HexColor hexColor = (HexColor) obj;
        if (hexColor.styleType != this.styleType) {
            // Object identity has already failed above, so a differing styleType makes this false.
            return super.equals(obj);
        }
        return hexColor.name.equalsIgnoreCase(this.name);
    }

    public final int getColor() {
        return ColorUtils.colorWithHexString(this.name);
    }

    @Override
    public final String getId() {
        return null;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final int hashCode() {
        int type = this.styleType;
        // The styleType code and the upper-cased name are combined with factor 31. Names that
        // differ only in case hash the same, matching equalsIgnoreCase.
        int result = (type == 0 ? 0 : EnumOrdinalCodec.ordinal(type)) * 31 + 17;
        String str = this.name;
        return (str != null ? str.toUpperCase().hashCode() : 0) * 31 + result;
    }
}
