/*
 * Holds layout values for one caption slot, with defaults such as left alignment, white color and
 * size 12, and turns its raw option JSON into a map of strings.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.template;

import android.graphics.Color;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MDSyleNiaCaptionSlot implements Serializable {
    public float xslot = 0.0f;
    public float yslot = 0.0f;
    public float wslot = 0.0f;
    public float hslot = 0.0f;
    public int rotate = 0;
    public String fontName;
    public String align = "LEFT";
    public String kerning = "0";
    public String leading = "0";
    public String caption;
    public boolean isMultiLine = false;
    public int color = Color.WHITE;
    public int size = 12;
    public boolean mustEdit = false;
    public JSONObject optionsObject;
    
    /**
     * Each value is turned into a string with String.valueOf, so 12 gives "12". If optionsObject
     * is null or a read fails, the catch returns null in place of a map.
     */
    public HashMap<String, String> getOptionsMap() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            Iterator<String> iter = optionsObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Keys whose value is JSON null are left out of the map.
                if (optionsObject.get(key) != JSONObject.NULL)
                    map.put(key, String.valueOf(optionsObject.get(key)));
            }
            return map;
        } catch (Exception e) { 
            e.printStackTrace();
        }
        return null;
    }
}
