/*
 * Holds one page's layout: size, margins, sort order, layout templates, overlays, element rects,
 * items and a z-order. A page is either built empty for a page type or parsed from JSON. Lookups
 * scan these lists by name. A layout is chosen by image shape, falling back to the default layout
 * id and then to the first layout. Templates parsed from JSON get a back-reference to this page
 * through their canvas field. clone gives a shallow copy, so lists, maps and arrays stay shared
 * with the original.
 */
package app.layout3;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.colors.BitmapUtils;
import app.font2.FontConfig;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.template.DynamicTemplateSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageLayout implements Cloneable {
    public static final int NONE = 0;
    public String defaultLayoutId;
    public String defaultOverlayId;
    public String description = "";
    public boolean editable;
    public boolean flipped = false;
    public int height;
    public ArrayList<NormalizedRect> elements;
    public boolean hasBackground = false;
    public ArrayList<FontConfig> frames;
    public ArrayList<FontConfig> frameNodes;
    public boolean rotated;
    public List<DynamicTemplateSize> dynamicSizes;
    public boolean locked;
    public List<String> names;
    /**
     * Index 0 is the landscape margin and index 1 the portrait margin, as the JSON constructor
     * fills them; 0.01 applies only to pages built without JSON.
     */
    public float[] margins = {0.01f, 0.01f};
    public JSONObject json;
    public ArrayList<PhotoSlotConfig> slotConfigs;
    public int sortOrder;
    public String sourcePath;
    public boolean showGuides;
    public ArrayList<ElementInfo> items;
    public String thumbnailUrl;
    public int[] errorSlots;
    public int[] textColors;
    public boolean mirrored = false;
    public String previewUrl;
    public String productId;
    public String title;
    /**
     * Both constructors overwrite this default with their int argument.
     */
    public int pageType = 1;
    public String name;
    public ArrayList<LayoutTemplate> layouts;
    public ArrayList<String> zOrder;
    public Map<String, TemplateElement> overlays;
    public int width;

    /**
     * Builds an empty page of the given type: every list and map starts empty and non-null,
     * errorSlots is a zero-length array, and width, height and sortOrder stay 0.
     */
    public PageLayout(int i) {
        this.flipped = false;
        this.mirrored = false;
        this.hasBackground = false;
        this.margins = new float[]{0.01f, 0.01f};
        this.pageType = 1;
        this.sourcePath = null;
        this.overlays = new HashMap<>();
        this.frames = new ArrayList<>();
        this.frameNodes = new ArrayList<>();
        this.errorSlots = new int[0];
        this.editable = false;
        this.names = new ArrayList<>();
        this.layouts = new ArrayList<>();
        this.zOrder = new ArrayList<>();
        this.dynamicSizes = new ArrayList();
        this.slotConfigs = new ArrayList<>();
        this.items = new ArrayList<>();
        this.elements = new ArrayList<>();
        this.pageType = i;
    }

    @Override
    @NonNull
    public final PageLayout clone() {
        PageLayout pageLayout;
        try {
            // Object.clone copies fields shallowly, so the copy shares every list, map and array
            // with this page, margins included; editing one changes the other.
            pageLayout = (PageLayout) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Because the class implements Cloneable, super.clone does not throw here.
            pageLayout = null;
        }
        return pageLayout;
    }

    /**
     * Linear scan that returns the first element whose name equals the argument, or null;
     * TextUtils.equals treats two nulls as equal, so a null argument finds an element with a null
     * name.
     */
    public final NormalizedRect findElementByName(String str) {
        for (NormalizedRect normalizedRect : this.elements) {
            if (TextUtils.equals(normalizedRect.name, str)) {
                return normalizedRect;
            }
        }
        return null;
    }

    public final LayoutTemplate findLayoutForShape(BitmapUtils.ImageShape imageShape) {
        if (this.layouts == null || this.layouts.size() <= 0) {
            return null;
        }
        // Matching is by substring of layoutId in list order, and the first hit wins; for example,
        // PORTRAIT over ids "a_square", "b_vertical" returns "b_vertical". Any other shape value
        // matches nothing and goes to the fallback.
        for (int i = 0; i < this.layouts.size(); i++) {
            LayoutTemplate layoutTemplate = this.layouts.get(i);
            if (imageShape == BitmapUtils.ImageShape.SQUARE) {
                if (layoutTemplate.layoutId.contains("square")) {
                    return layoutTemplate;
                }
            } else if (imageShape == BitmapUtils.ImageShape.LANDSCAPE) {
                if (layoutTemplate.layoutId.contains("horizontal")) {
                    return layoutTemplate;
                }
            } else if (imageShape == BitmapUtils.ImageShape.PORTRAIT && layoutTemplate.layoutId.contains("vertical")) {
                return layoutTemplate;
            }
        }
        // No layout matches the shape: use the default layout, else the first one
        if (!TextUtils.isEmpty(this.defaultLayoutId)) {
            // The default id is looked up by exact match; if it names no layout, this returns null
            // instead of trying the first layout.
            return findLayoutByName(this.defaultLayoutId);
        }
        return this.layouts.get(0);
    }

    /**
     * Exact, null-tolerant id match in list order; null entries are skipped, and a null or empty
     * list gives null.
     */
    public final LayoutTemplate findLayoutByName(String str) {
        if (this.layouts == null || this.layouts.size() <= 0) {
            return null;
        }
        for (int i = 0; i < this.layouts.size(); i++) {
            LayoutTemplate layoutTemplate = this.layouts.get(i);
            if (layoutTemplate != null && TextUtils.equals(layoutTemplate.layoutId, str)) {
                return layoutTemplate;
            }
        }
        return null;
    }

    public final TemplateElement findOverlay(String str) {
        String key = str;
        // Unknown ids fall back to the default overlay
        if (!this.overlays.containsKey(key)) {
            // If the default id is absent too, the map lookup yields null.
            key = this.defaultOverlayId;
        }
        return this.overlays.get(key);
    }

    public final ElementInfo findItemByName(String str) {
        for (ElementInfo next : this.items) {
            if (TextUtils.equals(next.name, str)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Recreates the list if a caller set the public field to null, so the result is never null;
     * the same list is returned each time, so callers' edits stick.
     */
    public final ArrayList<FontConfig> getNodes() {
        if (this.frameNodes == null) {
            this.frameNodes = new ArrayList<>();
        }
        return this.frameNodes;
    }

    /**
     * Sets the same defaults as the other constructor, then parses the JSON inside one try block.
     * An exception is printed and swallowed, so every field read before it keeps its value and the
     * rest keep their defaults.
     */
    public PageLayout(JSONObject jSONObject, int i) {
        this.flipped = false;
        this.mirrored = false;
        this.hasBackground = false;
        this.margins = new float[]{0.01f, 0.01f};
        this.pageType = 1;
        this.sourcePath = null;
        this.overlays = new HashMap<>();
        this.frames = new ArrayList<>();
        this.frameNodes = new ArrayList<>();
        this.errorSlots = new int[0];
        this.editable = false;
        this.names = new ArrayList<>();
        this.layouts = new ArrayList<>();
        this.zOrder = new ArrayList<>();
        this.dynamicSizes = new ArrayList();
        this.slotConfigs = new ArrayList<>();
        this.items = new ArrayList<>();
        this.elements = new ArrayList<>();
        this.pageType = i;
        try {
            jSONObject.optInt("mask_type");
            jSONObject.optInt("layer");
            // Width and height default to 1, not 0, when the keys are absent.
            this.width = jSONObject.optInt("width", 1);
            this.height = jSONObject.optInt("height", 1);
            jSONObject.optString("combine_type");
            this.sortOrder = jSONObject.optInt("sort_order");
            // optString yields "" for a missing key; findLayoutForShape then sees an empty default
            // id and returns the first layout.
            this.defaultLayoutId = jSONObject.optString("default_layout_id");
            this.defaultOverlayId = jSONObject.optString("default_overlay_id");
            this.layouts.clear();
            JSONArray layoutsJson = jSONObject.optJSONArray("layouts");
            // Margins fall back to 0 here, replacing the 0.01 defaults whenever the keys are
            // missing.
            this.margins[0] = (float) jSONObject.optDouble("landscape_margin", 0.0d);
            this.margins[1] = (float) jSONObject.optDouble("protrait_margin", 0.0d);
            // A missing "layouts" array leaves layoutsJson null and this length call throws, so
            // z_order is never read and both lists stay empty.
            for (int index = 0; index < layoutsJson.length(); index++) {
                LayoutTemplate layoutTemplate = new LayoutTemplate(layoutsJson.optJSONObject(index));
                // Each template keeps a back-reference to this page; clones share these templates,
                // whose canvas still points at the original.
                layoutTemplate.canvas = this;
                this.layouts.add(layoutTemplate);
            }
            this.zOrder.clear();
            // z_order is optional, and each entry is stored in its string form.
            JSONArray zOrderJson = jSONObject.optJSONArray("z_order");
            if (zOrderJson != null) {
                for (int index = 0; index < zOrderJson.length(); index++) {
                    this.zOrder.add(zOrderJson.optString(index));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
