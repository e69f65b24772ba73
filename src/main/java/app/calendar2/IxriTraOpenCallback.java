/*
 * Logs whether an API JSON request succeeded or failed under the tag OPEN_PHOTO_BOOK; the response
 * body itself is ignored.
 */
package app.calendar2;

import app.network.ApiClient;
import app.log.Logger;

import org.json.JSONObject;

public final class IxriTraOpenCallback extends ApiClient.JsonResponseCallback {
    @Override
    public void onError(JSONObject response) {
        Logger.d("OPEN_PHOTO_BOOK", "FAILED");
    }

    @Override
    public void onSuccess(JSONObject response) {
        Logger.d("OPEN_PHOTO_BOOK", "SUCCESS");
    }
}
