/*
 * API callback that ignores both the success and the error result, for calls whose outcome is not
 * needed.
 */
package app.springboard;

import org.json.JSONObject;

import app.core.ApiClient;

public final class EmptyJsonListener extends ApiClient.ApiCallback {

    @Override
    final public void onError(JSONObject result) {
    }

    @Override
    final public void onSuccess(JSONObject result) {
    }
}
