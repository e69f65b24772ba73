package journal;

import android.graphics.Color;

import app.cache.ImageTransform;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A journal template, built from one value of the API's "templates" object; TemplateLoader sets
 * id from its key. The photo slot is kept as an ImageTransform: translateX and translateY hold its
 * left and top, rotation and shear its width and height, all as fractions of the page. slots and
 * captionSlots are the same list of text slots.
 */
public class JournalSlot {

    public String id;
    public JSONObject json;
    public int sortOrder;
    public String maskUrl;
    public String sampleMaskUrl;
    public String frontMaskUrl;
    public ArrayList<ImageTransform> photoSlots = new ArrayList<>();
    public ArrayList<BaseTemplateSlot> captionSlots = new ArrayList<>();
    public ArrayList<BaseTemplateSlot> slots = captionSlots;

    /** A null json gives an empty template. */
    public JournalSlot(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
        JSONObject template = this.json;
        sortOrder = template.optInt("sort_index");
        maskUrl = template.optString("mask_url");
        sampleMaskUrl = template.optString("sample_mask_url");
        frontMaskUrl = template.optString("front_mask_url");

        JSONArray photoArray = template.optJSONArray("photo_slot");
        if (photoArray != null) {
            for (int i = 0; i < photoArray.length(); i++) {
                JSONObject photoJson = photoArray.optJSONObject(i);
                if (photoJson == null) continue;
                ImageTransform photoSlot = new ImageTransform();
                photoSlot.translateX = (float) photoJson.optDouble("x", 0);
                photoSlot.translateY = (float) photoJson.optDouble("y", 0);
                photoSlot.rotation = (float) photoJson.optDouble("w", 1);
                photoSlot.shear = (float) photoJson.optDouble("h", 1);
                photoSlots.add(photoSlot);
            }
        }

        JSONArray textArray = template.optJSONArray("text_slot");
        if (textArray != null) {
            for (int i = 0; i < textArray.length(); i++) {
                JSONObject textJson = textArray.optJSONObject(i);
                if (textJson == null) continue;
                BaseTemplateSlot slot = new BaseTemplateSlot();
                slot.name = textJson.optString("name");
                slot.x = (float) textJson.optDouble("x", 0);
                slot.y = (float) textJson.optDouble("y", 0);
                slot.width = (float) textJson.optDouble("w", 1);
                slot.height = (float) textJson.optDouble("h", 1);
                slot.face = textJson.optString("face");
                slot.faceUrl = textJson.optString("face_url");
                slot.alignment = textJson.optString("alignment", "center");
                slot.defaultTextKey = textJson.optString("default_text_key");
                slot.defaultText = textJson.optString("default_text");
                slot.sampleText = textJson.optString("sample_text");
                slot.textTopOffset = (float) textJson.optDouble("text_top_offset_android", 0);
                // A missing or malformed color leaves the slot's default.
                try {
                    slot.textColor = Color.parseColor(textJson.optString("color"));
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                captionSlots.add(slot);
            }
        }
    }

    /** The first text slot, or null. */
    public BaseTemplateSlot getCaptionSlot() {
        return captionSlots.isEmpty() ? null : captionSlots.get(0);
    }

    public BaseTemplateSlot getSlot() {
        return getCaptionSlot();
    }

    public BaseTemplateSlot getTextSlot() {
        return getCaptionSlot();
    }

    /** The first photo slot, or null. */
    public ImageTransform getPhotoSlot() {
        return photoSlots.isEmpty() ? null : photoSlots.get(0);
    }
}
