/*
 * Supplies an ApiClient callback that ignores both success and error replies, for requests whose
 * outcome goes unused.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import app.core.ApiClient;

import org.json.JSONObject;

public final class NoOpRewardsListener extends ApiClient.ApiCallback {
    @Override
    public void onSuccess(JSONObject ret) {
    }

    @Override
    public void onError(JSONObject errorObject) {
    }
}
