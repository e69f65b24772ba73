/*
 * An image-pattern background parsed from JSON. It holds a name, an icon, plain, cover and back
 * pattern files with square variants, a light-color flag, caption colors and a raster color. It
 * marks itself as styleType 2. The cover and back files fall back to the main pattern file when
 * they are missing. equals and hashCode use the same rule as the other styles: a case-insensitive
 * name within the same styleType.
 */
package app.menu.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.colors.ColorUtils;
import app.dispatch2.EnumOrdinalCodec;

public final class PatternBackground extends BackgroundStyle {
    public int[] captionColors;
    public String icon;
    public boolean lightColor;
    public String name;
    public String patternBackFile;
    public String patternBackFileSquare;
    public String patternCoverFile;
    public String patternCoverFileSquare;
    public String patternFile;
    public String patternFileSquare;
    public String rasterColor;

    public PatternBackground(JSONObject json) {
        super(json);
        this.name = null;
        this.icon = null;
        this.patternFile = null;
        this.patternCoverFile = null;
        this.patternBackFile = null;
        this.patternFileSquare = null;
        this.patternCoverFileSquare = null;
        this.patternBackFileSquare = null;
        this.captionColors = null;
        this.lightColor = true;
        this.rasterColor = null;
        json.optString("ipsPattern");
        this.name = json.optString("name");
        this.icon = json.optString("icon");
        this.patternFile = json.optString("patternFile");
        // This type value separates patterns from colors (1) and pattern sets (3) in equals and
        // hashCode.
        this.styleType = 2;
        // A missing key gives false, which replaces the true default set above.
        this.lightColor = json.optBoolean("isLightColor");
        this.patternCoverFile = json.optString("patternCoverFile");
        this.patternBackFile = json.optString("patternBackFile");
        this.patternFileSquare = json.optString("patternFileSquare");
        this.patternCoverFileSquare = json.optString("patternCoverFileSquare");
        this.patternBackFileSquare = json.optString("patternBackFileSquare");
        // optString gives "" for a missing key, so empty means absent. The square variants get no
        // such fallback and can stay empty.
        if (TextUtils.isEmpty(this.patternCoverFile)) {
            this.patternCoverFile = this.patternFile;
        }
        if (TextUtils.isEmpty(this.patternBackFile)) {
            this.patternBackFile = this.patternFile;
        }
        JSONArray captionArray = json.optJSONArray("caption");
        if (captionArray != null) {
            this.captionColors = new int[captionArray.length()];
            for (int i = 0; i < captionArray.length(); i++) {
                try {
                    // A caption entry that fails to parse is stored as -1, so the array length
                    // matches the JSON array.
                    this.captionColors[i] = ColorUtils.colorWithHexString(captionArray.optString(i));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.captionColors[i] = -1;
                }
            }
        }
        // The raster color is kept only if it is non-empty and parses, otherwise it is null.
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

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != PatternBackground.class) {
            return false;
        }
        PatternBackground patternBackground = (PatternBackground) obj;
        // A differing styleType falls to Object identity, which has already failed, so the result
        // is false.
        return patternBackground.styleType == this.styleType ? patternBackground.name.equalsIgnoreCase(this.name) : super.equals(obj);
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
        // The upper-cased name keeps the hash consistent with the case-insensitive equals.
        int result = (type == 0 ? 0 : EnumOrdinalCodec.ordinal(type)) * 31 + 17;
        String str = this.name;
        return (str != null ? str.toUpperCase().hashCode() : 0) * 31 + result;
    }
}
