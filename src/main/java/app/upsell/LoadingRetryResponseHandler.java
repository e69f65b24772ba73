/*
 * This remote config callback asks the loading activity to check readiness and proceed, whether
 * the request succeeded or failed. A failed refresh therefore takes the same path as a successful
 * one.
 */
package app.upsell;

import app.core.ApiClient;

import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;

import org.json.JSONObject;

public final class LoadingRetryResponseHandler extends ApiClient.ApiCallback {
    public final LoadingActivity activity;

    public LoadingRetryResponseHandler(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JSONObject success) {
        LoadingActivity.checkReadyAndProceed(activity);
    }

    @Override
    public final void onError(JSONObject error) {
        LoadingActivity.checkReadyAndProceed(activity);
    }
};
