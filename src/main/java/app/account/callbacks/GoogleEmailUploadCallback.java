/*
 * API callback that only writes a debug log line tagged upload_google_email, recording whether the
 * upload succeeded or failed.
 */
package app.account.callbacks;

import org.json.JSONObject;

import app.core.ApiClient;
import app.log.Logger;

public final class GoogleEmailUploadCallback extends ApiClient.ApiCallback {
    @Override
    public final void onError(JSONObject response) {
        Logger.d("upload_google_email", "FAILED");
    }

    @Override
    public final void onSuccess(JSONObject result) {
        Logger.d("upload_google_email", "SUCCESS");
    }
}
