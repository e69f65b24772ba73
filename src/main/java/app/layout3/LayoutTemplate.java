/*
 * Describes one layout template: its overlay images, margins, and lists of photo, text and
 * background slots, all parsed from JSON. The constructor reads a shape with photo_slot, text_slot
 * and background_list arrays. updateFromJson reads keyed photoslots, textslots and pngslots
 * objects instead, and hands each entry to a callback built around a fresh list. Lookup methods
 * then search these public lists by name, id or default flag. setOverlay and getOverlayFallback
 * share state: setOverlay saves the overlay it replaces as the fallback whenever no non-empty
 * fallback exists yet.
 */
package app.layout3;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.MultiCallback;
import kotlin.collections.CollectionsKt;
import app.core.MagnetUpsellCallbacks;
import app.galnovio.DynamicConsumer;
import app.log.Logger;
import app.template.MaskRect;
import app.template.TextSlot;
import app.util.Util;
import app.util2.DebugConfig;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMapFunction;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPredicate;

public class LayoutTemplate {

    public static final int NO_VALUE = 0;

    public String layoutId;
    public String color;
    public int sortOrder;

    public String thumbnail;
    /**
     * overlay may later be replaced through setOverlay; overlayFallback is written only there, so
     * it holds an earlier overlay and is not reset by either parsing path.
     */
    public String overlay, overlayFallback, chooseLayoutOverlay, selectTemplateOverlay;

    /**
     * Read only by getMargins, as the margin source when this template's landscape margin is 0;
     * neither the constructor nor updateFromJson assigns it, so the fallback applies only after a
     * direct assignment.
     */
    public PageLayout canvas;
    public ArrayList<String> alternativeOverlays = new ArrayList<>();

    @Deprecated public String maskLayer;

    public ArrayList<PhotoSlot> photoSlots = new ArrayList<>();
    public ArrayList<TextSlot> textSlots = new ArrayList<>();
    public ArrayList<PngSlot> pngSlots = new ArrayList<>();
    public ArrayList<BackgroundOption> backgrounds = new ArrayList<>();

    public ArrayList<String> zOrder = new ArrayList<String>(); // rendering order of slots

    // names of linked photo slots, one list per group
    public ArrayList<List<String>> linkedPhotoSlots = new ArrayList<List<String>>();
    /**
     * Raw map whose values getPhotoSlotsForGroup casts to List; updateFromJson clears it and
     * refills it from the keys of photo_group.
     */
    public HashMap photoGroups = new HashMap<>(); // photo slot groups parsed from "photo_group"
    public String linkedLayoutId = null;

    /**
     * Read from add_photo_scale_android with a default of 1.0, but only by updateFromJson; the
     * JSON constructor leaves it 0.
     */
    public float addPhotoScale;

    // [landscape, portrait]
    public float[] margins = new float[] { 0.01f , 0.01f };

    /**
     * Every step runs inside one try block, so an exception midway leaves the template partly
     * filled, with earlier fields set and later lists still empty, and only a stack trace is
     * printed. Missing strings become empty through optString, and color defaults to black here.
     */
    public LayoutTemplate(JSONObject jThumb) {
        try {
            layoutId = jThumb.optString("layout_id");
            int noValue = PageLayout.NONE;
            maskLayer = jThumb.optString("mask_layer");
            thumbnail = jThumb.optString("thumbnail");
            overlay = jThumb.optString("overlay");
            chooseLayoutOverlay = jThumb.optString("choose_layout_overlay");
            selectTemplateOverlay = jThumb.optString("select_template_overlay");
            linkedLayoutId = jThumb.optString("linked_layout_id");
            color = jThumb.optString("color", "#000000");
            sortOrder = jThumb.optInt("sort", 0);
            boolean isDefault = JsonUtil.optBoolean(jThumb, "is_default", false);

            margins[0] = (float) jThumb.optDouble("landscape_margin", 0);
            // Reads the key protrait_margin exactly as spelled; a missing key gives 0, and
            // getMargins checks only index 0, so a zero portrait margin gets no canvas fallback.
            margins[1] = (float) jThumb.optDouble("protrait_margin", 0);

            // parse photo slots
            photoSlots.clear();

            JSONArray jPhotoSlots = jThumb.optJSONArray("photo_slot");
            if (jPhotoSlots != null) {
                for (int i = 0; i < jPhotoSlots.length(); ++i) {
                    // Entries that are not JSON objects are skipped silently, so photoSlots can
                    // hold fewer slots than the array has entries.
                    JSONObject jPs = jPhotoSlots.optJSONObject(i);
                    if (jPs != null) {
                        PhotoSlot slot = new PhotoSlot();
                        int slotNoValue = PageLayout.NONE;
                        slot.name = jPs.optString("name");
                        // optDouble without a default yields NaN for a missing key, so a slot
                        // lacking x, y, w or h keeps NaN in that field rather than 0.
                        slot.x = (float)jPs.optDouble("x");
                        slot.y = (float)jPs.optDouble("y");
                        slot.w = (float)jPs.optDouble("w");
                        slot.h = (float)jPs.optDouble("h");
                        slot.addImageScale = (float) jPs.optDouble("add_image_scale", 1.0);
                        slot.mirrorName = jPs.optString("mirror_name");
                        slot.mirrorEditable = JsonUtil.optBoolean(jPs, "mirror_editable", false);
                        slot.slotRotate = (float)jPs.optDouble("slot_rotate", 0);
                        slot.maskUrl = jPs.optString("mask_url");
                        slot.bgFillColor = jPs.optString("bg_fill_color");
                        slot.norriroPhoto = JsonUtil.optBoolean(jPs, "norriro_photo", false);
                        slot.noDrawStroke = JsonUtil.optBoolean(jPs, "no_draw_stroke", false);

                        slot.combineType = jPs.optString("combine_type");
                        slot.needWidth = jPs.optInt("need_width");
                        slot.needHeight = jPs.optInt("need_height");

                        photoSlots.add(slot);
                    }
                }
            }

            // parse text slots
            textSlots.clear();
            int textNoValue = PageLayout.NONE;
            JSONArray jTextSlots = jThumb.optJSONArray("text_slot");
            if (jTextSlots != null) {
                for (int i = 0; i < jTextSlots.length(); i++) {
                    JSONObject jTs = jTextSlots.optJSONObject(i);
                    if (jTs != null) {
                        TextSlot ts = new TextSlot();
                        int textSlotNoValue = PageLayout.NONE;
                        ts.name = jTs.optString("name");
                        ts.maxCount = jTs.optInt("max_count");
                        // textMode comes from auto_casing_type; the integer fields maxCount,
                        // textMode and maxLine default to 0 when absent.
                        ts.textMode = jTs.optInt("auto_casing_type");

                        ts.x = (float) jTs.optDouble("x");
                        ts.y = (float) jTs.optDouble("y");
                        ts.width = (float) jTs.optDouble("w");
                        ts.height = (float) jTs.optDouble("h");

                        // Scale and both alignments are fixed here rather than read from JSON, so
                        // every slot parsed this way is centred both ways at scale 1.
                        ts.scale = 1.0f;
                        ts.face = jTs.optString("face");
                        ts.faceUrl = jTs.optString("face_url");
                        ts.alignment = "center";
                        ts.verticalAlign ="vcenter";
                        ts.defaultTextKey  = jTs.optString("default_text_key");
                        ts.rotate = (float) jTs.optDouble("rotate", 0);
                        ts.textScale = (float) jTs.optDouble("text_scale_android", 1);
                        ts.textSpacing = (float) jTs.optDouble("text_spacing_android", 0);
                        ts.textTopOffset = (float) jTs.optDouble("text_top_offset_android", 0);
                        ts.lineSpacing = (float) jTs.optDouble("line_spacing_android", 0);

                        // isVisible is driven by is_flex_text and defaults to true when the key is
                        // absent.
                        ts.isVisible = JsonUtil.optBoolean(jTs, "is_flex_text", true);
                        ts.topSpacing = (float) jTs.optDouble("top_spacing", 0);
                        ts.mirrorName = jTs.optString("mirror_name");
                        // An absent or malformed color makes Color.parseColor throw. The catch
                        // leaves textColor unchanged and still adds the slot, so one bad color
                        // neither drops the slot nor aborts the whole parse.
                        try {
                            ts.textColor = Color.parseColor( jTs.optString("color"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int colorNoValue = PageLayout.NONE;
                        ts.maxLine = jTs.optInt("max_line");
                        ts.lineHeight = (float) jTs.optDouble("line_height", 1.0);
                        JSONObject jmaxArea = jTs.optJSONObject("max_area");
                        if (jmaxArea != null) {
                            // A max_area missing some keys falls back per key to the full unit
                            // rect; for example {"x":0.1} gives left 0.1, top 0, width 1 and
                            // height 1. Without max_area, maxArea is left unset.
                            MaskRect maxArea = new MaskRect();
                            //{"h":1,"w":1,"y":0,"x":0}
                            maxArea.left = (float) jmaxArea.optDouble("x", 0f);
                            maxArea.top = (float) jmaxArea.optDouble("y", 0f);
                            maxArea.width = (float) jmaxArea.optDouble("w", 1f);
                            maxArea.height = (float) jmaxArea.optDouble("h", 1f);

                            ts.maxArea = maxArea;
                        }
                        textSlots.add(ts);

                        Logger.d("d", String.format(Locale.getDefault(), "parseLayoutTemplateJson--->%s, %f, %f, %f", ts.face, ts.textScale, ts.textSpacing, ts.textTopOffset));
                    }
                }
            }

            // parse png slots
            pngSlots.clear();
            int pngNoValue = PageLayout.NONE;
            jThumb.optJSONArray("png_slot");

            // parse background list
            backgrounds.clear();
            JSONArray jBackground = jThumb.optJSONArray("background_list");
            if (jBackground != null) {
                for (int i = 0; i < jBackground.length(); ++i) {
                    JSONObject jobj = jBackground.optJSONObject(i);
                    if (jobj != null) {
                        BackgroundOption bg = new BackgroundOption();

                        String name = jobj.optString("name");
                        String color = jobj.optString("color");
                        bg.backgroundId = jobj.optString("background_id");
                        bg.title = jobj.optString("title");

                        bg.foreground = jobj.optString("foreground");
                        bg.background = jobj.optString("background");

                        int sort = jobj.optInt("sort");
                        bg.isDefault = JsonUtil.optBoolean(jobj, "is_default", false);

                        bg.defaultTextColor = jobj.optString("default_text_color");

                        // textColors stays null when text_color is absent, so readers must
                        // null-check it; each element is taken through optString, which turns a
                        // number into its text form.
                        JSONArray jTextColor = jobj.optJSONArray("text_color");
                        if (jTextColor != null) {
                            bg.textColors = new ArrayList<>();
                            for (int j = 0; j < jTextColor.length(); ++j) {
                                String tc = jTextColor.optString(j);
                                bg.textColors.add(tc);
                            }
                        }
                        backgrounds.add(bg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves every field at its initial value, for filling through updateFromJson or direct field
     * writes.
     */
    public LayoutTemplate() {

    }

    /**
     * Returns the live list, so changes a caller makes to it alter this template.
     */
    public List<String> getAlternativeOverlays() {
        return alternativeOverlays;
    }

    public final boolean hasLinkedPhotoSlots() {
        return linkedPhotoSlots.size() > 0;
    }

    public final int getLinkedSlotCount() {
        // Counts only the first group; for example [[a,b],[c,d,e]] gives 2.
        return hasLinkedPhotoSlots() ? linkedPhotoSlots.get(0).size() : 0;
    }

    @Deprecated
    public final BackgroundOption findBackground(String bgId) {
        for (BackgroundOption bg : backgrounds) {
            if (TextUtils.equals(bgId, bg.backgroundId))
                return bg;
        }
        return null;
    }

    /**
     * Prefers the first option flagged isDefault and otherwise falls back to the first option; for
     * example flags [false,true,true] return the second. Returns null when the list is null or
     * empty.
     */
    public final BackgroundOption getDefaultBackground() {
        if (backgrounds != null && backgrounds.size() > 0) {
            for (BackgroundOption bg : backgrounds) {
                if (bg.isDefault)
                    return bg;
            }

            return backgrounds.get(0);
        }
        return null;
    }

    public String getColor() {
        return color;
    }

    public String getOverlay() {
        return overlay;
    }

    public String getOverlayFallback() {
        return overlayFallback;
    }

    /**
     * Example: with overlay "a" and no fallback, setOverlay("b") stores fallback "a", and a later
     * setOverlay("c") keeps fallback "a". If the original overlay was empty, the fallback stays
     * empty and is taken again at the next call.
     */
    public void setOverlay(String overlay) {
        if (TextUtils.isEmpty(overlayFallback)) // keep the first overlay as fallback
            overlayFallback = this.overlay;

        this.overlay = overlay;
    }
    public String getSelectTemplateOverlay() {
        return selectTemplateOverlay;
    }


    /**
     * Returns null when there are no text slots.
     */
    public final TextSlot getFirstTextSlot() {
        if (textSlots != null && textSlots.size() > 0)
            return textSlots.get(0);
        return null;
    }

    /**
     * Exact, case-sensitive match through TextUtils.equals; the first slot with that name wins.
     */
    public final TextSlot findTextSlot(String slotName) {
        if (textSlots != null && textSlots.size() > 0) {
            for (TextSlot ts : textSlots) {
                if (TextUtils.equals(slotName, ts.name))
                    return ts;
            }
        }

        return null;
    }

    /**
     * Matches case-insensitively, unlike findTextSlot; a null name matches nothing, because
     * equalsIgnoreCase(null) is false.
     */
    public final PhotoSlot findPhotoSlot(String name) {
        if (photoSlots != null && !photoSlots.isEmpty()) {

            for (PhotoSlot ps : photoSlots) {
                if (ps.name.equalsIgnoreCase(name))
                    return ps;
            }
        }

        return null;
    }

    /**
     * An empty name returns the live photoSlots list. Otherwise the first photoGroups value that
     * SelectPhotoPredicate accepts for this name is mapped through SelectPhotoMapFunction into a
     * new list. When no group matches, all photo slots are returned.
     */
    public final List<PhotoSlot> getPhotoSlotsForGroup(String photoSlotGrouppedName) {
        if (TextUtils.isEmpty(photoSlotGrouppedName))
            return photoSlots;

        List names = (List) CollectionsKt.firstOrNull(photoGroups.values(), new SelectPhotoPredicate(photoSlotGrouppedName, 3));
        if (names != null) {
            return CollectionsKt.map(names, new SelectPhotoMapFunction(this, 3));
        }
        return photoSlots;
    }

    public final float[] getMargins() {
        // Example: margins {0, 0.02} with canvas set returns canvas.margins as a whole, so the
        // template's own portrait 0.02 is ignored; margins {0.03, 0} returns this array itself.
        if (canvas != null && margins[0] == 0.0f) {
            return canvas.margins;
        }
        return margins;
    }

    /**
     * Refills this template from a keyed template object. layoutId comes from the argument, not
     * the JSON, and color has no black default here, so an absent color becomes empty. The canvas
     * argument goes only to the png slot callback and is not stored.
     */
    public void updateFromJson(JSONObject jThumb, JSONObject jUtd, String host, String layoutId, PageLayout canvas) {
        // Example: host "h", id "5", ver "2" and thumbnail "t.png" give "h/utd/5/2/t.png".
        thumbnail = String.format("%s/utd/%s/%s/%s", host, jUtd.optString("id"), jUtd.optString("ver"), jThumb.optString("thumbnail"));
        overlay = jThumb.optString("overlay");
        chooseLayoutOverlay = jThumb.optString("choose_layout_overlay");
        selectTemplateOverlay = jThumb.optString("select_template_overlay");
        int noValue = PageLayout.NONE;
        linkedLayoutId = jThumb.optString("linked_layout_id");
        this.layoutId = layoutId;
        color = jThumb.optString("color");
        sortOrder = jThumb.optInt("sort", 0);

        margins[0] = (float) jThumb.optDouble("landscape_margin", 0);
        margins[1] = (float) jThumb.optDouble("protrait_margin", 0);

        addPhotoScale = (float) jThumb.optDouble("add_photo_scale_android", 1.0);

        // photo slots
        JSONObject jPhotoSlots = jThumb.optJSONObject("photoslots");
        // Each slot list is built fresh and then swapped in, so lists a caller obtained before
        // this call keep their old contents.
        ArrayList<PhotoSlot> slots = new ArrayList<>();
        JsonUtil.iteratorJSON(jPhotoSlots, new Util(slots, 10));
        photoSlots = slots;

        // text slot
        JSONObject jTextSlots = jThumb.optJSONObject("textslots");
        ArrayList<TextSlot> tslots = new ArrayList<>();
        JsonUtil.iteratorJSON(jTextSlots, new MultiCallback(7, this, tslots));
        textSlots = tslots;

        // png slot
        JSONObject jpngs = jThumb.optJSONObject("pngslots");
        ArrayList<PngSlot> pslots = new ArrayList<>();
        JsonUtil.iteratorJSON(jpngs, new MagnetUpsellCallbacks(host, canvas, jUtd, pslots));
        DebugConfig instance = DebugConfig.INSTANCE;
        pngSlots = pslots;

        // parse z_order
        JSONArray jzorder = jThumb.optJSONArray("z_order");
        // z_order and alternative_overlays replace the current lists only when present and
        // non-empty; otherwise the earlier values stay.
        if (jzorder != null && jzorder.length() > 0) {
            ArrayList<String> zs = new ArrayList<>();
            for (int i = 0; i < jzorder.length(); ++i) {
                zs.add(jzorder.optString(i));
            }

            zOrder = zs;
        }

        jzorder = jThumb.optJSONArray("alternative_overlays");
        if (jzorder != null && jzorder.length() > 0) {
            ArrayList<String> overlays = new ArrayList<>();
            for (int i = 0; i < jzorder.length(); ++i) {
                overlays.add(jzorder.optString(i));
            }

            alternativeOverlays = overlays;
        }


        // 初始化PhotoSlotsLinked
        linkedPhotoSlots.clear();
        int linkedNoValue = PageLayout.NONE;
        JSONArray linkedSlots = jThumb.optJSONArray("photoslots_linked");
        if (linkedSlots != null) {
            for (int i = 0; i < linkedSlots.length(); ++i) {
                // An entry that is not an array makes getJSONArray throw. The catch skips that
                // group and keeps the rest, so group positions can shift: [[a],"x",[b]] yields
                // [[a],[b]].
                try {
                    JSONArray group = linkedSlots.getJSONArray(i);
                    List<String> names = new ArrayList<>();
                    for (int j = 0; j < group.length(); ++j) {
                        names.add(group.optString(j));
                    }
                    linkedPhotoSlots.add(names);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 解析photo_group
        photoGroups.clear();
        int groupNoValue = PageLayout.NONE;
        JSONObject jphotoGroup = jThumb.optJSONObject("photo_group");
        if (jphotoGroup != null) {
            // Each key of photo_group is handed to DynamicConsumer along with this template and
            // the group object.
            jphotoGroup.keys().forEachRemaining(new DynamicConsumer(1, this, jphotoGroup));
        }
    }
}
