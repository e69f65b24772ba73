/*
 * Parses a JSON object of named photo entries into a map of TemplateElement values keyed by entry
 * name, plus one flat list of slots gathered from every entry. Both collections start empty, so a
 * null object, or one with no names, leaves them empty. Missing numeric fields become NaN through
 * optDouble, and missing strings take optString's default.
 */
package com.zalrolix.screens.garlevel.list;

import java.util.ArrayList;
import java.util.HashMap;

import app.layout3.TemplateElement;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PhotoLayoutData {
    public HashMap<String, TemplateElement> photoMap = new HashMap<>();
    public ArrayList<LayoutSlot> slots = new ArrayList<>();

    public PhotoLayoutData(JSONObject layoutInfo) {
        if (layoutInfo == null) {
            return;
        }
        if (this.photoMap == null) {
            this.photoMap = new HashMap<String, TemplateElement>();
        }
        this.photoMap.clear();
        this.slots.clear();
        JSONArray keys = layoutInfo.names();
        // names() returns null for an object with no keys, and in that case the null check ends
        // the loop at once.
        for (int i = 0; keys != null && i < keys.length(); ++i) {
            String key = keys.opt(i).toString();
            JSONObject itemInfo = layoutInfo.optJSONObject(key);
            TemplateElement element = new TemplateElement();
            element.url = itemInfo.optString("url");
            element.sampleUrl = itemInfo.optString("sample_url");
            element.width = (float) itemInfo.optDouble("width");
            element.height = (float) itemInfo.optDouble("height");
            element.left = (float) itemInfo.optDouble("left");
            element.top = (float) itemInfo.optDouble("top");
            element.right = (float) itemInfo.optDouble("right");
            element.bottom = (float) itemInfo.optDouble("bottom");

            JSONArray itemMargins = itemInfo.optJSONArray("margins");
            // Margins are stored only when a margins array exists. The stored array always has
            // eight entries and takes at most the first eight values; unset positions stay 0, and
            // optInt reads non-numeric values as 0.
            int[] margins = null;
            if (itemMargins != null) {
                margins = new int[8];
                for (int j = 0; j < itemMargins.length() && j < 8; ++j) {
                    margins[j] = itemMargins.optInt(j);
                }
                element.margins = margins;
            }

            // The slots of every entry are appended to the single slots list in the order names()
            // returns, so the list does not record which entry a slot came from.
            JSONArray slots = itemInfo.optJSONArray("slots");
            if (slots != null && slots.length() > 0) {
                JSONObject slot = null;
                for (int j = 0; j < slots.length(); j++) {
                    slot = slots.optJSONObject(j);
                    // Null or non-object slot entries are skipped. A slot without margins keeps
                    // null margins, because a new array is made only when that slot has its own.
                    if (slot != null) {
                        LayoutSlot slotInfo = new LayoutSlot();
                        slotInfo.left = (float) slot.optDouble("left");
                        slotInfo.top = (float) slot.optDouble("top");
                        slotInfo.right = (float) slot.optDouble("right");
                        slotInfo.bottom = (float) slot.optDouble("bottom");
                        slotInfo.width = (float) slot.optDouble("width");
                        slot.optDouble("height");

                        JSONArray slotMargins = slot.optJSONArray("margins");
                        if (slotMargins != null) {
                            margins = new int[8];
                            for (int k = 0; k < slotMargins.length() && k < 8; ++k) {
                                margins[k] = slotMargins.optInt(k);
                            }
                            slotInfo.margins = margins;
                        }
                        this.slots.add(slotInfo);
                    }
                }
            }
            this.photoMap.put(key, element);
        }
    }

    public static final class LayoutSlot {
        public float top, right, bottom, left;
        public float width;
        public int[] margins;
    }
}
