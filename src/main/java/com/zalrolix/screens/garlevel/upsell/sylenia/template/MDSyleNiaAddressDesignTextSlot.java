/*
 * Holds one text slot of an address design, which Gson fills by matching the JSON keys of a slot
 * object to these field names, and derives its slot type from its caption. copy builds an
 * independent slot for editing, and toCartJSON reduces a slot to its caption and text.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.template;

import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

public class MDSyleNiaAddressDesignTextSlot {
    public String font_ps;
    public String fp_colors;
    public String bold;
    public  String italic;
    public String color;
    public String align;
    public String font;
    public String size;
    public String leading;
    public String kerning;
    public String must_edit;
    public String multiline;
    public String txt;
    public String background_color;
    public float w;
    public float h;
    public float x;
    public float y;
    public String caption;
    public String txt_placeholder;
    public String kern_1_special;
    public String ignore_safezone;
    public String rotate;
    public String x_auto;
    
    @Expose(deserialize=false, serialize=false)
    public float finalWidth; // final width of the slot, sent as "w" in the cart JSON
    @Expose(deserialize=false, serialize=false)
    public JSONObject optionsObject;
    /**
     * getType works out the type from the caption and never reads this field; only copy sets it.
     */
    @Expose(deserialize=false, serialize=false)
    public TEXT_SLOT_TYPE type;
    /**
     * copy sets this to the source slot's txt.
     */
    @Expose(deserialize=false, serialize=false)
    public String originalHintTxt = "";
    
    public MDSyleNiaAddressDesignTextSlot copy(){
        MDSyleNiaAddressDesignTextSlot slot = new MDSyleNiaAddressDesignTextSlot();
        slot.w = this.w;
        slot.h = this.h;
        slot.x = this.x;
        slot.y = this.y;
        slot.align = this.align;
        slot.font = this.font;
        slot.font_ps = this.font_ps;
        slot.color = this.color;
        slot.fp_colors = this.fp_colors;
        slot.bold = this.bold;
        slot.italic = this.italic;
        slot.size = this.size;
        slot.leading = this.leading;
        slot.kerning = this.kerning;
        slot.multiline = this.multiline;
        slot.txt = this.txt;
        // The copy's hint is the source's current text, not the source's own hint.
        slot.originalHintTxt = this.txt;
        slot.txt_placeholder = this.txt_placeholder;
        slot.must_edit = this.must_edit;
        slot.kern_1_special = this.kern_1_special;
        slot.ignore_safezone = this.ignore_safezone;
        slot.rotate = this.rotate;
        slot.caption = this.caption;
        slot.x_auto = this.x_auto;
        slot.background_color = this.background_color;
        
        // A zero finalWidth means no width was set, so the slot width stands in. Example: w 120
        // and finalWidth 0 give a copy with finalWidth 120.
        if(this.finalWidth == 0)
            slot.finalWidth = this.w;
        else
            slot.finalWidth = this.finalWidth;
        
        try {
            // A round trip through the string gives the copy its own JSONObject, so editing one
            // slot's options does not change the other's.
            slot.optionsObject = new JSONObject(this.optionsObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        slot.type = type;
        return slot;
    }
    
    public enum TEXT_SLOT_TYPE {
        FULL_NAME,
        FAMILY_NAME,
        FIRST_NAME,
        ADDRESS1,
        ADDRESS2,
        CITY_STATE,
        ZIP_CODE,
        MONOGRAM,
        CAPTION_THE
    }
    public String getCaption() {
        return caption;
    }
    public TEXT_SLOT_TYPE getType() {
        if (caption.equalsIgnoreCase("Name"))
            return TEXT_SLOT_TYPE.FULL_NAME;
        else if (caption.equalsIgnoreCase("Names"))
            return TEXT_SLOT_TYPE.FIRST_NAME;
        else if (caption.equalsIgnoreCase("The"))
            return TEXT_SLOT_TYPE.CAPTION_THE;
        else if (caption.contains("Family"))
            return TEXT_SLOT_TYPE.FAMILY_NAME;
        else if (caption.contains("Address Line 1"))
            return TEXT_SLOT_TYPE.ADDRESS1;
        else if (caption.contains("Address Line 2"))
            return TEXT_SLOT_TYPE.ADDRESS2;
        else if (caption.contains("City"))
            return TEXT_SLOT_TYPE.CITY_STATE;
        else if (caption.contains("Zip"))
            return TEXT_SLOT_TYPE.ZIP_CODE;
        else if (caption.contains("Monogram"))
            return TEXT_SLOT_TYPE.MONOGRAM;
        // Any caption matching none of the tests is treated as a full name.
        return TEXT_SLOT_TYPE.FULL_NAME;
    }
    public boolean isCenter() {
        // The case is ignored, so both "center" and "Center" count.
        return this.align.equalsIgnoreCase("CENTER");
    }

    public JSONObject toCartJSON() {
        try {
            JSONObject object = new JSONObject();
            // Under org.json a null txt removes the key, which leaves an empty object.
            object.put(this.caption, this.txt);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public int getMaxCharCount() {
        // The same limit of 30 holds for every slot.
        return 30;
    }
}
