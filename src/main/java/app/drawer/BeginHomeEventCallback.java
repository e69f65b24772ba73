/*
 * Logs, under the debug tag click_normal, whether the server accepted or rejected the
 * click_begin_of_home tracking event sent by the home Begin button.
 */
package app.drawer;

import org.json.JSONObject;

import app.core.ApiClient;
import app.log.Logger;

public final class BeginHomeEventCallback extends ApiClient.ApiCallback {
    @Override
    public void onSuccess(JSONObject response) {
        Logger.d("click_normal", "click_begin_of_home");
    }

    @Override
    public void onError(JSONObject errorResponse) {
        Logger.d("click_normal", "click_begin_of_home failed!");
    }
}
