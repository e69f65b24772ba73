/*
 * Describes one photo area of a layout: its relative box, needed width and height, rotation,
 * mirror link, mask, fill color and behaviour flags. Two constructors here read a slot from JSON,
 * and LayoutTemplate also sets the fields one by one. toJson writes the keys that the
 * JSONObject-only constructor reads back. copyFrom and the copy constructor duplicate a slot, and
 * as a Serializable class all its fields travel through default Java serialization.
 */
package app.layout3;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

public final class PhotoSlot implements Serializable {
    public String name = "";

    public float   x = 0;
    public float   y = 0;
    public float   w = 0;
    public float   h = 0;

    /**
     * Both default to 0 when need_width or need_height is absent.
     */
    public int needWidth, needHeight;
    public float addImageScale = 1.0f;
    /**
     * Eight ints that no JSON path here reads or writes; copyFrom shares this array rather than
     * cloning it.
     */
    public int[] margins = new int[8];
    // whether this photo slot is initialized with fit scale
    public boolean isFitInit = false;
    // name of the mirror slot
    public String mirrorName;
    // whether to edit mirror slot
    public boolean mirrorEditable;
    // slot rotation
    public float slotRotate;
    // photo slot mask
    public String maskUrl;
    public String bgFillColor;

    public boolean norriroPhoto = false;
    public boolean noDrawStroke = false;
    /** The photo added to the design also fills this slot (apply to all). */
    public boolean applyAll = false;
    /** Background removal keeps the edges of the photo in this slot (no 0.1 threshold). */
    public boolean preserveEdges = false;
    public String combineType = null;
    /**
     * The four handle flags are set only through copyFrom or direct writes; no JSON path here
     * reads them, and toJson omits them.
     */
    public boolean isHandleOnLeft = false;
    public boolean isHandleOnTop = false;
    public boolean isHandleOnRight = false;
    public boolean isHandleOnBottom = false;

    public PhotoSlot() {

    }

    /**
     * A null source leaves every field at its initial value, since copyFrom returns early.
     */
    public PhotoSlot(PhotoSlot slot) {
        copyFrom(slot);
    }

    /**
     * Copies every field. margins is assigned by reference, so afterwards both slots share one
     * array and a write through either shows in both. A null source is logged and leaves this slot
     * unchanged.
     */
    public final void copyFrom(PhotoSlot slot) {
        if (slot == null) {
            Logger.e("WDPhotoSlot", "copy--->slot==null!");
            return;
        }

        this.name = slot.name;
        this.x = slot.x;
        this.y = slot.y;
        this.w = slot.w;
        this.h = slot.h;
        this.needWidth = slot.needWidth;
        this.needHeight = slot.needHeight;
        this.addImageScale = slot.addImageScale;
        this.margins = slot.margins;
        this.mirrorName = slot.mirrorName;
        this.mirrorEditable = slot.mirrorEditable;
        this.slotRotate = slot.slotRotate;
        this.maskUrl = slot.maskUrl;
        this.bgFillColor = slot.bgFillColor;
        this.isHandleOnLeft = slot.isHandleOnLeft;
        this.isHandleOnTop = slot.isHandleOnTop;
        this.isHandleOnRight = slot.isHandleOnRight;
        this.isHandleOnBottom = slot.isHandleOnBottom;
        this.isFitInit = slot.isFitInit;
        this.norriroPhoto = slot.norriroPhoto;
        this.noDrawStroke = slot.noDrawStroke;
        this.applyAll = slot.applyAll;
        this.preserveEdges = slot.preserveEdges;
        this.combineType = slot.combineType;
    }

    /**
     * A null j leaves everything at its initial value, name included, because the assignment sits
     * inside the check. Each coordinate prefers the slot-suffixed key when present; for example
     * {"x":0.2,"xslot":0.5} gives x = 0.5. Missing x and y give 0, and missing w and h give 1.
     */
    public PhotoSlot(String name, JSONObject j) {

        if (j != null) {
            this.name = name;
            x = (float) j.optDouble(!j.has("xslot") ? "x" : "xslot", 0d);
            y = (float) j.optDouble(!j.has("yslot") ? "y" : "yslot", 0d);
            w = (float) j.optDouble(!j.has("wslot") ? "w" : "wslot", 1d);
            h = (float) j.optDouble(!j.has("hslot") ? "h" : "hslot", 1d);
            needWidth = j.optInt("need_width", 0);
            needHeight = j.optInt("need_height", 0);
            mirrorName = j.optString("mirror_name");
            mirrorEditable = JsonUtil.optBoolean(j, "mirror_editable", false);
            slotRotate = (float) j.optDouble("slot_rotate", 0d);
            maskUrl = j.optString("mask_url");
            bgFillColor = j.optString("bg_fill_color");
            // isFitInit is read with JSONObject.optBoolean, which accepts true or the string
            // "true" and otherwise gives false.
            isFitInit = j.optBoolean("isFitInit");

            addImageScale = (float) j.optDouble("add_image_scale", 1.0);
            norriroPhoto = JsonUtil.optBoolean(j, "norriro_photo", false);

            noDrawStroke = JsonUtil.optBoolean(j, "no_draw_stroke", false);
            applyAll = JsonUtil.optBoolean(j, "apply_all", false);
            preserveEdges = JsonUtil.optBoolean(j, "preserve_edges", false);

            combineType = j.optString("combine_type");
        }
    }
    /**
     * Requires a non-null j. The name comes from pslotName, which lets an object written by toJson
     * be read back here, and a missing pslotName gives an empty name.
     */
    public PhotoSlot(JSONObject j ) {
        this.name = j.optString("pslotName");
        x = (float) j.optDouble(!j.has("xslot") ? "x" : "xslot", 0.0);
        y = (float) j.optDouble(!j.has("yslot") ? "y" : "yslot", 0.0);
        w = (float) j.optDouble(!j.has("wslot") ? "w" : "wslot", 1.0);
        h = (float) j.optDouble(!j.has("hslot") ? "h" : "hslot", 1.0);
        needWidth = j.optInt("need_width", 0);
        needHeight = j.optInt("need_height", 0);
        mirrorName = j.optString("mirror_name");
        mirrorEditable = JsonUtil.optBoolean(j, "mirror_editable", false);
        slotRotate = (float) j.optDouble("slot_rotate", 0.0);
        maskUrl = j.optString("mask_url");
        bgFillColor = j.optString("bg_fill_color");
        isFitInit = j.optBoolean("isFitInit");

        addImageScale = (float) j.optDouble("add_image_scale", 1.0);
        norriroPhoto = JsonUtil.optBoolean(j, "norriro_photo", false);
        noDrawStroke = JsonUtil.optBoolean(j, "no_draw_stroke", false);
        applyAll = JsonUtil.optBoolean(j, "apply_all", false);
        preserveEdges = JsonUtil.optBoolean(j, "preserve_edges", false);

        combineType = j.optString("combine_type");
    }

    /**
     * isHandleOnLeft to isHandleOnBottom and margins are not written, so a slot rebuilt from this
     * JSON has them at their defaults. A null string field drops its key, and it reloads as "". Returns null if
     * put throws.
     */
    public final JSONObject toJson(){
        try {
            JSONObject j = new JSONObject();
            // JSONObject.put rejects NaN and infinite numbers, so a slot left with NaN x by
            // LayoutTemplate's parse throws here, and toJson returns null.
            j.put("pslotName",this.name);
            j.put("xslot",this.x);
            j.put("yslot",this.y);
            j.put("wslot",this.w);
            j.put( "hslot",this.h);
            j.put( "need_width",this.needWidth);
            j.put( "need_height",this.needHeight);
            j.put( "mirror_name",this.mirrorName);
            j.put( "mirror_editable",this.mirrorEditable);
            j.put( "slot_rotate",this.slotRotate);
            j.put( "mask_url",this.maskUrl);
            j.put( "bg_fill_color",this.bgFillColor);
            j.put( "isFitInit",this.isFitInit);
            j.put( "add_image_scale",this.addImageScale);
            j.put( "norriro_photo",this.norriroPhoto);
            j.put( "no_draw_stroke",this.noDrawStroke);
            j.put( "apply_all",this.applyAll);
            j.put( "preserve_edges",this.preserveEdges);
            j.put( "combine_type",this.combineType);
            return j;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
