/*
 * Logs the server reply to the blocked-by-deeplink report under one debug tag, on success and on
 * error alike; a null reply is logged as an empty string.
 */
package app.core;

import app.log.Logger;

import org.json.JSONObject;

public final class BlockedDeeplinkCallback extends ApiClient.ApiCallback {
    public BlockedDeeplinkCallback() {
    }

    @Override
    public void onError(JSONObject response) {
        Logger.debug("POBlockedByDeeplink", response == null ? "" : response.toString());
    }

    @Override
    public void onSuccess(JSONObject response) {
        Logger.debug("POBlockedByDeeplink", response == null ? "" : response.toString());
    }
}
