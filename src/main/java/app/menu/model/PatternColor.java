/*
 * A named set of backgrounds parsed from JSON: an id, a name, an icon, a cover style and a page
 * loop. CalendarConfig resolves the loop entries by name. Entries starting with "#" become colors,
 * "theme_" entries are skipped, and other entries become patterns. Empty entries and failed
 * lookups are left out of the loop. styleType 3 and the case-insensitive name drive equals and
 * hashCode.
 */
package app.menu.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.calendar.CalendarConfig;
import app.colors.ColorUtils;
import app.dispatch2.EnumOrdinalCodec;

public final class PatternColor extends BackgroundStyle {
    public String id;
    public String name;
    public String icon = null;
    public String rasterColor = null;
    public BackgroundStyle cover = null;
    /**
     * A raw list holding the HexColor and PatternBackground entries in JSON order.
     */
    public ArrayList pageLoop = new ArrayList();

    public PatternColor(JSONObject json) {
        super(json);
        this.styleType = 3;
        this.id = json.optString("id");
        this.name = json.optString("name");
        this.icon = json.optString("icon");
        JSONArray pageLoopArray = json.optJSONArray("page_loop");
        // For example, ["#FF0000", "theme_x", "dots"] gives at most two items: the color, then the
        // pattern. Either one is dropped if its lookup returns null.
        if (pageLoopArray != null && pageLoopArray.length() > 0) {
            for (int i = 0; i < pageLoopArray.length(); i++) {
                String entry = pageLoopArray.optString(i);
                if (!TextUtils.isEmpty(entry)) {
                    if (entry.startsWith("#")) {
                        HexColor colorByName = CalendarConfig.getColorByName(entry);
                        if (colorByName != null) {
                            this.pageLoop.add(colorByName);
                        }
                    } else if (!entry.startsWith("theme_")) {
                        PatternBackground patternByName = CalendarConfig.getPatternByName(entry);
                        if (patternByName != null) {
                            this.pageLoop.add(patternByName);
                        }
                    }
                }
            }
        }
        String coverName = json.optString("cover");
        BackgroundStyle backgroundStyle;
        // A missing or theme cover falls back to white; a failed lookup leaves the cover null
        if (!TextUtils.isEmpty(coverName) && coverName.startsWith("#")) {
            backgroundStyle = CalendarConfig.getColorByName(coverName);
        } else if (!TextUtils.isEmpty(coverName) && !coverName.startsWith("theme_")) {
            backgroundStyle = CalendarConfig.getPatternByName(coverName);
        } else {
            backgroundStyle = new HexColor(ColorUtils.hexStringForColor(-1));
        }
        this.cover = backgroundStyle;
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
        if (obj.getClass() != PatternColor.class) {
            return false;
        }
        PatternColor patternColor = (PatternColor) obj;
        // Names are compared without case. A differing styleType falls to Object identity, which
        // gives false here.
        return patternColor.styleType == this.styleType ? patternColor.name.equalsIgnoreCase(this.name) : super.equals(obj);
    }

    @Override
    public final String getId() {
        // Unlike the other two styles, this one returns the id read from JSON.
        return this.id;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final int hashCode() {
        int type = this.styleType;
        // Same scheme as the sibling styles, with styleType 3 feeding the type term.
        int result = (type == 0 ? 0 : EnumOrdinalCodec.ordinal(type)) * 31 + 17;
        String str = this.name;
        return (str != null ? str.toUpperCase().hashCode() : 0) * 31 + result;
    }
}
