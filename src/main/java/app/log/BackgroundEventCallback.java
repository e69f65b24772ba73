/*
 * Callback passed with the app_background event; it casts a success response to JSONObject and
 * otherwise ignores every outcome.
 */
package app.log;

import apiclient.ApiObserver;

import org.json.JSONObject;

public final class BackgroundEventCallback extends ApiObserver {
    @Override
    public final void onSuccess(Object response) {
        JSONObject respObj = (JSONObject) response;
    }
    @Override
    public final void onFailure(String error) {
    }
    @Override
    public final void onFinish() {
    }
}
