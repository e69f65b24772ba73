/*
 * API callback whose success and error handlers both do nothing, discarding any response.
 */
package app.rewards;

import org.json.JSONObject;

import app.core.ApiClient;

public final class NoopRewardCallbackOne extends ApiClient.ApiCallback {
    @Override
    public void onSuccess(JSONObject object) {
    }

    @Override
    public void onError(JSONObject object) {
    }
}
