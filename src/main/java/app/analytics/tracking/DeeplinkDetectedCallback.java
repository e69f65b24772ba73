/*
 * Logs the response of a deep-link tracking request under the same tag whether it succeeds or
 * fails, and logs an empty string for a null result.
 */
package app.analytics.tracking;

import org.json.JSONObject;

import app.core.ApiClient;
import app.log.Logger;

public final class DeeplinkDetectedCallback extends ApiClient.ApiCallback {

    @Override
    public final void onSuccess(JSONObject result) {
        Logger.d("trackDeeplinkDetected", result == null ? "" : result.toString());
    }

    @Override
    public final void onError(JSONObject result) {
        Logger.d("trackDeeplinkDetected", result == null ? "" : result.toString());
    }
}
