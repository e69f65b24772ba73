/*
 * Chains a rewards reload onto another API call. When that call succeeds, the given RewardsManager
 * loads rewards again with the stored callback. On error the reply is only logged under
 * RewardsManager's tag, and the callback is not told.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import app.log.Logger;
import app.core.ApiClient;

import org.json.JSONObject;

public final class RewardsLoadListener extends ApiClient.ApiCallback {
    public final RewardsManager.RewardsCallback callback;
    public final RewardsManager manager;

    public RewardsLoadListener(RewardsManager manager, RewardsManager.RewardsCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject ret) {
        this.manager.loadRewards(this.callback);
    }

    @Override
    public void onError(JSONObject errorObject) {
        Logger.e(RewardsManager.TAG, errorObject.toString());
    }
}
