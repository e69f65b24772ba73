/*
 * Logs the result of a deeplink open-time tracking request at debug level, writing the response
 * JSON, or an empty string when the response is null.
 */
package app.upsell;

import app.core.ApiClient;
import app.log.Logger;

import org.json.JSONObject;

public final class DeeplinkTrackingResponseHandler extends ApiClient.ApiCallback {
    @Override
    public final void onSuccess(JSONObject success) {
        Logger.d("trackingDeeplinkOpentime-onSuccess", success != null ? success.toString() : "");
    }

    @Override
    public final void onError(JSONObject error) {
        Logger.d("trackingDeeplinkOpentime-onFailed", error != null ?  error.toString() : "");
    }
}
