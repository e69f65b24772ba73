/*
 * Holds the cover layer options of a book, read from a JSON object whose keys name each layer.
 * loadLayers rebuilds layersByKey from that JSON, building one CALCoverLayer per key with a
 * prefixed file png path, a title and a year. hasLayers reports whether the map holds any entries,
 * and isFoilEnabled returns the foil flag.
 */
package com.zalrolix.calendar.mode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.calendar2.SlotRect;
import app.imageloading2.ImageSourceType;

/**
 * All layers applied for book cover
 *
 */
public final class CALBookCoverLayers extends SlotRect {
    public String layerName = "";

    public String frontPng = null;
    public String backPng = null;

    public boolean hasFrontLayer = false;
    public boolean hasBackLayer = false;
    public boolean hasSpine = false;

    /**
     * Keyed by the JSON key of each layer. The field is public and can be replaced, so hasLayers
     * checks it for null as well as for size.
     */
    public HashMap<String, CALCoverLayer> layersByKey = new HashMap<>();
    public boolean foilEnabled = false;

    public final boolean hasLayers() {
        return this.layersByKey != null && this.layersByKey.size() > 0;
    }

    // get if the foil feature is enabled
    public final boolean isFoilEnabled() {
        return this.foilEnabled;
    }

    /**
     * Read all layers from json.
     *
     * @param layers json info
     */
    public final void loadLayers(IxriTra.IxriTraType type, JSONObject layers) {
        // Cleared before the null check, so a null or empty input leaves no layers behind from an
        // earlier load.
        this.layersByKey.clear();
        if (layers == null) {
            return;
        }

        Iterator<String> names = layers.keys();
        while (names.hasNext()) {
            String name = names.next();
            if (layers.opt(name) != null) {
                JSONObject layerInfoJSON = layers.optJSONObject(name);
                CALCoverLayer cur = new CALCoverLayer();
                // The "png" name is prefixed by the template manager for the given book type, then
                // wrapped as a FILE image source.
                cur.setPngPath(ImageSourceType.FILE.wrap(LayoutTemplateManager.getInstance(type).getPrefixedName(layerInfoJSON.optString("png"))));

                layerInfoJSON.optString("foil_layer_png");

                cur.layerTitle = layerInfoJSON.optString("name");
                // A missing "year" gives -1, the same as the field default.
                cur.layerYear = layerInfoJSON.optInt("year", -1);
                this.layersByKey.put(name, cur);
            }
        }
    }

    public static final class CALCoverLayer implements Serializable {

        /**
         * Gson reads and writes this field under the key "png".
         */
        @SerializedName("png")
        private String pngPath;
        public String layerTitle;
        public int layerYear = -1;

        public final String getPngPath() {
            return this.pngPath;
        }

        public final void setPngPath(String str) {
            this.pngPath = str;
        }
    }
}
