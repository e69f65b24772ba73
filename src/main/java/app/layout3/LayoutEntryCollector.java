package app.layout3;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds a LayoutTemplate from each entry of a template's "layouts", keyed by layout id, and
 * appends it to the caller's list in arrival order.
 */
public final class LayoutEntryCollector implements JsonUtil.JsonEntryListener {
    public final PageLayout canvas;
    public final JSONObject utd;
    public final String host;
    public final ArrayList<LayoutTemplate> layouts;

    public LayoutEntryCollector(PageLayout canvas, JSONObject utd, String host, ArrayList<LayoutTemplate> layouts) {
        this.canvas = canvas;
        this.utd = utd;
        this.host = host;
        this.layouts = layouts;
    }

    @Override
    public final void onEntry(String key, JSONObject jsonObject) {
        LayoutTemplate layout = new LayoutTemplate();
        layout.updateFromJson(jsonObject, utd, host, key, canvas);
        layouts.add(layout);
    }
}
