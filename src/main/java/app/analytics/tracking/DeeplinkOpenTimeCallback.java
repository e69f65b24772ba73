/*
 * Logs the response of a deep-link open-time tracking request, using separate tags for success and
 * failure and an empty string for a null result.
 */
package app.analytics.tracking;

import org.json.JSONObject;

import app.core.ApiClient;
import app.log.Logger;

public final class DeeplinkOpenTimeCallback extends ApiClient.ApiCallback {

    @Override
    public final void onSuccess(JSONObject result) {
        Logger.d("trackingDeeplinkOpentime-onSuccess", result != null ? result.toString() : "");
    }

    @Override
    public final void onError(JSONObject result) {
        Logger.d("trackingDeeplinkOpentime-onFailed", result != null ? result.toString() : "");
    }
}
