/*
 * Listener that appends one parsed object per key and JSON object entry to the list given at
 * construction: an ElementInfo when kind is 0, and a NormalizedRect for any other kind. The caller
 * owns the list and sees every addition.
 */
package app.layout3;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ParsedItemCollector implements JsonUtil.JsonEntryListener {
    public final int kind;
    public final ArrayList items;

    public ParsedItemCollector(int i, ArrayList arrayList) {
        this.kind = i;
        this.items = arrayList;
    }

    @Override
    public final void onEntry(String str, JSONObject jSONObject) {
        switch (this.kind) {
            case 0:
                this.items.add(new ElementInfo(str, jSONObject));
                return;
            default:
                this.items.add(new NormalizedRect(str, jSONObject));
                return;
        }
    }
}
