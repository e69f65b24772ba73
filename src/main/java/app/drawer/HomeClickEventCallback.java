/*
 * Logs under the debug tag click_home whether the server accepted or rejected a click_home
 * tracking request.
 */
package app.drawer;

import org.json.JSONObject;

import app.core.ApiClient;
import app.log.Logger;

public final class HomeClickEventCallback extends ApiClient.ApiCallback {
    @Override
    public void onSuccess(JSONObject response) {
        Logger.d("click_home", "click_home");
    }

    @Override
    public void onError(JSONObject errorResponse) {
        Logger.d("click_home", "click_home failed!");
    }
}
