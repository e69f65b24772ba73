/*
 * Null-tolerant readers for org.json objects, each returning the default when the object is null
 * or lacks the key, plus a walk that hands each nested-object entry to a listener.
 */
package com.alnoro.wrenda.commonlibrary.tools.network;

import java.util.Iterator;

import org.json.JSONObject;

public final class JsonUtil {

    public interface JsonEntryListener {
        void onEntry(String key, JSONObject jsonObject);
    }

    public static boolean optBoolean(JSONObject jsObj, String key, boolean defValue) {
        if (null != jsObj && jsObj.has(key)) {
            // Only "1" or "true" in any case gives true; any other present value, such as "0" or
            // "yes", gives false rather than the default.
            return "1".equals(jsObj.optString(key)) || "true".equalsIgnoreCase(jsObj.optString(key));
        }
        return defValue;
    }

    public static String optString(JSONObject jsObj, String key, String defValue) {
        if (null != jsObj && jsObj.has(key)) {
            String value = jsObj.optString(key);
            // Text equal to null in any case, such as "NULL", also yields the default.
            if ("null".equalsIgnoreCase(value)) {
                return defValue;
            }
            return value;
        }
        return defValue;
    }

    /**
     * Calls the callback for every key of the json object whose value is a JSONObject.
     */
    public static void iteratorJSON(JSONObject jsdata, JsonEntryListener callback) {
        if (null != jsdata && jsdata.length() > 0) {
            Iterator<String> it = jsdata.keys();
            while (it.hasNext()) {
                String key = it.next();
                final JSONObject jsonObj = jsdata.optJSONObject(key);
                if (null != jsonObj) {
                    callback.onEntry(key, jsonObj);
                }
            }
        }
    }

}
