/*
 * Response handler that only logs: on success it logs the JSON body, and on error the body, or an
 * empty string when the body is null, under the same tag.
 */
package app.config;

import app.network.ApiClient;
import app.log.Logger;

import org.json.JSONObject;

public final class CartIdChangedCallback extends ApiClient.JsonResponseCallback {

    @Override
    public final void onSuccess(JSONObject jSONObject) {
        Logger.i("trackCartIDChangedReason-onSuccess", jSONObject.toString());
    }

    @Override
    public final void onError(JSONObject jSONObject) {
        Logger.i("trackCartIDChangedReason-onSuccess", jSONObject == null ? "" : jSONObject.toString());
    }
}
