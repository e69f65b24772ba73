package app.util;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import org.json.JSONObject;

import java.util.ArrayList;

import app.layout3.PhotoSlot;

/**
 * Entry listener over a template's JSON slots; [kind] picks what an entry becomes. 10: each entry
 * of "photoslots" becomes a PhotoSlot named by its key, added to the target list.
 */
public final class Util implements JsonUtil.JsonEntryListener {
    public final Object target;
    public final int kind;

    public Util(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onEntry(String key, JSONObject jsonObject) {
        ((ArrayList<PhotoSlot>) target).add(new PhotoSlot(key, jsonObject));
    }
}
