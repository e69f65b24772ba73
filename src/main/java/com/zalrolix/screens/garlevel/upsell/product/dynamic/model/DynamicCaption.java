/*
 * Caption model that can be built from a template text slot, a JSON object or a parcel, with its
 * state held in the inherited json object. The TextSlot constructor picks font settings from the
 * layout's font configs, copies the slot's geometry, text and style into json, and marks the
 * caption as an initial text slot. writeToParcel writes only the JSON string. duplicate makes a
 * parcel copy, then gives it a freshly parsed JSONObject.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDMultiBaseCaption;

import app.template.TextSlot;

import java.util.List;

import app.font2.FontConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.layout3.PageLayout;
import app.designer.AppSettings;
import app.colors.ColorUtils;
import app.display.FileUtils2;

public class DynamicCaption extends MDMultiBaseCaption
{
    /**
     * Rebuilds captions through the Parcel constructor, which passes the parcel to the base class
     * to read.
     */
    public static final Parcelable.Creator<DynamicCaption> CREATOR = new android.os.Parcelable.Creator<DynamicCaption>()
    {
        @Override
        public final DynamicCaption createFromParcel(Parcel parcel)
        {
            return new DynamicCaption(parcel);
        }

        @Override
        public final DynamicCaption[] newArray(int size)
        {
            return new DynamicCaption[size];
        }
    };

    public DynamicCaption()
    {
    }

    /**
     * A null slot leaves an empty json with nothing else set. A JSONException stops filling
     * partway and keeps whatever was already set before the failing step.
     */
    public DynamicCaption(TextSlot textSlot, PageLayout pageLayout)
    {
        json = new JSONObject();
        if (textSlot != null)
        {
            try
            {
                setAlign(MDBaseCaption.BaseCaptionAlign.fromString(textSlot.alignment));
                List fontConfigs = AppSettings.getInstance().getFontConfigs(pageLayout);
                if ((fontConfigs != null) && (fontConfigs.size() > 0))
                {
                    // The first config is the default, used when no candidate matches the slot's
                    // face.
                    FontConfig fontConfig = (FontConfig)fontConfigs.get(0);
                    // Use the first font config matching the slot's font by id, family or path; otherwise the first one.
                    for (FontConfig candidate : (List<FontConfig>) fontConfigs)
                    {
                        if (((candidate.fontId != null) && candidate.fontId.equalsIgnoreCase(textSlot.face))
                                || ((candidate.fontFamily != null) && candidate.fontFamily.equalsIgnoreCase(textSlot.face))
                                || ((candidate.fontPath != null) && candidate.fontPath.equalsIgnoreCase(textSlot.face))
                                || ((candidate.fontPath != null) && candidate.fontPath.replace("fonts/" ,"").replace(".ttf" ,"").replace(".otf" ,"").equalsIgnoreCase(textSlot.face)))
                        {
                            fontConfig = candidate;
                            break;
                        }
                    }
                    setFontFamily(fontConfig.fontFamily);
                    setFontPath(fontConfig.fontPath);
                }
                else
                {
                    // When the layout has no font configs, the slot's own face and face URL are
                    // used as the family and path.
                    setFontFamily(textSlot.face);
                    setFontPath(textSlot.faceUrl);
                }
                // A color is set only for outlined slots; otherwise no color is written here.
                if (textSlot.hasOutline)
                    setColor(ColorUtils.hexStringForColor(textSlot.textColor));
                json.put("slot", textSlot.name);
                // the caption's box in the design starts as its slot's
                json.put("x", textSlot.x);
                json.put("y", textSlot.y);
                json.put("w", textSlot.width);
                json.put("h", textSlot.height);
                json.put("line_height", textSlot.lineHeight);
                setText(textSlot.defaultText);
                setFontSize(textSlot.textScale);
                setFontStyle(textSlot.fontStyle);
                setFontName(textSlot.face);
                // The font weight is derived from the same face string used for the font name.
                setFontWeight(textSlot.face);
                json.put("slot_rotate", textSlot.rotate);
                json.put("top_spacing", textSlot.topSpacing);
                // The initial flag is set twice: through the setter and as a literal true in json.
                setTextSlotInitial(MDMultiBaseCaption.TEXT_SLOT_INITIAL);
                json.put("is_text_slot_initial", true);
                setType(MDBaseCaption.BaseCaptionType.fromString(textSlot.textType));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public DynamicCaption(Parcel parcel)
    {
        super(parcel);
    }

    public DynamicCaption(JSONObject object)
    {
        super(object);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    public final DynamicCaption duplicate()
    {
        DynamicCaption caption = FileUtils2.copy(this, CREATOR);
        try
        {
            // Reparsing the string gives the copy its own JSONObject, so edits to one caption's
            // json don't reach the other. If parsing fails, the copy keeps whatever json the
            // parcel copy produced.
            caption.json = new JSONObject(this.json.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return caption;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // A null json is written as a null string.
        parcel.writeString(this.json == null ? null : this.json.toString());
    }
}
