/*
 * Logs the server reply to the deeplink-displayed report sent by
 * PromoOverlayManager.showDeepLinkPromo under one debug tag, on success and on error alike; a null
 * reply is logged as an empty string.
 */
package app.core;

import app.log.Logger;

import org.json.JSONObject;

public final class DeeplinkTrackCallback extends ApiClient.ApiCallback {
    public DeeplinkTrackCallback() {
    }

    @Override
    public void onError(JSONObject response) {
        Logger.debug("trackDeeplinkUrlDisplayed", response == null ? "" : response.toString());
    }

    @Override
    public void onSuccess(JSONObject response) {
        Logger.debug("trackDeeplinkUrlDisplayed", response == null ? "" : response.toString());
    }
}
