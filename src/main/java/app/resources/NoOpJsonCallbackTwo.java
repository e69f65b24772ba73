/*
 * A second JSON response callback that ignores both the success and the error payloads.
 */
package app.resources;

import org.json.JSONObject;

import app.network.ApiClient;

public final class NoOpJsonCallbackTwo extends ApiClient.JsonResponseCallback {
    @Override
    public final void onSuccess(JSONObject jSONObject) {
    }

    @Override
    public final void onError(JSONObject jSONObject) {
    }
}
