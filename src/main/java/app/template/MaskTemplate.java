/*
 * Builds one mask template from its JSON object. Scalar fields are read first, then the photo
 * slot, text slot and background lists, each rebuilt from its matching array. Missing keys fall
 * back to optX defaults rather than failing, and array entries that are not objects are skipped.
 * Any uncaught exception stops the remaining parsing without rethrowing, so fields filled so far
 * are kept. Two lookups then serve the parsed slots.
 */
package app.template;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.Logger;

public final class MaskTemplate {

    /**
     * The constructor never sets this; TemplateRegistry assigns the JSON key after construction.
     */
    public String id;
    public String maskLayer;
    public int maskType;
    public String thumbnail;
    public int layer;
    public String combineType;
    /**
     * These lists are created at declaration, so they are non-null even when parsing fails at the
     * first line.
     */
    public ArrayList<PhotoSlot> photoSlots = new ArrayList<PhotoSlot>();
    public ArrayList<TextSlot> textSlots = new ArrayList<TextSlot>();
    public ArrayList<BackgroundOption> backgrounds = new ArrayList<BackgroundOption>();

    /**
     * A null templateJson makes the first optString throw NullPointerException. The outer catch
     * takes it, giving a template whose lists are empty.
     */
    public MaskTemplate(JSONObject templateJson) {
        try {
            this.maskLayer = templateJson.optString("mask_layer");
            // optInt gives 0 when the key is absent or not numeric.
            this.maskType = templateJson.optInt("mask_type");
            this.thumbnail = templateJson.optString("thumbnail");
            this.layer = templateJson.optInt("layer");
            this.combineType = templateJson.optString("combine_type");
            int sort = templateJson.optInt("sort_index");

            photoSlots.clear();
            JSONArray photoSlotArray = templateJson.optJSONArray("photo_slot");
            if (photoSlotArray != null) {
                for (int i = 0; i < photoSlotArray.length(); i++) {
                    JSONObject photoSlotJson = photoSlotArray.optJSONObject(i);
                    // Null or non-object entries are skipped, so there can be fewer slots than
                    // array elements.
                    if (photoSlotJson == null) continue;
                    PhotoSlot ps = new PhotoSlot();
                    ps.name = photoSlotJson.optString("name");
                    // optDouble without a fallback returns NaN for a missing key, so absent x, y,
                    // w or h become Float.NaN, not zero.
                    ps.x = (float) photoSlotJson.optDouble("x");
                    ps.y = (float) photoSlotJson.optDouble("y");
                    ps.width = (float) photoSlotJson.optDouble("w");
                    ps.height = (float) photoSlotJson.optDouble("h");
                    float addScale = (float) photoSlotJson.optDouble("add_image_scale", 1);
                    ps.needWidth = (float) photoSlotJson.optDouble("need_width");
                    ps.needHeight = (float) photoSlotJson.optDouble("need_height");
                    ps.faceVAnchor = (float) photoSlotJson.optDouble("face_v_anchor");
                    ps.faceMouthWidthRatio = (float) photoSlotJson.optDouble("face_mouth_w_r");
                    photoSlots.add(ps);
                }
            }
            textSlots.clear();
            JSONArray textSlotArray = templateJson.optJSONArray("text_slot");
            if (textSlotArray != null) {
                for (int i = 0; i < textSlotArray.length(); i++) {
                    JSONObject textSlotJson = textSlotArray.optJSONObject(i);
                    if (textSlotJson == null) continue;
                    TextSlot ts = new TextSlot();
                    ts.name = textSlotJson.optString("name");
                    // An absent max_count gives 0.
                    ts.maxCount = textSlotJson.optInt("max_count");
                    ts.x = (float) textSlotJson.optDouble("x");
                    ts.y = (float) textSlotJson.optDouble("y");
                    ts.width = (float) textSlotJson.optDouble("w");
                    ts.height = (float) textSlotJson.optDouble("h");
                    // Scale and alignment are fixed values, not read from the JSON.
                    ts.scale = 1f;
                    ts.face = textSlotJson.optString("face");
                    ts.faceUrl = textSlotJson.optString("face_url");
                    ts.alignment = "center";
                    ts.defaultTextKey = textSlotJson.optString("default_text_key");
                    // These Android tuning values default to 1, 0 and 0 when absent, unlike the
                    // NaN that missing geometry gets.
                    float textScale = (float) textSlotJson.optDouble("text_scale_android", 1);
                    float textSpacing = (float) textSlotJson.optDouble("text_spacing_android", 0);
                    float textTopOffset = (float) textSlotJson.optDouble("text_top_offset_android", 0);
                    ts.textScale = textScale;
                    ts.textSpacing = textSpacing;
                    ts.textTopOffset = textTopOffset;

                    ts.lineSpacing = (float) textSlotJson.optDouble("line_spacing_android", 0);
                    ts.topSpacing = (float) textSlotJson.optDouble("top_spacing", 0);
                    // A missing or malformed color makes Color.parseColor throw. The catch leaves
                    // textColor unchanged, and parsing of this slot continues.
                    try {
                        ts.textColor = Color.parseColor(textSlotJson.optString("color"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // maxline
                    ts.maxLine = textSlotJson.optInt("max_line");
                    // line_height defaults to 1.0. The max_line read just above gives 0 when
                    // absent, and isMultiLine reports 0 as multi-line because only 1 means
                    // single-line.
                    ts.lineHeight = (float) textSlotJson.optDouble("line_height", 1.0);
                    // maxarea
                    JSONObject areaJson = textSlotJson.optJSONObject("max_area");
                    // max_area is optional, and maxArea stays null without it. When present,
                    // missing fields default to a unit rectangle at the origin. For example,
                    // {"w":0.5} gives left 0, top 0, width 0.5 and height 1.
                    if (areaJson != null) {
                        MaskRect maxArea = new MaskRect();
                        maxArea.left = (float) areaJson.optDouble("x", 0);
                        maxArea.top = (float) areaJson.optDouble("y", 0);
                        maxArea.width = (float) areaJson.optDouble("w", 1);
                        maxArea.height = (float) areaJson.optDouble("h", 1);
                        ts.maxArea = maxArea;
                    }

                    textSlots.add(ts);
                    // debug
                    Logger.d("d", String.format(Locale.getDefault(), "parseLayoutTemplateJson--->%s, %f, %f, %f",
                            ts.face, textScale, textSpacing, textTopOffset));
                }
            }

            JSONArray backgroundArray = templateJson.optJSONArray("background_list");
            backgrounds.clear();
            if (backgroundArray != null) {
                for (int i = 0; i < backgroundArray.length(); i++) {
                    JSONObject backgroundJson = backgroundArray.optJSONObject(i);
                    if (backgroundJson == null) continue;
                    BackgroundOption bs = new BackgroundOption();

                    bs.color = backgroundJson.optString("color");
                    bs.foreground = backgroundJson.optString("foreground");
                    bs.background = backgroundJson.optString("background");
                    backgroundJson.optInt("sort");
                    backgroundJson.optInt("is_default");
                    bs.defaultTextColor = backgroundJson.optString("default_text_color");

                    JSONArray textColorsArr = backgroundJson.optJSONArray("text_color");
                    // Without a text_color array, textColors stays null rather than empty, so
                    // readers must check for null.
                    if (textColorsArr != null) {
                        bs.textColors = new ArrayList<String>();
                        for (int j = 0; j < textColorsArr.length(); j ++) {
                            bs.textColors.add(textColorsArr.optString(j));
                        }
                    }

                    backgrounds.add(bs);
                }
            }

        } catch (Exception e) {
            // A failure anywhere above ends parsing there, and slots and backgrounds added before
            // it remain.
            e.printStackTrace();
        }
    }

    /**
     * Returns the first parsed text slot, or null when there is none. The list is a public,
     * non-final field, which is why it is null-checked.
     */
    public final TextSlot getFirstTextSlot() {
        if (textSlots != null && textSlots.size() > 0) {
            return textSlots.get(0);
        }
        return null;
    }

    /**
     * Case-insensitive linear search where the earliest match wins. For example, slots named "A"
     * then "a" searched with "a" return "A". A null name, or no match, returns null.
     */
    public final PhotoSlot getPhotoSlotByName(String name) {
        if (photoSlots != null && !photoSlots.isEmpty()) {
            for (PhotoSlot photoSlot : photoSlots) {
                if (photoSlot.name.equalsIgnoreCase(name)) {
                    return photoSlot;
                }
            }
        }
        return null;
    }


}
