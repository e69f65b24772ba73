/*
 * Mask caption stored in the JSON object of its multi-caption base class. It offers the base's
 * empty, JSON and Parcel constructors, plus one that seeds the caption from the first text slot of
 * a mask's template. Parcelling writes only the JSON as a string, and reading is left to the base
 * class's Parcel constructor.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDMultiBaseCaption;

import app.font2.FontConfig;
import app.template.MaskTemplate;
import app.template.TemplateRegistry;
import app.template.TextSlot;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaskCaption extends MDMultiBaseCaption {

    public MaskCaption() {
        super();
    }
    
    public MaskCaption(JSONObject json) {
        super(json);
    }

    public MaskCaption(Parcel in) {
        super(in);
    }

    public MaskCaption(MaskItem mask) {
        // Starts from a fresh JSON object; if the template is missing or has no text slots,
        // nothing else is set.
        json = new JSONObject();
        try {
            // getTemplate looks up the mask's templateId, so that id must be set before this runs,
            // as MaskItem.setTemplate does.
            final MaskTemplate template = mask.getTemplate();
            if (template != null && template.textSlots != null && template.textSlots.size() > 0) {
                TextSlot slot = template.textSlots.get(0);

                setAlign(MDBaseCaption.BaseCaptionAlign.fromString(slot.alignment));

                // Uses the registered font whose family matches the slot face, ignoring case, or
                // the first registered font if none matches; with no registered fonts, the slot's
                // own face name and URL are used.
                List<FontConfig> fonts = TemplateRegistry.getFonts();
                if (fonts != null && fonts.size() > 0) {
                    FontConfig targetFont = fonts.get(0);

                    for (FontConfig font : fonts) {
                        if (font.fontFamily != null && font.fontFamily.equalsIgnoreCase(slot.face)) {
                            targetFont = font;
                            break;
                        }
                    }

                    setFontName(targetFont.fontFamily);
                    setFontPath(targetFont.fontPath);
                } else {
                    setFontName(slot.face);
                    setFontPath(slot.faceUrl);
                }

                // slot, line_height, top_spacing and is_text_slot_initial go straight into the
                // JSON; the other values go through the base setters.
                json.put("slot", slot.name);
                json.put("line_height", slot.lineHeight);
                setFontSize(slot.fontSize);
                setTextColor(slot.textColor);
                setBold(slot.bold);
                setItalic(slot.italic);
                setUnderline(slot.italic);

                json.put("top_spacing", slot.topSpacing);

                setType(DEFAULT_TYPE);
                json.put("is_text_slot_initial", true);
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A null JSON is written as a null string.
        final String s = json == null ? null : json.toString();
        dest.writeString(s);
    }

    public static final Parcelable.Creator<MaskCaption> CREATOR = new Creator<MaskCaption>() {
        @Override
        public MaskCaption createFromParcel(Parcel source) {
            return new MaskCaption(source);
        }

        @Override
        public MaskCaption[] newArray(int size) {
            return new MaskCaption[size];
        }
    };
}
