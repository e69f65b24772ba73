/*
 * Receives the result of the design_page tracking call: success logs the response JSON, or an
 * empty string for null, and errors are ignored.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import app.core.ApiClient;

import app.log.Logger;

import org.json.JSONObject;

public final class DesignPageCallback extends ApiClient.ApiCallback {
    @Override
    public final void onSuccess(JSONObject response) {
        Logger.d("urlTrackMugs", response != null ? response.toString() : "");
    }

    @Override
    public final void onError(JSONObject response) {

    }
}
