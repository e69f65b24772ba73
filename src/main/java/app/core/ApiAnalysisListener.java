/*
 * Logs the JSON body of an API callback at debug level under one fixed tag, for both success and
 * error; a null body is logged as an empty string.
 */
package app.core;

import org.json.JSONObject;

import app.log.Logger;

public final class ApiAnalysisListener extends ApiClient.ApiCallback {
    @Override
    public final void onSuccess(JSONObject jsonObject) {
        Logger.d("APIAnalysisData", jsonObject == null ? "" : jsonObject.toString());
    }

    @Override
    public final void onError(JSONObject jsonObject) {
        Logger.d("APIAnalysisData", jsonObject == null ? "" : jsonObject.toString());
    }
}
