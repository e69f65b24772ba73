/*
 * Handles the reply to a bonus history API request for FBYBonusHistoryActivity. Both callbacks
 * first close the activity's loading dialog unless the activity is finishing. An error shows the
 * server's message field as a short toast. A success splits the returned historyList into valid
 * and expired entries and installs a new BonusHistoryAdapter built from them on the activity's
 * list view.
 */
package com.alnoro.jallator.workflow.pages.tellafriend;

import app.common.AppUtils;
import app.core.ApiClient;
import app.elrebex.CompatToast;

import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BonusHistoryListener extends ApiClient.ApiCallback {
    /**
     * Activity whose progressDialog, adapter and historyList fields this callback reads and
     * replaces.
     */
    private final FBYBonusHistoryActivity activity;

    public BonusHistoryListener(FBYBonusHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(JSONObject error) {
        // dismiss loading dialog
        if (!activity.isFinishing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        CompatToast.makeText(activity, error.optString("message"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JSONObject response) {
        // dismiss loading dialog
        if (!activity.isFinishing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        JSONArray historyList = response.optJSONArray("historyList");
        if (historyList == null) {
            return;
        }

        JSONArray validHistory = new JSONArray();
        JSONArray invalidHistory = new JSONArray();
        // An entry with a raw object is expired only when raw.expired is true, and a missing flag
        // counts as false. An entry without raw but with a description is valid, and any other
        // entry, or one that fails to parse, is dropped. For example, {raw:{expired:true}},
        // {description:...} and {} give one expired entry, one valid entry and nothing.
        for (int i = 0; i < historyList.length(); i++) {
            try {
                JSONObject history = historyList.getJSONObject(i);
                if (history.has("raw")) {
                    JSONObject raw = history.getJSONObject("raw");
                    boolean expired =
                            AppUtils.optBoolean(raw, "expired", false);
                    if (expired) {
                        invalidHistory.put(history);
                    } else {
                        validHistory.put(history);
                    }
                } else if (history.has("description")) {
                    validHistory.put(history);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A missing historyList returns early above, so the adapter is replaced whenever the array
        // is present, even if every entry was dropped.
        activity.adapter =
                activity.new BonusHistoryAdapter(activity.self, validHistory, invalidHistory);
        activity.historyList.setAdapter(activity.adapter);
    }
}
