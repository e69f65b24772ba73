/*
 * Handles the server-list response for the debug popup. It reads the array stored under the
 * current app's code, turns each server into a DevelopItem, and merges these into the popup's
 * SERVER group among the built-in names. It then keeps earlier switch states by name and rebuilds
 * every group view. Finish and failure are ignored, so a failed request leaves the popup
 * unchanged.
 */
package app.elrebex;

import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode.DevelopItem;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode.GROUP_TYPE;

import apiclient.ApiObserver;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DevelopServerCallback extends ApiObserver {
    public final ElreBexPopup popup;

    public DevelopServerCallback(ElreBexPopup ref) {
        this.popup = ref;
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONObject response = (JSONObject) obj;
        ArrayList<DevelopItem> serverItems = new ArrayList<>();
        try {
            // A parse error here or inside the loop stops reading, but the servers read so far are
            // kept and still merged.
            JSONArray servers = response.getJSONArray(this.popup.appName.code);
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = (JSONObject) servers.get(i);
                String name = server.getString("name");
                String url = server.getString("url");
                // Outside the US, staging hosts are switched to their EU counterpart
                String tag = !this.popup.usRegion && url.contains("yastage") && !url.contains("yastage-eu")
                        ? url.replace("yastage", "yastage-eu") : url.replace("{region}", this.popup.usRegion ? "us" : "eu");
                DevelopItem item = new DevelopItem();
                item.name = name;
                item.tag = tag;
                serverItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<DevelopItem> knownItems = null;
        // Only the first SERVER group is read. Its built-in entries are kept and any servers
        // downloaded earlier are dropped, so repeated responses do not pile up.
        for (ServerDevelopMode mode : this.popup.modes) {
            if (mode.type != GROUP_TYPE.SERVER) {
                continue;
            }
            knownItems = new ArrayList<>();
            for (DevelopItem item : mode.items) {
                if (Arrays.asList(this.popup.knownServers).contains(item.name)) {
                    knownItems.add(item);
                }
            }
            break;
        }
        ArrayList<DevelopItem> mergedItems = new ArrayList<>();
        // If no SERVER group exists, the merged list stays empty and the loop below replaces no
        // group.
        if (knownItems != null) {
            mergedItems.addAll(knownItems);
            // Downloaded servers go in before the last two built-in entries
            for (DevelopItem item : serverItems) {
                // Each insert goes just before the last two entries, so downloads keep their order.
                // Known [A,B,C] plus X,Y gives [A,X,Y,B,C]. At least two known items are needed.
                mergedItems.add(mergedItems.size() - 2, item);
            }
        }
        // Switch states are copied by name from the old items, so a selection survives the
        // refresh. Every SERVER group then gets the same merged list instance.
        for (ServerDevelopMode mode : this.popup.modes) {
            if (mode.type == GROUP_TYPE.SERVER) {
                for (DevelopItem item : mode.items) {
                    for (DevelopItem mergedItem : mergedItems) {
                        if (mergedItem.name.equals(item.name)) {
                            mergedItem.isChecked = item.isChecked;
                        }
                    }
                }
                mode.items = mergedItems;
            }
        }
        // Views are rebuilt from scratch because the switch listeners need row order to match item
        // indexes.
        this.popup.itemContainer.removeAllViews();
        for (ServerDevelopMode mode : this.popup.modes) {
            this.popup.addModeView(mode);
        }
    }

    @Override
    public final void onFailure(String errorMsg) {
    }
}
